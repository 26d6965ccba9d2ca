// Stand-in server: the shop's accounts and logins: login, registration with an SMS code, the
// user's info, and third-party logins. A third-party platform is a plain sign-in page here
// (/oauth.php?PlatformId=0 or 1): the identity signed in there is either bound to an account,
// and the page ends at http://url/?Key?<key>, or not yet, and it ends at
// http://url/?sessionId?<sid>, which user&binding then binds to a new or an existing account.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public final class UserApi {

	/** The SMS codes sent, by SessionId: {Tel, Code}. */
	private static final Map<String, String[]> codes = new HashMap<String, String[]>();
	/** The last code sent to each phone, as its owner reads it. */
	private static final Map<String, String> sms = new HashMap<String, String>();
	/** The account each third-party identity ("platform:name") is bound to. */
	private static final Map<String, String> bound = new HashMap<String, String>();
	/** The identity waiting to be bound, by SessionId. */
	private static final Map<String, String> unbound = new HashMap<String, String>();
	private static final Random random = new Random();

	private UserApi() {
	}

	static void register() {
		StubServer.route("user&login", p -> {
			String key = Store.login(p.get("UserName"), p.get("PassWord"));
			return key == null ? StubServer.result(1) : StubServer.result(0).put("Key", key);
		});
		StubServer.route("user&get_valid_code", p -> {
			String tel = String.valueOf(p.get("Tel")).trim();
			if (!tel.matches("1\\d{10}")) {
				return StubServer.result(1);
			}
			String sessionId = "sms" + Store.nextId();
			// No SMS goes out in this stub: the code is only kept, by session for user&reg and by
			// phone for sms(tel), which is how a test reads it.
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(sessionId, new String[] { tel, code });
			sms.put(tel, code);
			return StubServer.result(0).put("SessionId", sessionId);
		});
		StubServer.route("user&reg", p -> {
			String[] sent = codes.get(p.get("SessionId"));
			String tel = String.valueOf(p.get("Tel")).trim();
			if (sent == null || !sent[0].equals(tel) || !sent[1].equals(p.get("Code"))) {
				return StubServer.result(1);
			}
			Store.User user = newUser(tel, p.get("PassWord"));
			if (user == null) {
				return StubServer.result(2);
			}
			codes.remove(p.get("SessionId"));
			return StubServer.result(0).put("Key", Store.keyFor(user));
		});
		StubServer.route("user&get_user_info", p -> {
			Store.User user = Store.user(p.get("Key"));
			if (user == null) {
				return StubServer.result(1);
			}
			JSONObject info = user.data.optJSONObject("Info");
			if (info == null) {
				info = new JSONObject().put("UserName", user.name).put("VipLevel", 0).put("VipName", "")
						.put("AccountKind", 0).put("PreviousScore", 0).put("NextScore", 100).put("CurrentScore", 0);
				user.data.put("Info", info);
			}
			return new JSONObject(info.toString()).put("ResultCode", 0);
		});
		StubServer.route("user&get_oauth_url", p -> {
			JSONArray urls = new JSONArray();
			for (int id = 0; id < 2; id++) {
				urls.put(new JSONObject().put("PlatformId", id).put("URL", "http://www.shop.example/oauth.php?PlatformId=" + id));
			}
			return new JSONObject().put("resultCode", 0).put("URLArray", urls);
		});
		// The platform's sign-in page: a form for the identity's name; once it is sent, the page
		// that ends the sign-in, which leads on to the app's sentinel URL.
		StubServer.route("/oauth.php", p -> {
			String platform = p.get("PlatformId");
			String name = p.get("Identity");
			if (name == null || name.trim().isEmpty()) {
				return "<html><head><meta charset=\"utf-8\"></head><body><form action=\"/oauth.php\">"
						+ "<input type=\"hidden\" name=\"PlatformId\" value=\"" + platform + "\">"
						+ "<p>账号 <input name=\"Identity\"></p><p><input type=\"submit\" value=\"登录并授权\"></p>"
						+ "</form></body></html>";
			}
			String identity = platform + ":" + name.trim();
			String end;
			Store.User user = bound.containsKey(identity) ? Store.users.get(bound.get(identity)) : null;
			if (user != null) {
				end = "http://url/?Key?" + Store.keyFor(user);
			} else {
				String sessionId = "oauth" + Store.nextId();
				unbound.put(sessionId, identity);
				end = "http://url/?sessionId?" + sessionId;
			}
			return "<html><head><meta charset=\"utf-8\"><meta http-equiv=\"refresh\" content=\"0;url=" + end
					+ "\"></head><body><a href=\"" + end + "\">继续</a></body></html>";
		});
		// AccountKind 1 makes a new account for the identity, 0 binds it to an existing one.
		StubServer.route("user&binding", p -> {
			String identity = unbound.get(p.get("SessionId"));
			Store.User user = null;
			if (identity != null && "1".equals(p.get("AccountKind"))) {
				user = newUser(p.get("UserName"), p.get("Password"));
			} else if (identity != null && "0".equals(p.get("AccountKind"))
					&& Store.login(p.get("UserName"), p.get("Password")) != null) {
				user = Store.users.get(p.get("UserName"));
			}
			if (user == null) {
				return new JSONObject().put("resultCode", 1);
			}
			unbound.remove(p.get("SessionId"));
			bound.put(identity, user.name);
			return new JSONObject().put("resultCode", 0).put("Key", Store.keyFor(user));
		});
	}

	/** The code last sent by SMS to that phone, or null. */
	public static String sms(String tel) {
		synchronized (Store.class) {
			return sms.get(tel);
		}
	}

	/** A new account, or null when the name is taken or name or password is missing. */
	private static Store.User newUser(String name, String password) throws Exception {
		if (name == null || password == null || name.isEmpty() || password.isEmpty()) {
			return null;
		}
		return Store.addUser(name, password);
	}
}
