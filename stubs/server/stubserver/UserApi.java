// Stand-in server: the shop's accounts and logins.
package stubserver;

public final class UserApi {

	private UserApi() {
	}

	static void register() {
		StubServer.route("user&login", p -> {
			String key = Store.login(p.get("UserName"), p.get("PassWord"));
			return key == null ? StubServer.result(1) : StubServer.result(0).put("Key", key);
		});
	}
}
