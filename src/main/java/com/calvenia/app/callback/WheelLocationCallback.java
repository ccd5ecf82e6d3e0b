/*
 * Listener receiving three integer indexes: province, city and district.
 */
package com.calvenia.app.callback;

public interface WheelLocationCallback {

	public void callback(int province, int city, int district);
}
