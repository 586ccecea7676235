// Part of the backend stand-in (see StandInServer): push settings, app recommendations, the
// update check with its package download, and the deals feed (the XML of api.union.meituan.com).
package com.lorvitro.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreEndpoints implements StandInServer.Area {
	private static final String[] DEAL_FIELDS = { "deal_img", "deal_name", "deal_desc", "deal_wap_url", "sales_num" };

	@Override
	public void register(StandInServer s) {
		s.param(37, MoreEndpoints::push);
		s.param(25, r -> r.store().list("recommendApps"));
		s.param(23, r -> version(r));
		// The package named by downloadUrl: the stored version entry stands in for its bytes.
		s.path("/apk", r -> version(r).toString());
		s.path("/data/api", MoreEndpoints::deals);
	}

	/** {type}: the newest version for that client type ({currentEdtion, downloadUrl}), or {}. */
	static JSONObject version(Request r) {
		JSONObject v = r.store().object("appVersions").optJSONObject(r.param("type", ""));
		return v == null ? new JSONObject() : v;
	}

	/**
	 * {pushType 0-3, appUserId | userId + channelId}: kept in "pushSettings" for that user or
	 * device; status "0", or "1" for another type, an unknown user or no channel.
	 */
	static Object push(Request r) throws JSONException {
		String appUserId = r.param("appUserId", "");
		String key = appUserId.isEmpty() ? "channelId" : "appUserId";
		String id = r.param(key, "");
		String type = r.param("pushType", "");
		if (!type.matches("[0-3]") || id.isEmpty()
				|| (!appUserId.isEmpty() && r.store().find("users", "userId", appUserId) == null)) {
			return new JSONObject().put("status", "1");
		}
		JSONObject setting = r.store().find("pushSettings", key, id);
		if (setting == null) {
			setting = r.store().add("pushSettings", new JSONObject().put(key, id).put("userId", r.param("userId", "")));
		}
		setting.put("pushType", Integer.parseInt(type));
		return new JSONObject().put("status", "0");
	}

	/**
	 * {city, category, keyword, district_name, limit, offset}: the matching deals as
	 * response/deals/data/deal XML (a deal matches when its category holds the category, its name
	 * or category holds the keyword, and its district holds the district).
	 */
	static Object deals(Request r) throws JSONException {
		String category = r.param("category", "");
		String keyword = r.param("keyword", "");
		String district = r.param("district_name", "");
		int offset = Integer.parseInt(r.param("offset", "0"));
		int limit = Integer.parseInt(r.param("limit", "10"));
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><deals>");
		JSONArray all = r.store().list("deals");
		for (int i = 0, n = 0; i < all.length() && n < offset + limit; i++) {
			JSONObject d = all.getJSONObject(i);
			String kinds = d.optString("category");
			if (!d.optString("city").equals(r.param("city", "")) || !kinds.contains(category)
					|| !(d.optString("deal_name") + kinds).contains(keyword)
					|| !d.optString("district").contains(district) || n++ < offset) {
				continue;
			}
			xml.append("<data><deal>");
			for (String f : DEAL_FIELDS) {
				xml.append('<').append(f).append('>').append(d.optString(f).replace("&", "&amp;")
						.replace("<", "&lt;")).append("</").append(f).append('>');
			}
			xml.append("</deal></data>");
		}
		return xml.append("</deals></response>").toString();
	}
}
