// Stand-in server: payment requests for unpaid orders. For the Alipay app it answers the signed
// order that the app hands to Alipay (signed with the server's key in stubs/server.p12); for
// Alipay wap, the URL of its pay page, which it serves.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;
import java.text.DecimalFormat;
import java.util.Base64;

public final class PayApi {

	private PayApi() {
	}

	static void register() {
		StubServer.route("order&add_unpay_order", p -> {
			Store.User user = Store.user(p.get("Key"));
			JSONObject order = user == null ? null : order(user, p.get("OrderId"));
			if (order == null || order.optInt("Status") != 1 || order.optInt("PayMeasure") != 0) {
				return StubServer.result(1);
			}
			String id = order.getString("OrderId");
			if ("1".equals(p.get("payCode"))) {
				return StubServer.result(0).put("orderId", id)
						.put("PayParam", "http://www.shop.example/pay.php?OrderId=" + id);
			}
			JSONArray items = order.getJSONArray("Items");
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < items.length(); i++) {
				body.append(i == 0 ? "" : ",").append(items.getJSONObject(i).getString("Name"));
			}
			JSONObject pay = new JSONObject().put("partner", "2088000000000000").put("seller", "pay@shop.example")
					.put("out_trade_no", id).put("subject", "订单" + id).put("body", body.toString())
					.put("total_fee", order.getDouble("TotalPrice"))
					.put("notify_url", "http://api.shop.example/alipay/notify.php").put("sign_type", "RSA");
			String signed = "partner=\"" + pay.getString("partner") + "\"&seller=\"" + pay.getString("seller")
					+ "\"&out_trade_no=\"" + id + "\"&subject=\"" + pay.getString("subject")
					+ "\"&body=\"" + body + "\"&total_fee=\""
					+ new DecimalFormat("##0.00").format(order.getDouble("TotalPrice"))
					+ "\"&notify_url=\"" + pay.getString("notify_url") + "\"";
			return StubServer.result(0).put("orderId", id).put("PayParam", pay.put("sign", sign(signed)));
		});
		StubServer.route("/pay.php", p -> "<html><head><meta charset=\"utf-8\"></head><body><p>订单 "
				+ p.get("OrderId") + " 支付宝网页支付</p></body></html>");
	}

	/** The user's order with that id, or null. */
	public static JSONObject order(Store.User user, String orderId) throws Exception {
		JSONArray orders = user.array("Orders");
		for (int i = 0; i < orders.length(); i++) {
			if (orders.getJSONObject(i).optString("OrderId").equals(orderId)) {
				return orders.getJSONObject(i);
			}
		}
		return null;
	}

	private static String sign(String text) throws Exception {
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign((PrivateKey) StubServer.keys.getKey("server", StubServer.KEY_PASSWORD));
		signature.update(text.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(signature.sign());
	}
}
