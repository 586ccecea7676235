// Part of the backend stand-in (see StandInServer): one incoming request as an endpoint sees it.
package com.lorvitro.standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {
	public final String method;
	/** The path with repeated slashes made one ("//supay/x" is "/supay/x"). */
	public final String path;
	/** The raw body (a JSON StringEntity post arrives here). */
	public final String body;
	private final Map<String, String> params = new LinkedHashMap<>();
	private final Store store;

	Request(Store store, String method, String path, String rawQuery, String body, String contentType) {
		this.store = store;
		this.method = method;
		this.path = path;
		this.body = body;
		parse(rawQuery);
		String t = contentType == null ? "" : contentType;
		if (!t.contains("json") && !t.contains("multipart") && !body.startsWith("{") && !body.startsWith("[")) {
			parse(body);
		}
	}

	private void parse(String form) {
		if (form == null) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.isEmpty() || eq == 0) {
				continue;
			}
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** A query or url-encoded form param, or null. */
	public String param(String name) {
		return params.get(name);
	}

	public String param(String name, String otherwise) {
		String v = params.get(name);
		return v == null ? otherwise : v;
	}

	/** Query string and form body merged (the body wins). */
	public Map<String, String> params() {
		return params;
	}

	/** The body as a JSON object. */
	public JSONObject json() throws JSONException {
		return new JSONObject(body);
	}

	public Store store() {
		return store;
	}
}
