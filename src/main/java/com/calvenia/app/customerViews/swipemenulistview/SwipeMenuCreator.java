/*
 * Callback that fills a swipe menu with its items before display.
 */
package com.calvenia.app.customerViews.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
