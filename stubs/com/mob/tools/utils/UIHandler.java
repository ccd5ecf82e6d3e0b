// Stand-in for MobTools (com.mob.tools), which cannot be had here: UIHandler.sendMessage hands the
// message to the callback on the main thread. Written from the app's callers only.
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class UIHandler {

	private UIHandler() {
	}

	public static boolean sendMessage(Message msg, Handler.Callback callback) {
		// A Handler with a callback passes each message to callback.handleMessage first.
		return new Handler(Looper.getMainLooper(), callback).sendMessage(msg);
	}
}
