/*
 * Hook given three WheelView instances so the second wheel can be updated.
 */
package com.calvenia.app.callback;

import com.calvenia.app.customerViews.wheels.widget.WheelView;

public interface WheelFirstCallback {

	public void updateSecond(WheelView wheel, WheelView first, WheelView second);
}
