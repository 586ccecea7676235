// Part of the backend stand-in (see StandInServer): coupons, shops, search and comments.
// "shops" (each in a business area of "regions"), "coupons" (couponType "1" sold, "2" sold in a web
// shop, "0" free (0元); cardType 10 citizen card or 11 member card; category a "couponTypes" id;
// shopIds, the first the issuing shop), "brands" of the free coupons, "hotWords", "subjects"
// (activities), "comments", favourites ("collections" {id, userId, type "1" coupon or "2" shop,
// couponId, shopId}) and claims of free coupons ("freeClaims" {id, userId, couponId, claimTime}).
package com.lorvitro.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each handler reads the request's parameters and the store's lists and returns its JSON answer.
 * Most list answers share one pipeline: select filters the coupons, sorted orders them, page cuts
 * one page, and rows or groups shapes it.
 */
public class CouponEndpoints implements StandInServer.Area {
	@Override
	public void register(StandInServer s) {
		// The list name alone decides which tree types walks: "couponTypes" for categories,
		// anything else for regions.
		s.param(20, r -> types(r, "couponTypes"));
		s.param(21, r -> types(r, "regions"));
		s.param(2, CouponEndpoints::nearby);
		// The same pipeline as nearby (param=2), but the rows are always flat, whatever sort type
		// is sent.
		s.param(11, r -> new JSONObject().put("CouponList", rows(r, page(r, sorted(r, select(r, false,
				r.param("category"), r.param("business")))))));
		s.param(9, CouponEndpoints::detail);
		s.param(10, r -> new JSONObject().put("hotWordList", r.store().list("hotWords")));
		s.param(46, CouponEndpoints::suggest);
		s.param(15, r -> new JSONObject().put("subjectList", r.store().list("subjects")));
		s.param(26, CouponEndpoints::hold);
		s.param(41, CouponEndpoints::unhold);
		// Only the favourite's id is answered, or "0" when the user holds none for this coupon.
		s.param(55, r -> new JSONObject().put("collectionType",
				held(r.store(), r.param("userId", ""), "1", r.param("couponId"), "0")));
		s.param(28, CouponEndpoints::shop);
		s.param(35, CouponEndpoints::comments);
		s.param(36, CouponEndpoints::comment);
		s.mall("brandshop", CouponEndpoints::brands);
		s.mall("hotcoupon", CouponEndpoints::hot);
		s.mall("brandcoupon", CouponEndpoints::brandCoupons);
		s.mall("freecouponList", CouponEndpoints::freeList);
		s.mall("freecoupondetail", CouponEndpoints::freeDetail);
		s.mall("freecoupon", CouponEndpoints::claim);
	}

	/**
	 * Items are copied into a new Java list; an item that is not a JSON object enters as null.
	 */
	static List<JSONObject> all(Store store, String list) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray a = store.list(list);
		for (int i = 0; i < a.length(); i++) {
			out.add(a.optJSONObject(i));
		}
		return out;
	}

	/**
	 * Null, empty, "0" and the text "null" all mean "no filter", so a client sending 0 for "all"
	 * or a serialized missing value matches everything.
	 */
	static boolean any(String id) {
		return id == null || id.isEmpty() || id.equals("0") || id.equals("null");
	}

	/** Whether id names item or the parent (in the tree of list) of item. */
	static boolean within(Store store, String list, String item, String id) {
		// A direct match, or no filter at all, settles it without looking at the tree.
		if (any(id) || id.equals(item)) {
			return true;
		}
		// Only one level is searched: item is looked for among each top-level entry's typeList.
		// With categories [{id 1, typeList [{id 5}]}], within(.., "5", "1") is true, (.., "5",
		// "2") false, and (.., "1", "5") false, since a top-level item has no parent.
		for (JSONObject p : all(store, list)) {
			JSONArray kids = p.optJSONArray("typeList");
			for (int i = 0; kids != null && i < kids.length(); i++) {
				if (kids.optJSONObject(i).optString("id").equals(item)) {
					// The first parent holding item decides, so a child listed under two parents
					// is judged by the first.
					return p.optString("id").equals(id);
				}
			}
		}
		return false;
	}

	static JSONObject firstShop(Store store, JSONObject coupon) {
		JSONArray ids = coupon.optJSONArray("shopIds");
		// A missing shopIds or an unknown first shop gives a fresh empty object instead of null.
		// Callers can then call optString safely, and opt("id") gives null.
		JSONObject shop = ids == null ? null : store.find("shops", "id", ids.opt(0));
		return shop == null ? new JSONObject() : shop;
	}

	/** Metres from the request's latitude/longtitude to the shop, or -1 without a location. */
	static double metres(Request r, JSONObject shop) {
		try {
			// An absent latitude or longtitude leaves "", and Double.parseDouble("") throws
			// NumberFormatException, so the result is -1. A shop without coordinates fails
			// getDouble and also gives -1.
			double lat = Double.parseDouble(r.param("latitude", "")), lng = Double.parseDouble(r.param("longtitude", ""));
			double dLat = Math.toRadians(shop.getDouble("latitude") - lat);
			// This is a flat-earth approximation: the longitude difference is scaled by
			// cos(latitude) and the hypotenuse is taken in radians. For example, 0.01° of latitude
			// is about 0.0001745 rad, times 6371000, which is about 1112 m.
			double dLng = Math.toRadians(shop.getDouble("longtitude") - lng) * Math.cos(Math.toRadians(lat));
			return 6371000 * Math.sqrt(dLat * dLat + dLng * dLng);
		} catch (NumberFormatException | JSONException e) {
			return -1;
		}
	}

	static String distance(Request r, JSONObject shop) {
		double m = metres(r, shop);
		// Under 1000 m the distance is rounded to whole metres ("742m"); otherwise it is given in
		// km to one decimal (1534 m gives "1.5km"). An unknown distance gives "".
		return m < 0 ? "" : m < 1000 ? Math.round(m) + "m" : String.format("%.1fkm", m / 1000);
	}

	/** Coupons (free or sold) in the category and business area, with the request's card type, key word and distance. */
	static List<JSONObject> select(Request r, boolean free, String category, String business) {
		Store store = r.store();
		// couponType here is the card type filter (10/11), not the coupon's own couponType. An
		// empty keyWord matches every name, because contains("") is true.
		String card = r.param("couponType"), key = r.param("keyWord", ""), dist = r.param("distance", "");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject c : all(store, "coupons")) {
			JSONObject shop = firstShop(store, c);
			double m = metres(r, shop);
			// Comparing two booleans splits the list: free keeps only couponType "0"; not free
			// keeps "1", "2" and any other value. A shop with no location passes any distance
			// limit. A distance that is not a number throws NumberFormatException.
			if (free == c.optString("couponType").equals("0")
					&& within(store, "couponTypes", c.optString("category"), category)
					&& within(store, "regions", shop.optString("region"), business)
					&& (any(card) || card.equals(c.optString("cardType")))
					&& (c.optString("couponName").contains(key) || shop.optString("shopName").contains(key))
					&& (dist.isEmpty() || m < 0 || m <= Double.parseDouble(dist))) {
				out.add(c);
			}
		}
		return out;
	}

	/** By the sort id sent as type: 1 most bought, 2 nearest, 3 cheapest, 4 newest; else (0 smart) by shop. */
	static List<JSONObject> sorted(final Request r, List<JSONObject> list) {
		final String type = r.param("type", "0");
		// Collections.sort sorts the given list in place and is stable, so ties keep the store's
		// order. The same list is returned.
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				switch (type) {
				case "1":
					return b.optInt("buyedCount") - a.optInt("buyedCount");
				case "2":
					// Through far, shops without a location sort last (Double.MAX_VALUE).
					return Double.compare(far(a), far(b));
				case "3":
					// optDouble gives NaN for a missing price, and Double.compare places NaN after
					// every number.
					return Double.compare(a.optDouble("couponcrPrice"), b.optDouble("couponcrPrice"));
				case "4":
					// Descending string order equals newest first only while startTime uses the
					// zero-padded "yyyy-MM-dd HH:mm:ss" form.
					return b.optString("startTime").compareTo(a.optString("startTime"));
				default:
					// Coupons without a shop get id 0 from optInt on the empty object, so they
					// come first.
					return firstShop(r.store(), a).optInt("id") - firstShop(r.store(), b).optInt("id");
				}
			}

			double far(JSONObject c) {
				double m = metres(r, firstShop(r.store(), c));
				return m < 0 ? Double.MAX_VALUE : m;
			}
		});
		return list;
	}

	static List<JSONObject> page(Request r, List<JSONObject> list) {
		int size = Integer.parseInt(r.param("pageSize", "10"));
		// currentPage counts from 1 and both indexes are clamped to the list. For example, 25
		// items with size 10 on page 3 gives from 20 and to 25, so 5 items; page 0 gives an empty
		// list. A non-numeric page or size throws NumberFormatException.
		int from = (Integer.parseInt(r.param("currentPage", "1")) - 1) * size;
		// subList returns a view backed by the list, not a copy.
		return list.subList(Math.min(Math.max(from, 0), list.size()), Math.min(Math.max(from + size, 0), list.size()));
	}

	static JSONObject row(Request r, JSONObject c) throws JSONException {
		JSONObject shop = firstShop(r.store(), c);
		JSONArray images = c.optJSONArray("images");
		// get throws JSONException when the coupon lacks a required key. When the coupon has no
		// known shop, opt gives null, and JSONObject.put with a null value drops shopId and
		// shopName from the row.
		return new JSONObject().put("couponId", c.get("couponId")).put("couponName", c.get("couponName"))
				.put("couponImageUrl", images == null ? "" : images.opt(0))
				.put("couponcrPrice", c.get("couponcrPrice")).put("couponorPrice", c.get("couponorPrice"))
				.put("buyedCount", c.get("buyedCount")).put("couponType", c.get("couponType"))
				.put("eshopUrl", c.optString("eshopUrl")).put("distance", distance(r, shop))
				.put("shopId", shop.opt("id")).put("shopName", shop.opt("shopName"))
				.put("startTime", c.get("startTime")).put("endTime", c.get("endTime"));
	}

	static JSONArray rows(Request r, List<JSONObject> list) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject c : list) {
			out.put(row(r, c));
		}
		return out;
	}

	/** The page's rows grouped by issuing shop, under the keys given. */
	static JSONArray groups(Request r, List<JSONObject> list, String nameKey, String listKey) throws JSONException {
		// The LinkedHashMap keeps groups in the order of each shop's first coupon on the page, so
		// a shop's coupons need not be adjacent. Coupons with no shop all share the key "".
		Map<String, JSONObject> groups = new LinkedHashMap<String, JSONObject>();
		for (JSONObject c : list) {
			JSONObject shop = firstShop(r.store(), c);
			JSONObject g = groups.get(shop.optString("id"));
			if (g == null) {
				// A group's distance is worked out once, from its shop.
				g = new JSONObject().put("shopId", shop.opt("id")).put(nameKey, shop.opt("shopName"))
						.put("distance", distance(r, shop)).put(listKey, new JSONArray());
				groups.put(shop.optString("id"), g);
			}
			g.getJSONArray(listKey).put(row(r, c));
		}
		return new JSONArray(groups.values());
	}

	/** {id: region id (20) or category id (21), type 1 sold or 0 free (20)}: context.typeDate with counts. */
	static Object types(Request r, String list) throws JSONException {
		boolean cats = list.equals("couponTypes");
		// Only the category tree honours type "0" (free); region counts always use sold coupons.
		boolean free = cats && "0".equals(r.param("type"));
		// The leading "all" entry (id 0) counts coupons filtered only by the request's id in the
		// other tree.
		JSONArray out = new JSONArray().put(new JSONObject().put("id", 0).put("typeName", cats ? "全部分类" : "全部区域")
				.put("typeCount", select(r, free, cats ? null : r.param("id"), cats ? r.param("id") : null).size()));
		for (JSONObject t : all(r.store(), list)) {
			// The entry is copied through toString, so adding typeCount never changes the stored
			// tree.
			JSONObject o = new JSONObject(t.toString());
			JSONArray kids = o.optJSONArray("typeList");
			for (int i = 0; kids != null && i < kids.length(); i++) {
				kids.getJSONObject(i).put("typeCount", count(r, free, cats, kids.getJSONObject(i).optString("id")));
			}
			// A parent's count includes its children's coupons, because within accepts a child's
			// category under its parent id.
			out.put(o.put("typeCount", count(r, free, cats, o.optString("id"))));
		}
		return new JSONObject().put("context", new JSONObject().put("typeDate", out));
	}

	static int count(Request r, boolean free, boolean cats, String id) {
		// The roles swap with the tree. For categories, id filters the category and the request's
		// id filters the region; for regions, it is the reverse.
		return select(r, free, cats ? id : r.param("id"), cats ? r.param("id") : id).size();
	}

	/** param=2: the coupon list; smart sort (type 0) groups the page by shop under couponList. */
	static Object nearby(Request r) throws JSONException {
		List<JSONObject> list = page(r, sorted(r, select(r, false, r.param("category"), r.param("business"))));
		// Only smart sort (type 0, also the default) groups the page by shop.
		return new JSONObject().put("coupons", "0".equals(r.param("type", "0"))
				? groups(r, list, "shopName", "couponList") : rows(r, list));
	}

	static JSONArray shopInfo(Request r, JSONObject c) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray ids = c.optJSONArray("shopIds");
		// There is one entry per shopIds id, in the coupon's order, not only the issuing shop.
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject s = r.store().find("shops", "id", ids.get(i));
			out.put(new JSONObject().put("id", s.get("id")).put("shopName", s.get("shopName"))
					.put("address", s.get("address")).put("distance", distance(r, s)).put("phone", s.get("phone")));
		}
		return out;
	}

	/** Comments on the coupon (couponId other than "0") or else on the shop, newest first. */
	static List<JSONObject> commentsOn(Store store, String couponId, String shopId) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject c : all(store, "comments")) {
			// A real couponId selects by coupon and ignores shopId; otherwise comments are
			// selected by shop.
			if (any(couponId) ? c.optString("shopId").equals(shopId) : c.optString("couponId").equals(couponId)) {
				// Inserting at the front reverses the store's order, so the last comment added
				// comes first.
				out.add(0, c);
			}
		}
		return out;
	}

	static double average(List<JSONObject> comments) {
		double sum = 0;
		for (JSONObject c : comments) {
			sum += c.optInt("commentLevel");
		}
		// The average is rounded to one decimal. For example, levels 5, 4 and 4 give 130 / 3 =
		// 43.33, rounded to 43, so 4.3. No comments gives 0.
		return comments.isEmpty() ? 0 : Math.round(sum * 10 / comments.size()) / 10.0;
	}

	/** The favourite's id as text, or otherwise. */
	static String held(Store store, String userId, String type, String id, String otherwise) {
		for (JSONObject f : all(store, "collections")) {
			if (f.optString("userId").equals(userId) && f.optString("type").equals(type)
					&& f.optString(type.equals("1") ? "couponId" : "shopId").equals(id)) {
				return f.optString("id");
			}
		}
		return otherwise;
	}

	/** param=9 {userId, shopId, couponId, latitude, longtitude}: the coupon's detail, {} if unknown. */
	static Object detail(Request r) throws JSONException {
		JSONObject c = r.store().find("coupons", "couponId", r.param("couponId"));
		if (c == null) {
			return new JSONObject();
		}
		List<JSONObject> comments = commentsOn(r.store(), c.optString("couponId"), null);
		JSONArray last = new JSONArray();
		// These are the three newest comments. The "username" field carries the issuing shop's
		// name.
		for (JSONObject m : comments.subList(0, Math.min(3, comments.size()))) {
			last.put(new JSONObject().put("userName", m.get("userName")).put("username", firstShop(r.store(), c).opt("shopName"))
					.put("commentDate", m.get("commentDate")).put("commentLevel", m.get("commentLevel"))
					.put("commentContent", m.get("commentContent")));
		}
		JSONArray related = new JSONArray();
		// Related coupons are sold ones in the coupon's category or its children. The request's
		// card type, keyword and distance filters still apply. The coupon itself is skipped by a
		// reference comparison, and at most three are kept.
		for (JSONObject o : select(r, false, c.optString("category"), null)) {
			if (o != c && related.length() < 3) {
				related.put(new JSONObject().put("id", o.get("couponId")).put("couponName", o.get("couponName"))
						.put("couponcrPrice", o.get("couponcrPrice")).put("couponorPrice", o.get("couponorPrice"))
						.put("shopName", firstShop(r.store(), o).opt("shopName")));
			}
		}
		// The coupon is worked on as a copy, so removing images and adding fields leave the stored
		// coupon unchanged.
		JSONObject out = new JSONObject(c.toString());
		out.remove("images");
		// The whole images array goes out as couponImageUrl. A null couponDetail makes put drop
		// the key.
		return out.put("couponImageUrl", c.optJSONArray("images")).put("buyedAmount", c.get("buyedCount"))
				.put("collectionType", held(r.store(), r.param("userId", ""), "1", c.optString("couponId"), "0"))
				.put("avgCommentLevel", average(comments)).put("commentAmount", comments.size())
				.put("couponDetail", c.has("detail") ? new JSONObject().put("detail", c.get("detail")) : null)
				.put("shopInfo", shopInfo(r, c)).put("relatedGroupon", related).put("commentList", last)
				.put("couponShare", "{base}/share/coupon/" + c.get("couponId"));
	}

	/** param=46 {keyWord}: the shops whose name holds it, each under the key "shop". */
	static Object suggest(Request r) throws JSONException {
		String key = r.param("keyWord", "");
		JSONArray out = new JSONArray();
		for (JSONObject s : all(r.store(), "shops")) {
			// Unlike select, an empty keyword suggests nothing.
			if (!key.isEmpty() && s.optString("shopName").contains(key)) {
				out.put(new JSONObject().put("shop", s.get("shopName")).put("shopId", s.get("id")));
			}
		}
		return new JSONObject().put("shops", out);
	}

	/** param=26 {userId, couponId or shopId}: status 1 held, 2 already held, 3 failed; collectionId. */
	static Object hold(Request r) throws JSONException {
		String userId = r.param("userId", ""), couponId = r.param("couponId", ""), shopId = r.param("shopId", "");
		// A couponId makes a coupon favourite (type "1"); without one, shopId makes a shop
		// favourite (type "2").
		String type = couponId.isEmpty() ? "2" : "1", id = couponId.isEmpty() ? shopId : couponId;
		Store store = r.store();
		boolean known = type.equals("1") ? store.find("coupons", "couponId", id) != null : store.find("shops", "id", id) != null;
		if (userId.isEmpty() || !known) {
			return new JSONObject().put("status", "3").put("collectionId", "");
		}
		String had = held(store, userId, type, id, null);
		// Holding the same item twice adds no second favourite; the existing id is answered with
		// status 2.
		if (had != null) {
			return new JSONObject().put("status", "2").put("collectionId", had);
		}
		int n = store.nextId("collections");
		store.add("collections", new JSONObject().put("id", n).put("userId", userId).put("type", type)
				.put("couponId", type.equals("1") ? id : "").put("shopId", type.equals("2") ? id : ""));
		return new JSONObject().put("status", "1").put("collectionId", "" + n);
	}

	/** param=41 {userId, type, id: favourite ids joined by ","}: status 1 when any was removed. */
	static Object unhold(Request r) throws JSONException {
		List<String> ids = java.util.Arrays.asList(r.param("id", "").split(","));
		JSONArray a = r.store().list("collections");
		int removed = 0;
		// The loop walks backwards so that removing index i does not shift items not yet checked.
		for (int i = a.length() - 1; i >= 0; i--) {
			JSONObject f = a.getJSONObject(i);
			// An absent type or userId defaults to the favourite's own value, so that condition
			// filters nothing. An empty id list splits to [""] and matches no favourite.
			if (ids.contains(f.optString("id")) && f.optString("type").equals(r.param("type", f.optString("type")))
					&& f.optString("userId").equals(r.param("userId", f.optString("userId")))) {
				a.remove(i);
				removed++;
			}
		}
		return new JSONObject().put("status", removed > 0 ? "1" : "0");
	}

	/** param=28 {userId, shopId}: the shop with its coupons and latest comments; collectionType "" when not held. */
	static Object shop(Request r) throws JSONException {
		Store store = r.store();
		JSONObject s = store.find("shops", "id", r.param("shopId"));
		if (s == null) {
			return new JSONObject();
		}
		JSONArray coupons = new JSONArray();
		for (JSONObject c : all(store, "coupons")) {
			// This is a reference comparison, true only when store.find returns the same object
			// for both lookups.
			if (firstShop(store, c) == s) {
				coupons.put(row(r, c));
			}
		}
		List<JSONObject> comments = commentsOn(store, null, s.optString("id"));
		JSONArray last = new JSONArray();
		for (JSONObject m : comments.subList(0, Math.min(3, comments.size()))) {
			last.put(new JSONObject().put("userName", m.get("userName")).put("publishTime", m.get("commentDate"))
					.put("commentLevel", m.get("commentLevel")).put("commentContent", m.get("commentContent")));
		}
		// Unlike param=55, which gives "0", a shop that is not held gives "" here. The shop is
		// copied, so the stored one is not changed.
		return new JSONObject(s.toString()).put("collectionType", held(store, r.param("userId", ""), "2", s.optString("id"), ""))
				.put("shopAvgCommentLevel", average(comments)).put("couponList", coupons).put("commentList", last)
				.put("commentAmount", comments.size());
	}

	/** param=35 {shopId, couponId, currentPage, pageSize}: the star counts and a page of comments. */
	static Object comments(Request r) throws JSONException {
		List<JSONObject> list = commentsOn(r.store(), r.param("couponId"), r.param("shopId"));
		int[] stars = new int[6];
		for (JSONObject c : list) {
			// Levels outside 1–5 are clamped into slot 0 or 5; slot 0 is never reported.
			stars[Math.max(0, Math.min(5, c.optInt("commentLevel")))]++;
		}
		JSONArray out = new JSONArray();
		for (JSONObject c : page(r, list)) {
			out.put(new JSONObject().put("userName", c.get("userName")).put("commentDate", c.get("commentDate"))
					.put("commentLevel", c.get("commentLevel")).put("commentContent", c.get("commentContent")));
		}
		return new JSONObject().put("avgLevel", average(list)).put("fifthCount", stars[5]).put("fourCount", stars[4])
				.put("threeCount", stars[3]).put("twoCount", stars[2]).put("oneCount", stars[1])
				.put("allCount", list.size()).put("commentList", out);
	}

	/** param=36 {userId, shopId, couponId, commentLevel 1-5, commentContent, avgPrice, anonymous}: status 1 kept. */
	static Object comment(Request r) throws JSONException {
		Store store = r.store();
		JSONObject u = store.find("users", "userId", r.param("userId", ""));
		String content = r.param("commentContent", "").trim();
		// A commentLevel that is not a number throws NumberFormatException before any check.
		int level = Integer.parseInt(r.param("commentLevel", "0"));
		if (u == null || store.find("shops", "id", r.param("shopId")) == null || content.isEmpty() || level < 1 || level > 5) {
			return new JSONObject().put("status", "0").put("msg", "评论失败");
		}
		// An anonymous comment gets an empty name; otherwise the nickname is used, or the phone
		// (userName) when the nickname is empty.
		String name = "1".equals(r.param("anonymous")) ? "" : u.optString("userNickname").isEmpty()
				? u.optString("userName") : u.optString("userNickname");
		store.add("comments", new JSONObject().put("id", store.nextId("comments")).put("userId", u.get("userId"))
				.put("userName", name).put("shopId", Integer.parseInt(r.param("shopId")))
				.put("couponId", r.param("couponId", "0")).put("commentLevel", level).put("commentContent", content)
				.put("avgPrice", r.param("avgPrice", "")).put("commentDate", now()));
		return new JSONObject().put("status", "1").put("msg", "评论成功").put("commentDate", now());
	}

	static String now() {
		// Format the time in the JVM's local time zone. endTime comparisons elsewhere are plain
		// string comparisons, so stored times must use this same format.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** brandshop {type, category}: brandList. */
	static Object brands(Request r) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject b : all(r.store(), "brands")) {
			// An absent type defaults to the brand's own type, so it does not filter.
			if (b.optString("type").equals(r.param("type", b.optString("type")))
					&& (any(r.param("category")) || b.optString("category").equals(r.param("category")))) {
				out.put(b);
			}
		}
		return new JSONObject().put("brandList", out);
	}

	static JSONObject free(Request r, JSONObject c, String office) throws JSONException {
		JSONObject o = row(r, c);
		// officeName is added only when a name is given.
		return office == null ? o : o.put("officeName", office);
	}

	/** hotcoupon: the free coupons marked hot. */
	static Object hot(Request r) throws JSONException {
		JSONArray out = new JSONArray();
		// No category or region filter is applied, but the request's card type, keyword and
		// distance still are.
		for (JSONObject c : select(r, true, null, null)) {
			if (c.optBoolean("hot")) {
				out.put(free(r, c, firstShop(r.store(), c).optString("shopName")));
			}
		}
		return new JSONObject().put("hotCoupons", out);
	}

	/** brandcoupon {brandId}: the brand's logo and free coupons. */
	static Object brandCoupons(Request r) throws JSONException {
		JSONObject b = r.store().find("brands", "brandId", r.param("brandId"));
		JSONArray out = new JSONArray();
		for (JSONObject c : select(r, true, null, null)) {
			if (c.optString("brandId").equals(r.param("brandId"))) {
				out.put(free(r, c, null));
			}
		}
		return new JSONObject().put("brandLogo", b == null ? "" : b.get("brandLogo")).put("coupons", out);
	}

	/** freecouponList {currentPage, pageSize, category, type (sort), keyWord, latitude, longtitude}. */
	static Object freeList(Request r) throws JSONException {
		List<JSONObject> list = page(r, sorted(r, select(r, true, r.param("category"), null)));
		// Smart sort groups by issuing shop; other sorts put the whole page into one group with an
		// empty name.
		JSONArray offices = "0".equals(r.param("type", "0")) ? groups(r, list, "mainofficeName", "coupons")
				: new JSONArray().put(new JSONObject().put("mainofficeName", "").put("coupons", rows(r, list)));
		JSONObject out = new JSONObject().put("coupons", rows(r, list));
		// The flat coupons list is always answered; mainOffices is left out when the page is
		// empty.
		return list.isEmpty() ? out : out.put("mainOffices", offices);
	}

	static boolean ended(JSONObject c) {
		// A coupon has ended once its endTime is past or none are left. A missing number reads as
		// 0, so such a coupon counts as ended.
		return c.optString("endTime").compareTo(now()) < 0 || c.optInt("number") <= 0;
	}

	static boolean claimed(Store store, String userId, String couponId) {
		for (JSONObject f : all(store, "freeClaims")) {
			if (f.optString("userId").equals(userId) && f.optString("couponId").equals(couponId)) {
				return true;
			}
		}
		return false;
	}

	/** freecoupondetail {couponId, userId, latitude, longtitude}: own "1" when claimed, status "0" when ended. */
	static Object freeDetail(Request r) throws JSONException {
		JSONObject c = r.store().find("coupons", "couponId", r.param("couponId"));
		if (c == null) {
			return new JSONObject();
		}
		JSONObject out = new JSONObject(c.toString());
		out.remove("images");
		return out.put("icouponImageUrl", c.optJSONArray("images")).put("couponImageUrl", c.optJSONArray("images").opt(0))
				.put("officeName", firstShop(r.store(), c).opt("shopName"))
				.put("own", claimed(r.store(), r.param("userId", ""), c.optString("couponId")) ? "1" : "0")
				.put("status", ended(c) ? "0" : "1").put("shopInfo", shopInfo(r, c));
	}

	/** freecoupon {userId, couponId}: claims one; status "1", else "0" with msg. */
	static Object claim(Request r) throws JSONException {
		Store store = r.store();
		String userId = r.param("userId", ""), couponId = r.param("couponId", "");
		JSONObject c = store.find("coupons", "couponId", couponId);
		// Checks run in order: login, a free coupon that exists, a duplicate claim, then ended.
		// Only the first failure's message is answered.
		String msg = store.find("users", "userId", userId) == null ? "请先登录"
				: c == null || !c.optString("couponType").equals("0") ? "优惠券不存在"
				: claimed(store, userId, couponId) ? "您已领取过" : ended(c) ? "已领完" : null;
		if (msg != null) {
			return new JSONObject().put("status", "0").put("msg", msg);
		}
		// The stored coupon itself is changed: one fewer left and one more claimed. getInt throws
		// if either count is missing.
		c.put("number", c.getInt("number") - 1).put("buyedCount", c.getInt("buyedCount") + 1);
		store.add("freeClaims", new JSONObject().put("id", store.nextId("freeClaims")).put("userId", userId)
				.put("couponId", c.get("couponId")).put("claimTime", now()));
		return new JSONObject().put("status", "1").put("msg", "领取成功");
	}
}
