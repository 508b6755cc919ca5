/*
 * Stand-in for the proprietary pdz/pdzx/pdg licence engine (a native library, not served by any registry). It
 * always refuses: no certificate, no book key, no decrypted pages or files; no key is made here.
 */
package com.elnoren.util;

import com.elnoren.reader.document.BookCertInfo;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * pdz/pdzx/pdg 书籍解析(原为本地库)。
 * 这些格式是加密的：读书的证书与页面都要本地库和发证方的密钥才能取出。这里没有本地库，也不造密钥：
 * 证书与页面一律取不到(返回 null / -1)，书因此按阅读器自己的提示不能打开。
 * 元数据不需证书：zip 容器的书从其 OPF 取得(见 getMetaDataEx)，其它取不到。
 * 书的类型按扩展名给出(.pdzx 为 5，其它为 1 图像版 pdz)。
 */
public class PdgParserEx {

	/** 书的类型：1 图像 pdz，5 pdzx */
	public int getBookType(String filePath) {
		if (filePath != null && filePath.toLowerCase().endsWith(".pdzx")) {
			return 5;
		}
		return 1;
	}

	/** 书籍证书：取不到，返回 null */
	public String getCert(String filePath, String userId, String uniqueId) {
		return null;
	}

	/** 书籍证书(新版)：取不到，返回 null */
	public BookCertInfo getCertEx(String filePath, String a, String b, String c, String d, String classPath) {
		return null;
	}

	/** 书的绑定用户：取不到，返回 null */
	public String getBindingInfo(String pdgPath) {
		return null;
	}

	public String getMetaData() {
		return null;
	}

	/**
	 * 书的元数据 XML(ssid、title、author、publisher、publishdate、subject)，不需证书：
	 * 书为 zip 容器时取其中 OPF 的 dc 元数据(ssid 取 identifier 最后一个冒号之后)，否则取不到，返回 null
	 */
	public String getMetaDataEx(String filePath) {
		ZipFile zip = null;
		try {
			zip = new ZipFile(filePath);
			ZipEntry opf = null;
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements() && opf == null;) {
				ZipEntry entry = e.nextElement();
				if (entry.getName().toLowerCase().endsWith(".opf")) {
					opf = entry;
				}
			}
			if (opf == null) {
				return null;
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setExpandEntityReferences(false);
			Document doc = factory.newDocumentBuilder().parse(zip.getInputStream(opf));
			String[][] names = { { "identifier", "ssid" }, { "title", "title" }, { "creator", "author" },
					{ "publisher", "publisher" }, { "date", "publishdate" }, { "subject", "subject" } };
			StringBuilder xml = new StringBuilder("<metadata>");
			for (String[] name : names) {
				NodeList nodes = doc.getElementsByTagNameNS("http://purl.org/dc/elements/1.1/", name[0]);
				if (nodes.getLength() > 0) {
					String value = nodes.item(0).getTextContent().trim();
					if (name[1].equals("ssid")) {
						value = value.substring(value.lastIndexOf(':') + 1);
					}
					value = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
					xml.append('<').append(name[1]).append('>').append(value).append("</").append(name[1]).append('>');
				}
			}
			return xml.append("</metadata>").toString();
		} catch (Exception e) {
			return null;
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** 各页类型的页数：取不到，返回 null */
	public int[] getPageInfo() {
		return null;
	}

	public String getImgInfo(int pageType, int pageNo) {
		return null;
	}

	/** 用书钥解出书的内容到 outPath：没有解密库，返回 -1，不写文件 */
	public int getOutputFile(String filePath, String outPath, String bookKey) {
		return -1;
	}

	public int getOutputFileEx(String filePath, String outPath, String bookKey) {
		return -1;
	}

	public byte[] parsePdzBuffer(String filePath, String bookKey, int pageType, int pageNo, int a, int b) {
		return null;
	}

	public byte[] parsePdg1Buffer(String pdgPath, int pageType, int pageNo, int[] a, int[] b) {
		return null;
	}

	public byte[] parsePdg1BufferEx(byte[] data, int pageType, int pageNo, String key) {
		return null;
	}

	/** 在线读 pdg 的请求签名：需要密钥，返回 null */
	public String getSSAuth(String uri, String userAccount, int uniqueId) {
		return null;
	}

	public void setBindingInfo(String bindingInfo) {
	}

	public void setDid(String did) {
	}

	public void setUserName(String userName) {
	}

	public void setOutputWidth(int width) {
	}

	public void setOutputHeight(int height) {
	}

	public void setZoomType(int zoomType) {
	}

	public void setReadMode(int mode) {
	}
}
