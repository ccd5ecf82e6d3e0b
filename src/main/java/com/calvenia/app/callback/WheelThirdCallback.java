/*
 * Hook told which WheelView made the final third-level choice.
 */
package com.calvenia.app.callback;

import com.calvenia.app.customerViews.wheels.widget.WheelView;

public interface WheelThirdCallback {

	public void chooseThird(WheelView wheel);
}
