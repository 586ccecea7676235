// Part of the backend stand-in (see StandInServer): accounts. Users ("users": the phone is the
// userName, code = md5(userName + password) as the app sends it), SMS codes ("smsCodes": phone to
// code, standing in for the text message), addresses, the avatar upload ("images" {path, image},
// served by StandInServer), messages ("messages" for every user, "messageReads" {userId,
// messageId}), the YeePay pay password and bound-card query.
package com.lorvitro.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

public class AccountEndpoints implements StandInServer.Area {
	static final String YPB = "/supayservice/YeePayBankCard";
	private static final Random RANDOM = new Random();

	@Override
	public void register(StandInServer s) {
		s.param(54, AccountEndpoints::login);
		s.param(50, AccountEndpoints::smsCode);
		s.param(17, AccountEndpoints::modifyInfo);
		s.param(18, r -> account(r, r.param("userId", "")));
		s.param(33, AccountEndpoints::messages);
		s.param(58, AccountEndpoints::readMessage);
		s.path("/supayservice/UploadImage", AccountEndpoints::upload);
		s.marked(YPB, "card_pay_password", AccountEndpoints::payPassword);
		s.marked(YPB, "get_card_query", AccountEndpoints::cards);
	}

	/** The user with this phone, created with the code if missing. */
	public static JSONObject user(Store store, String phone, String code) throws JSONException {
		JSONObject u = store.find("users", "userName", phone);
		if (u == null) {
			int id = store.nextId("users");
			u = store.add("users", new JSONObject().put("id", id).put("userId", "" + id)
					.put("userName", phone).put("code", code).put("userNickname", "").put("userEmail", "")
					.put("userPicurl", "").put("homeAddress", "").put("homeLatitude", "")
					.put("homeLongtitude", "").put("companyAddress", "").put("companyLatitude", "")
					.put("companyLongtitude", "").put("suMony", 0));
		}
		return u;
	}

	static JSONObject answer(String status, String msg) throws JSONException {
		return new JSONObject().put("status", status).put("msg", msg);
	}

	/** {username, loginType 0 (log in) or 1 (register, with smsCode), code}: status "0" with userInfo. */
	static Object login(Request r) throws JSONException {
		String phone = r.param("username", "");
		String code = r.param("code", "");
		JSONObject u = r.store().find("users", "userName", phone);
		if ("1".equals(r.param("loginType"))) {
			String sms = r.store().object("smsCodes").optString(phone, null);
			if (u != null) {
				return answer("1", "该手机号已注册");
			}
			if (sms == null || !sms.equals(r.param("smsCode"))) {
				return answer("1", "验证码错误");
			}
			r.store().object("smsCodes").remove(phone);
			u = user(r.store(), phone, code);
		} else if (u == null || !u.getString("code").equals(code)) {
			return answer("1", "用户名或密码错误");
		}
		JSONObject info = new JSONObject(u.toString());
		info.remove("code");
		info.remove("payPassword");
		info.put("userPhone", phone);
		return answer("0", "登录成功").put("userInfo", info).put("sessionId", Long.toHexString(RANDOM.nextLong()));
	}

	/** {phone}: keeps a new six-digit code for the phone. */
	static Object smsCode(Request r) throws JSONException {
		String phone = r.param("phone", "");
		if (!phone.matches("1\\d{10}")) {
			return answer("1", "手机号格式不正确");
		}
		r.store().object("smsCodes").put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
		return answer("0", "验证码已发送");
	}

	/** {userId, userName, password, hlocation, hlatitude, hlongtitude, clocation, clatitude, clongtitude}. */
	static Object modifyInfo(Request r) throws JSONException {
		JSONObject u = r.store().find("users", "userId", r.param("userId", ""));
		if (u == null || !u.getString("userName").equals(r.param("userName"))) {
			return answer("1", "用户不存在");
		}
		String[][] keys = { { "hlocation", "homeAddress" }, { "hlatitude", "homeLatitude" },
				{ "hlongtitude", "homeLongtitude" }, { "clocation", "companyAddress" },
				{ "clatitude", "companyLatitude" }, { "clongtitude", "companyLongtitude" } };
		for (String[] k : keys) {
			if (r.param(k[0]) != null) {
				u.put(k[1], r.param(k[0]));
			}
		}
		return answer("0", "保存成功");
	}

	static Object account(Request r, String userId) throws JSONException {
		JSONObject u = r.store().find("users", "userId", userId);
		return u == null ? answer("1", "用户不存在")
				: answer("0", "").put("userName", u.get("userName")).put("suMony", u.get("suMony"));
	}

	/** {userId, currentPage (from 1), pageSize}: every message, newest first, with the user's read flag. */
	static Object messages(Request r) throws JSONException {
		String userId = r.param("userId", "");
		int page = Integer.parseInt(r.param("currentPage", "1"));
		int size = Integer.parseInt(r.param("pageSize", "20"));
		JSONArray all = r.store().list("messages");
		JSONArray out = new JSONArray();
		for (int i = all.length() - 1 - (page - 1) * size; i >= 0 && out.length() < size; i--) {
			JSONObject m = new JSONObject(all.getJSONObject(i).toString());
			out.put(m.put("mesageisRead", isRead(r.store(), userId, m.getString("messageId")) ? 1 : 0));
		}
		return new JSONObject().put("messages", out);
	}

	static boolean isRead(Store store, String userId, String messageId) throws JSONException {
		JSONArray reads = store.list("messageReads");
		for (int i = 0; i < reads.length(); i++) {
			JSONObject o = reads.getJSONObject(i);
			if (o.getString("userId").equals(userId) && o.getString("messageId").equals(messageId)) {
				return true;
			}
		}
		return false;
	}

	static Object readMessage(Request r) throws JSONException {
		String userId = r.param("userId", "");
		String messageId = r.param("messageId", "");
		if (r.store().find("users", "userId", userId) == null
				|| r.store().find("messages", "messageId", messageId) == null) {
			return answer("1", "消息不存在");
		}
		if (!isRead(r.store(), userId, messageId)) {
			r.store().add("messageReads", new JSONObject().put("userId", userId).put("messageId", messageId));
		}
		return answer("0", "");
	}

	/** Body {userId, image (base64 JPEG)}: status "1" and the new picture's address, which serves it. */
	static Object upload(Request r) throws JSONException {
		JSONObject body = r.json();
		JSONObject u = r.store().find("users", "userId", body.optString("userId"));
		String image = body.optString("image").replaceAll("\\s", "");
		if (u == null || image.isEmpty()) {
			return new JSONObject().put("status", "0");
		}
		String path = "/img/avatar-" + u.get("userId") + "-" + image.hashCode() + ".jpg";
		r.store().add("images", new JSONObject().put("path", path).put("image", image));
		u.put("userPicurl", "{base}" + path);
		return new JSONObject().put("status", "1").put("path", "{base}" + path);
	}

	/** jsonStr {user_id}: return_code "0000" and the user's bound cards ("cards" items with user_id). */
	static Object cards(Request r) throws JSONException {
		String userId = new JSONObject(r.param("jsonStr", "{}")).optString("user_id");
		JSONArray all = r.store().list("cards");
		JSONArray out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (userId.equals(all.getJSONObject(i).optString("user_id"))) {
				out.put(all.getJSONObject(i));
			}
		}
		return new JSONObject().put("return_code", "0000").put("list", out);
	}

	/**
	 * jsonStr {user_id, type}: type 1 sets card_pay_password (six digits), 2 sends an SMS code to
	 * phoneNum, 3 checks phone_password against it, 4 tells whether a password is set (0004: not).
	 */
	static Object payPassword(Request r) throws JSONException {
		JSONObject in = new JSONObject(r.param("jsonStr", "{}"));
		JSONObject u = r.store().find("users", "userId", in.optString("user_id"));
		JSONObject out = new JSONObject();
		String code;
		if (u == null) {
			code = "0002";
		} else if ("1".equals(in.optString("type"))) {
			String pw = in.optString("card_pay_password");
			code = pw.matches("\\d{6}") ? "0000" : "0001";
			if (code.equals("0000")) {
				u.put("payPassword", pw);
			}
		} else if ("2".equals(in.optString("type"))) {
			code = u.getString("userName").equals(in.optString("phoneNum")) ? "0000" : "0001";
			if (code.equals("0000")) {
				r.store().object("smsCodes").put(u.getString("userName"), String.format("%06d", RANDOM.nextInt(1000000)));
				out.put("order_no", "SMS" + System.currentTimeMillis());
			}
		} else if ("3".equals(in.optString("type"))) {
			String sms = r.store().object("smsCodes").optString(u.getString("userName"), null);
			code = in.optString("phone_password").isEmpty() ? "0001"
					: in.optString("phone_password").equals(sms) ? "0000" : "0003";
		} else if ("4".equals(in.optString("type"))) {
			code = u.has("payPassword") ? "0000" : "0004";
		} else {
			code = "0001";
		}
		return out.put("result_code", code).put("result_msg", code.equals("0000") ? "成功" : "失败");
	}
}
