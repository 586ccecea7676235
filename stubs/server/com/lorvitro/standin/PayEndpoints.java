// Part of the backend stand-in (see StandInServer): bills, top-ups and order payment. Utility bills
// ("bills" {billId, account, unitid, projectid c2670 water / c2680 electricity / c2681 gas,
// customername, money owed}, their companies "billUnits" and cities "billCities"); phone top-ups
// (56), QQ coins (51) and bill orders (27) go to OrderEndpoints' "orders"; the order lists (19),
// card payment (38, then BankEndpoints' paymentRequestCysalio) and cancelling (38 submit 0);
// consumption coins ("coinRate", "coinRecharges" {orderId, userId, phone, money, amount, status,
// payTime}, the balance in the user's suMony), their SMS code in AccountEndpoints' "smsCodes".
package com.lorvitro.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class PayEndpoints implements StandInServer.Area {
	/** The key SupayCurrencyActivity reads the rate under (its literal, as the app holds it). */
	static final String RATE_KEY = "\u04bb\u052a\ufffd\u04bb\ufffd";
	/** Each bill project's order-list name: the literal its list screen sends, kept as sent. */
	private static final String[][] PROJECTS = { { "c2670", "\u02ee" }, { "c2680", "\ufffd\ufffd" }, { "c2681", "\u00fa" } };

	@Override
	public void register(StandInServer s) {
		s.mall("wpgcitylist", r -> new JSONObject().put("citylist", select(r, "billCities", "provinceid")));
		s.mall("wpgunitlist", r -> new JSONObject().put("unitlist", select(r, "billUnits", "cityid", "projectid")));
		s.mall("wpgaccount", PayEndpoints::arrears);
		s.path("/supayservice/wpgaccount", PayEndpoints::arrearsByAccount);
		s.param(27, wrap(s.param(27), PayEndpoints::billOrder, r -> "4".equals(r.param("businessId"))));
		s.param(56, PayEndpoints::phoneTopUp);
		s.param(51, PayEndpoints::qqCoins);
		s.param(19, wrap(s.param(19), PayEndpoints::orderList, r -> r.param("service", "").matches("[457]")));
		s.param(38, wrap(s.param(38), PayEndpoints::submit, r -> r.param("pay", "").startsWith("3") || "0".equals(r.param("submit"))));
		s.param(12, r -> new JSONObject().put(RATE_KEY, r.store().object("coinRate").get("perYuan")));
		s.param(13, PayEndpoints::coinRecharge);
		s.param(39, wrap(s.param(39), PayEndpoints::coinConfirm, r -> r.store().find("coinRecharges", "orderId", r.param("orderId")) != null));
		s.param(47, PayEndpoints::coinRecords);
	}

	interface Test {
		boolean mine(Request r) throws Exception;
	}

	/** Answers the requests that test mine; the others go to the endpoint registered before. */
	static StandInServer.Endpoint wrap(StandInServer.Endpoint before, StandInServer.Endpoint e, Test mine) {
		return r -> mine.mine(r) || before == null ? e.answer(r) : before.answer(r);
	}

	static JSONObject status(Object status, String msg) throws JSONException {
		return new JSONObject().put("status", status).put("msg", msg);
	}

	/** The items of the list whose given keys equal the params of the same names. */
	static JSONArray select(Request r, String list, String... keys) throws JSONException {
		JSONArray all = r.store().list(list);
		JSONArray out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			boolean ok = true;
			for (String k : keys) {
				ok &= all.getJSONObject(i).optString(k).equals(r.param(k));
			}
			if (ok) {
				out.put(all.getJSONObject(i));
			}
		}
		return out;
	}

	static JSONObject bill(Request r, String account, String unitid, String projectid) throws JSONException {
		JSONArray all = r.store().list("bills");
		for (int i = 0; i < all.length(); i++) {
			JSONObject b = all.getJSONObject(i);
			if (b.getString("account").equals(account) && b.getString("projectid").equals(projectid)
					&& (unitid == null || b.getString("unitid").equals(unitid))) {
				return b;
			}
		}
		return null;
	}

	static boolean user(Request r) {
		return r.store().find("users", "userId", r.param("userId")) != null;
	}

	/** /supay/wpgaccount {cityid, unitid, userId, account, projectid}: status "1" with money owed (always sent). */
	static Object arrears(Request r) throws JSONException {
		JSONObject b = bill(r, r.param("account", "").trim(), r.param("unitid", ""), r.param("projectid", ""));
		if (!user(r) || b == null) {
			return status("0", user(r) ? "未查询到该户号" : "请先登录").put("money", "0.00");
		}
		return status("1", "查询成功").put("money", b.getString("money")).put("customername", b.get("customername"));
	}

	/** /supayservice/wpgaccount {userId, account}: an electricity bill by customer number. */
	static Object arrearsByAccount(Request r) throws JSONException {
		JSONObject b = bill(r, r.param("account", "").trim(), null, "c2680");
		if (!user(r) || b == null) {
			return new JSONObject().put("status", 0);
		}
		return new JSONObject().put("status", 1).put("money", b.getString("money"))
				.put("customername", b.get("customername")).put("itemInfo", b.get("billId"));
	}

	/**
	 * param=27 with businessId 4: a bill order (by itemInfo, the billId, or by account, unitid and
	 * projectid), priced at the money owed when no order_price is sent, filed under its project's
	 * list name whatever subname is sent, placed as OrderEndpoints places orders.
	 */
	static Object billOrder(Request r) throws JSONException {
		JSONObject b = r.param("itemInfo") != null ? r.store().find("bills", "billId", r.param("itemInfo"))
				: bill(r, r.param("account", ""), r.param("unitid", ""), r.param("projectid", ""));
		if (b == null || Double.parseDouble(b.getString("money")) <= 0) {
			return new JSONObject().put("errMsg", b == null ? "未查询到该户号" : "该户号没有欠费");
		}
		r.params().put("account", b.getString("account"));
		r.params().put("projectid", b.getString("projectid"));
		r.params().put("billId", b.getString("billId"));
		r.params().put("host", b.getString("customername"));
		r.params().put("subname", subname(b.getString("projectid")));
		if (r.param("order_price") == null) {
			r.params().put("order_price", b.getString("money"));
		}
		return OrderEndpoints.place(r, false);
	}

	static String subname(String projectid) {
		for (String[] p : PROJECTS) {
			if (p[0].equals(projectid)) {
				return p[1];
			}
		}
		return "";
	}

	/** param=56 {userId, mobile, amount}: an unpaid top-up order; orderId "" and msg when refused. */
	static Object phoneTopUp(Request r) throws JSONException {
		double amount = MallEndpoints.price(r.param("amount"));
		String err = !user(r) ? "请先登录" : !r.param("mobile", "").matches("1\\d{10}") ? "手机号码有误"
				: amount <= 0 ? "充值金额有误" : null;
		if (err != null) {
			return new JSONObject().put("orderId", "").put("msg", err);
		}
		r.params().put("businessId", "5");
		r.params().put("order_price", r.param("amount"));
		r.params().put("chargePhone", r.param("mobile"));
		r.params().put("chargeName", "话费充值" + r.param("amount") + "元");
		return ((JSONObject) OrderEndpoints.place(r, false)).put("msg", "下单成功");
	}

	/** param=51 {userId, phone, qq, amount, safe (the SMS code)}: status "0", the coins order paid. */
	static Object qqCoins(Request r) throws JSONException {
		String phone = r.param("phone", "");
		int amount = (int) MallEndpoints.price(r.param("amount"));
		String sms = r.store().object("smsCodes").optString(phone, null);
		if (!user(r) || amount <= 0 || r.param("qq", "").isEmpty()) {
			return status("1", "充值信息有误");
		}
		if (sms == null || !sms.equals(r.param("safe"))) {
			return status("1", "验证码错误");
		}
		r.store().object("smsCodes").remove(phone);
		r.params().put("businessId", "7");
		r.params().put("count", "" + amount);
		r.params().put("order_price", "" + amount);
		r.params().put("gameName", "QQ币");
		r.params().put("roleName", r.param("qq"));
		JSONObject o = r.store().find("orders", "orderId", ((JSONObject) OrderEndpoints.place(r, false)).get("orderId"));
		o.put("status", "2").put("payTime", CouponEndpoints.now());
		return status("0", "充值成功").put("orderId", o.get("orderId"));
	}

	/**
	 * param=19 {userId, currentPage, pageSize, service, subname}: the user's orders of that
	 * service (cancelled ones left out), newest first, a page of them; each row with the fields
	 * the order lists read, its issue the order's own (a lottery's draw) or else its account.
	 */
	static Object orderList(Request r) throws JSONException {
		JSONArray all = r.store().list("orders");
		String service = r.param("service", "");
		String sub = r.param("subname");
		int page = Integer.parseInt(r.param("currentPage", "1"));
		int size = Integer.parseInt(r.param("pageSize", "6"));
		JSONArray out = new JSONArray();
		int skip = (page - 1) * size;
		for (int i = all.length() - 1; i >= 0 && out.length() < size; i--) {
			JSONObject o = all.getJSONObject(i);
			if (!o.optString("userId").equals(r.param("userId")) || !o.optString("service").equals(service)
					|| "0".equals(o.optString("status")) || sub != null && !sub.equals(o.optString("subname"))
					|| skip-- > 0) {
				continue;
			}
			int count = Math.max(1, o.optInt("count", 1));
			out.put(new JSONObject(o.toString()).put("orderStatus", o.get("status"))
					.put("totalPrice", money(o.optDouble("orderPrice", 0)))
					.put("orderPrice", money(o.optDouble("orderPrice", 0) / count)).put("orderCount", count)
					.put("issue", o.optString("issue", o.optString("account")))
					.put("third_status", "2".equals(o.get("status")) ? "1" : "0")
					.put("orderImgUrl", "{base}/img/order-" + service + ".png"));
		}
		return new JSONObject().put("orderList", out).put("businessId", service).put("subname", sub == null ? "" : sub);
	}

	static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	/**
	 * param=38 submit 0 {userId, orderId}: cancels the unpaid order (status 1, else 0). submit 1
	 * {orderId (comma-joined), totalPrice, pay "3"+cardId, userId}: the orders wait for the card
	 * payment; status "1" and orderi_id, the orders to name in paymentRequestCysalio.
	 */
	static Object submit(Request r) throws JSONException {
		String[] ids = r.param("orderId", "").split(",");
		JSONArray orders = new JSONArray();
		for (String id : ids) {
			JSONObject o = r.store().find("orders", "orderId", id.trim());
			if (o != null && o.optString("userId").equals(r.param("userId")) && "1".equals(o.optString("status"))) {
				orders.put(o);
			}
		}
		if ("0".equals(r.param("submit"))) {
			if (orders.length() == 0) {
				return new JSONObject().put("status", 0);
			}
			orders.getJSONObject(0).put("status", "0");
			return new JSONObject().put("status", 1);
		}
		String cardId = r.param("pay", "").substring(1);
		if (orders.length() != ids.length || !BankEndpoints.hasCard(r.store(), r.param("userId"), cardId)) {
			return status("0", orders.length() != ids.length ? "订单不存在或已支付" : "银行卡不存在");
		}
		for (int i = 0; i < orders.length(); i++) {
			orders.getJSONObject(i).put("payCard", cardId);
		}
		return status("1", "").put("url", "").put("orderi_id", r.param("orderId"));
	}

	/**
	 * Pays the orders named (comma-joined) with the card chosen in param=38: each is marked paid
	 * and a bill order lowers the bill by what it paid. False if one is not waiting for payment.
	 */
	static boolean pay(Store store, String userId, String orderIds) throws JSONException {
		JSONArray orders = new JSONArray();
		for (String id : orderIds.split(",")) {
			JSONObject o = store.find("orders", "orderId", id.trim());
			if (o == null || !o.optString("userId").equals(userId) || !"1".equals(o.optString("status"))
					|| !o.has("payCard")) {
				return false;
			}
			orders.put(o);
		}
		for (int i = 0; i < orders.length(); i++) {
			JSONObject o = orders.getJSONObject(i).put("status", "2").put("payTime", CouponEndpoints.now());
			JSONObject b = store.find("bills", "billId", o.optString("billId"));
			if (b != null) {
				b.put("money", money(Math.max(0, Double.parseDouble(b.getString("money")) - o.optDouble("orderPrice", 0))));
			}
		}
		return true;
	}

	/** param=13 {paySum, userId, userName, type}: a recharge waiting for the SMS code sent to userName. */
	static Object coinRecharge(Request r) throws JSONException {
		int sum = (int) MallEndpoints.price(r.param("paySum"));
		JSONObject u = r.store().find("users", "userId", r.param("userId"));
		if (u == null || sum <= 0 || !u.getString("userName").equals(r.param("userName"))) {
			return status("0", "充值信息有误");
		}
		String orderId = "C" + r.store().nextId("coinRecharges");
		int amount = sum * r.store().object("coinRate").getInt("perYuan");
		r.store().add("coinRecharges", new JSONObject().put("id", r.store().nextId("coinRecharges"))
				.put("orderId", orderId).put("userId", u.get("userId")).put("phone", u.get("userName"))
				.put("money", sum).put("amount", amount).put("status", "待验证").put("payTime", CouponEndpoints.now()));
		r.store().object("smsCodes").put(u.getString("userName"), String.format("%06d", (int) (Math.random() * 1000000)));
		return status("1", "").put("orderId", orderId).put("Acctype", r.param("type", "4")).put("orderAmount", amount);
	}

	/** param=39 {orderId, Acctype, code}: with the right code the recharge is done, suMony raised. */
	static Object coinConfirm(Request r) throws JSONException {
		JSONObject c = r.store().find("coinRecharges", "orderId", r.param("orderId"));
		String sms = c == null ? null : r.store().object("smsCodes").optString(c.getString("phone"), null);
		if (c == null || !"待验证".equals(c.get("status")) || sms == null || !sms.equals(r.param("code"))) {
			return status("0", "验证码错误");
		}
		r.store().object("smsCodes").remove(c.getString("phone"));
		c.put("status", "成功").put("payTime", CouponEndpoints.now());
		JSONObject u = r.store().find("users", "userId", c.get("userId"));
		u.put("suMony", u.optInt("suMony") + c.getInt("amount"));
		return status("1", "充值成功");
	}

	/** param=47 {userId}: the user's coin recharges, newest first. */
	static Object coinRecords(Request r) throws JSONException {
		JSONArray all = r.store().list("coinRecharges");
		JSONArray out = new JSONArray();
		for (int i = all.length() - 1; i >= 0; i--) {
			if (all.getJSONObject(i).optString("userId").equals(r.param("userId"))) {
				out.put(all.getJSONObject(i));
			}
		}
		return new JSONObject().put("records", out);
	}
}
