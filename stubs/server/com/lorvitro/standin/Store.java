// Part of the backend stand-in (see StandInServer): the data, loaded from the one seed file
// seed.json (class path root, else stubs/server/seed.json), changed by the endpoints' writes.
package com.lorvitro.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class Store {
	private JSONObject data;

	public Store() {
		reset();
	}

	/** Back to the seed. */
	public synchronized void reset() {
		try (InputStream in = open()) {
			data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("seed.json", e);
		}
	}

	private static InputStream open() throws IOException {
		InputStream in = Store.class.getClassLoader().getResourceAsStream("seed.json");
		return in != null ? in : new FileInputStream("stubs/server/seed.json");
	}

	/** The live list named (a top-level key of the seed), created empty if missing. */
	public synchronized JSONArray list(String name) {
		JSONArray a = data.optJSONArray(name);
		if (a == null) {
			a = new JSONArray();
			put(name, a);
		}
		return a;
	}

	/** The live object named, created empty if missing. */
	public synchronized JSONObject object(String name) {
		JSONObject o = data.optJSONObject(name);
		if (o == null) {
			o = new JSONObject();
			put(name, o);
		}
		return o;
	}

	/** The first item of the list whose key reads as value (compared as text), or null. */
	public synchronized JSONObject find(String list, String key, Object value) {
		JSONArray a = list(list);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null && String.valueOf(value).equals(o.optString(key, null))) {
				return o;
			}
		}
		return null;
	}

	/** One more than the largest "id" in the list. */
	public synchronized int nextId(String list) {
		int max = 0;
		JSONArray a = list(list);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			max = Math.max(max, o == null ? 0 : o.optInt("id"));
		}
		return max + 1;
	}

	public synchronized JSONObject add(String list, JSONObject item) {
		list(list).put(item);
		return item;
	}

	private void put(String name, Object value) {
		try {
			data.put(name, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
