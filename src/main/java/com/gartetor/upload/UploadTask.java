/*
 * Sends text fields and files to a URL as one multipart/form-data POST on a background task, and
 * reports start, progress, completion, error or cancellation to listeners through a proxy.
 * doInBackground calls uploadFile, which opens the connection and fixes the body length from
 * cacluLength. It then writes the text parts with writeFiled, the file parts with writeFile and
 * the closing boundary, and reads the reply into responseStr. A two-value publishProgress call
 * announces the total file size, and one-value calls report the bytes written so far. The
 * interrupt flag set by onCancelled is checked before connecting, before writing and after each
 * buffer read, and onPostExecute uses it, the result and the stored error to pick a callback.
 */
package com.gartetor.upload;

import com.gartetor.task.MyAsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

/**
 * Has no parameters, reports Long progress values and returns the number of file bytes written, or
 * -1 when cancelled or failed.
 */
public class UploadTask extends MyAsyncTask<Void, Long, Long> {
	/**
	 * Status codes handed to the listener callbacks.
	 */
	public static final int STATU_BEGIN = 1;
	public static final int STATU_CONNECTING = 2;
	/**
	 * 连接完成后开始发送
	 */
	public static final int STATU_CONNECTED_AND_BEGIN_SEND = 3;
	/**
	 * 发送完成后等待服务器请求完成
	 */
	public static final int STATU_SENDED_AND_WAIT_RETURN = 4;
	public static final int STATU_FINISHED = 5;
	public static final int STATU_ERROR = -1;
	public static final int STATU_UPLOAD_CANCLED = -2;
	HttpURLConnection conn = null;
	URL url = null;
	/**
	 * Set by onCancelled and polled by the background work so that it stops at its next check.
	 */
	private boolean interrupt = false;

	private long uploadSize;
	private long totalSize;

	/**
	 * Recorded by doInBackground on any exception and passed to onError.
	 */
	private Throwable error = null;

	private final String urlStr;

	String uuidStr;// Task id
	String boundary;
	String responseStr;

	private final Map<String, String> textEntry;
	private final Map<String, File> fileEntry;
	private final Map<String, String> heads;

	private UploadListenerProxy proxy;

	public void addListener(UploadloadListener listener) {
		this.proxy.add(listener);
	}

	public void removeListener(UploadloadListener listener) {
		this.proxy.remove(listener);
	}

	public void removeAllListeners() {
		this.proxy.removeAll();
	}

	public UploadloadListener getListeners() {
		return this.proxy;
	}

	public String getId() {
		return this.uuidStr;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		this.interrupt = true;
	}

	public UploadTask(String uuid, String urlStr,
					  Map<String, String> textEntry,
					  Map<String, File> fileEntry,
					  Map<String, String> heads,
					  UploadloadListener listener) {
		this.uuidStr = uuid;
		// With id "abc" the boundary is "--------abc", and each part's delimiter line adds two
		// more dashes in front of it.
		this.boundary = "--------" + uuidStr;
		this.urlStr = urlStr;
		this.textEntry = textEntry;
		this.fileEntry = fileEntry;
		this.heads = heads;
		this.proxy = new UploadListenerProxy();
		this.proxy.add(listener);
	}

	public UploadTask(String id, String url,
					  Map<String, String> textEntry,
					  Map<String, File> fileEntry,
					  Map<String, String> heads) {
		this(id, url, textEntry, fileEntry, heads, null);
	}

	@Override
	protected void onPreExecute() {
		proxy.onStart(uuidStr, STATU_BEGIN);
	}

	@Override
	protected void onProgressUpdate(Long... progress) {
		// progress[0] is always the cumulative bytes written; a second value carries the total and
		// updates only totalSize, without a progress callback.
		this.uploadSize = progress[0];
		if (progress.length > 1) {
			this.totalSize = progress[1];
			// A total of -1 is treated as an error report.
			if (totalSize == -1) {
				proxy.onError(uuidStr, error, -1);
			}
		} else {
			proxy.onProgress(uuidStr, this.uploadSize, this.totalSize);
		}
	}

	@Override
	protected void onPostExecute(Long result) {
		// Cancellation takes precedence, so a cancelled task that also failed reports only
		// onCancel.
		if (interrupt) {
			proxy.onCancel(uuidStr, STATU_UPLOAD_CANCLED);
		} else if (result == -1 || error != null) {
			proxy.onError(uuidStr, error, -1);
		} else {
			proxy.onCompleted(uuidStr, STATU_FINISHED, responseStr);
		}
	}

	@Override
	protected Long doInBackground(Void... params) {
		long result = -1;
		BufferedOutputStream out = null;
		BufferedReader br = null;
		try {
			// Any exception is kept in error and leaves result at -1, so onPostExecute reports an
			// error.
			result = uploadFile(out, br);
		} catch (ProtocolException e) {
			error = e;
		} catch (MalformedURLException e) {//url 出错？
			error = e;
		} catch (IOException ioe) {// 单个文件 文件无效，
			error = ioe;
		} catch (Exception e) {
			error = e;
		}finally {
			try {
				if (out != null) {
					out.close();
				}
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Releases the connection whether the upload finished or threw.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	private long uploadFile(BufferedOutputStream out, BufferedReader br)
			throws Exception {
		// A task cancelled before it started never opens a connection.
		if (interrupt) {
			return -1;
		}
		long totleWrite = 0;
		long totalLength = 0;
		this.url = new URL(urlStr);
		this.conn = (HttpURLConnection) url.openConnection();
		// Ten seconds to connect and twenty seconds for each read.
		this.conn.setConnectTimeout(10*1000);
		this.conn.setReadTimeout(20*1000);
		this.conn.setDoOutput(true);
		this.conn.setDoInput(true);
		this.conn.setUseCaches(false);
		this.conn.setRequestMethod("POST");
		this.conn.setRequestProperty("Connection", "Keep-Alive");
		this.conn.setInstanceFollowRedirects(true);
		if (this.heads != null) {
			Iterator it = this.heads.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
				this.conn.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}
		// Set after the caller's headers, so it replaces any Content-Type given in heads.
		this.conn.setRequestProperty("Content-Type",
				"multipart/form-data; boundary=" + boundary);
		// Fixed-length streaming requires the body written below to match cacluLength byte for
		// byte, so every write here and in the helpers must stay in step with that calculation.
		this.conn.setFixedLengthStreamingMode(cacluLength());
		if (!interrupt) {
			out=new BufferedOutputStream(conn.getOutputStream());
			if (textEntry != null) {
				Iterator it = this.textEntry.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
					writeFiled(out, entry.getKey(), entry.getValue());
				}
			}
			if (fileEntry != null && !fileEntry.isEmpty()) {
				Iterator it = this.fileEntry.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, File> entry = (Map.Entry<String, File>) it.next();
					// The total sums the lengths of all files, and text parts are not counted in
					// progress.
					totalLength += entry.getValue().length();
				}
				publishProgress(0l,totalLength);
			}
			if (fileEntry != null && !fileEntry.isEmpty()) {
				totleWrite = 0;
				Iterator it = this.fileEntry.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, File> entry = (Map.Entry<String, File>) it.next();
					// The running count is passed through each file so that progress grows across
					// files rather than restarting at zero.
					totleWrite = writeFile(out, entry.getKey(), entry.getValue(),
							totleWrite);
				}
			}
			// Writes "--", the boundary, "--" and CRLF, which matches the 2+boundaryLen+2+2 added
			// at the end of cacluLength.
			String endStr = "--" + boundary + "--" + "\r\n";//每个boundary前面加两个--，结尾加--
			out.write(endStr.getBytes());
			out.flush();

			// Reading the response is what completes the request; for an error status
			// HttpURLConnection throws IOException here, which ends in onError.
			br = new BufferedReader(new InputStreamReader(this.conn.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String line = br.readLine();
			while (line != null) {
				sb.append(line);
				line = br.readLine();
				// Lines are joined with "\n" and without a trailing newline.
				if (line != null)
					sb.append("\n");
			}
			responseStr = sb.toString().trim();
			return totleWrite;
		} else {
			totleWrite = -1;
		}

		return totleWrite;
	}

	/**
	 * 对提交数据长度的计算
	 * <p/>
	 * 参数--文本输入部分
	 * ------------------------------36c1b3b212d6
	 * Content-Disposition: form-data; name="part"
	 * <p/>
	 * SERVER
	 * <p/>
	 * 参数--文件输入部分
	 * ------------------------------36c1b3b212d6
	 * Content-Disposition: form-data; name="newfile1"; filename="copy.png"
	 * Content-Type: application/octet-stream
	 * <p/>
	 * 数据内容
	 * ------------------------------36c1b3b212d6--
	 * @return
	 */
	private int cacluLength() {
		// Mirrors the writers byte for byte: string literals are counted by length(), which equals
		// their byte count because they are ASCII. Keys, values and file names are counted with
		// getBytes(), the same encoding the writers use. For example, with an 11-character
		// boundary, key "a" and value "b", the part is 15 + 38 + 1 + 1 + 2 + 2 + 1 + 2 = 62 bytes.
		int len = 0;
		int boundaryLen=boundary.length();
		if (textEntry != null) {
			Iterator it;
			it=this.textEntry.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
				// Counts "--", the boundary and CRLF.
				int tempLen=2+boundaryLen+2;
				tempLen=tempLen+"Content-Disposition: form-data; name=\"".length()+
						entry.getKey().getBytes().length;
				tempLen=tempLen+"\"".length()+"\r\n".length()+"\r\n".length();
				len=len+tempLen+entry.getValue().getBytes().length+"\r\n".length();//Add \r\n
			}
		}
		if (fileEntry != null && !fileEntry.isEmpty()) {
			Iterator it = this.fileEntry.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, File> entry = (Map.Entry<String, File>) it.next();
				int tempLen=2+boundaryLen+2;
				tempLen=tempLen+"Content-Disposition: form-data; name=\"".length()+
						entry.getKey().getBytes().length;
				// A file part also carries the filename attribute and a Content-Type line before
				// the blank line.
				tempLen=tempLen+"\"; filename=\"".length()+
						entry.getValue().getName().getBytes().length+"\"".length()
						+"\r\n".length();
				tempLen=tempLen+"Content-Type: application/octet-stream".length()+
						"\r\n".length()+"\r\n".length();
				// Adds the raw file length and the CRLF that follows the data, then narrows the
				// sum to int.
				len=(int)(len+(tempLen+entry.getValue().length()+"\r\n".length()));
			}
		}
		// Adds the closing delimiter line.
		len=len+2+boundaryLen+2+2;
		return len;
	}

	private long writeFile(BufferedOutputStream out, String key, File file,
						   long totleWrite) throws IOException {
		// The header layout here must stay identical to the file branch of cacluLength.
		out.write(("--" + boundary + "\r\n").getBytes());
		out.write(("Content-Disposition: form-data; name=\"" + key
				+ "\"; filename=\"" + file.getName() + "\"").getBytes());
		out.write("\r\n".getBytes());
		out.write(("Content-Type: application/octet-stream").getBytes());
		out.write("\r\n".getBytes());
		out.write("\r\n".getBytes());
		BufferedInputStream br=new BufferedInputStream(new FileInputStream(file));
		try {
			int length;
			byte[] buffer = new byte[8192];
			// Copies in chunks of up to 8192 bytes and stops early once cancellation is requested.
			while ((length = br.read(buffer)) > -1 && !interrupt) {
				out.write(buffer, 0, length);
				totleWrite = totleWrite + length;
				// Uses the one-value form, so onProgressUpdate forwards a progress callback for
				// every chunk.
				publishProgress(totleWrite);
			}
		} finally {
			// Closes the file even if a write to the connection throws.
			br.close();
		}
		out.write("\r\n".getBytes());
		return totleWrite;
	}

	private void writeFiled(BufferedOutputStream out, String key, String value)
			throws IOException {
		// The layout here must stay identical to the text branch of cacluLength.
		out.write(("--" + boundary + "\r\n").getBytes());
		out.write(("Content-Disposition: form-data; name=\"" + key + "\"").getBytes());
		out.write("\r\n".getBytes());
		out.write("\r\n".getBytes());
		out.write(value.getBytes());
		out.write("\r\n".getBytes());
	}

}
