// Stand-in server: the account screen's order counts and the user's favourites.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

public final class AccountApi {

	private AccountApi() {
	}

	static void register() {
		// The number of the user's orders in each state, 0 cancelled to 4 returned.
		StubServer.route("order&get_order_count", p -> {
			Store.User user = Store.user(p.get("Key"));
			if (user == null) {
				return StubServer.result(1);
			}
			int[] counts = new int[5];
			JSONArray orders = user.array("Orders");
			for (int i = 0; i < orders.length(); i++) {
				int status = orders.getJSONObject(i).optInt("Status", -1);
				if (status >= 0 && status < counts.length) {
					counts[status]++;
				}
			}
			JSONObject result = new JSONObject().put("AmountInValid", counts[0]).put("AmountUnpayed", counts[1])
					.put("AmountPayed", counts[2]).put("AmountFinished", counts[3]).put("AmountReturned", counts[4]);
			return StubServer.result(0).put("Result", result);
		});
		StubServer.route("collection&list_collections", p -> {
			Store.User user = Store.user(p.get("Key"));
			if (user == null) {
				return StubServer.result(1);
			}
			JSONArray items = new JSONArray();
			JSONArray favourites = user.array("Favourites");
			for (int i = 0; i < favourites.length(); i++) {
				JSONObject favourite = favourites.getJSONObject(i);
				JSONObject goods = CatalogApi.goods(favourite.optString("GoodsId"));
				if (goods != null) {
					double onSale = goods.optDouble("OnSalePrice", 0);
					items.put(new JSONObject().put("ItemID", goods.getString("GoodsId"))
							.put("ItemName", goods.getString("GoodsName"))
							.put("Price", onSale > 0 ? onSale : goods.optDouble("Price"))
							.put("imageUrl", goods.getJSONArray("Images").optString(0))
							.put("Date", favourite.getString("Date")));
				}
			}
			return StubServer.result(0).put("ItemArray", items);
		});
		StubServer.route("collection&del_collection", p -> {
			Store.User user = Store.user(p.get("Key"));
			if (user == null) {
				return StubServer.result(1);
			}
			JSONArray ids = new JSONArray(p.get("GoodsIdArray"));
			Set<String> gone = new HashSet<String>();
			for (int i = 0; i < ids.length(); i++) {
				gone.add(String.valueOf(ids.get(i)));
			}
			JSONArray favourites = user.array("Favourites");
			for (int i = favourites.length() - 1; i >= 0; i--) {
				if (gone.contains(favourites.getJSONObject(i).optString("GoodsId"))) {
					favourites.remove(i);
				}
			}
			return StubServer.result(0);
		});
	}
}
