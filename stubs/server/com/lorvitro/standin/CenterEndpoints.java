// Part of the backend stand-in (see StandInServer): the user centre. My coupons are the paid coupon
// orders (service "2") in OrderEndpoints' "orders", each with useStatus "1" unused (the default) or
// "2" used (a shop took its codes), expired once the coupon's endTime has passed, and its
// activation codes (serilNumber "n#code", made when first shown); my claimed free coupons
// (CouponEndpoints' "freeClaims"), favourite coupons and shops ("collections" type "1" / "2"),
// my comments ("comments" by userId) and the transaction records (param=19 sent without a service).
package com.lorvitro.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CenterEndpoints implements StandInServer.Area {
	private static final Random RANDOM = new Random();

	@Override
	public void register(StandInServer s) {
		s.param(31, CenterEndpoints::coupons);
		s.param(42, CenterEndpoints::couponOrder);
		s.mall("myfreeCoupon", CenterEndpoints::claims);
		s.param(30, CenterEndpoints::favourCoupons);
		s.param(29, CenterEndpoints::favourShops);
		s.param(34, CenterEndpoints::comments);
		s.param(19, PayEndpoints.wrap(s.param(19), CenterEndpoints::records, r -> r.param("service") == null));
	}

	/** The items of list whose key is value, newest first. */
	static List<JSONObject> newest(Store store, String list, String key, String value) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : CouponEndpoints.all(store, list)) {
			if (o.optString(key).equals(value)) {
				out.add(0, o);
			}
		}
		return out;
	}

	static JSONObject coupon(Store store, JSONObject item) {
		return store.find("coupons", "couponId", item.optString("couponId"));
	}

	static Object image(JSONObject coupon) {
		JSONArray images = coupon.optJSONArray("images");
		return images == null ? "" : images.opt(0);
	}

	/** param=31 {userId, couponType 10/11 (a card type) or none, currentPage, pageSize}: couponList. */
	static Object coupons(Request r) throws JSONException {
		String type = r.param("couponType");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : newest(r.store(), "orders", "userId", r.param("userId", ""))) {
			JSONObject c = coupon(r.store(), o);
			if (!o.optString("service").equals("2") || !o.optString("status").equals("2") || c == null
					|| !CouponEndpoints.any(type) && !type.equals(c.optString("cardType"))) {
				continue;
			}
			String use = o.optString("useStatus", "1");
			boolean expired = c.optString("endTime").compareTo(CouponEndpoints.now()) < 0;
			out.add(new JSONObject().put("orderId", o.get("orderId")).put("couponId", c.get("couponId"))
					.put("couponImageUrl", image(c)).put("couponName", c.get("couponName"))
					.put("total_price", o.get("orderPrice")).put("count", o.get("count"))
					.put("couponTime", o.get("orderCreateTime")).put("coupon_use_status", use)
					.put("couponStatus", expired ? "4" : use.equals("1") ? "1" : "2"));
		}
		return new JSONObject().put("couponList", new JSONArray(CouponEndpoints.page(r, out)));
	}

	/** param=42 {orderId, userId, latitude, longtitude}: the coupon order with its codes and shops, {} if not the user's. */
	static Object couponOrder(Request r) throws JSONException {
		JSONObject o = r.store().find("orders", "orderId", r.param("orderId"));
		JSONObject c = o == null ? null : coupon(r.store(), o);
		if (c == null || !o.optString("userId").equals(r.param("userId")) || !o.optString("service").equals("2")) {
			return new JSONObject();
		}
		JSONArray codes = o.optJSONArray("serilNumber");
		if (codes == null) {
			codes = new JSONArray();
			for (int i = 0; i < o.getInt("count"); i++) {
				codes.put((i + 1) + "#" + String.format("%08d", RANDOM.nextInt(100000000)));
			}
			o.put("serilNumber", codes);
		}
		JSONObject u = r.store().find("users", "userId", o.optString("userId"));
		return new JSONObject().put("orderId", o.get("orderId")).put("orderImage", image(c))
				.put("couponName", c.get("couponName")).put("serilNumber", codes)
				.put("endTime", c.optString("endTime").split(" ")[0]).put("totalPrice", o.get("orderPrice"))
				.put("payPhoneNum", o.optString("phone", u == null ? "" : u.optString("userName")))
				.put("shopInfo", CouponEndpoints.shopInfo(r, c))
				.put("couponDetail", new JSONObject().put("detail", c.opt("detail")));
	}

	/** myfreeCoupon {userId, currentPage, pageSize}: the free coupons the user claimed, newest first. */
	static Object claims(Request r) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject f : CouponEndpoints.page(r, newest(r.store(), "freeClaims", "userId", r.param("userId", "")))) {
			JSONObject c = coupon(r.store(), f);
			out.put(new JSONObject().put("couponId", c.get("couponId")).put("couponName", c.get("couponName"))
					.put("mainofficeName", CouponEndpoints.firstShop(r.store(), c).opt("shopName"))
					.put("startTime", c.get("startTime")).put("endTime", c.get("endTime"))
					.put("couponImageUrl", image(c)));
		}
		return new JSONObject().put("coupons", out);
	}

	/** The user's favourites of the type, newest first, one page. */
	static List<JSONObject> favourites(Request r, String type) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject f : newest(r.store(), "collections", "userId", r.param("userId", ""))) {
			if (f.optString("type").equals(type)) {
				out.add(f);
			}
		}
		return CouponEndpoints.page(r, out);
	}

	/** param=30 {userId, currentPage, pageSize}: coupons [{shopName, couponList: coupon rows with id, the favourite's}]. */
	static Object favourCoupons(Request r) throws JSONException {
		JSONArray groups = new JSONArray();
		JSONObject last = null;
		for (JSONObject f : favourites(r, "1")) {
			JSONObject c = coupon(r.store(), f);
			JSONObject shop = CouponEndpoints.firstShop(r.store(), c);
			if (last == null || !last.get("shopId").equals(shop.opt("id"))) {
				last = new JSONObject().put("shopId", shop.opt("id")).put("shopName", shop.opt("shopName"))
						.put("couponList", new JSONArray());
				groups.put(last);
			}
			last.getJSONArray("couponList").put(CouponEndpoints.row(r, c).put("id", f.get("id")));
		}
		return new JSONObject().put("coupons", groups);
	}

	/** param=29 {userId, latitude, longtitude, currentPage, pageSize}: shopList, each with id, the favourite's. */
	static Object favourShops(Request r) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject f : favourites(r, "2")) {
			JSONObject s = r.store().find("shops", "id", f.optString("shopId"));
			out.put(new JSONObject().put("id", f.get("id")).put("shopId", s.get("id")).put("shopName", s.get("shopName"))
					.put("shopAddress", s.get("address")).put("shopImageUrl", s.get("shopImageUrl"))
					.put("shopDescripe", "人均￥" + s.opt("avgPrice")).put("distance", CouponEndpoints.distance(r, s)));
		}
		return new JSONObject().put("shopList", out);
	}

	/** param=34 {userName, latitude, longtitude, currentPage, pageSize}: myCommentList, newest first. */
	static Object comments(Request r) throws JSONException {
		JSONObject u = r.store().find("users", "userName", r.param("userName"));
		JSONArray out = new JSONArray();
		List<JSONObject> mine = u == null ? new ArrayList<JSONObject>()
				: newest(r.store(), "comments", "userId", u.optString("userId"));
		for (JSONObject m : CouponEndpoints.page(r, mine)) {
			JSONObject s = r.store().find("shops", "id", m.optString("shopId"));
			out.put(new JSONObject().put("shopId", s.get("id")).put("shopName", s.get("shopName"))
					.put("distance", CouponEndpoints.distance(r, s)).put("publishTime", m.get("commentDate"))
					.put("commentContent", m.get("commentContent")).put("commentLevel", m.get("commentLevel")));
		}
		return new JSONObject().put("myCommentList", out);
	}

	/**
	 * param=19 {userId, currentPage, pageSize} with no service: the user's coupon, bill, top-up and
	 * payment (11) orders, newest first; a coupon's row names it (couponName), a bill's its company
	 * (business_name) and customer (payName), a top-up's its chargeName and chargePhone (as sent).
	 */
	static Object records(Request r) throws JSONException {
		String userId = r.param("userId", "");
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject o : newest(r.store(), "orders", "userId", userId)) {
			if (o.optString("service").matches("2|4|5|11") && !o.optString("status").equals("0")) {
				mine.add(o);
			}
		}
		JSONArray out = new JSONArray();
		for (JSONObject o : CouponEndpoints.page(r, mine)) {
			int count = Math.max(1, o.optInt("count", 1));
			JSONObject c = coupon(r.store(), o);
			JSONObject row = new JSONObject(o.toString()).put("business_id", o.get("service"))
					.put("orderStatus", o.get("status")).put("totalPrice", o.get("orderPrice"))
					.put("orderPrice", o.getDouble("orderPrice") / count).put("buy_account", count)
					.put("issue", o.optString("account")).put("orderImgUrl", "{base}/img/order-" + o.get("service") + ".png");
			if (c != null && o.optString("service").equals("2")) {
				row.put("couponName", c.get("couponName")).put("couponValidtime", c.get("endTime"))
						.put("orderImgUrl", image(c));
			}
			JSONObject b = r.store().find("bills", "billId", o.optString("billId"));
			if (b != null) {
				JSONObject unit = r.store().find("billUnits", "unitid", b.optString("unitid"));
				row.put("business_name", unit == null ? "" : unit.get("unitname")).put("payName", b.get("customername"));
			}
			out.put(row);
		}
		return new JSONObject().put("userId", userId).put("orderList", out);
	}
}
