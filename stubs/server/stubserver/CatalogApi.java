// Stand-in server: the shop's catalog (stubs/data/catalog.json): categories, goods with their
// products (tags, price, stock) and comments, and topics.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CatalogApi {

	/** {categories, goods, topics}, as in stubs/data/catalog.json. */
	public static JSONObject catalog;

	private CatalogApi() {
	}

	static void register() throws Exception {
		catalog = StubServer.object("catalog.json");

		// Prices the given lines; lines short of stock are listed by name, and when no line is in
		// stock the answer is 3, out of stock.
		StubServer.route("order&get_goods_total", p -> {
			JSONArray lines = new JSONArray(p.get("ObjectsArray"));
			JSONArray lacking = new JSONArray();
			double total = 0;
			for (int i = 0; i < lines.length(); i++) {
				JSONObject line = lines.getJSONObject(i);
				JSONObject product = product(line.optString("GoodsId"), line.optString("ProductId"));
				if (product == null) {
					return StubServer.result(1);
				}
				if (product.optInt("Stock") < line.optInt("Amount")) {
					lacking.put(new JSONObject().put("GoodsName", goods(line.optString("GoodsId")).getString("GoodsName")));
				} else {
					total += price(line.optString("GoodsId"), product) * line.optInt("Amount");
				}
			}
			if (lacking.length() == lines.length()) {
				return StubServer.result(3);
			}
			return StubServer.result(0).put("Price", total).put("couponUseMode", 0).put("Discount", 0)
					.put("Promotion", "").put("GoodsArray", lacking);
		});
	}

	/** The unit price of the product: the goods' sale price while it is on sale. */
	public static double price(String goodsId, JSONObject product) {
		double onSale = goods(goodsId).optDouble("OnSalePrice", 0);
		return onSale > 0 ? onSale : product.optDouble("price");
	}

	/** The goods with that id, or null. */
	public static JSONObject goods(String goodsId) {
		JSONArray goods = catalog.optJSONArray("goods");
		for (int i = 0; i < goods.length(); i++) {
			if (goods.optJSONObject(i).optString("GoodsId").equals(goodsId)) {
				return goods.optJSONObject(i);
			}
		}
		return null;
	}

	/** The goods' product with that id, or null. */
	public static JSONObject product(String goodsId, String productId) {
		JSONObject goods = goods(goodsId);
		JSONArray products = goods == null ? new JSONArray() : goods.optJSONArray("Products");
		for (int i = 0; i < products.length(); i++) {
			if (products.optJSONObject(i).optString("ProductId").equals(productId)) {
				return products.optJSONObject(i);
			}
		}
		return null;
	}
}
