package stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Routes of the stand-in server for: start, app update, first-launch time, statistics, library list (schools). */
public class FoundationApi {

	/** The newest release of the app (data/foundation/apk.json); a test may put another release here. */
	public static String apk = StubServer.data("foundation/apk.json").trim();

	/** Every statistics event received (/tong.jsp on any host): its query and form parameters, plus "_host" and "_method". */
	public static final List<Map<String, String>> statistics = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	static void register() {
		// The server's time at the client's first launch (GarteTorRoboApplication.getFirstLaunchTime).
		StubServer.route("api.library.example", "/apis/common/common.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				return StubServer.Reply.json("{\"result\":1,\"msg\":{\"time\":" + System.currentTimeMillis() + "}}");
			}
		});

		// App update: the newest version of the apk named by apkid.
		StubServer.route("/apis/other/apkInfo.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				Matcher m = Pattern.compile("\"apkid\"\\s*:\\s*\"([^\"]*)\"").matcher(apk);
				String apkid = r.param("apkid");
				if (apkid == null || !m.find() || !m.group(1).equals(apkid)) {
					return StubServer.Reply.json("{\"result\":0,\"errorMsg\":" + StubServer.q("no such apk: " + apkid) + "}");
				}
				return StubServer.Reply.json("{\"result\":1,\"msg\":" + apk + "}");
			}
		});

		// Statistics: stats.example/tong.jsp by default, http://<WAP_DOMAIN>/tong.jsp after WebInterfaces.resetInterfaces.
		StubServer.route("/tong.jsp", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				Map<String, String> event = new LinkedHashMap<String, String>(r.params);
				event.put("_host", r.host);
				event.put("_method", r.method);
				if (event.get("funName") == null) {
					return StubServer.Reply.status(400, "funName missing");
				}
				statistics.add(event);
				return StubServer.Reply.text("text/plain;charset=UTF-8", "ok " + statistics.size());
			}
		});
	}
}
