/*
 * Listener receiving the integer index chosen in a photo choice.
 */
package com.calvenia.app.callback;

public interface PhotoChooseCallback {

	public void callback(int index);
}
