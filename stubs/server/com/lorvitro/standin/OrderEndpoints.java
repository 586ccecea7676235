// Part of the backend stand-in (see StandInServer): placing orders. An order is an "orders" item
// {id, orderId, service (the businessId sent: "2" coupon, "4" utility bill, ...; "shop" for the
// mall's, see MallEndpoints), userId, status "1" unpaid / "2" paid, count, orderPrice,
// orderCreateTime, and the other params sent (couponId, phone, ...)}.
package com.lorvitro.standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class OrderEndpoints implements StandInServer.Area {
	@Override
	public void register(StandInServer s) {
		s.param(27, r -> place(r, false));
		s.param(100, r -> place(r, true));
	}

	/**
	 * param=27 {userId, businessId, ...}: an unpaid order (a coupon's price is the coupon's times
	 * count; others the order_price sent). param=100 {userId, couponId, count, phone}: a free
	 * coupon, taken at once (paid, its number lowered). Answers orderId, else errMsg.
	 */
	static Object place(Request r, boolean free) throws JSONException {
		Store store = r.store();
		String service = free ? "2" : r.param("businessId", "");
		JSONObject c = store.find("coupons", "couponId", r.param("couponId"));
		int count = (int) MallEndpoints.price(r.param("count", "1"));
		String err = store.find("users", "userId", r.param("userId")) == null ? "请先登录"
				: !service.equals("2") ? null : c == null ? "优惠券不存在" : count < 1 ? "数量有误"
				: free != (c.optDouble("couponcrPrice") == 0) ? "价格有误" : c.optInt("number") < count ? "已售完" : null;
		if (err != null) {
			return new JSONObject().put("errMsg", err);
		}
		int id = store.nextId("orders");
		JSONObject o = new JSONObject();
		for (Map.Entry<String, String> e : r.params().entrySet()) {
			o.put(e.getKey(), e.getValue());
		}
		o.remove("param");
		o.put("id", id).put("orderId", "" + id).put("service", service).put("status", free ? "2" : "1")
				.put("count", count).put("orderCreateTime", CouponEndpoints.now())
				.put("orderPrice", c != null ? count * c.optDouble("couponcrPrice") : MallEndpoints.price(r.param("order_price")));
		if (free) {
			c.put("number", c.getInt("number") - count).put("buyedCount", c.optInt("buyedCount") + count);
		}
		store.add("orders", o);
		return new JSONObject().put("orderId", "" + id);
	}
}
