/*
 * Result listener for network calls: NetService passes SUCESS_CODE or FAILURE_CODE with text.
 */
package com.calvenia.app.callback;

public interface NetCallback {
	
	public void onCallback(int code, String result);
}
