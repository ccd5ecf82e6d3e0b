// Stand-in for xUtils 2 (com.lidroid.xutils), which cannot be had here: the answer handed to
// RequestCallBack.onSuccess. Written from the app's callers only.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	/** The response body. */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
