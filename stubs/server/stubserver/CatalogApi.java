// Stand-in server: the shop's catalog (stubs/data/catalog.json): categories, goods with their
// products (tags, price, stock) and comments, and topics.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class CatalogApi {

	/** {categories, goods, topics}, as in stubs/data/catalog.json. */
	public static JSONObject catalog;

	private CatalogApi() {
	}

	static void register() throws Exception {
		catalog = StubServer.object("catalog.json");

		StubServer.route("goods&list_category", p -> {
			JSONArray classes = new JSONArray();
			JSONArray categories = catalog.getJSONArray("categories");
			for (int i = 0; i < categories.length(); i++) {
				JSONObject c = categories.getJSONObject(i);
				classes.put(new JSONObject().put("classId", c.getString("classId")).put("className", c.getString("className"))
						.put("imageUrl", c.optString("imageUrl")).put("SubClassArray", c.optJSONArray("children")));
			}
			return StubServer.result(0).put("ClassArray", classes);
		});
		// A category's goods; a top category's id stands for all its children.
		StubServer.route("goods&list_goods", p -> {
			List<String> classes = new ArrayList<String>();
			classes.add(p.get("ClassId"));
			JSONArray categories = catalog.getJSONArray("categories");
			for (int i = 0; i < categories.length(); i++) {
				JSONObject c = categories.getJSONObject(i);
				JSONArray children = c.optJSONArray("children");
				for (int j = 0; children != null && c.getString("classId").equals(p.get("ClassId")) && j < children.length(); j++) {
					classes.add(children.getJSONObject(j).getString("classId"));
				}
			}
			List<JSONObject> found = new ArrayList<JSONObject>();
			JSONArray goods = catalog.getJSONArray("goods");
			for (int i = 0; i < goods.length(); i++) {
				if (classes.contains(goods.getJSONObject(i).optString("ClassId"))) {
					found.add(goods.getJSONObject(i));
				}
			}
			return page(found, p.get("sequencing"), p.get("pageNum"), p.get("pageCount"));
		});
		// Goods whose name holds the keyword, case aside.
		StubServer.route("goods&search", p -> {
			String keyword = String.valueOf(p.get("Keyword")).trim().toLowerCase(Locale.ROOT);
			List<JSONObject> found = new ArrayList<JSONObject>();
			JSONArray goods = catalog.getJSONArray("goods");
			for (int i = 0; i < goods.length(); i++) {
				if (goods.getJSONObject(i).getString("GoodsName").toLowerCase(Locale.ROOT).contains(keyword)) {
					found.add(goods.getJSONObject(i));
				}
			}
			return page(found, p.get("sequencing"), p.get("PageNum"), p.get("PageAmount"));
		});
		// isInStock is 0 for a product in stock.
		StubServer.route("goods&get_goods_detail", p -> {
			JSONObject g = goods(p.get("GoodsId"));
			if (g == null) {
				return StubServer.result(1);
			}
			JSONArray tags = new JSONArray();
			JSONArray products = g.getJSONArray("Products");
			for (int i = 0; i < products.length(); i++) {
				JSONObject product = products.getJSONObject(i);
				tags.put(new JSONObject().put("ProductId", product.getString("ProductId")).put("price", product.get("price"))
						.put("isInStock", product.optInt("Stock") > 0 ? 0 : 1).put("AttrArray", product.getJSONArray("Attr")));
			}
			JSONArray images = g.getJSONArray("Images");
			return StubServer.result(0).put("GoodsId", g.getString("GoodsId")).put("ItemName", g.getString("GoodsName"))
					.put("Price", g.get("Price")).put("MarketPrice", g.get("MarketPrice")).put("OnSalePrice", g.optDouble("OnSalePrice", 0))
					.put("RankPrice", g.optDouble("RankPrice", 0)).put("GoodsThumb", images.optString(0))
					.put("SizeInfo", g.optString("SizeInfo")).put("WebSiteURL", "http://www.shop.example/goods-" + g.getString("GoodsId") + ".html")
					.put("Images", images).put("OrgImages", images).put("TagsArray", tags);
		});
		StubServer.route("goods&get_goods_detail_html", p -> {
			JSONObject g = goods(p.get("GoodsId"));
			return g == null ? null : g.optString("Detail");
		});
		StubServer.route("comment&list_comments", p -> {
			JSONObject g = goods(p.get("GoodsId"));
			if (g == null) {
				return StubServer.result(1);
			}
			JSONArray comments = g.getJSONArray("Comments");
			JSONArray shown = new JSONArray();
			double rates = 0;
			int count = Integer.parseInt(p.get("pageCount"));
			int from = (Integer.parseInt(p.get("pageNum")) - 1) * count;
			for (int i = 0; i < comments.length(); i++) {
				rates += comments.getJSONObject(i).optInt("RateLevel");
				if (i >= from && i < from + count) {
					shown.put(comments.getJSONObject(i));
				}
			}
			return StubServer.result(0).put("AverageRate", comments.length() == 0 ? 0 : rates / comments.length())
					.put("CommentArray", shown);
		});
		StubServer.route("topic&get_topic", p -> {
			JSONObject topic = catalog.getJSONObject("topics").optJSONObject(String.valueOf(p.get("TopicId")));
			if (topic == null) {
				return StubServer.result(1);
			}
			JSONArray items = new JSONArray();
			JSONArray ids = topic.getJSONArray("Goods");
			for (int i = 0; i < ids.length(); i++) {
				JSONObject g = goods(ids.getString(i));
				items.put(new JSONObject().put("GoodId", g.getString("GoodsId")).put("GoodName", g.getString("GoodsName"))
						.put("Price", g.get("Price")).put("MarketPrice", g.get("MarketPrice"))
						.put("OnSalePrice", g.optDouble("OnSalePrice", 0)).put("isOnSale", g.optDouble("OnSalePrice", 0) > 0 ? 1 : 0)
						.put("imageUrl", g.getJSONArray("Images").optString(0)));
			}
			return StubServer.result(0).put("TopicInfo", topic.getString("TopicInfo")).put("GoodsArray", items);
		});
		// 0 added, 1 not for sale, 2 not logged in, 3 not enough stock for the amount in the cart.
		StubServer.route("cart&add_goods_cart", p -> {
			Store.User user = Store.user(p.get("Key"));
			if (user == null) {
				return StubServer.result(2);
			}
			JSONObject line = new JSONObject(p.get("CartItem"));
			JSONObject product = product(line.optString("GoodsId"), line.optString("ProductId"));
			if (product == null || line.optInt("Amount") < 1) {
				return StubServer.result(1);
			}
			JSONArray cart = user.array("Cart");
			JSONObject stored = null;
			for (int i = 0; i < cart.length(); i++) {
				if (cart.getJSONObject(i).optString("ProductId").equals(line.optString("ProductId"))) {
					stored = cart.getJSONObject(i);
				}
			}
			int amount = line.optInt("Amount") + (stored == null ? 0 : stored.optInt("Amount"));
			if (amount > product.optInt("Stock")) {
				return StubServer.result(3);
			}
			if (stored == null) {
				cart.put(new JSONObject().put("GoodsId", line.optString("GoodsId")).put("ProductId", line.optString("ProductId"))
						.put("Amount", amount));
			} else {
				stored.put("Amount", amount);
			}
			return StubServer.result(0);
		});
		// 0 added, 1 already a favourite, 2 not logged in or no such goods.
		StubServer.route("collection&add_collection", p -> {
			Store.User user = Store.user(p.get("Key"));
			if (user == null || goods(p.get("GoodsId")) == null) {
				return StubServer.result(2);
			}
			JSONArray favourites = user.array("Favourites");
			for (int i = 0; i < favourites.length(); i++) {
				if (favourites.getJSONObject(i).optString("GoodsId").equals(p.get("GoodsId"))) {
					return StubServer.result(1);
				}
			}
			favourites.put(new JSONObject().put("GoodsId", p.get("GoodsId"))
					.put("Date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			return StubServer.result(0);
		});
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

	/**
	 * One page of the goods, sorted by sequencing: 0/1 price up/down, 2/3 sales, 4/5 time added,
	 * 6/7 number of comments; ties keep the goods' order.
	 */
	static JSONObject page(List<JSONObject> goods, String sequencing, String pageNum, String pageCount) throws Exception {
		int code = Integer.parseInt(sequencing);
		Comparator<JSONObject> order;
		if (code / 2 == 0) {
			order = Comparator.comparingDouble(g -> g.optDouble("OnSalePrice", 0) > 0 ? g.optDouble("OnSalePrice") : g.optDouble("Price"));
		} else if (code / 2 == 1) {
			order = Comparator.comparingInt(g -> g.optInt("Sold"));
		} else if (code / 2 == 2) {
			order = Comparator.comparing(g -> g.optString("Added"));
		} else {
			order = Comparator.comparingInt(g -> g.optJSONArray("Comments").length());
		}
		goods.sort(code % 2 == 0 ? order : order.reversed());
		int count = Integer.parseInt(pageCount);
		int from = (Integer.parseInt(pageNum) - 1) * count;
		JSONArray items = new JSONArray();
		for (int i = Math.max(from, 0); i < goods.size() && i < from + count; i++) {
			JSONObject g = goods.get(i);
			items.put(new JSONObject().put("GoodsId", g.getString("GoodsId")).put("GoodsName", g.getString("GoodsName"))
					.put("Price", g.get("Price")).put("MarketPrice", g.get("MarketPrice"))
					.put("OnSalePrice", g.optDouble("OnSalePrice", 0)).put("imageUrl", g.getJSONArray("Images").optString(0)));
		}
		return StubServer.result(0).put("ItemArray", items);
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
