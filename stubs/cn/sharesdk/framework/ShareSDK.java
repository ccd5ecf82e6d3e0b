// Stand-in for ShareSDK (cn.sharesdk), which cannot be had here: the share service is a plain
// Android share chooser (see OnekeyShare), so there is nothing to set up or tear down.
package cn.sharesdk.framework;

import android.content.Context;

public final class ShareSDK {

	private ShareSDK() {
	}

	public static void initSDK(Context context) {
	}

	public static void stopSDK() {
	}
}
