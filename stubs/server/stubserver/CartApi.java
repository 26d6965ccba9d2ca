// Stand-in server: each user's stored cart (`Cart` lines {GoodsId, ProductId, Amount}), shown with
// the catalog's names, prices, tags and images.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CartApi {

	private CartApi() {
	}

	static void register() {
		StubServer.route("cart&get_cart_goods", p -> {
			Store.User user = Store.user(p.get("Key"));
			if (user == null) {
				return StubServer.result(1);
			}
			JSONArray cart = user.array("Cart");
			JSONArray items = new JSONArray();
			for (int i = 0; i < cart.length(); i++) {
				JSONObject line = cart.getJSONObject(i);
				String goodsId = line.getString("GoodsId");
				JSONObject goods = CatalogApi.goods(goodsId);
				JSONObject product = CatalogApi.product(goodsId, line.getString("ProductId"));
				if (product == null) {
					continue;
				}
				items.put(new JSONObject().put("GoodsId", goodsId).put("GoodName", goods.getString("GoodsName"))
						.put("ProductId", line.getString("ProductId")).put("Amount", line.getInt("Amount"))
						.put("goods_price", CatalogApi.price(goodsId, product)).put("String", tags(product) + " ")
						.put("imageUrl", goods.getJSONArray("Images").optString(0)));
			}
			return StubServer.result(0).put("CartItemArray", items);
		});
		// Sets the line's amount; 3 when the product's stock cannot cover it.
		StubServer.route("cart&update_cart", p -> {
			Store.User user = Store.user(p.get("Key"));
			JSONObject line = user == null ? null : line(user, p.get("GoodsId"), p.get("ProductId"));
			JSONObject product = CatalogApi.product(p.get("GoodsId"), p.get("ProductId"));
			int amount = Integer.parseInt(p.get("Amount"));
			if (line == null || product == null || amount < 1) {
				return StubServer.result(1);
			}
			if (product.optInt("Stock") < amount) {
				return StubServer.result(3);
			}
			line.put("Amount", amount);
			return StubServer.result(0);
		});
		StubServer.route("cart&delete_cart_goods", p -> {
			Store.User user = Store.user(p.get("Key"));
			JSONObject line = user == null ? null : line(user, p.get("GoodsId"), p.get("ProductId"));
			if (line == null) {
				return StubServer.result(1);
			}
			remove(user, p.get("GoodsId"), p.get("ProductId"));
			return StubServer.result(0);
		});
	}

	/** The product's tags as the app shows them, e.g. "颜色:白色 尺码:M". */
	static String tags(JSONObject product) throws Exception {
		JSONArray attrs = product.getJSONArray("Attr");
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < attrs.length(); i++) {
			text.append(i == 0 ? "" : " ").append(attrs.getJSONObject(i).getString("name")).append(':')
					.append(attrs.getJSONObject(i).getString("value"));
		}
		return text.toString();
	}

	/** The user's cart line of that product, or null. */
	static JSONObject line(Store.User user, String goodsId, String productId) throws Exception {
		JSONArray cart = user.array("Cart");
		for (int i = 0; i < cart.length(); i++) {
			JSONObject line = cart.getJSONObject(i);
			if (line.optString("GoodsId").equals(goodsId) && line.optString("ProductId").equals(productId)) {
				return line;
			}
		}
		return null;
	}

	/** Takes the product's line out of the user's cart. */
	static void remove(Store.User user, String goodsId, String productId) throws Exception {
		JSONArray cart = user.array("Cart");
		for (int i = cart.length() - 1; i >= 0; i--) {
			JSONObject line = cart.getJSONObject(i);
			if (line.optString("GoodsId").equals(goodsId) && line.optString("ProductId").equals(productId)) {
				cart.remove(i);
			}
		}
	}
}
