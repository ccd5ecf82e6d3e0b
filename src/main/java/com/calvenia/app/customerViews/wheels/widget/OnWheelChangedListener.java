/*
 * Callback that receives a wheel's old and new values on change.
 */
package com.calvenia.app.customerViews.wheels.widget;

public interface OnWheelChangedListener {
	
	void onChanged(WheelView wheel, int oldValue, int newValue);
	
}
