// Stand-in server state shared by the calls: the users, seeded from stubs/data/users.json, each
// with its own state (cart, favourites, receivers, coupons, orders, ...) in a JSON object, and the
// login keys handed out. The calls run one at a time, under this class's lock.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class Store {

	public static final class User {
		public final String name;
		public String password;
		/** The user's own state: fields named as the calls read and write them. */
		public final JSONObject data;

		User(String name, String password, JSONObject data) {
			this.name = name;
			this.password = password;
			this.data = data;
		}

		/** The user's array of that name, made empty the first time. */
		public JSONArray array(String name) throws Exception {
			JSONArray array = data.optJSONArray(name);
			if (array == null) {
				array = new JSONArray();
				data.put(name, array);
			}
			return array;
		}
	}

	public static final Map<String, User> users = new LinkedHashMap<String, User>();
	private static final Map<String, User> keys = new HashMap<String, User>();
	private static int nextId = 2000;

	private Store() {
	}

	static synchronized void load() throws Exception {
		JSONObject seed = StubServer.object("users.json");
		for (Iterator<String> it = seed.keys(); it.hasNext();) {
			String name = it.next();
			JSONObject data = seed.getJSONObject(name);
			users.put(name, new User(name, data.getString("PassWord"), data));
		}
	}

	/** The user whose key this is, or null for a guest or an unknown key. */
	public static synchronized User user(String key) {
		return key == null ? null : keys.get(key);
	}

	/** A new key for the user, or null when the password is wrong. */
	public static synchronized String login(String name, String password) {
		User user = users.get(name);
		if (user == null || !user.password.equals(password)) {
			return null;
		}
		return keyFor(user);
	}

	public static synchronized String keyFor(User user) {
		String key = UUID.randomUUID().toString().replace("-", "");
		keys.put(key, user);
		return key;
	}

	/** A new user with an empty state, or null when the name is taken. */
	public static synchronized User addUser(String name, String password) throws Exception {
		if (users.containsKey(name)) {
			return null;
		}
		User user = new User(name, password, new JSONObject().put("PassWord", password));
		users.put(name, user);
		return user;
	}

	/** A new id, unique across the server's records. */
	public static synchronized int nextId() {
		return nextId++;
	}
}
