// Stand-in for handmark PullToRefresh (com.handmark.pulltorefresh.library), which cannot be had
// here: what getLoadingLayoutProxy() returns. Written from the app's callers only.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	/** The "last updated" line shown under the refresh text. */
	void setLastUpdatedLabel(CharSequence label);
}
