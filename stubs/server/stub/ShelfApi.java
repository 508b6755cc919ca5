package stub;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Routes of the stand-in server for: the path server of book:// protocols (pds.bookshelf.example/bookpath),
 * book downloads with Range (dl.bookshelf.example/books/<file>) and covers (dl.bookshelf.example/covers/<ssid>.png).
 * Data: stubs/data/shelf/ (books.tsv and the book files). Wi-Fi transfer is served by the app itself.
 */
public class ShelfApi {

	static final String PATH_HOST = "pds.bookshelf.example";
	static final String DOWNLOAD_HOST = "dl.bookshelf.example";

	/** A slow network for the book files: pause (ms) after each 8 KB sent; 0 sends at once. Tests set it. */
	public static volatile int pieceDelay = 0;

	/** books.tsv: ssid title mediaType file pages */
	static List<String[]> books() {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : StubServer.data("shelf/books.tsv").split("\n")) {
			if (line.trim().length() > 0 && !line.startsWith("#")) {
				rows.add(line.split("\t"));
			}
		}
		return rows;
	}

	static String[] book(String ssid) {
		for (String[] b : books()) {
			if (b[0].equals(ssid)) {
				return b;
			}
		}
		return null;
	}

	static String pathError(int code, String msg) {
		return "{\"errorCode\":" + code + ",\"errorMsg\":" + StubServer.q(msg) + "}";
	}

	static void register() {
		// path server: the book of ssid, or errorCode 300 when the protocol's "expires" (ms) has passed
		StubServer.route(PATH_HOST, "/bookpath", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String expires = r.param("expires");
				if (expires != null && expires.length() > 0 && Long.parseLong(expires) < System.currentTimeMillis()) {
					return StubServer.Reply.json(pathError(300, "地址已过期"));
				}
				if (r.param("uniqueId", "").length() == 0) {
					return StubServer.Reply.json(pathError(401, "缺少设备号"));
				}
				String[] b = book(r.param("ssid", ""));
				if (b == null) {
					return StubServer.Reply.json(pathError(404, "没有找到这本书"));
				}
				String userName = r.param("userName", "unRegister");
				String auth = Integer.toHexString((b[0] + "|" + userName + "|" + r.param("uniqueId")).hashCode());
				return StubServer.Reply.json("{\"errorCode\":0,\"ssid\":" + StubServer.q(b[0])
						+ ",\"bookName\":" + StubServer.q(b[1]) + ",\"mediaType\":" + StubServer.q(b[2])
						+ ",\"pdzUrl\":" + StubServer.q("http://" + DOWNLOAD_HOST + "/books/" + b[3])
						+ ",\"bookUrl\":" + StubServer.q("http://" + DOWNLOAD_HOST + "/online/" + b[0] + "/000001.pdg")
						+ ",\"pages\":" + b[4] + ",\"startPage\":1,\"pageInfo\":{\"6\":" + b[4] + "}"
						+ ",\"bookAuth\":" + StubServer.q(auth) + ",\"serverAuth\":" + StubServer.q("pds-" + auth)
						+ ",\"userAccount\":" + StubServer.q(userName)
						+ ",\"ssRand\":" + StubServer.q(UUID.randomUUID().toString().substring(0, 8))
						+ ",\"ssct\":" + StubServer.q(String.valueOf(System.currentTimeMillis() / 1000)) + "}");
			}
		});

		// book files, from an offset when the request has "Range: bytes=<from>-"
		StubServer.route(DOWNLOAD_HOST, "/books/*", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws IOException {
				String name = r.path.substring("/books/".length());
				File file = new File(StubServer.dataDir(), "shelf/" + name);
				boolean known = false;
				for (String[] b : books()) {
					known |= b[3].equals(name);
				}
				if (!known || !file.isFile()) {
					return StubServer.Reply.status(404, "no such book file: " + name);
				}
				byte[] data = Files.readAllBytes(file.toPath());
				String range = r.headers.get("range");
				if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
					int from = Integer.parseInt(range.substring(6, range.length() - 1));
					if (from >= data.length) {
						return StubServer.Reply.status(416, "range not satisfiable");
					}
					StubServer.Reply reply = StubServer.Reply.bytes("application/octet-stream",
							Arrays.copyOfRange(data, from, data.length));
					reply.status = 206;
					reply.headers.put("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
					reply.pieceDelay = pieceDelay;
					return reply;
				}
				StubServer.Reply reply = StubServer.Reply.bytes("application/octet-stream", data);
				reply.pieceDelay = pieceDelay;
				return reply;
			}
		});

		// covers of the books of books.tsv: the sample with the ssid in it
		StubServer.route(DOWNLOAD_HOST, "/covers/*", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws IOException {
				String ssid = r.path.substring("/covers/".length()).replaceFirst("\\.(png|jpg)$", "");
				if (book(ssid) == null) {
					return StubServer.Reply.status(404, "no such cover: " + ssid);
				}
				return StubServer.Reply.bytes("image/png", StubServer.sample("shelf/cover.png", ssid));
			}
		});
	}
}
