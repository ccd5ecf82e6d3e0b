// Stand-in for xUtils 2 (com.lidroid.xutils), which cannot be had here: the failure handed to
// RequestCallBack.onFailure.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	/** The HTTP status, or 0 when no answer came. */
	private final int exceptionCode;

	public HttpException(int exceptionCode, String msg) {
		super(msg);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(String msg, Throwable cause) {
		super(msg, cause);
		this.exceptionCode = 0;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
