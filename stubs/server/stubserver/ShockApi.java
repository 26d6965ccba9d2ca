// Stand-in server: the shake-to-win events (stubs/data/shock.json), asked over HTTPS: the running
// event and the next one with their prizes, each user's chances in the running event, and the
// draws, which use up a chance and give every second draw of a user a prize, in turn, into the
// user's coupons.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;

public final class ShockApi {

	/** The running event and the next one, as in stubs/data/shock.json; null when there is none. */
	public static JSONObject current, next;
	/** False while the shake service is out of reach: its calls are not answered. */
	public static boolean up = true;

	private ShockApi() {
	}

	static void register() throws Exception {
		JSONObject events = StubServer.object("shock.json");
		current = events.optJSONObject("current");
		next = events.optJSONObject("next");

		StubServer.route("luck_draw_update&is_allow_luck_draw", p -> {
			if (!up) {
				return null;
			}
			JSONObject reply = new JSONObject().put("Status", 0).put("NextEvent", next == null ? 0 : 1);
			if (current != null) {
				int left = chances(Store.user(p.get("Key")));
				reply.put("Status", left > 0 ? 1 : 2).put("CurrentTime_Left", left);
				describe(reply, "Current", current);
			}
			if (next != null) {
				describe(reply, "Next", next);
			}
			return reply;
		});
		// Time_Left is the chances the draw was made with; the app shows one less.
		StubServer.route("luck_draw_update&luck_draw_prize", p -> {
			if (!up) {
				return null;
			}
			if (current == null) {
				return new JSONObject().put("Result", -1).put("Time_Left", 0);
			}
			Store.User user = Store.user(p.get("Key"));
			int left = chances(user);
			if (left <= 0) {
				return new JSONObject().put("Result", 0).put("Time_Left", 0);
			}
			JSONObject draws = user.data.optJSONObject("ShockDraws");
			if (draws == null) {
				user.data.put("ShockDraws", draws = new JSONObject());
			}
			int drawn = draws.optInt(current.getString("Id")) + 1;
			draws.put(current.getString("Id"), drawn);
			JSONObject reply = new JSONObject().put("Time_Left", left);
			if (drawn % 2 != 0) {
				return reply.put("Result", 1);
			}
			JSONArray prizes = current.getJSONArray("Prizes");
			JSONObject prize = prizes.getJSONObject((drawn / 2 - 1) % prizes.length());
			CouponApi.add(user, new JSONObject().put("CouponName", prize.getString("Prize_Name"))
					.put("EndDate", prize.getString("EndDate")).put("RangeStart", prize.get("RangeStart"))
					.put("Value", prize.get("Value")).put("Kind", prize.getInt("Prize_Type") == 0 ? 1 : 0));
			return reply.put("Result", 2).put("Prize_Describe", prize.getString("Prize_Name"))
					.put("Prize_Type", prize.getInt("Prize_Type"));
		});
	}

	/** The user's chances left in the running event; none for guests. */
	private static int chances(Store.User user) throws Exception {
		if (user == null) {
			return 0;
		}
		JSONObject draws = user.data.optJSONObject("ShockDraws");
		return current.getInt("Chances") - (draws == null ? 0 : draws.optInt(current.getString("Id")));
	}

	/** Puts the event's fields under the prefix (Current or Next) as the app reads them. */
	private static void describe(JSONObject reply, String prefix, JSONObject event) throws Exception {
		JSONArray prizes = new JSONArray();
		for (int i = 0; i < event.getJSONArray("Prizes").length(); i++) {
			JSONObject prize = event.getJSONArray("Prizes").getJSONObject(i);
			prizes.put(new JSONObject().put("Prize_Name", prize.get("Prize_Name"))
					.put("Prize_Total", prize.get("Prize_Total")).put("Prize_Type", prize.get("Prize_Type")));
		}
		reply.put(prefix + "EventName", event.getString("Name"))
				.put(prefix + "EventDescription", event.getString("Description"))
				.put(prefix + "Event_Image", event.getString("Image"))
				.put(prefix + "BeginTime", date(event.getString("Begin")))
				.put(prefix + "EndTime", date(event.getString("End")))
				.put(prefix + "Event_Prizes", prizes);
	}

	/** "days HH:mm:ss", days counted from today, as "yyyy-MM-dd HH:mm:ss". */
	private static String date(String when) {
		String[] parts = when.split(" ");
		return LocalDate.now().plusDays(Integer.parseInt(parts[0])) + " " + parts[1];
	}
}
