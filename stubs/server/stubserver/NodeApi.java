// Stand-in server: the framework's comment server (/app/interface/interface.php: the comments of
// each node and data index, writing one, and the framework's own accounts) and its votes
// (/app/interface/good_or_bad.php). Seeded from stubs/data/nodeserver.json.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public final class NodeApi {

	/** The comments of each "nodeId/dataId", newest first, with the fields the reply carries. */
	public static final Map<String, JSONArray> comments = new HashMap<String, JSONArray>();
	/** The framework's accounts: password by account. */
	public static final Map<String, String> accounts = new HashMap<String, String>();

	private NodeApi() {
	}

	static void register() throws Exception {
		JSONObject seed = StubServer.object("nodeserver.json");
		JSONObject seedAccounts = seed.getJSONObject("accounts");
		for (Iterator<String> it = seedAccounts.keys(); it.hasNext();) {
			String account = it.next();
			accounts.put(account, seedAccounts.getString(account));
		}
		JSONObject seedComments = seed.getJSONObject("comments");
		for (Iterator<String> it = seedComments.keys(); it.hasNext();) {
			String key = it.next();
			comments.put(key, seedComments.getJSONArray(key));
		}

		StubServer.route("/app/interface/interface.php", p -> {
			String action = String.valueOf(p.get("Action"));
			String account = p.get("Account");
			if (action.equals("GetComment")) {
				JSONArray all = comments.get(p.get("NodeId") + "/" + p.get("DataId"));
				JSONArray page = new JSONArray();
				int count = Integer.parseInt(p.getOrDefault("PageCount", "10"));
				int first = Integer.parseInt(p.getOrDefault("PageNumber", "0")) * count;
				for (int i = first; all != null && i < all.length() && i < first + count; i++) {
					page.put(all.get(i));
				}
				return StubServer.result(0).put("Comments", page);
			} else if (action.equals("Comment")) {
				String text = p.getOrDefault("Message", "");
				if (text.isEmpty() || p.getOrDefault("NodeId", "").isEmpty()) {
					return StubServer.result(1);
				}
				// No user key comes with a comment, so it is written as a guest's.
				JSONObject comment = new JSONObject().put("CommentId", String.valueOf(Store.nextId()))
						.put("UserId", "0").put("NodeId", p.get("NodeId")).put("UserName", "游客")
						.put("Time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
						.put("Text", text).put("Good", 0).put("Bad", 0);
				String key = p.get("NodeId") + "/" + p.get("DataId");
				JSONArray old = comments.get(key);
				JSONArray all = new JSONArray().put(comment);
				for (int i = 0; old != null && i < old.length(); i++) {
					all.put(old.get(i));
				}
				comments.put(key, all);
				return StubServer.result(0);
			} else if (action.equals("Login")) {
				if (account == null || !String.valueOf(p.get("Password")).equals(accounts.get(account))) {
					return StubServer.result(1);
				}
				return StubServer.result(0).put("Key", UUID.randomUUID().toString().replace("-", ""));
			} else if (action.equals("CheckAccount")) {
				return StubServer.result(account == null || accounts.containsKey(account) ? 1 : 0);
			} else if (action.equals("Register")) {
				String password = p.getOrDefault("Password", "");
				if (account == null || account.isEmpty() || password.isEmpty() || accounts.containsKey(account)) {
					return StubServer.result(1);
				}
				accounts.put(account, password);
				return StubServer.result(0);
			}
			return StubServer.result(1);
		});
		StubServer.route("/app/interface/good_or_bad.php", p -> {
			String field = "1".equals(p.get("action")) ? "Good" : "-1".equals(p.get("action")) ? "Bad" : null;
			for (JSONArray list : comments.values()) {
				for (int i = 0; field != null && i < list.length(); i++) {
					JSONObject comment = list.getJSONObject(i);
					if (comment.getString("CommentId").equals(p.get("CommentId"))) {
						comment.put(field, comment.getInt(field) + 1);
						return StubServer.result(0);
					}
				}
			}
			return StubServer.result(1);
		});
	}
}
