package com.calvenia.app;

import android.view.ViewGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The pull-to-refresh frame (ultra-ptr) animates by posting its scroll check again at once until its
 * Scroller has run its time. The test looper's clock stands still while it runs what is due, so those
 * posts would never end; here they wait one frame (16 ms) instead, as on a device.
 */
@Implements(ViewGroup.class)
public class PtrFrameShadow extends ShadowViewGroup {
	@Override
	@Implementation
	protected boolean post(Runnable action) {
		if (action.getClass().getName().startsWith("in.srain.cube.views.ptr.")) {
			return realView.postDelayed(action, 16);
		}
		return super.post(action);
	}
}
