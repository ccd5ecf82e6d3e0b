/*
 * Listener told the id of a selected top tab.
 */
package com.calvenia.app.callback;

public interface OnTopTabListener {

	public void onTabSelected(int id);
}
