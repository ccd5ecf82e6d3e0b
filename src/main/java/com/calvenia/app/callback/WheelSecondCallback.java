/*
 * Hook given a wheel and the second WheelView to update the third.
 */
package com.calvenia.app.callback;

import com.calvenia.app.customerViews.wheels.widget.WheelView;

public interface WheelSecondCallback {

	public void updateThird(WheelView wheel, WheelView second);
}
