/*
 * List variant of ReturnCallback: same code and key, with a list of maps.
 */
package com.calvenia.app.callback;

import java.util.List;
import java.util.Map;

public interface ReturnCallbackForList {
	public void callback(int resultCode, String key, List<Map<String, Object>> values);
}
