/*
 * Generic one-method listener handing back an untyped Object result.
 */
package com.calvenia.app.callback;

public interface OnResultCallback {

	public void callback(Object result);
}
