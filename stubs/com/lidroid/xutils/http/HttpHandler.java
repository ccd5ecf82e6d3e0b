// Stand-in for xUtils 2 (com.lidroid.xutils), which cannot be had here: what HttpUtils.send
// returns. No caller uses it.
package com.lidroid.xutils.http;

public class HttpHandler<T> {
}
