// Stand-in server: each user's coupons (Kind 0) and red packets (Kind 1), and the codes that add
// one (stubs/data/coupons.json).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CouponApi {

	private CouponApi() {
	}

	static void register() throws Exception {
		final JSONObject codes = StubServer.object("coupons.json");

		StubServer.route("bonus&list_user_bonus", p -> {
			Store.User user = Store.user(p.get("Key"));
			if (user == null) {
				return StubServer.result(1);
			}
			return StubServer.result(0).put("CouponArray", user.array("Coupons"));
		});
		StubServer.route("bonus&add_user_bonus", p -> {
			Store.User user = Store.user(p.get("Key"));
			JSONObject code = codes.optJSONObject(String.valueOf(p.get("Code")).trim());
			if (user == null || code == null) {
				return StubServer.result(1);
			}
			JSONArray coupons = user.array("Coupons");
			for (int i = 0; i < coupons.length(); i++) {
				if (p.get("Code").trim().equals(coupons.getJSONObject(i).optString("Code"))) {
					return StubServer.result(2);
				}
			}
			add(user, new JSONObject(code.toString()).put("Code", p.get("Code").trim()));
			return StubServer.result(0);
		});
	}

	/** Gives the user a usable coupon or red packet; returns it with its new id. */
	public static JSONObject add(Store.User user, JSONObject coupon) throws Exception {
		coupon.put("CouponId", String.valueOf(Store.nextId())).put("Status", 2);
		user.array("Coupons").put(coupon);
		return coupon;
	}
}
