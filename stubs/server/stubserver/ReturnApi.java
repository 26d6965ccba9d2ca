// Stand-in server: returns and exchanges of the lines of a finished order. Each line keeps the
// amount still open (Free, the bought amount at first); a pending request (the order's Requests)
// takes its amount from it and gives it back when cancelled. Submitting the requests hands the
// order to the shop (ReturnStatus, ReturnDate), after which it can no longer be changed.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public final class ReturnApi {

	private ReturnApi() {
	}

	static void register() {
		StubServer.route("goods&order_list", p -> {
			Store.User user = Store.user(p.get("Key"));
			if (user == null) {
				return StubServer.result(1);
			}
			JSONArray open = new JSONArray();
			JSONArray done = new JSONArray();
			JSONArray orders = user.array("Orders");
			for (int i = 0; i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				if (order.has("ReturnStatus")) {
					done.put(new JSONObject().put("OrderId", order.getString("OrderId"))
							.put("Status", order.getString("ReturnStatus")).put("Date", order.optString("ReturnDate")));
				} else if (order.optInt("Status") == 3) {
					open.put(new JSONObject().put("OrderId", order.getString("OrderId")));
				}
			}
			return StubServer.result(0).put("OrderToChangeArray", open).put("OrderChangedArray", done);
		});
		StubServer.route("goods&return_detail", p -> {
			JSONObject order = open(p);
			if (order == null) {
				return StubServer.result(1);
			}
			JSONArray lines = new JSONArray();
			JSONArray items = order.getJSONArray("Items");
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				JSONArray requests = new JSONArray();
				JSONArray all = order.optJSONArray("Requests");
				for (int j = 0; all != null && j < all.length(); j++) {
					JSONObject request = all.getJSONObject(j);
					if (request.getString("GoodsId").equals(item.getString("GoodsId"))
							&& request.getString("ProductId").equals(item.getString("ProductId"))) {
						requests.put(request);
					}
				}
				lines.put(new JSONObject().put("GoodId", item.getString("GoodsId")).put("GoodName", item.optString("Name"))
						.put("ProductId", item.getString("ProductId")).put("Price", String.valueOf(item.optDouble("Price")))
						.put("Amount", item.optInt("Amount")).put("Free_number", free(item))
						.put("Tags", item.optString("detail")).put("Return_goods", requests));
			}
			return StubServer.result(0).put("Order_detail", lines);
		});
		StubServer.route("goods&change_good", p -> request(p, true));
		StubServer.route("goods&return_good", p -> request(p, false));
		StubServer.route("goods&cancel_goods", p -> {
			JSONObject order = open(p);
			JSONArray requests = order == null ? new JSONArray() : order.optJSONArray("Requests");
			for (int i = 0; requests != null && i < requests.length(); i++) {
				JSONObject request = requests.getJSONObject(i);
				if (request.getString("Id").equals(p.get("Id"))) {
					JSONObject item = item(order, request.getString("GoodsId"), request.getString("ProductId"));
					item.put("Free", free(item) + request.getInt("Count"));
					requests.remove(i);
					return StubServer.result(0);
				}
			}
			return StubServer.result(1);
		});
		StubServer.route("goods&order_form_submit", p -> {
			JSONObject order = open(p);
			if (order == null || order.optJSONArray("Requests") == null || order.getJSONArray("Requests").length() == 0) {
				return StubServer.result(1);
			}
			order.put("ReturnStatus", "审核中")
					.put("ReturnDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			return StubServer.result(0);
		});
	}

	/** A pending exchange (to TargetProductId of the same goods, in stock) or return of a line. */
	private static JSONObject request(Map<String, String> p, boolean exchange) throws Exception {
		JSONObject order = open(p);
		JSONObject item = order == null ? null : item(order, p.get("GoodsId"), p.get("ProductId"));
		int count = Integer.parseInt(p.get("Number"));
		JSONObject target = exchange ? CatalogApi.product(p.get("GoodsId"), p.get("TargetProductId")) : null;
		if (item == null || count < 1 || count > free(item)
				|| exchange && (target == null || target.optInt("Stock") < count)) {
			return StubServer.result(1);
		}
		item.put("Free", free(item) - count);
		String tags = item.optString("detail");
		if (exchange) {
			StringBuilder sb = new StringBuilder();
			JSONArray attrs = target.getJSONArray("Attr");
			for (int i = 0; i < attrs.length(); i++) {
				sb.append(i == 0 ? "" : " ").append(attrs.getJSONObject(i).getString("name")).append(':')
						.append(attrs.getJSONObject(i).getString("value"));
			}
			tags = sb.toString();
		}
		JSONObject request = new JSONObject().put("Id", String.valueOf(Store.nextId()))
				.put("Order_id", order.getString("OrderId")).put("GoodsId", item.getString("GoodsId"))
				.put("ProductId", item.getString("ProductId")).put("Count", count)
				.put("Return_money", exchange ? 0 : item.optDouble("Price") * count).put("Reason", p.get("Reason"))
				.put("Is_change", exchange ? 1 : 0).put("Tags", tags)
				.put("TargetProductId", exchange ? p.get("TargetProductId") : "");
		if (!order.has("Requests")) {
			order.put("Requests", new JSONArray());
		}
		order.getJSONArray("Requests").put(request);
		return StubServer.result(0);
	}

	/** The Key's finished order of that OrderId while it is still open to requests, or null. */
	private static JSONObject open(Map<String, String> p) throws Exception {
		JSONObject order = OrderApi.order(p, "OrderId");
		return order == null || order.optInt("Status") != 3 || order.has("ReturnStatus") ? null : order;
	}

	private static JSONObject item(JSONObject order, String goodsId, String productId) throws Exception {
		JSONArray items = order.getJSONArray("Items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			if (item.optString("GoodsId").equals(goodsId) && item.optString("ProductId").equals(productId)) {
				return item;
			}
		}
		return null;
	}

	/** The amount of the line still open to a request. */
	private static int free(JSONObject item) {
		return item.optInt("Free", item.optInt("Amount"));
	}
}
