/*
 * Splits the body on the content type's boundary up to the closing delimiter. A named part goes to
 * files as {filename, bytes} if it has a filename, and otherwise to params as UTF-8 text.
 */
package stub;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Reads a multipart/form-data body: text fields go to the request's params, files to its files. */
public class Multipart {

	static void parse(StubServer.Request request) {
		String type = request.contentType;
		int b = type.indexOf("boundary=");
		if (b < 0) {
			return;
		}
		String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
		byte[] body = request.body;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		Map<String, Object[]> found = request.files;
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd < 0) {
				break;
			}
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			int next = indexOf(body, delim, headerEnd + 4);
			if (next < 0) {
				break;
			}
			int end = next - 2; // CRLF before the delimiter
			byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(end, headerEnd + 4));
			String name = attr(headers, "name");
			String fileName = attr(headers, "filename");
			if (name != null) {
				if (fileName != null) {
					found.put(name, new Object[] { fileName, content });
				} else {
					request.params.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String attr(String headers, String name) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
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
