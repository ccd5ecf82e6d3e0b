// Stand-in for xUtils 2 (com.lidroid.xutils), which cannot be had here: what HttpUtils.send
// returns. No caller uses it; it only says whether the request has finished.
package com.lidroid.xutils.http;

public class HttpHandler<T> {

	private volatile boolean finished;

	public boolean isFinished() {
		return finished;
	}

	public void setFinished() {
		finished = true;
	}
}
