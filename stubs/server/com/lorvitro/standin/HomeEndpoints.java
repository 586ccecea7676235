// Part of the backend stand-in (see StandInServer): the start screens (home carousel, welcome
// image) and the feedback form.
package com.lorvitro.standin;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeEndpoints implements StandInServer.Area {
	@Override
	public void register(StandInServer s) {
		s.param(4, r -> new JSONObject().put("adList", r.store().list("ads")));
		s.param(1, r -> r.store().object("welcome"));
		s.param(22, HomeEndpoints::feedback);
	}

	/** {userId, content, login_type}: kept in "feedback"; status "1", or "0" without content. */
	static Object feedback(Request r) throws JSONException {
		String content = r.param("content", "").trim();
		String userId = r.param("userId", "");
		if (content.isEmpty() || userId.isEmpty()) {
			return new JSONObject().put("status", "0");
		}
		r.store().add("feedback", new JSONObject().put("userId", userId).put("content", content)
				.put("login_type", r.param("login_type", "")));
		return new JSONObject().put("status", "1");
	}
}
