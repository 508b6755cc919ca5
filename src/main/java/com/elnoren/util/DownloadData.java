package com.elnoren.util;

import com.elnoren.core.HttpAsyncClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * 同步下载一个文件
 */
public class DownloadData {

	/**
	 * 用 client 下载 url 到 file，成功返回 true；失败时删掉不完整的文件
	 */
	public boolean downloadSync(HttpAsyncClient client, String url, File file) {
		boolean ok = false;
		InputStream in = null;
		OutputStream out = null;
		try {
			HttpResponse response = client.execute(new HttpGet(url)).get();
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				in = entity.getContent();
				out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				ok = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
		if (!ok && file.exists()) {
			file.delete();
		}
		return ok;
	}
}
