/*
 * Wraps an xUtils HttpUtils POST. start copies each parms entry into a UTF-8 body parameter, sends
 * it to url, and reports either SUCESS_CODE with the response body or FAILURE_CODE with the error
 * message to the NetCallback; post just calls start. Only the first constructor appends key and
 * code to url. The second sets neither url nor parms, so start needs an instance built by one of
 * the other two.
 */
package com.calvenia.app.callback;

import android.graphics.Bitmap;

import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;

public class NetService {

	private String url;
	private String httpurl;
	private String fileName;
	private Bitmap bitmap;
	private NetCallback callback;
	private Map<String, Object> parms;
	
	// 成功
	public static final int SUCESS_CODE = 1;
	private String result = "";

	// 失败
	public static final int FAILURE_CODE = 0;

	public NetService(String url, Bitmap bitmap, Map<String, Object> parms, NetCallback callback) {
		this.url = addKeyCodeParam(url);
		this.bitmap = bitmap;
		this.callback = callback;
		this.parms = parms;
	}

	public NetService(String httpurl, String fileName, NetCallback callback) {
		this.httpurl = httpurl;
		this.fileName = fileName;
		this.callback = callback;
	}

	public NetService(String url, Map<String, Object> parms, NetCallback callback) {
		this.url = url;
		this.parms = parms;
		this.callback = callback;
	}

	private String addKeyCodeParam(String url) {
		String key = "YOUR_API_KEY";
		String value = "YOUR_API_SECRET";
		// code is the Base64 of the uppercased Tools.md5 digest of the trimmed key joined to
		// value; no '?' or '&' is inserted, so url must already end with one.
		String digest = Tools.md5(key.trim() + value);
		String code = Tools.toBase64(digest.toUpperCase());
		url = url + "key=" + key + "&code=" + code;
		return url;
	}

	public void post() {
		start();
	}

	public void start() {
		HttpUtils httputils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		Set<String> keys = parms.keySet();
		for (String key : keys) {
			// String.valueOf turns null values into the text "null" rather than skipping them.
			params.addBodyParameter(key, String.valueOf(parms.get(key)));
		}

		httputils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				callback.onCallback(SUCESS_CODE, result.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				callback.onCallback(FAILURE_CODE, msg);
			}
		});
	}

	public static String convertStreamToString(InputStream in) throws IOException {
		// Buffer是一个缓冲区，用于暂时放置输入的数据。当buffer中有了数据后，就可以对这些数据进行操作
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// Copies 4096-byte chunks until read returns -1; toString decodes with the platform
		// default charset, and the stream is left open for the caller.
		for (int n; (n = in.read(b)) != -1;) {
			out.write(b, 0, n);
		}
		return out.toString();
	}
}
