/*
 * Single-method listener that receives a selected gender as a string.
 */
package com.calvenia.app.callback;

public interface GenderSelectCallback {

	public void callback(String gender);
}
