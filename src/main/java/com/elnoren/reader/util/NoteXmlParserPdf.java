/*
 * Loads a pdf annotation file into a DOM once, in the constructor, and starts a new PdfNotation
 * root when the file is missing or empty. getNoteList turns the Page and HighLight elements into
 * HighLightInfo lists per page and keeps element references so remove can delete a single
 * highlight later. remove and removeAll edit the DOM and rewrite the whole file through save. If
 * parsing fails, mDom stays null: getNoteList returns an empty list and removeAll does nothing.
 */
package com.elnoren.reader.util;

import com.elnoren.reader.document.HighLightInfo;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * pdf 的文字标注文件：
 * &lt;PdfNotation&gt;&lt;Page PageNum="1" Type="6" Width="…" Height="…"&gt;
 * &lt;HighLight NoteType="1|2" Color="…" StartX StartY EndX EndY TipText NoteText/&gt;&lt;/Page&gt;&lt;/PdfNotation&gt;
 */
public class NoteXmlParserPdf {

	private File mFile;

	private Document mDom;

	public NoteXmlParserPdf(File file) {
		mFile = file;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			if (file.exists() && file.length() > 0) {
				mDom = f.newDocumentBuilder().parse(file);
			} else {
				mDom = f.newDocumentBuilder().newDocument();
				mDom.appendChild(mDom.createElement("PdfNotation"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 每页一个 Map：pageNum(String)、pageType(Integer)、zoomValue(缩略图比例)、t_HIGH(List&lt;HighLightInfo&gt;)
	 */
	public List<Map<String, Object>> getNoteList() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (mDom == null) {
			return list;
		}
		NodeList pages = mDom.getElementsByTagName("Page");
		for (int i = 0; i < pages.getLength(); i++) {
			Element page = (Element) pages.item(i);
			List<HighLightInfo> hlist = new ArrayList<HighLightInfo>();
			NodeList hls = page.getElementsByTagName("HighLight");
			for (int k = 0; k < hls.getLength(); k++) {
				Element e = (Element) hls.item(k);
				HighLightInfo hl = new HighLightInfo();
				hl.noteType = NumberUtil.string2int(e.getAttribute("NoteType"));
				// Color is parsed as a long and narrowed to int, so values above Integer.MAX_VALUE
				// wrap instead of failing; for example, 4294967295 becomes -1. An empty attribute
				// counts as 0.
				hl.color = (int) Long.parseLong(e.getAttribute("Color").length() == 0 ? "0" : e.getAttribute("Color"));
				hl.startX = NumberUtil.string2float(e.getAttribute("StartX"));
				hl.startY = NumberUtil.string2float(e.getAttribute("StartY"));
				hl.endX = NumberUtil.string2float(e.getAttribute("EndX"));
				hl.endY = NumberUtil.string2float(e.getAttribute("EndY"));
				hl.tipText = e.getAttribute("TipText");
				hl.noteText = e.getAttribute("NoteText");
				hl.mXmlParent = page;
				hl.mXmlSelf = e;
				hlist.add(hl);
			}
			// Pages without HighLight children are left out of the list.
			if (hlist.isEmpty()) {
				continue;
			}
			float height = NumberUtil.string2float(page.getAttribute("Height"));
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("pageNum", page.getAttribute("PageNum"));
			map.put("pageType", NumberUtil.string2int(page.getAttribute("Type")));
			// zoomValue is 103 divided by the page Height, so a Height of 1030 gives 0.1. A
			// missing or zero height gives 1.
			map.put("zoomValue", height > 0 ? 103f / height : 1f);
			map.put("t_HIGH", hlist);
			list.add(map);
		}
		return list;
	}

	/** 删除一条标注，页上没有标注时删除该页 */
	public void remove(Element parent, Element self) {
		if (parent == null || self == null || self.getParentNode() != parent) {
			return;
		}
		parent.removeChild(self);
		// The emptied Page is detached too, so getNoteList no longer reports it.
		if (parent.getElementsByTagName("HighLight").getLength() == 0 && parent.getParentNode() != null) {
			parent.getParentNode().removeChild(parent);
		}
		save();
	}

	public void removeAll() {
		if (mDom == null) {
			return;
		}
		NodeList pages = mDom.getElementsByTagName("Page");
		for (int i = pages.getLength() - 1; i >= 0; i--) {
			Node page = pages.item(i);
			page.getParentNode().removeChild(page);
		}
		save();
	}

	/**
	 * Synchronized so that saves on this parser run one at a time. It creates the parent directory
	 * if needed, writes the full DOM as UTF-8, and closes the stream even when the transform
	 * fails. Errors are only printed.
	 */
	private synchronized void save() {
		try {
			File dir = mFile.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			FileOutputStream out = new FileOutputStream(mFile);
			try {
				t.transform(new DOMSource(mDom), new StreamResult(out));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
