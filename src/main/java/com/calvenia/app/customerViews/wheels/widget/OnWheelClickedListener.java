/*
 * Callback that receives the wheel and index of a clicked item.
 */
package com.calvenia.app.customerViews.wheels.widget;

public interface OnWheelClickedListener {

	void onItemClicked(WheelView wheel, int itemIndex);
}
