// Part of the backend stand-in (see StandInServer): the YeePay bank-card servlet
// (/supayservice/YeePayBankCard, the operation in "marked", its data in the JSON "jsonStr"): paying
// orders with a bound card. Bound cards are "cards" items {user_id, card_id, bank_name, bank_code,
// card_no "head#end", card_type, phone}, listed by AccountEndpoints' get_card_query.
package com.lorvitro.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankEndpoints implements StandInServer.Area {
	@Override
	public void register(StandInServer s) {
		s.marked(AccountEndpoints.YPB, "paymentRequestCysalio", BankEndpoints::payment);
	}

	static boolean hasCard(Store store, String userId, String cardId) throws JSONException {
		JSONArray cards = store.list("cards");
		for (int i = 0; i < cards.length(); i++) {
			JSONObject c = cards.getJSONObject(i);
			if (c.optString("user_id").equals(userId) && c.optString("card_id").equals(cardId)) {
				return true;
			}
		}
		return false;
	}

	static JSONObject result(String code, String msg) throws JSONException {
		return new JSONObject().put("result_code", code).put("result_msg", msg);
	}

	/**
	 * paymentRequestCysalio with order_id {user_id, order_id, card_pay_password}: pays the orders
	 * that param=38 readied, with the user's pay password (0005 none set, 0006 wrong).
	 */
	static Object payment(Request r) throws JSONException {
		JSONObject in = new JSONObject(r.param("jsonStr", "{}"));
		JSONObject u = r.store().find("users", "userId", in.optString("user_id"));
		if (!in.has("order_id")) {
			return result("0001", "缺少订单号");
		}
		if (u == null) {
			return result("0002", "用户不存在");
		}
		if (!u.has("payPassword")) {
			return result("0005", "请先设置支付密码");
		}
		if (!u.getString("payPassword").equals(in.optString("card_pay_password"))) {
			return result("0006", "支付密码错误");
		}
		if (!PayEndpoints.pay(r.store(), u.getString("userId"), in.getString("order_id"))) {
			return result("0003", "订单不存在或已支付");
		}
		return result("0000", "支付成功");
	}
}
