// Stand-in for xUtils 2 (com.lidroid.xutils), which cannot be had here: holds the HTTP method
// enum that HttpUtils.send takes. Written from the app's callers only.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public static enum HttpMethod {
		POST
	}

	private HttpRequest() {
	}
}
