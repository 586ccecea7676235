// Stand-in for the app's backend, which can't be had (the supayservice servlets, the mall under
// /supay/, the lottery gateway, the deals feed): a small working server on the JDK's
// com.sun.net.httpserver, answering from the Store. Each area registers its endpoints (AREAS).
// An uploaded picture's path serves its upload ("images"); any other /img/ path a generated one.
package com.lorvitro.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StandInServer {
	/** Answers one request: a JSONObject, JSONArray, Map, Collection, or a String sent as is. */
	public interface Endpoint {
		Object answer(Request r) throws Exception;
	}

	/** One area of the backend; registers its endpoints on the server. */
	public interface Area {
		void register(StandInServer s);
	}

	/** The areas served: one entry per area class. */
	private static final Area[] AREAS = { new HomeEndpoints(), new AccountEndpoints(),
			new CouponEndpoints(), new MallEndpoints(), new OrderEndpoints(),
			new PayEndpoints(), new BankEndpoints(), new LotteryFilmEndpoints(),
			new MoreEndpoints(), new CenterEndpoints() };

	private static StandInServer shared;
	private final Map<String, Endpoint> endpoints = new HashMap<>();
	private final Store store = new Store();
	private HttpServer server;
	private String base;

	public StandInServer() {
		for (Area a : AREAS) {
			a.register(this);
		}
	}

	/** Starts one server for this JVM (class loader) and points panjintong.server at it. */
	public static synchronized StandInServer startShared() throws IOException {
		if (shared == null) {
			shared = new StandInServer().start();
		}
		System.setProperty("panjintong.server", shared.base);
		return shared;
	}

	/** Starts on a free loopback port. */
	public StandInServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** "http://127.0.0.1:PORT"; seed text names it as {base}. */
	public String base() {
		return base;
	}

	public Store store() {
		return store;
	}

	/** /supayservice/intf?param=n */
	public void param(int n, Endpoint e) {
		endpoints.put("param=" + n, e);
	}

	/** The endpoint registered so far for param=n, or null: an area sharing the param wraps it. */
	public Endpoint param(int n) {
		return endpoints.get("param=" + n);
	}

	/** A servlet path such as /supayservice/news.jsp, or /index.php (lottery gateway). */
	public void path(String path, Endpoint e) {
		endpoints.put(path, e);
	}

	/** A servlet path dispatching on its marked param, e.g. /supayservice/YeePayBankCard. */
	public void marked(String path, String marked, Endpoint e) {
		endpoints.put(path + "?marked=" + marked, e);
	}

	/** The mall: /supay/name (a trailing "?" of RequestFactory's names is dropped). */
	public void mall(String name, Endpoint e) {
		path("/supay/" + name.replace("?", ""), e);
	}

	private Endpoint find(Request r) {
		if (r.path.equals("/supayservice/intf") && r.param("param") != null) {
			return endpoints.get("param=" + r.param("param"));
		}
		Endpoint e = endpoints.get(r.path + "?marked=" + r.param("marked"));
		return e != null ? e : endpoints.get(r.path);
	}

	private void handle(HttpExchange ex) throws IOException {
		int code = 200;
		String type = "application/json; charset=UTF-8";
		byte[] out;
		// The raw text: URI reads "//supay/x" as host "supay", path "/x".
		String uri = ex.getRequestURI().toString();
		int q = uri.indexOf('?');
		String path = (q < 0 ? uri : uri.substring(0, q)).replaceAll("/{2,}", "/");
		try {
			JSONObject upload = store.find("images", "path", path);
			if (upload != null) {
				type = "image/jpeg";
				out = Base64.getMimeDecoder().decode(upload.getString("image"));
			} else if (path.startsWith("/img/")) {
				type = "image/png";
				out = png(0x808080 | (path.hashCode() & 0x7f7f7f));
			} else {
				Request r = new Request(store, ex.getRequestMethod(), path,
						q < 0 ? null : uri.substring(q + 1).replace('?', '&'), // a second "?" (param=38banklist?userId=)
						new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
						ex.getRequestHeaders().getFirst("Content-Type"));
				Endpoint e = find(r);
				Object answer;
				if (e == null) {
					code = 404;
					answer = new JSONObject().put("error", "no endpoint").put("path", path);
				} else {
					synchronized (store) {
						answer = e.answer(r);
					}
				}
				out = text(answer).replace("{base}", base).getBytes(StandardCharsets.UTF_8);
				if (text(answer).startsWith("<")) {
					type = "text/html; charset=UTF-8";
				}
			}
		} catch (Exception e) {
			code = 500;
			out = ("{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}")
					.getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private static String text(Object answer) {
		if (answer instanceof Map) {
			return new JSONObject((Map<?, ?>) answer).toString();
		}
		if (answer instanceof Collection) {
			return new JSONArray((Collection<?>) answer).toString();
		}
		return String.valueOf(answer);
	}

	/** A 16x16 PNG of one colour. */
	static byte[] png(int rgb) throws IOException {
		int w = 16;
		byte[] raw = new byte[w * (1 + w * 3)];
		for (int i = 0; i < raw.length; i++) {
			int c = i % (1 + w * 3);
			raw[i] = c == 0 ? 0 : (byte) (rgb >> (8 * (2 - (c - 1) % 3)));
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(t);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
