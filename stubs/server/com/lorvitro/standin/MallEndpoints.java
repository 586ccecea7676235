// Part of the backend stand-in (see StandInServer): the mall under /supay/ and its home (param=60).
// "mallHome" {adList, dayItem, newItem, hotItem}; "mallCategories" (top categories {pcategoryId,
// pcategoryName, categorys [{categoryId, categoryName, categoryImageUrl, recommend}]}); "mallItems"
// (goods {itemId, itemName, categoryId, brandId, itemorPrice, itemcrPrice, buyedamount, createTime,
// day, itemExplain, itemColour, itemSize, stock {"colour|size": count}}); the mall's brands are
// "brands" of type "2" (category: a pcategoryId, served by CouponEndpoints' brandshop). A goods
// order is an "orders" item {id, orderId, service "shop", userId, status "1" unpaid (in the cart)
// or "2" paid, itemId, itemName, count, price, orderPrice, colour, size, orderCreateTime}; a
// favourite good is a "collections" item of type "3" {id, userId, type, itemId}.
package com.lorvitro.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MallEndpoints implements StandInServer.Area {
	@Override
	public void register(StandInServer s) {
		s.param(60, r -> r.store().object("mallHome"));
		s.mall("itemCategory", MallEndpoints::categories);
		s.mall("itemList", MallEndpoints::list);
		s.mall("itemDetail", MallEndpoints::detail);
		s.mall("itemInventory", r -> new JSONObject().put("itemInventory",
				stock(item(r), r.param("colour"), r.param("sizer"))));
		s.mall("myCollectionItem", MallEndpoints::collection);
		s.mall("submitItemOrder", MallEndpoints::submit);
		s.mall("cartList", r -> new JSONObject().put("itemOrders", orders(r, true)));
		s.mall("myOrderItem", r -> new JSONObject().put("itemOrders", orders(r, false)));
		s.mall("cartUpdate", MallEndpoints::cartUpdate);
	}

	static JSONObject item(Request r) {
		return r.store().find("mallItems", "itemId", r.param("itemId"));
	}

	static String image(JSONObject item, String part) {
		return "{base}/img/item" + item.optString("itemId") + part + ".png";
	}

	static JSONObject row(JSONObject item) throws JSONException {
		return new JSONObject().put("itemId", item.get("itemId")).put("itemName", item.get("itemName"))
				.put("itemorPrice", item.get("itemorPrice")).put("itemcrPrice", item.get("itemcrPrice"))
				.put("itemImageUrl", image(item, "_1"));
	}

	static String parent(Store store, String categoryId) {
		for (JSONObject p : CouponEndpoints.all(store, "mallCategories")) {
			JSONArray subs = p.optJSONArray("categorys");
			for (int i = 0; subs != null && i < subs.length(); i++) {
				if (subs.optJSONObject(i).optString("categoryId").equals(categoryId)) {
					return p.optString("pcategoryId");
				}
			}
		}
		return "";
	}

	/** By the type sent: 1 most sold first, 2 cheapest first, else (0) newest first. */
	static List<JSONObject> sorted(String type, List<JSONObject> list) {
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return "1".equals(type) ? b.optInt("buyedamount") - a.optInt("buyedamount")
						: "2".equals(type) ? Double.compare(a.optDouble("itemcrPrice"), b.optDouble("itemcrPrice"))
						: b.optString("createTime").compareTo(a.optString("createTime"));
			}
		});
		return list;
	}

	/** itemCategory {type}: 1 recommended categories with up to 3 best-selling goods, 2 top categories, 3 those of pcategoryId. */
	static Object categories(Request r) throws JSONException {
		String type = r.param("type", "1");
		JSONArray out = new JSONArray();
		for (JSONObject p : CouponEndpoints.all(r.store(), "mallCategories")) {
			if (type.equals("2")) {
				out.put(new JSONObject().put("pcategoryId", p.get("pcategoryId")).put("pcategoryName", p.get("pcategoryName")));
				continue;
			}
			JSONArray subs = p.optJSONArray("categorys");
			for (int i = 0; subs != null && i < subs.length(); i++) {
				JSONObject c = new JSONObject(subs.getJSONObject(i).toString());
				if (type.equals("3") ? p.optString("pcategoryId").equals(r.param("pcategoryId")) : c.optBoolean("recommend")) {
					c.remove("recommend");
					if (type.equals("1")) {
						JSONArray goods = new JSONArray();
						for (JSONObject g : sorted("1", CouponEndpoints.all(r.store(), "mallItems"))) {
							if (goods.length() < 3 && g.optString("categoryId").equals(c.optString("categoryId"))) {
								goods.put(row(g));
							}
						}
						c.put("recommenditem", goods);
					}
					out.put(c);
				}
			}
		}
		return new JSONObject().put(type.equals("2") ? "pcategorys" : "categorys", out);
	}

	static double price(String text) {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException | NullPointerException e) {
			return -1;
		}
	}

	/** itemList {type, param (3: the day's offers), currentPage, pageSize, categoryId, pcategoryId, brandId, keyWord, minPrice, maxPrice, onlyShowRemain (true: goods in stock only)}. */
	static Object list(Request r) throws JSONException {
		String cat = r.param("categoryId"), pcat = r.param("pcategoryId"), brand = r.param("brandId");
		String key = r.param("keyWord", "");
		double min = price(r.param("minPrice")), max = price(r.param("maxPrice"));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject g : CouponEndpoints.all(r.store(), "mallItems")) {
			double p = g.optDouble("itemcrPrice");
			if ((CouponEndpoints.any(cat) || cat.equals(g.optString("categoryId")))
					&& (CouponEndpoints.any(pcat) || pcat.equals(parent(r.store(), g.optString("categoryId"))))
					&& (CouponEndpoints.any(brand) || brand.equals(g.optString("brandId")))
					&& g.optString("itemName").contains(key) && (!"3".equals(r.param("param")) || g.optBoolean("day"))
					&& (min < 0 || p >= min) && (max < 0 || p <= max)
					&& (!"true".equals(r.param("onlyShowRemain")) || stock(g, null, null) > 0)) {
				found.add(g);
			}
		}
		JSONArray out = new JSONArray();
		for (JSONObject g : CouponEndpoints.page(r, sorted(r.param("type", "0"), found))) {
			out.put(row(g));
		}
		return new JSONObject().put("items", out);
	}

	/** The stock of the good's options with this colour and size (either empty or absent: any). */
	static int stock(JSONObject item, String colour, String size) {
		int n = 0;
		JSONObject stock = item == null ? null : item.optJSONObject("stock");
		for (String k : stock == null ? new ArrayList<String>() : stock.keySet()) {
			String[] cs = k.split("\\|", -1);
			if ((colour == null || colour.isEmpty() || colour.equals(cs[0]))
					&& (size == null || size.isEmpty() || size.equals(cs[1]))) {
				n += stock.optInt(k);
			}
		}
		return n;
	}

	static String favourite(Store store, String userId, String itemId) {
		for (JSONObject f : CouponEndpoints.all(store, "collections")) {
			if (f.optString("type").equals("3") && f.optString("userId").equals(userId)
					&& f.optString("itemId").equals(itemId)) {
				return f.optString("id");
			}
		}
		return "0";
	}

	/** itemDetail {itemId, userId}: the good; collectionType is the user's favourite id or "0". */
	static Object detail(Request r) throws JSONException {
		JSONObject g = item(r);
		if (g == null) {
			return new JSONObject();
		}
		JSONObject out = new JSONObject(g.toString());
		out.remove("stock");
		JSONArray hobby = new JSONArray();
		String p = parent(r.store(), g.optString("categoryId"));
		for (JSONObject o : sorted("1", CouponEndpoints.all(r.store(), "mallItems"))) {
			if (o != g && hobby.length() < 4 && parent(r.store(), o.optString("categoryId")).equals(p)) {
				hobby.put(row(o));
			}
		}
		return out.put("inventory", stock(g, null, null)).put("hobby", hobby)
				.put("itemImageUrl", new JSONArray().put(image(g, "_1")).put(image(g, "_2")))
				.put("itemWordImageUrl", new JSONArray().put(image(g, "_w")))
				.put("collectionType", favourite(r.store(), r.param("userId", ""), g.optString("itemId")))
				.put("itemShare", "{base}/supay/item/" + g.optString("itemId"));
	}

	/** myCollectionItem {type}: 1 add {itemId, userId} (status "0" done, "2" had it, "3" unknown), 2 remove {collectionId, a list}, 3 the user's page. */
	static Object collection(Request r) throws JSONException {
		Store store = r.store();
		String type = r.param("type", ""), userId = r.param("userId", "");
		if (type.equals("1")) {
			JSONObject g = item(r);
			if (g == null || store.find("users", "userId", userId) == null) {
				return new JSONObject().put("status", "3").put("collectionId", "");
			}
			String had = favourite(store, userId, g.optString("itemId"));
			if (!had.equals("0")) {
				return new JSONObject().put("status", "2").put("collectionId", had);
			}
			int id = store.nextId("collections");
			store.add("collections", new JSONObject().put("id", id).put("userId", userId).put("type", "3")
					.put("itemId", g.optString("itemId")));
			return new JSONObject().put("status", "0").put("collectionId", id);
		}
		JSONArray a = store.list("collections");
		if (type.equals("2")) {
			List<String> ids = java.util.Arrays.asList(r.param("collectionId", "").split(","));
			int removed = 0;
			for (int i = a.length() - 1; i >= 0; i--) {
				if (a.getJSONObject(i).optString("type").equals("3") && ids.contains(a.getJSONObject(i).optString("id"))) {
					a.remove(i);
					removed++;
				}
			}
			return new JSONObject().put("status", removed > 0 ? "0" : "1");
		}
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject f : CouponEndpoints.all(store, "collections")) {
			JSONObject g = store.find("mallItems", "itemId", f.optString("itemId"));
			if (f.optString("type").equals("3") && f.optString("userId").equals(userId) && g != null) {
				mine.add(row(g).put("collection_id", f.get("id")));
			}
		}
		return new JSONObject().put("items", new JSONArray(CouponEndpoints.page(r, mine)));
	}

	/** submitItemOrder {userId, itemId, amount, itemColour, itemSize}: an unpaid order (a cart line); takes the stock. */
	static Object submit(Request r) throws JSONException {
		Store store = r.store();
		JSONObject g = item(r);
		String userId = r.param("userId", ""), colour = r.param("itemColour", ""), size = r.param("itemSize", "");
		int amount = (int) price(r.param("amount"));
		String key = colour + "|" + size;
		JSONObject stock = g == null ? null : g.optJSONObject("stock");
		String msg = store.find("users", "userId", userId) == null ? "请先登录" : g == null ? "商品不存在"
				: amount < 1 ? "数量有误" : stock.optInt(key) < amount ? "库存不足" : null;
		if (msg != null) {
			return new JSONObject().put("status", "0").put("msg", msg);
		}
		stock.put(key, stock.getInt(key) - amount);
		g.put("buyedamount", g.optInt("buyedamount") + amount);
		int id = store.nextId("orders");
		store.add("orders", new JSONObject().put("id", id).put("orderId", "" + id).put("service", "shop")
				.put("userId", userId).put("status", "1").put("itemId", g.get("itemId")).put("itemName", g.get("itemName"))
				.put("count", amount).put("price", g.get("itemcrPrice")).put("orderPrice", amount * g.getDouble("itemcrPrice"))
				.put("colour", colour).put("size", size).put("orderCreateTime", CouponEndpoints.now()));
		return new JSONObject().put("status", "1").put("msg", "已加入购物车").put("itemOrderId", "" + id);
	}

	/** The user's goods orders: only the unpaid ones (the cart) or all. */
	static JSONArray orders(Request r, boolean cart) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject o : CouponEndpoints.all(r.store(), "orders")) {
			if (o.optString("service").equals("shop") && o.optString("userId").equals(r.param("userId"))
					&& (!cart || o.optString("status").equals("1"))) {
				JSONObject g = r.store().find("mallItems", "itemId", o.optString("itemId"));
				out.put(new JSONObject().put("itemOrderId", o.get("orderId")).put("shopOrderId", o.get("orderId"))
						.put("itemId", o.get("itemId")).put("itemName", o.get("itemName"))
						.put("itemImageUrl", g == null ? "" : image(g, "_1")).put("buyedCount", o.getInt("count"))
						.put("itemcrPrice", o.get("price")).put("orderStatus", o.get("status"))
						.put("itemOrderCreateTime", o.get("orderCreateTime")));
			}
		}
		return out;
	}

	/** cartUpdate {userId, orderId, type}: 3 drops that cart line, 4 all of the user's; the stock comes back. */
	static Object cartUpdate(Request r) throws JSONException {
		JSONArray a = r.store().list("orders");
		int removed = 0;
		for (int i = a.length() - 1; i >= 0; i--) {
			JSONObject o = a.getJSONObject(i);
			if (o.optString("service").equals("shop") && o.optString("status").equals("1")
					&& o.optString("userId").equals(r.param("userId"))
					&& ("4".equals(r.param("type")) || o.optString("orderId").equals(r.param("orderId")))) {
				JSONObject g = r.store().find("mallItems", "itemId", o.optString("itemId"));
				JSONObject stock = g == null ? null : g.optJSONObject("stock");
				String key = o.optString("colour") + "|" + o.optString("size");
				if (stock != null && stock.has(key)) {
					stock.put(key, stock.getInt(key) + o.getInt("count"));
				}
				a.remove(i);
				removed++;
			}
		}
		boolean all = "4".equals(r.param("type"));
		return removed > 0 || all ? new JSONObject().put("status", "1").put("msg", "")
				: new JSONObject().put("status", "0").put("msg", "订单不存在");
	}
}
