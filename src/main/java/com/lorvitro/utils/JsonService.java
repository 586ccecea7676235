/*
 * Builds each request URL from a RequestFactory flag or a given url, appends the encoded params,
 * lets address() swap the server prefix, and sends it with a fresh HttpUtils. Replies reach the
 * OnResponseListener as raw text when the class asked for is String; otherwise parse() turns them
 * into HashMap, ArrayList and Integer values, and text that cannot be parsed goes to
 * onResponseFailure. The showingDialog flag set on an instance applies to every later send from
 * it. requestSession also stores a returned sessionId before the caller sees the reply.
 */
package com.lorvitro.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lorvitro.view.MyProgressDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the app's requests to its server (URLs from RequestFactory) through xUtils HttpUtils and
 * hands the JSON reply on as HashMap/ArrayList values, whole numbers as Integer, on the main thread.
 */
public class JsonService {
	/** System property naming the server that stands in for every server address the code names. */
	public static final String SERVER_PROPERTY = "panjintong.server";
	/**
	 * These are the prefixes address() may replace; a url matches one only as a whole
	 * scheme-host-port, checked in the loop below.
	 */
	private static final String[] SERVERS = { "http://203.0.113.1:19003",
			"http://203.0.113.2:8001", "http://203.0.113.10:19003", "http://203.0.113.10:8001",
			"http://api.carportal.example", "http://api.union.meituan.com",
			"http://test.spider.com.cn:8080" };

	private Context mContext;
	private boolean showingDialog;

	public interface OnResponseListener {
		void onResponseSuccess(Object result);

		void onResponseFailure(HttpException error, String msg);
	}

	public JsonService(Context context) {
		this.mContext = context;
	}

	/**
	 * Replaces the scheme-host-port part of a server address the code names with the value of
	 * the panjintong.server property; unset, the address stays as written.
	 */
	public static String address(String url) {
		// The property is read on every call, so setting it takes effect from the next request on.
		String server = System.getProperty(SERVER_PROPERTY);
		if (TextUtils.isEmpty(server) || url == null) {
			return url;
		}
		for (String s : SERVERS) {
			// The boundary check stops a prefix ending in port 19003 from matching a url whose
			// port is 190031; only an exact match, or a match followed by "/" or "?", keeps its
			// rest behind the new server.
			if (url.startsWith(s) && (url.length() == s.length()
					|| "/?".indexOf(url.charAt(s.length())) >= 0)) {
				return server + url.substring(s.length());
			}
		}
		return url;
	}

	/** Shows a progress dialog during the requests that follow (when sent from the main thread). */
	public void setShowingDialog(boolean showing) {
		this.showingDialog = showing;
	}

	public void request(int flag, Class<?> cls, OnResponseListener l) {
		request(flag, null, cls, l);
	}

	/**
	 * The reply class only matters as String versus anything else, because send() parses every
	 * other class the same way.
	 */
	public void request(int flag, Map<String, ?> params, Class<?> cls,
			OnResponseListener l) {
		send(HttpMethod.GET, withParams(RequestFactory.getUrl(flag), params), null, cls, l);
	}

	public void httpRequest_old(int flag, Class<?> cls, OnResponseListener l) {
		request(flag, null, cls, l);
	}

	public void httpRequest_old(int flag, Map<String, ?> params, Class<?> cls,
			OnResponseListener l) {
		request(flag, params, cls, l);
	}

	/** A given non-empty url wins over the flag. */
	public void httpRequest_old(int flag, String url, Map<String, ?> params,
			Class<?> cls, OnResponseListener l) {
		String u = TextUtils.isEmpty(url) ? RequestFactory.getUrl(flag) : url;
		send(HttpMethod.GET, withParams(u, params), null, cls, l);
	}

	public void requestBrandShop(int flag, Map<String, ?> params, Class<?> cls,
			OnResponseListener l) {
		request(flag, params, cls, l);
	}

	/** Like request; keeps the sessionId that the reply carries in the SESSION_ID setting. */
	public void requestSession(int flag, Map<String, ?> params, Class<?> cls,
			final OnResponseListener l) {
		// Wraps the caller's listener so the session id is saved before the caller's
		// onResponseSuccess runs, which can then already read it.
		request(flag, params, cls, new OnResponseListener() {
			@Override
			public void onResponseSuccess(Object result) {
				// Only an object reply with a non-null sessionId is stored; "" + value turns an
				// Integer id from parse() into text.
				if (result instanceof Map && ((Map<?, ?>) result).get("sessionId") != null) {
					SharePrefereceHelper.getInstance(mContext).setSessionID(
							"" + ((Map<?, ?>) result).get("sessionId"));
				}
				l.onResponseSuccess(result);
			}

			@Override
			public void onResponseFailure(HttpException error, String msg) {
				l.onResponseFailure(error, msg);
			}
		});
	}

	public void requestPost(int flag, RequestParams params, OnResponseListener l) {
		// Always passes Map.class, so the reply is always parsed; the params are not appended to
		// the url.
		send(HttpMethod.POST, RequestFactory.getUrl(flag), params, Map.class, l);
	}

	public void requestPost(String url, RequestParams params, OnResponseListener l) {
		send(HttpMethod.POST, url, params, Map.class, l);
	}

	/**
	 * The url gets no params appended, but it still goes through address() in send().
	 */
	public void httpRequestStr(String url, Class<?> cls, OnResponseListener l) {
		send(HttpMethod.GET, url, null, cls, l);
	}

	private void send(HttpMethod method, String url, RequestParams params,
			final Class<?> cls, final OnResponseListener l) {
		// A dialog is made only for an Activity context on the main thread; from anywhere else the
		// request goes without one.
		final MyProgressDialog dialog = showingDialog && mContext instanceof Activity
				&& Looper.myLooper() == Looper.getMainLooper() ? new MyProgressDialog(mContext) : null;
		if (dialog != null) {
			dialog.showDialog();
		}
		new HttpUtils().send(method, address(url), params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				// The dialog is dismissed on both the success path and the failure path.
				if (dialog != null) {
					dialog.dismiss();
				}
				Object result;
				try {
					// Any class other than String, Map.class included, gets the same parse; cls is
					// never used to bind fields.
					result = cls == String.class ? info.result : parse(info.result);
				} catch (JSONException e) {
					// A reply that is not JSON becomes a failure wrapping the JSONException
					// instead of an exception thrown inside the callback.
					l.onResponseFailure(new HttpException(e), "unreadable reply");
					return;
				}
				l.onResponseSuccess(result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (dialog != null) {
					dialog.dismiss();
				}
				l.onResponseFailure(error, msg);
			}
		});
	}

	/** Appends the params URL-encoded, after "?" or "&" as the url needs. */
	private static String withParams(String url, Map<String, ?> params) {
		// Null or empty params leave the url exactly as it is, and no "?" is added.
		if (params == null || params.isEmpty()) {
			return url;
		}
		// LinkedHashMap keeps the caller's key order. Only values are encoded; keys pass as they
		// are, and a null value becomes the text "null".
		Map<String, Object> encoded = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, ?> e : params.entrySet()) {
			encoded.put(e.getKey(), URLEncoder.encode(String.valueOf(e.getValue()),
					StandardCharsets.UTF_8));
		}
		// For example, "a?" or "a&" adds nothing, "a?x=1" adds "&", and plain "a" adds "?".
		String sep = url.endsWith("?") || url.endsWith("&") ? "" : url.contains("?") ? "&" : "?";
		return url + sep + RequestFactory.mapChangeUrlParam2(encoded);
	}

	/** JSON text to mutable HashMap/ArrayList values; an empty body is an empty map. */
	public static Object parse(String text) throws JSONException {
		// Null or blank text counts as an empty object, so callers that cast the result to Map
		// still work.
		if (text == null || text.trim().length() == 0) {
			return new HashMap<String, Object>();
		}
		Object v = new JSONTokener(text).nextValue();
		// A bare string, number, boolean or null at the top level is refused.
		if (!(v instanceof JSONObject) && !(v instanceof JSONArray)) {
			throw new JSONException("not a JSON object or array");
		}
		return plain(v);
	}

	/**
	 * Converts recursively; nested objects and arrays become new HashMap and ArrayList values that
	 * the caller may change.
	 */
	private static Object plain(Object v) throws JSONException {
		if (v instanceof JSONObject) {
			JSONObject o = (JSONObject) v;
			Map<String, Object> map = new HashMap<String, Object>();
			for (Iterator<String> it = o.keys(); it.hasNext();) {
				String k = it.next();
				map.put(k, plain(o.get(k)));
			}
			return map;
		}
		if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < a.length(); i++) {
				list.add(plain(a.get(i)));
			}
			return list;
		}
		// JSON null becomes Java null, so a key can be present and still map to null.
		if (v == JSONObject.NULL) {
			return null;
		}
		// A Long that fits in an int becomes Integer, for example 42 gives Integer 42, while
		// 3000000000 stays Long; doubles pass through unchanged.
		if (v instanceof Long && (Long) v == ((Long) v).intValue()) {
			return ((Long) v).intValue();
		}
		return v;
	}
}
