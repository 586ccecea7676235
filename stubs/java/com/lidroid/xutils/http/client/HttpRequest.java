// Stand-in for xUtils 2 (not served by any registry): holds the HTTP method names that HttpUtils.send takes.
package com.lidroid.xutils.http.client;

public final class HttpRequest {
	private HttpRequest() {
	}

	public enum HttpMethod {
		GET, POST
	}
}
