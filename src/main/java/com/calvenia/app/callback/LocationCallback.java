/*
 * Listener receiving location data as a string-keyed map of values.
 */
package com.calvenia.app.callback;

import java.util.Map;

public interface LocationCallback {

	public void onCallback(Map<String, Object> locations);
}
