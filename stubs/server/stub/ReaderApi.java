package stub;

/**
 * Routes of the stand-in server for the reader: the login of a reading user (cloud.example/cloud_service/user/login,
 * called by com.elnoren.widget.Login when a book is bound to a user). Data: stubs/data/reader/users.tsv
 * (username, password, regcode, libinfo). The reply carries the user's record, which the app keeps as it is;
 * turning a regcode into a binding needs the issuer's key, which the app does not have.
 */
class ReaderApi {

	static final String CLOUD_HOST = "cloud.example";

	static String[] user(String name) {
		return StubServer.row("reader/users.tsv", name);
	}

	static void register() {
		StubServer.route(CLOUD_HOST, "/cloud_service/user/login", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String[] u = user(r.param("username", ""));
				if (u == null || !u[1].equals(r.param("password", ""))) {
					return StubServer.Reply.json("{\"result\":0,\"errorMsg\":\"用户名或密码错误\"}");
				}
				return StubServer.Reply.json("{\"result\":1,\"msg\":{\"username\":" + StubServer.q(u[0]) + ",\"regcode\":"
						+ StubServer.q(u[2]) + ",\"libinfo\":" + StubServer.q(u[3]) + "}}");
			}
		});
	}
}
