// Part of the backend stand-in (see StandInServer): the YeePay bank-card servlet
// (/supayservice/YeePayBankCard, the operation in "marked", its data in the JSON "jsonStr").
// Bound cards are "cards" items {user_id, card_id, bank_name, bank_code, card_no "head#end",
// card_type 1 debit / 2 credit, phone, owner, cert_no}, listed by AccountEndpoints' get_card_query;
// the banks served ("banks" {bankcode, bankname, bin: a card number's first digits}) and paying an order by bank
// with an SMS code (param=38 with a bankcode, then 39; "bankPays" {id, bankrndid, orderId,
// userId, phone}).
package com.lorvitro.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Base64;

public class BankEndpoints implements StandInServer.Area {
	@Override
	public void register(StandInServer s) {
		s.marked(AccountEndpoints.YPB, "paymentRequestCysalio", BankEndpoints::payment);
		s.marked(AccountEndpoints.YPB, "remove_card_for_user", BankEndpoints::unbind);
		// RequestFactory's bank list address is intf?param=38banklist? (its params after a second "?")
		s.path("param=38banklist", BankEndpoints::bankList);
		s.param(38, PayEndpoints.wrap(s.param(38), BankEndpoints::bankPay, r -> r.param("bankcode") != null));
		s.param(39, PayEndpoints.wrap(s.param(39), BankEndpoints::bankConfirm, r -> r.param("bankrndId") != null));
	}

	/** Whether the user (any user when userId is null) has bound the card. */
	static boolean hasCard(Store store, String userId, String cardId) throws JSONException {
		JSONArray cards = store.list("cards");
		for (int i = 0; i < cards.length(); i++) {
			JSONObject c = cards.getJSONObject(i);
			if ((userId == null || c.optString("user_id").equals(userId)) && c.optString("card_id").equals(cardId)) {
				return true;
			}
		}
		return false;
	}

	static JSONObject result(String key, String code, String msg) throws JSONException {
		return new JSONObject().put(key, code).put("result_msg", msg);
	}

	/**
	 * paymentRequestCysalio with order_id {user_id, order_id, card_pay_password}: pays the orders
	 * that param=38 readied, with the user's pay password (0005 none set, 0006 wrong). Without
	 * order_id it binds a card (bind).
	 */
	static Object payment(Request r) throws JSONException {
		JSONObject in = new JSONObject(r.param("jsonStr", "{}"));
		JSONObject u = r.store().find("users", "userId", in.optString("user_id"));
		if (!in.has("order_id")) {
			return bind(r, in);
		}
		if (u == null) {
			return result("result_code", "0002", "用户不存在");
		}
		if (!u.has("payPassword")) {
			return result("result_code", "0005", "请先设置支付密码");
		}
		if (!u.getString("payPassword").equals(in.optString("card_pay_password"))) {
			return result("result_code", "0006", "支付密码错误");
		}
		if (!PayEndpoints.pay(r.store(), u.getString("userId"), in.getString("order_id"))) {
			return result("result_code", "0003", "订单不存在或已支付");
		}
		return result("result_code", "0000", "支付成功");
	}

	/**
	 * paymentRequestCysalio without order_id {user_id, card_no, cert_type "01", owner, cert_no,
	 * phone, and for a credit card expiredate MMYY and cvv2}: binds the card, its bank found by its
	 * first digits. 0001 a field wrong, 0002 no such user, 0003 a bank not served, 0008 bound before.
	 */
	static Object bind(Request r, JSONObject in) throws JSONException {
		String userId = in.optString("user_id");
		String no = in.optString("card_no");
		boolean credit = in.has("expiredate");
		String err = !no.matches("\\d{15,19}") ? "银行卡号有误"
				: !"01".equals(in.optString("cert_type")) || !in.optString("cert_no").matches("\\d{15}|\\d{17}[\\dxX]") ? "证件号有误"
				: in.optString("owner").isEmpty() ? "持卡人姓名有误"
				: !in.optString("phone").matches("1\\d{10}") ? "手机号有误"
				: credit && !(in.optString("expiredate").matches("(0[1-9]|1[0-2])\\d\\d") && in.optString("cvv2").matches("\\d{3}")) ? "有效期或安全码有误" : null;
		JSONObject bank = null;
		JSONArray banks = r.store().list("banks");
		for (int i = 0; i < banks.length(); i++) {
			bank = no.startsWith(banks.getJSONObject(i).getString("bin")) ? banks.getJSONObject(i) : bank;
		}
		if (r.store().find("users", "userId", userId) == null) {
			return result("result_code", "0002", "用户不存在");
		}
		if (err != null || bank == null) {
			return err != null ? result("result_code", "0001", err) : result("result_code", "0003", "暂不支持该银行");
		}
		String cardId = "" + Math.abs((long) no.hashCode());
		if (hasCard(r.store(), null, cardId)) {
			return result("result_code", "0008", "该银行卡已绑定");
		}
		r.store().add("cards", new JSONObject().put("user_id", userId).put("card_id", cardId).put("bank_name", bank.get("bankname"))
				.put("bank_code", bank.get("bankcode")).put("card_no", no.substring(0, 4) + "#" + no.substring(no.length() - 4))
				.put("card_type", credit ? 2 : 1).put("phone", in.get("phone")).put("owner", in.get("owner"))
				.put("cert_no", in.get("cert_no")));
		return result("result_code", "0000", "绑卡成功").put("order_no", "B" + cardId);
	}

	/** remove_card_for_user {user_id}: unbinds the user's cards; 1001 no such user, 1002 none bound. */
	static Object unbind(Request r) throws JSONException {
		String userId = new JSONObject(r.param("jsonStr", "{}")).optString("user_id");
		if (r.store().find("users", "userId", userId) == null) {
			return result("return_code", "1001", "用户不存在");
		}
		JSONArray cards = r.store().list("cards");
		int before = cards.length();
		for (int i = before - 1; i >= 0; i--) {
			if (cards.getJSONObject(i).optString("user_id").equals(userId)) {
				cards.remove(i);
			}
		}
		if (cards.length() == before) {
			return result("return_code", "1002", "未绑定银行卡");
		}
		return result("return_code", "0000", "解绑成功");
	}

	/** intf?param=38banklist?userId=..: the banks served, each logo a Base64 PNG. */
	static Object bankList(Request r) throws Exception {
		JSONArray banks = r.store().list("banks");
		JSONArray out = new JSONArray();
		for (int i = 0; i < banks.length() && r.store().find("users", "userId", r.param("userId")) != null; i++) {
			String code = banks.getJSONObject(i).getString("bankcode");
			out.put(new JSONObject().put("bankcode", code).put("bankname", banks.getJSONObject(i).get("bankname"))
					.put("banklogo", Base64.getEncoder().encodeToString(StandInServer.png(0x808080 | (code.hashCode() & 0x7f7f7f)))));
		}
		return new JSONObject().put("banklist", out);
	}

	/**
	 * param=38 with bankcode {userId, submit 1, orderId, totalPrice, bankcode, phone, expireDate,
	 * accountID (the card number), pay 1}: the unpaid order of that price waits for the SMS code
	 * sent to phone (kept in "smsCodes"); status "1" with bankrndid, else "0" and msg.
	 */
	static Object bankPay(Request r) throws JSONException {
		JSONObject o = r.store().find("orders", "orderId", r.param("orderId"));
		String err = o == null || !o.optString("userId").equals(r.param("userId")) || !"1".equals(o.optString("status")) ? "订单不存在或已支付"
				: Math.abs(MallEndpoints.price(r.param("totalPrice")) - o.getDouble("orderPrice")) > 0.001 ? "金额有误"
				: r.store().find("banks", "bankcode", r.param("bankcode")) == null ? "暂不支持该银行"
				: !r.param("phone", "").matches("1\\d{10}") ? "手机号有误"
				: !r.param("accountID", "").matches("\\d{15,19}") ? "银行卡号有误"
				: !r.param("expireDate", "").matches("\\d{4}") ? "有效期有误" : null;
		if (err != null) {
			return PayEndpoints.status("0", err);
		}
		int id = r.store().nextId("bankPays");
		r.store().add("bankPays", new JSONObject().put("id", id).put("bankrndid", "R" + id)
				.put("orderId", o.get("orderId")).put("userId", o.get("userId")).put("phone", r.param("phone")));
		r.store().object("smsCodes").put(r.param("phone"), String.format("%06d", (int) (Math.random() * 1000000)));
		o.put("payCard", r.param("bankcode"));
		return PayEndpoints.status("1", "验证码已发送").put("bankrndid", "R" + id);
	}

	/**
	 * param=39 with bankrndId {Acctype, userId, orderId, code}: with the SMS code sent for that
	 * payment the order is paid; status "1" with the coupon's shop as eshopName, else "0".
	 */
	static Object bankConfirm(Request r) throws JSONException {
		JSONObject p = r.store().find("bankPays", "bankrndid", r.param("bankrndId"));
		String sms = p == null ? null : r.store().object("smsCodes").optString(p.getString("phone"), null);
		if (p == null || !p.getString("orderId").equals(r.param("orderId")) || !p.getString("userId").equals(r.param("userId"))
				|| sms == null || !sms.equals(r.param("code"))) {
			return PayEndpoints.status("0", "验证码错误");
		}
		if (!PayEndpoints.pay(r.store(), p.getString("userId"), p.getString("orderId"))) {
			return PayEndpoints.status("0", "订单不存在或已支付");
		}
		r.store().object("smsCodes").remove(p.getString("phone"));
		JSONObject c = r.store().find("coupons", "couponId", r.store().find("orders", "orderId", p.get("orderId")).optString("couponId"));
		JSONObject shop = c == null ? null : r.store().find("shops", "id", c.getJSONArray("shopIds").get(0));
		return PayEndpoints.status("1", "支付成功").put("bankrndid", p.get("bankrndid")).put("third_status", "1|支付成功")
				.put("eshopName", shop == null ? "" : shop.get("shopName")).put("eshopUrl", shop == null ? "" : shop.get("shopShare"));
	}
}
