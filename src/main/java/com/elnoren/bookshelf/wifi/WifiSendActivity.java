/*
 * Runs a small HTTP server on PORT in a daemon thread so a browser on the same network can upload
 * books. serve accepts one connection at a time, and handle parses the request line and headers.
 * For a POST, handle reads the body into memory, receive finds the first multipart part with a
 * filename, and saveBook writes it to the "wifi" folder under the home folder and opens it through
 * ImportBooksTask. Every request gets the upload form back, with the result message when there is
 * one. onDestroy closes the socket, which ends the accept loop.
 */
package com.elnoren.bookshelf.wifi;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.ImportBooksTask;
import com.elnoren.core.DefaultActivity;
import com.elnoren.core.Res;
import com.elnoren.dao.IBookDao;
import com.elnoren.dao.IShelfDao;
import com.elnoren.document.Book;
import com.elnoren.util.ConstantModule;
import com.gartetor.util.DeviceUtil;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * WiFi传书：在本机开一个网页，电脑浏览器打开后用表单上传书籍文件，收到的书存入主目录的 wifi 目录并放上书架
 */
public class WifiSendActivity extends DefaultActivity {

	private static final String TAG = "WifiSendActivity";
	/** 传书网页的端口 */
	public static final int PORT = 8899;
	/**
	 * Upper limit on Content-Length, 200 MB; it also keeps the later int cast in range.
	 */
	private static final int MAX_BOOK_SIZE = 200 * 1024 * 1024;

	@Inject
	private IBookDao bookDao;
	@Inject
	private IShelfDao shelfDao;
	@Inject
	@Named("uniqueId")
	private String uniqueId;

	private TextView tvAddress;
	private TextView tvState;
	private ServerSocket serverSocket;
	private ImportBooksTask importer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Res.getResourceId(this, "layout", "shelf_wifi_send"));
		tvAddress = (TextView) findViewById(Res.getResourceId(this, "id", "tvWifiAddress"));
		tvState = (TextView) findViewById(Res.getResourceId(this, "id", "tvWifiState"));
		findViewById(Res.getResourceId(this, "id", "btnWifiBack")).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		// Set up before the server starts, since saveBook uses the importer from the server
		// thread.
		importer = new ImportBooksTask(this);
		importer.setBookDao(bookDao);
		importer.setShelfDao(shelfDao);
		importer.setUniqueId(uniqueId);

		String ip = DeviceUtil.getLocalIpAddress();
		// Without a local address no server is started and serverSocket stays null.
		if (ip == null) {
			tvAddress.setText("没有连接网络，请先连接WiFi");
			return;
		}
		try {
			serverSocket = new ServerSocket(PORT);
		} catch (IOException e) {
			Log.e(TAG, "can't open port " + PORT, e);
			tvAddress.setText("传书服务启动失败");
			return;
		}
		// For example "fe80::1%wlan0" becomes "[fe80::1]".
		if (ip.indexOf(':') >= 0) {
			// IPv6 地址在网址中要加方括号(去掉网卡后缀)
			ip = "[" + ip.replaceFirst("%.*$", "") + "]";
		}
		tvAddress.setText("http://" + ip + ":" + PORT + "/");
		Thread server = new Thread("WifiSendServer") {
			@Override
			public void run() {
				serve();
			}
		};
		// As a daemon, the thread does not keep the process alive on its own.
		server.setDaemon(true);
		server.start();
	}

	@Override
	protected void onDestroy() {
		// Closing the socket makes the blocked accept throw; serve then sees isClosed() and leaves
		// its loop without logging.
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				// ignore
			}
		}
		super.onDestroy();
	}

	private void serve() {
		// Requests are handled one after another on this thread, so a slow upload delays the next
		// client.
		while (!serverSocket.isClosed()) {
			Socket socket = null;
			try {
				socket = serverSocket.accept();
				handle(socket);
			} catch (IOException e) {
				if (!serverSocket.isClosed()) {
					Log.e(TAG, "wifi send request failed", e);
				}
			} finally {
				if (socket != null) {
					try {
						socket.close();
					} catch (IOException e) {
						// ignore
					}
				}
			}
		}
	}

	private void handle(Socket socket) throws IOException {
		InputStream in = socket.getInputStream();
		String requestLine = readLine(in);
		if (requestLine == null) {
			return;
		}
		long contentLength = 0;
		String contentType = null;
		String line;
		// Headers end at the first empty line or at end of stream; names are compared in lower
		// case.
		while ((line = readLine(in)) != null && line.length() > 0) {
			int i = line.indexOf(':');
			if (i > 0) {
				String name = line.substring(0, i).trim().toLowerCase();
				String value = line.substring(i + 1).trim();
				if (name.equals("content-length")) {
					contentLength = Long.parseLong(value);
				} else if (name.equals("content-type")) {
					contentType = value;
				}
			}
		}
		String message = null;
		// Anything other than a POST just gets the form with no message.
		if (requestLine.startsWith("POST")) {
			if (contentLength <= 0 || contentLength > MAX_BOOK_SIZE) {
				message = "文件太大或为空";
			} else {
				byte[] body = null;
				try {
					// If the allocation fails, body stays null and the client is told the file is
					// too large or empty.
					body = new byte[(int) contentLength];
				} catch (OutOfMemoryError e) {
					Log.e(TAG, "not enough memory for upload of " + contentLength + " bytes");
				}
				int read = 0;
				// Stops early if the client closes the connection; read then holds the bytes
				// actually received, and only those are searched.
				while (body != null && read < body.length) {
					int n = in.read(body, read, body.length - read);
					if (n < 0) {
						break;
					}
					read += n;
				}
				message = body == null ? "文件太大或为空" : receive(contentType, body, read);
			}
		}
		sendPage(socket.getOutputStream(), message);
	}

	/** 保存表单上传的文件并放上书架，返回结果说明 */
	private String receive(String contentType, byte[] body, int length) throws IOException {
		// The boundary is the text after "boundary=" with quotes removed, e.g.
		// "multipart/form-data; boundary=xyz" gives the delimiter "--xyz".
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b < 0) {
			return "上传格式错误";
		}
		String boundary = contentType.substring(b + 9).replace("\"", "").trim();
		byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
		int partStart = indexOf(body, length, delimiter, 0);
		while (partStart >= 0) {
			// Skips the delimiter and the CRLF after it to reach the part's headers.
			int headerStart = partStart + delimiter.length + 2;
			int headerEnd = indexOf(body, length, "\r\n\r\n".getBytes("ISO-8859-1"), headerStart);
			if (headerEnd < 0) {
				break;
			}
			String headers = new String(body, headerStart, headerEnd - headerStart, "UTF-8");
			// The part's data starts after the blank line and ends just before the CRLF that
			// precedes the next delimiter.
			int dataStart = headerEnd + 4;
			int next = indexOf(body, length, ("\r\n--" + boundary).getBytes("ISO-8859-1"), dataStart);
			if (next < 0) {
				break;
			}
			// Only the first part carrying a filename is saved; other parts are passed over by
			// moving to the next delimiter, with +2 skipping its leading CRLF.
			int f = headers.indexOf("filename=\"");
			if (f >= 0) {
				String fileName = headers.substring(f + 10, headers.indexOf('"', f + 10));
				// Browsers can send a full client path; mapping '\' to '/' lets getName keep only
				// the last segment, e.g. "C:\books\a.epub" gives "a.epub".
				fileName = new File(fileName.replace('\\', '/')).getName();
				// An empty filename arrives when the form is submitted without choosing a file.
				if (fileName.length() == 0) {
					return "请选择要上传的书籍";
				}
				return saveBook(fileName, body, dataStart, next - dataStart);
			}
			partStart = next + 2;
		}
		return "请选择要上传的书籍";
	}

	private String saveBook(String fileName, byte[] data, int offset, int count) throws IOException {
		int dot = fileName.lastIndexOf('.');
		// The type comes from the extension including its dot; negative types and type 3 are
		// refused.
		final int bookType = dot < 0 ? -1 : Book.getBookType(fileName.substring(dot));
		if (bookType < 0 || bookType == 3) {
			return "不支持的文件类型：" + fileName;
		}
		File dir = new File(ConstantModule.homeFolder, "wifi");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		// A file with the same name already in the folder is overwritten.
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data, offset, count);
		} finally {
			out.close();
		}
		Book book = importer.openBook(file, bookType);
		final String result = book != null ? "《" + (book.title == null ? fileName : book.title) + "》已放上书架"
				: fileName + " 无法导入";
		// saveBook runs on the server thread, so the status view is updated on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				tvState.append(result + "\n");
			}
		});
		return result;
	}

	private void sendPage(OutputStream out, String message) throws IOException {
		StringBuilder html = new StringBuilder();
		html.append("<html><head><meta charset=\"utf-8\"><title>WiFi传书</title></head><body>");
		html.append("<h3>WiFi传书</h3>");
		if (message != null) {
			// The message can contain the uploaded file's name, so it is escaped before being put
			// into the page.
			html.append("<p>").append(Html.escapeHtml(message)).append("</p>");
		}
		html.append("<form method=\"post\" action=\"/upload\" enctype=\"multipart/form-data\">");
		html.append("<input type=\"file\" name=\"book\" accept=\".epub,.pdf,.txt,.pdz,.pdzx\"/> ");
		html.append("<input type=\"submit\" value=\"上传\"/></form>");
		html.append("<p>支持 epub、pdf、txt、pdz、pdzx</p></body></html>");
		byte[] content = html.toString().getBytes("UTF-8");
		// Content-Length and Connection: close let the browser know where the page ends; serve
		// closes the socket after handle returns.
		String head = "HTTP/1.0 200 OK\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: "
				+ content.length + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes("ISO-8859-1"));
		out.write(content);
		out.flush();
	}

	/**
	 * Reads bytes up to LF and drops every CR. It returns null only when the stream ends before
	 * any byte was read, and decodes the line as UTF-8.
	 */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\n') {
				break;
			}
			if (c != '\r') {
				line.write(c);
			}
		}
		if (c == -1 && line.size() == 0) {
			return null;
		}
		return line.toString("UTF-8");
	}

	/**
	 * A straightforward byte search over the first length bytes; it returns -1 when the pattern is
	 * not found or cannot fit after from.
	 */
	private static int indexOf(byte[] data, int length, byte[] pattern, int from) {
		outer: for (int i = from; i <= length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
