/*
 * Listener pair: one method for confirmation, one for cancellation.
 */
package com.calvenia.app.callback;

public interface ConfirmResultCallback {

	public void confirmCallback();
	
	public void cancelCallback();
}
