/*
 * Checks JsonService end to end: a reply from the shared server reaches the listener as plain Java
 * maps, lists and numbers, and a refused connection reaches onResponseFailure. The listener writes
 * into result or failure, and await() runs the main looper until one is set, because the callback
 * needs that looper to run.
 */
package com.lorvitro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lorvitro.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JsonServiceTest {
	private Object result;
	private String failure;

	private final JsonService.OnResponseListener listener = new JsonService.OnResponseListener() {
		@Override
		public void onResponseSuccess(Object o) {
			result = o;
		}

		@Override
		public void onResponseFailure(HttpException error, String msg) {
			// The "" + prefix turns a null message into "null", so a failure still ends await and
			// passes assertNotNull.
			failure = "" + msg;
		}
	};

	@Test
	public void replyReachesListenerAsPlainValues() throws Exception {
		StandInServer server = StandInServer.startShared();
		// The reply for request 9001 echoes the keyWord parameter, so the test sees it after
		// encoding and decoding.
		server.param(9001, r -> new JSONObject("{\"n\":7,\"big\":12345678901,\"d\":1.5,\"none\":null,"
				+ "\"list\":[1,{\"k\":\"v\"}]}").put("keyWord", r.param("keyWord")));
		Map<String, Object> params = new HashMap<String, Object>();
		// A space, an ampersand and JSON characters in the value test that parameters survive
		// encoding.
		params.put("keyWord", "盘锦 火锅&{\"a\":1}");
		new JsonService(RuntimeEnvironment.getApplication()).request(9001, params, Map.class, listener);
		await();
		Map<?, ?> map = (Map<?, ?>) result;
		assertEquals(7, map.get("n"));
		// Numbers keep their size: 7 comes back as Integer, 12345678901 as Long and 1.5 as Double.
		assertEquals(12345678901L, map.get("big"));
		assertEquals(1.5, map.get("d"));
		// A JSON null stays as a key with a null value.
		assertTrue(map.containsKey("none") && map.get("none") == null);
		assertEquals("盘锦 火锅&{\"a\":1}", map.get("keyWord"));
		List<?> list = (List<?>) map.get("list");
		assertEquals(1, list.get(0));
		((Map<String, Object>) list.get(1)).put("k", "changed");
	}

	@Test
	public void refusedConnectionReachesFailure() throws Exception {
		// Binding port 0 and closing it yields a local port with nothing listening.
		ServerSocket socket = new ServerSocket(0);
		String closed = "http://127.0.0.1:" + socket.getLocalPort();
		socket.close();
		String before = System.getProperty(JsonService.SERVER_PROPERTY);
		System.setProperty(JsonService.SERVER_PROPERTY, closed);
		try {
			// The server address is swapped only around this call and restored in finally, so
			// other tests keep theirs.
			new JsonService(RuntimeEnvironment.getApplication()).httpRequest_old(4, Map.class, listener);
			await();
		} finally {
			if (before == null) {
				System.clearProperty(JsonService.SERVER_PROPERTY);
			} else {
				System.setProperty(JsonService.SERVER_PROPERTY, before);
			}
		}
		assertNull(result);
		assertNotNull(failure);
	}

	private void await() throws InterruptedException {
		// Polls for up to 500 × 10 ms, about 5 s; on timeout it returns quietly and the assertions
		// fail.
		for (int i = 0; i < 500 && result == null && failure == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
