// Stand-in server: each user's orders (lists by state, detail, delivery steps, cancel and confirm
// receipt) and comments, which the user writes on the lines of a finished order; a comment is kept
// with the user (Comments) and with the goods in the catalog, where the goods page lists it.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class OrderApi {

	private OrderApi() {
	}

	static void register() {
		StubServer.route("order&get_order_list", p -> {
			Store.User user = Store.user(p.get("Key"));
			if (user == null) {
				return StubServer.result(1);
			}
			JSONArray orders = user.array("Orders");
			JSONArray list = new JSONArray();
			for (int i = 0; i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				if (String.valueOf(order.optInt("Status")).equals(p.get("OrderKind"))) {
					list.put(new JSONObject().put("OrderId", order.getString("OrderId"))
							.put("TotalPrice", order.optDouble("TotalPrice")).put("PayId", order.optInt("PayId"))
							.put("isComment", order.optInt("isComment", 1)).put("Date", order.optString("Date"))
							.put("ItemArray", order.optJSONArray("Items")));
				}
			}
			return StubServer.result(0).put("orderInfoArray", list);
		});
		StubServer.route("order&get_order_info", p -> {
			JSONObject order = order(p, "orderId");
			if (order == null) {
				return StubServer.result(1);
			}
			return StubServer.result(0).put("orderInfoItem", new JSONObject()
					.put("orderId", order.getString("OrderId")).put("status", order.optInt("Status"))
					.put("payMeasure", order.optInt("PayMeasure")).put("deliverMeasure", order.optString("DeliverMethodName"))
					.put("date", order.optString("Date")).put("orderRemark", order.optString("Remark"))
					.put("ReceiverID", order.optString("ReceiverID")).put("ReceiverName", order.optString("ReceiverName"))
					.put("ReceiverTel", order.optString("ReceiverTel"))
					.put("ReceiverAddress", order.optString("ReceiverAddress")).put("ItemArray", order.optJSONArray("Items")));
		});
		// An unpaid order is cancelled; the coupon and red packet it used are usable again.
		StubServer.route("order&cancel_order", p -> {
			JSONObject order = order(p, "OrderID");
			if (order == null || order.optInt("Status") != 1) {
				return StubServer.result(1);
			}
			order.put("Status", 0);
			JSONArray coupons = Store.user(p.get("Key")).array("Coupons");
			for (int i = 0; i < coupons.length(); i++) {
				String id = coupons.getJSONObject(i).optString("CouponId");
				if (id.equals(order.optString("CouponId")) || id.equals(order.optString("Bonus"))) {
					coupons.getJSONObject(i).put("Status", 2);
				}
			}
			return StubServer.result(0);
		});
		// A paid order, or an unpaid one paid on delivery, is received: finished and open to comments.
		StubServer.route("order&confirm_order_received", p -> {
			JSONObject order = order(p, "OrderID");
			if (order == null || !(order.optInt("Status") == 2 || order.optInt("Status") == 1 && order.optInt("PayMeasure") == 1)) {
				return StubServer.result(1);
			}
			order.put("Status", 3).put("isComment", 0);
			return StubServer.result(0);
		});
		StubServer.route("order&get_order_deliver", p -> {
			JSONObject order = order(p, "orderId");
			if (order == null) {
				return StubServer.result(1);
			}
			JSONObject deliver = order.optJSONObject("Deliver");
			return StubServer.result(0).put("orderDeliverArray", deliver == null ? new JSONObject() : deliver);
		});

		StubServer.route("comment&add_comment", p -> {
			JSONObject order = order(p, "OrderId");
			if (order == null || order.optInt("Status") != 3 || order.optInt("isComment", 1) != 0) {
				return StubServer.result(1);
			}
			Store.User user = Store.user(p.get("Key"));
			String name = user.data.has("Info") ? user.data.getJSONObject("Info").optString("UserName", user.name) : user.name;
			String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			JSONArray comments = new JSONArray(p.get("CommentArray"));
			for (int i = 0; i < comments.length(); i++) {
				int rate = comments.getJSONObject(i).optInt("Rate");
				if (line(order, comments.getJSONObject(i).optString("GoodsId")) == null || rate < 1 || rate > 5) {
					return StubServer.result(1);
				}
			}
			for (int i = 0; i < comments.length(); i++) {
				JSONObject comment = comments.getJSONObject(i);
				JSONObject line = line(order, comment.optString("GoodsId"));
				String id = String.valueOf(Store.nextId());
				String image = line.optString("ImageUrl");
				user.array("Comments").put(new JSONObject().put("CommentId", id).put("GoodsId", line.optString("GoodsId"))
						.put("Content", comment.optString("Content")).put("Date", date).put("Rate", comment.optInt("Rate"))
						.put("OrderId", order.getString("OrderId")).put("ItemName", line.optString("Name"))
						.put("ItemImageUrl", image.startsWith("images") ? "http://www.shop.example/" + image : image));
				CatalogApi.goods(line.optString("GoodsId")).getJSONArray("Comments").put(new JSONObject()
						.put("CommentId", id).put("UserName", name).put("Date", date)
						.put("Content", comment.optString("Content")).put("RateLevel", comment.optInt("Rate"))
						.put("TagsString", line.optString("detail")));
			}
			order.put("isComment", 1);
			return StubServer.result(0);
		});
		StubServer.route("comment&get_comment", p -> {
			Store.User user = Store.user(p.get("Key"));
			if (user == null) {
				return StubServer.result(1);
			}
			return StubServer.result(0).put("CommentArray", user.array("Comments"));
		});
		// Deletes the user's comments with those ids, from the user and from the goods.
		StubServer.route("comment&delete_comment", p -> {
			Store.User user = Store.user(p.get("Key"));
			if (user == null) {
				return StubServer.result(1);
			}
			JSONArray given = new JSONArray(p.get("CommentIdArray"));
			Set<String> ids = new HashSet<String>();
			for (int i = 0; i < given.length(); i++) {
				ids.add(given.optString(i));
			}
			JSONArray comments = user.array("Comments");
			for (int i = comments.length() - 1; i >= 0; i--) {
				JSONObject comment = comments.getJSONObject(i);
				if (ids.contains(comment.optString("CommentId"))) {
					comments.remove(i);
					JSONArray listed = CatalogApi.goods(comment.optString("GoodsId")).getJSONArray("Comments");
					for (int j = listed.length() - 1; j >= 0; j--) {
						if (comment.optString("CommentId").equals(listed.getJSONObject(j).optString("CommentId"))) {
							listed.remove(j);
						}
					}
				}
			}
			return StubServer.result(0);
		});
	}

	/** The order of the Key's user whose id is the named parameter, or null. */
	static JSONObject order(Map<String, String> p, String idName) throws Exception {
		Store.User user = Store.user(p.get("Key"));
		return user == null ? null : PayApi.order(user, p.get(idName));
	}

	/** The order's first line of that goods, or null. */
	static JSONObject line(JSONObject order, String goodsId) throws Exception {
		JSONArray items = order.getJSONArray("Items");
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).optString("GoodsId").equals(goodsId)) {
				return items.getJSONObject(i);
			}
		}
		return null;
	}
}
