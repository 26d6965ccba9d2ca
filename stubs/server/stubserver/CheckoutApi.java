// Stand-in server: each user's receivers (`Receivers`; the first one added becomes the default),
// the delivery methods and their freight by the receiver's province (stubs/data/shipping.json), and
// new orders: unpaid, priced from the catalog plus freight less the coupon and red packet, which
// become used; lines bought from the cart leave it.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public final class CheckoutApi {

	private static final String[] FIELDS = { "Name", "Tel", "Province", "City", "District", "Address" };

	/** The delivery methods: {deliverMethodId, deliverMethodName, PayMethod, Price:{province: freight}}. */
	public static JSONArray methods;

	private CheckoutApi() {
	}

	static void register() throws Exception {
		methods = StubServer.object("shipping.json").getJSONArray("methods");

		StubServer.route("consignee&get_consignee", p -> {
			Store.User user = Store.user(p.get("Key"));
			return user == null ? StubServer.result(1) : StubServer.result(0).put("CommentArray", user.array("Receivers"));
		});
		StubServer.route("consignee&get_default_consignee", p -> {
			Store.User user = Store.user(p.get("Key"));
			JSONArray receivers = user == null ? new JSONArray() : user.array("Receivers");
			for (int i = 0; i < receivers.length(); i++) {
				if (receivers.getJSONObject(i).optInt("Default") == 1) {
					return StubServer.result(0).put("ReceiverInfo", receivers.getJSONObject(i));
				}
			}
			return StubServer.result(1);
		});
		StubServer.route("consignee&add_consignee", p -> {
			Store.User user = Store.user(p.get("Key"));
			if (user == null) {
				return StubServer.result(1);
			}
			JSONArray receivers = user.array("Receivers");
			JSONObject receiver = copy(new JSONObject(p.get("ReceiverInfo")), new JSONObject()
					.put("ReceiverInfoId", String.valueOf(Store.nextId())).put("Default", receivers.length() == 0 ? 1 : 0));
			receivers.put(receiver);
			return StubServer.result(0);
		});
		StubServer.route("consignee&update_consignee", p -> {
			JSONObject info = new JSONObject(p.get("ReceiverInfo"));
			JSONObject receiver = receiver(Store.user(p.get("Key")), info.optString("ReceiverInfoID"));
			if (receiver == null) {
				return StubServer.result(1);
			}
			copy(info, receiver);
			return StubServer.result(0);
		});
		StubServer.route("consignee&delete_consignee", p -> {
			Store.User user = Store.user(p.get("Key"));
			JSONObject receiver = receiver(user, p.get("ReceiverInfoId"));
			if (receiver == null) {
				return StubServer.result(1);
			}
			JSONArray receivers = user.array("Receivers");
			for (int i = 0; i < receivers.length(); i++) {
				if (receivers.getJSONObject(i) == receiver) {
					receivers.remove(i);
				}
			}
			return StubServer.result(0);
		});
		StubServer.route("consignee&set_default_consignee", p -> {
			Store.User user = Store.user(p.get("Key"));
			JSONObject receiver = receiver(user, p.get("ReceiverInfoId"));
			if (receiver == null) {
				return StubServer.result(1);
			}
			JSONArray receivers = user.array("Receivers");
			for (int i = 0; i < receivers.length(); i++) {
				receivers.getJSONObject(i).put("Default", receivers.getJSONObject(i) == receiver ? 1 : 0);
			}
			return StubServer.result(0);
		});
		StubServer.route("order&list_shipping", p -> {
			JSONObject receiver = receiver(Store.user(p.get("Key")), p.get("ReceiverInfoId"));
			if (receiver == null || items(new JSONArray(p.get("GoodsArray"))) == null) {
				return StubServer.result(1);
			}
			JSONArray prices = new JSONArray();
			for (int i = 0; i < methods.length(); i++) {
				JSONObject method = methods.getJSONObject(i);
				JSONObject price = method.getJSONObject("Price");
				if (price.has(receiver.optString("Province"))) {
					prices.put(new JSONObject().put("deliverMethodId", method.getString("deliverMethodId"))
							.put("deliverMethodName", method.getString("deliverMethodName"))
							.put("PayMethod", method.getInt("PayMethod"))
							.put("Price", price.getDouble(receiver.optString("Province"))));
				}
			}
			return StubServer.result(0).put("deliverPrices", prices);
		});
		StubServer.route("order&add_order", CheckoutApi::addOrder);
	}

	private static Object addOrder(Map<String, String> p) throws Exception {
		Store.User user = Store.user(p.get("Key"));
		JSONObject receiver = receiver(user, p.get("ReceiverInfoId"));
		JSONArray items = items(new JSONArray(p.get("GoodsArray")));
		JSONObject method = null;
		for (int i = 0; i < methods.length(); i++) {
			if (methods.getJSONObject(i).getString("deliverMethodId").equals(p.get("deliverMethodId"))) {
				method = methods.getJSONObject(i);
			}
		}
		int payMeasure = Integer.parseInt(p.get("PayMeasure"));
		if (receiver == null || items == null || items.length() == 0 || method == null
				|| method.getInt("PayMethod") != payMeasure
				|| !method.getJSONObject("Price").has(receiver.optString("Province"))) {
			return StubServer.result(1);
		}
		double goods = 0;
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			JSONObject product = CatalogApi.product(item.getString("GoodsId"), item.getString("ProductId"));
			if (product.optInt("Stock") < item.getInt("Amount")) {
				return StubServer.result(3);
			}
			goods += item.getDouble("Price") * item.getInt("Amount");
		}
		JSONObject coupon = coupon(user, p.get("CouponId"), 0, goods);
		JSONObject bonus = coupon(user, p.get("Bonus"), 1, goods);
		if (coupon == null || bonus == null) {
			return StubServer.result(2);
		}
		double total = goods + method.getJSONObject("Price").getDouble(receiver.optString("Province"))
				- coupon.optDouble("Value", 0) - bonus.optDouble("Value", 0);
		for (JSONObject used : new JSONObject[] { coupon, bonus }) {
			if (used.has("CouponId")) {
				used.put("Status", 3);
			}
		}
		if ("1".equals(p.get("DirectPay"))) {
			for (int i = 0; i < items.length(); i++) {
				CartApi.remove(user, items.getJSONObject(i).getString("GoodsId"), items.getJSONObject(i).getString("ProductId"));
			}
		}
		String id = String.valueOf(Store.nextId());
		user.array("Orders").put(new JSONObject().put("OrderId", id).put("Status", 1).put("PayMeasure", payMeasure)
				.put("PayId", payMeasure == 1 ? 46 : 1).put("TotalPrice", total)
				.put("Date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
				.put("Remark", p.containsKey("Remark") ? p.get("Remark") : "")
				.put("DeliverMethodId", method.getString("deliverMethodId"))
				.put("DeliverMethodName", method.getString("deliverMethodName"))
				.put("ReceiverID", receiver.getString("ReceiverInfoId")).put("ReceiverName", receiver.optString("Name"))
				.put("ReceiverTel", receiver.optString("Tel"))
				.put("ReceiverAddress", receiver.optString("Province") + "省" + receiver.optString("City") + "市"
						+ receiver.optString("District") + "区" + receiver.optString("Address"))
				.put("isComment", 1).put("CouponId", coupon.optString("CouponId")).put("Bonus", bonus.optString("CouponId"))
				.put("Items", items));
		return StubServer.result(0).put("orderId", id).put("TotalPrice", total);
	}

	/** The order's lines {GoodsId, ProductId, Name, Amount, Price, detail, ImageUrl}, or null when a product is unknown. */
	static JSONArray items(JSONArray lines) throws Exception {
		JSONArray items = new JSONArray();
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i);
			String goodsId = line.optString("GoodsId");
			JSONObject product = CatalogApi.product(goodsId, line.optString("ProductId"));
			if (product == null || line.optInt("Amount") < 1) {
				return null;
			}
			JSONObject goods = CatalogApi.goods(goodsId);
			items.put(new JSONObject().put("GoodsId", goodsId).put("ProductId", line.optString("ProductId"))
					.put("Name", goods.getString("GoodsName")).put("Amount", line.optInt("Amount"))
					.put("Price", CatalogApi.price(goodsId, product)).put("detail", CartApi.tags(product))
					.put("ImageUrl", goods.getJSONArray("Images").optString(0)));
		}
		return items;
	}

	/**
	 * The user's usable coupon (kind 0) or red packet (kind 1) of that id for goods worth that much,
	 * an empty object when no id is given, or null when it cannot be used.
	 */
	private static JSONObject coupon(Store.User user, String id, int kind, double goods) throws Exception {
		if (id == null || id.trim().isEmpty()) {
			return new JSONObject();
		}
		JSONArray coupons = user.array("Coupons");
		for (int i = 0; i < coupons.length(); i++) {
			JSONObject coupon = coupons.getJSONObject(i);
			if (coupon.optString("CouponId").equals(id.trim()) && coupon.optInt("Kind") == kind
					&& coupon.optInt("Status") == 2 && goods >= coupon.optDouble("RangeStart", 0)) {
				return coupon;
			}
		}
		return null;
	}

	/** The user's receiver of that id, or null. */
	private static JSONObject receiver(Store.User user, String id) throws Exception {
		JSONArray receivers = user == null ? new JSONArray() : user.array("Receivers");
		for (int i = 0; i < receivers.length(); i++) {
			if (receivers.getJSONObject(i).optString("ReceiverInfoId").equals(id)) {
				return receivers.getJSONObject(i);
			}
		}
		return null;
	}

	/** Copies the receiver's fields from the app's ReceiverInfo into the stored receiver. */
	private static JSONObject copy(JSONObject info, JSONObject receiver) throws Exception {
		for (String field : FIELDS) {
			receiver.put(field, info.optString(field));
		}
		return receiver;
	}
}
