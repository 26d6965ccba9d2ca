// Stand-in server: the node server's nodes, the home pages' zips, the update check and the
// statistics calls.
package stubserver;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class HomeApi {

	/** The date of each brand's home page, by brand id; a later date makes the app fetch it again. */
	public static final Map<String, String> dates = new HashMap<String, String>();
	/** The newest version of the app: {VersionCode, Description, Url}. */
	public static JSONObject version;

	private HomeApi() {
	}

	static void register() throws Exception {
		JSONObject home = StubServer.object("home.json");
		version = home.getJSONObject("version");
		JSONObject brandDates = home.getJSONObject("dates");
		for (Iterator<String> it = brandDates.keys(); it.hasNext();) {
			String brand = it.next();
			dates.put(brand, brandDates.getString(brand));
			StubServer.route("/zips/index" + brand + ".zip", p -> StubServer.zip(Collections.singletonMap(
					"index.html", StubServer.text("home/index.html").replace("{brand}", brand).replace("{date}", dates.get(brand))
							.getBytes(StandardCharsets.UTF_8))));
		}
		final JSONObject nodes = StubServer.object("nodes.json");

		StubServer.route("/app/interface/get_node.php", p -> {
			JSONObject node = nodes.optJSONObject(p.get("NodeId"));
			if (node == null) {
				return StubServer.result(1);
			}
			return new JSONObject(node.toString()).put("ResultCode", 0).put("NodeId", p.get("NodeId"));
		});
		StubServer.route("index&get_index", p -> {
			String date = dates.get(p.get("BrandId"));
			if (date == null) {
				return StubServer.result(1);
			}
			return StubServer.result(0).put("Date", date)
					.put("Url", "http://www.shop.example/zips/index" + p.get("BrandId") + ".zip");
		});
		StubServer.route("app&get_platfrom_version_info", p -> version);
		StubServer.route("statistics&add_action", p -> {
			StubServer.actions.add(new HashMap<String, String>(p));
			return StubServer.result(0);
		});
	}
}
