// Stand-in server: the pushes sent so far (stubs/data/push.json, one of each type); push_send
// answers the newest, and send() sends one of them again with a new, higher ID. The pushed page's
// zip holds stubs/data/push/index.html at its root.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

public final class PushApi {

	private static JSONArray pushes;
	private static JSONObject newest;

	private PushApi() {
	}

	static void register() throws Exception {
		pushes = StubServer.array("push.json");
		for (int i = 0; i < pushes.length(); i++) {
			if (newest == null || pushes.getJSONObject(i).getInt("ID") > newest.getInt("ID")) {
				newest = pushes.getJSONObject(i);
			}
		}

		StubServer.route("push&push_send", p -> newest);
		StubServer.route("/push/page.zip", p -> StubServer.zip(Collections.singletonMap("index.html",
				StubServer.text("push/index.html").getBytes(StandardCharsets.UTF_8))));
	}

	/** Sends the push of that type (1-5) again with an ID higher than every one before; returns it. */
	public static JSONObject send(int type) throws Exception {
		synchronized (Store.class) {
			for (int i = 0; i < pushes.length(); i++) {
				if (pushes.getJSONObject(i).getInt("Type") == type) {
					newest = new JSONObject(pushes.getJSONObject(i).toString()).put("ID", newest.getInt("ID") + 1);
				}
			}
			return newest;
		}
	}
}
