// Part of the backend stand-in (see StandInServer): the lottery gateway (POST /index.php, CMD 2001:
// MSG DES-encrypted with LotteryService's key; the reply's MSG carries the hall URL), its hall page,
// the film site's pages (CF's URLs), the in-page payment checks (48 lottery, 52 film), my cinema
// tickets (32, 43) and the news pages. Seed: "lotteryGames", "films" (shown at "cinemas"), "news". Lottery (service 6)
// and cinema (service 8) orders live in "orders" (status "1" unpaid, "2" paid); a paid cinema order is a
// ticket, ticketStatus 1 unused or 2 used, expired once its endTime has passed. Their lists
// (param=19) are PayEndpoints'.
package com.lorvitro.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class LotteryFilmEndpoints implements StandInServer.Area {
	/** The key LotteryService encrypts the request's MSG with. */
	static final String REQUEST_KEY = "";
	private static final Random RANDOM = new Random();

	@Override
	public void register(StandInServer s) {
		s.path("/index.php", LotteryFilmEndpoints::gateway);
		s.path("/lottery/hall.html", LotteryFilmEndpoints::hall);
		s.path("/lottery/buy", LotteryFilmEndpoints::buyLottery);
		s.path("/spiderwap/movie_home.html", LotteryFilmEndpoints::filmPage);
		s.path("/spiderwap/movieOrder.html", LotteryFilmEndpoints::filmPage);
		s.path("/spiderwap/buy", LotteryFilmEndpoints::buyFilm);
		s.param(48, r -> check(r, "6", r.param("serilNumber")));
		s.param(52, r -> check(r, "8", r.param("orderNumber")));
		s.param(32, LotteryFilmEndpoints::tickets);
		s.param(43, LotteryFilmEndpoints::ticket);
		s.path("/supayservice/news.jsp", LotteryFilmEndpoints::news);
	}

	/** DES/ECB/PKCS5 of hex text, the key the first 8 bytes of its text padded with zero bytes. */
	static String decrypt(String hex, String keyText) throws Exception {
		byte[] key = new byte[8], src = keyText.getBytes(StandardCharsets.UTF_8), in = new byte[hex.length() / 2];
		System.arraycopy(src, 0, key, 0, Math.min(src.length, 8));
		for (int i = 0; i < in.length; i++) {
			in[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
		return new String(c.doFinal(in), StandardCharsets.UTF_8);
	}

	/** {HEADER{CMD 2001}, MSG}: for a known USERID, MSG {URL} of the user's hall; else an error code. */
	static Object gateway(Request r) throws Exception {
		JSONObject header = r.json().optJSONObject("HEADER");
		JSONObject msg = new JSONObject();
		String code = "0000";
		try {
			String user = new JSONObject(decrypt(r.json().getString("MSG"), REQUEST_KEY)).optString("USERID");
			if (header == null || !"2001".equals(header.optString("CMD"))) {
				code = "1001";
			} else if (r.store().find("users", "userName", user) == null) {
				code = "1002";
			} else {
				msg.put("URL", "{base}/lottery/hall.html?USERID=" + user);
			}
		} catch (Exception e) {
			code = "1003";
		}
		return new JSONObject().put("HEADER", new JSONObject().put("CMD", "2001").put("RTNCODE", code)).put("MSG", msg);
	}

	/** The user's orders of the service, newest first. */
	static List<JSONObject> orders(Store store, String userId, String service) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : CouponEndpoints.all(store, "orders")) {
			if (o.optString("userId").equals(userId) && o.optString("service").equals(service)) {
				out.add(0, o);
			}
		}
		return out;
	}

	static JSONObject user(Request r, String key) {
		JSONObject u = r.store().find("users", "userName", r.param(key, ""));
		if (u == null) {
			throw new IllegalArgumentException("no such user");
		}
		return u;
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
				+ title + "</h3>" + body + "</body></html>";
	}

	/** The user's orders of the service, each with a pay button for the unpaid ones. */
	static String bets(Request r, JSONObject u, String service, String pay) {
		StringBuilder b = new StringBuilder();
		for (JSONObject o : orders(r.store(), u.optString("userId"), service)) {
			String name = o.optString(service.equals("6") ? "lotteryName" : "filmName");
			b.append("<p>").append(name).append(" ").append(o.optString("orderId")).append(" ")
					.append(o.optString("orderPrice")).append("元 ");
			b.append(o.optInt("status") == 1 ? "<button onclick=\"" + pay.replace("#", o.optString("orderId"))
					.replace("$", o.optString("orderPrice")) + "\">付款</button>" : "已付款").append("</p>");
		}
		return b.toString();
	}

	/** The hall: the games to buy and the user's bets (the purchase records when goto names them). */
	static Object hall(Request r) throws JSONException {
		JSONObject u = user(r, "USERID");
		String phone = u.getString("userName");
		StringBuilder b = new StringBuilder();
		if (r.param("goto") == null) {
			for (JSONObject g : CouponEndpoints.all(r.store(), "lotteryGames")) {
				b.append("<p>").append(g.getString("name")).append(" 第").append(g.getString("issue")).append("期 ")
						.append(g.getString("price")).append("元 <a href=\"/lottery/buy?USERID=").append(phone)
						.append("&game=").append(g.getString("id")).append("\">投注</a></p>");
			}
		}
		return page("彩票", b + "<h4>投注记录</h4>"
				+ bets(r, u, "6", "window[''].paymentRequest('" + phone + "','#','$','0,1,2')"));
	}

	/** Buys one bet of the game: a new unpaid lottery order; answers the hall. */
	static Object buyLottery(Request r) throws JSONException {
		JSONObject u = user(r, "USERID");
		JSONObject g = r.store().find("lotteryGames", "id", r.param("game"));
		StringBuilder nums = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			nums.append(String.format("%02d ", 1 + RANDOM.nextInt(33)));
		}
		int id = r.store().nextId("orders");
		r.store().add("orders", new JSONObject().put("id", id).put("orderId", "" + id).put("userId", u.getString("userId"))
				.put("service", "6").put("status", "1").put("lotteryName", g.getString("name")).put("issue", g.getString("issue"))
				.put("count", "1").put("multiple", "1").put("gainMoney", "0").put("lotteryLabel", "")
				.put("orderPrice", g.getString("price")).put("orderCreateTime", CouponEndpoints.now())
				.put("lotteries", new JSONArray().put(nums.append("+ ").append(String.format("%02d", 1 + RANDOM.nextInt(16))))));
		return hall(r);
	}

	/** The film site for the user (mobile): the films on show and the user's film orders. */
	static Object filmPage(Request r) throws JSONException {
		JSONObject u = user(r, "mobile");
		StringBuilder b = new StringBuilder();
		for (JSONObject f : CouponEndpoints.all(r.store(), "films")) {
			b.append("<p>").append(f.getString("filmName")).append(" ").append(f.getString("cinema")).append(" ")
					.append(f.getString("showTime")).append(" ").append(f.getString("price"))
					.append("元 <a href=\"/spiderwap/buy?mobile=").append(u.getString("userName")).append("&film=")
					.append(f.getString("id")).append("\">购票</a></p>");
		}
		return page("电影票", b + "<h4>我的订单</h4>" + bets(r, u, "8", "window[''].paymentRequestFilm('#')"));
	}

	/** Buys one seat of the film: a new unpaid cinema order; answers the film page. */
	static Object buyFilm(Request r) throws JSONException {
		JSONObject u = user(r, "mobile");
		JSONObject f = r.store().find("films", "id", r.param("film"));
		int id = r.store().nextId("orders");
		r.store().add("orders", new JSONObject().put("id", id).put("orderId", "" + id).put("userId", u.getString("userId"))
				.put("service", "8").put("status", "1").put("filmName", f.getString("filmName")).put("cinema", f.getString("cinema"))
				.put("showTime", f.getString("showTime")).put("endTime", f.getString("showTime")).put("orderCount", 1)
				.put("orderPrice", f.getString("price")).put("orderImgUrl", f.getString("imageUrl"))
				.put("orderCreateTime", CouponEndpoints.now()).put("cinemaIds", f.getJSONArray("cinemaIds"))
				.put("seat", (1 + RANDOM.nextInt(12)) + "排" + (1 + RANDOM.nextInt(20)) + "座").put("ticketStatus", 1)
				.put("verification", String.format("%08d", RANDOM.nextInt(100000000))));
		return filmPage(r);
	}

	static JSONObject order(Request r, String service, String orderId) {
		JSONObject o = r.store().find("orders", "orderId", orderId);
		return o != null && o.optString("service").equals(service) ? o : null;
	}

	/** 48/52 {serilNumber or orderNumber, paytype}: code "0" with money, userid, orderid for an unpaid order. */
	static Object check(Request r, String service, String orderId) throws JSONException {
		JSONObject o = order(r, service, orderId);
		if (o == null || o.optInt("status") != 1) {
			return new JSONObject().put("code", "1").put("msg", o == null ? "订单不存在" : "订单已支付");
		}
		return new JSONObject().put("code", "0").put("money", o.get("orderPrice")).put("userid", o.get("userId"))
				.put("orderid", o.get("orderId"));
	}

	/** 1 unused, 2 used, 3 expired (unused after its endTime). */
	static int ticketStatus(JSONObject o) {
		int s = o.optInt("ticketStatus", 1);
		return s == 1 && o.optString("endTime").compareTo(CouponEndpoints.now()) < 0 ? 3 : s;
	}

	/** 32 {userId, currentPage, pageSize}: myFilm, the user's paid cinema orders. */
	static Object tickets(Request r) throws JSONException {
		JSONArray out = new JSONArray();
		List<JSONObject> paid = new ArrayList<JSONObject>();
		for (JSONObject o : orders(r.store(), r.param("userId", ""), "8")) {
			if (o.optInt("status") == 2) {
				paid.add(o);
			}
		}
		for (JSONObject o : CouponEndpoints.page(r, paid)) {
			out.put(new JSONObject().put("id", o.get("orderId")).put("name", o.get("filmName"))
					.put("filmPlayTime", o.get("showTime")).put("buyTime", o.get("orderCreateTime"))
					.put("imageUrl", o.get("orderImgUrl")).put("status", ticketStatus(o)));
		}
		return new JSONObject().put("myFilm", out);
	}

	/** 43 {orderId, latitude, longtitude}: the ticket, its order detail and the cinemas with distances. */
	static Object ticket(Request r) throws JSONException {
		JSONObject o = order(r, "8", r.param("orderId"));
		if (o == null) {
			return new JSONObject();
		}
		return new JSONObject().put("orderId", o.get("orderId")).put("endTime", o.get("endTime"))
				.put("verification", o.get("verification")).put("shop", cinemas(r, o))
				.put("detail", new JSONObject().put("cinema", o.get("cinema")).put("filmName", o.get("filmName"))
						.put("seat", o.get("seat")).put("showTime", o.get("showTime")).put("orderPirce", o.get("orderPrice")));
	}

	static JSONArray cinemas(Request r, JSONObject o) throws JSONException {
		JSONArray out = new JSONArray(), ids = o.getJSONArray("cinemaIds");
		for (int i = 0; i < ids.length(); i++) {
			JSONObject c = r.store().find("cinemas", "id", ids.get(i));
			out.put(new JSONObject().put("shopName", c.get("shopName")).put("address", c.get("address"))
					.put("phone", c.get("phone")).put("distance", CouponEndpoints.distance(r, c)));
		}
		return out;
	}

	/** news.jsp: the list of news, or the one newsId names. */
	static Object news(Request r) throws JSONException {
		JSONObject n = r.store().find("news", "id", r.param("newsId"));
		if (n != null) {
			return page(n.getString("title"), "<p>" + n.getString("time") + "</p><p>" + n.getString("content") + "</p>");
		}
		StringBuilder b = new StringBuilder();
		for (JSONObject i : CouponEndpoints.all(r.store(), "news")) {
			b.append("<p><a href=\"news.jsp?newsId=").append(i.getString("id")).append("\">").append(i.getString("title"))
					.append("</a> ").append(i.getString("time")).append("</p>");
		}
		return page("盘锦信息", b.toString());
	}
}
