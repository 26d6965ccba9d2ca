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
