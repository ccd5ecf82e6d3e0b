/*
 * Listener receiving a result code, a key and a string-keyed value map.
 */
package com.calvenia.app.callback;

import java.util.Map;

public interface ReturnCallback {
	public void callback(int resultCode, String key, Map<String, Object> values);
}
