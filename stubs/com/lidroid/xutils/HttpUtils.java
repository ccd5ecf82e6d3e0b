// Stand-in for xUtils 2 (com.lidroid.xutils), which cannot be had here: HttpUtils.send makes the
// request with HttpURLConnection on a background thread (form-urlencoded body, or multipart when a
// parameter is a File) and answers through RequestCallBack on the main thread. Written from the
// app's callers only.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

	private static final int CONNECT_TIMEOUT_MS = 15000;
	private static final int READ_TIMEOUT_MS = 30000;

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpUtils");
			t.setDaemon(true);
			return t;
		}
	});

	public HttpUtils() {
	}

	public <T> HttpHandler<T> send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<T> callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		final RequestParams p = params == null ? new RequestParams() : params;
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				String body = null;
				Exception failure = null;
				try {
					HttpURLConnection conn = open(url, p);
					try {
						int code = conn.getResponseCode();
						InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
						body = in == null ? "" : readAll(in, charsetOf(conn.getContentType(), p.getCharset()));
						if (code < 200 || code >= 300) {
							String reason = conn.getResponseMessage();
							failure = new HttpException(reason == null || reason.isEmpty()
									? "HTTP " + code : reason, null);
						}
					} finally {
						conn.disconnect();
					}
				} catch (Exception e) {
					String msg = e.getMessage() == null ? e.toString() : e.getMessage();
					failure = new HttpException(msg, e);
				}
				final String result = body;
				final Exception error = failure;
				main.post(new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						if (callback == null) {
							return;
						}
						if (error == null) {
							callback.onSuccess(new ResponseInfo<T>((T) result));
						} else {
							HttpException he = (HttpException) error;
							callback.onFailure(he, he.getMessage());
						}
					}
				});
			}
		});
		// The returned handler has nothing to cancel in this stub, unlike the one xUtils 2
		// returns, whose cancel stops the request.
		return new HttpHandler<T>();
	}

	/** A POST of the body parameters, the query-string parameters added to the URL. */
	private static HttpURLConnection open(String url, RequestParams p) throws IOException {
		String charset = p.getCharset();
		StringBuilder full = new StringBuilder(url);
		String query = encode(p.getQueryStringParams(), charset);
		if (!query.isEmpty()) {
			full.append(url.indexOf('?') < 0 ? '?' : '&').append(query);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(full.toString()).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
		conn.setReadTimeout(READ_TIMEOUT_MS);
		conn.setUseCaches(false);
		// Every request goes out as POST in this stub, whatever method send was given, while
		// xUtils 2 sends with the method it is handed.
		conn.setRequestMethod("POST");
		byte[] body;
		if (p.hasFile()) {
			String boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");
			body = multipart(p.getBodyParams(), charset, boundary);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		} else {
			body = encode(p.getBodyParams(), charset).getBytes("US-ASCII");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
		}
		conn.setDoOutput(true);
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream out = conn.getOutputStream();
		try {
			out.write(body);
		} finally {
			out.close();
		}
		return conn;
	}

	private static String encode(List<RequestParams.Param> params, String charset) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (RequestParams.Param param : params) {
			if (param.value instanceof File) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(param.name, charset)).append('=');
			if (param.value != null) {
				sb.append(URLEncoder.encode(String.valueOf(param.value), charset));
			}
		}
		return sb.toString();
	}

	private static byte[] multipart(List<RequestParams.Param> params, String charset, String boundary)
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (RequestParams.Param param : params) {
			out.write(("--" + boundary + "\r\n").getBytes("US-ASCII"));
			String name = param.name.replace("\"", "%22");
			if (param.value instanceof File) {
				File file = (File) param.value;
				String type = URLConnection.guessContentTypeFromName(file.getName());
				out.write(("Content-Disposition: form-data; name=\"" + name + "\"; filename=\""
						+ file.getName().replace("\"", "%22") + "\"\r\n").getBytes(charset));
				out.write(("Content-Type: " + (type == null ? "application/octet-stream" : type)
						+ "\r\n\r\n").getBytes("US-ASCII"));
				InputStream in = new FileInputStream(file);
				try {
					copy(in, out);
				} finally {
					in.close();
				}
			} else {
				out.write(("Content-Disposition: form-data; name=\"" + name + "\"\r\n").getBytes(charset));
				out.write(("Content-Type: text/plain; charset=" + charset + "\r\n\r\n").getBytes("US-ASCII"));
				if (param.value != null) {
					out.write(String.valueOf(param.value).getBytes(charset));
				}
			}
			out.write("\r\n".getBytes("US-ASCII"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("US-ASCII"));
		return out.toByteArray();
	}

	private static String charsetOf(String contentType, String fallback) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.regionMatches(true, 0, "charset=", 0, 8)) {
					return part.substring(8).replace("\"", "").trim();
				}
			}
		}
		return fallback;
	}

	private static String readAll(InputStream in, String charset) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return new String(out.toByteArray(), charset);
		} finally {
			in.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
	}
}
