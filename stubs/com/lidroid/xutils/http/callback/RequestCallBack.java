// Stand-in for xUtils 2 (com.lidroid.xutils), which cannot be had here: the callback of
// HttpUtils.send, called on the main thread. Written from the app's callers only.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	public RequestCallBack() {
	}

	/** HTTP 2xx: the body is in responseInfo.result. */
	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	/** Any other status, or no answer at all. */
	public abstract void onFailure(HttpException error, String msg);
}
