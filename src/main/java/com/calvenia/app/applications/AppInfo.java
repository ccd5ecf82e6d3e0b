/*
 * Keeps, for the whole process, whether the start guide should still be shown. The first
 * getInstance call builds the single instance with double-checked locking and reads the flag from
 * preferences, which is true when never saved. setNotStartGuide clears the flag both in memory and
 * in preferences.
 */
package com.calvenia.app.applications;

import android.content.Context;

import com.calvenia.app.utils.PrefUtil;

public class AppInfo {
	private Context CONTEXT;
	private static AppInfo appInfo;
	private boolean isStartGuide;
	private static Object lock = new Object();

	public static AppInfo getInstance(Context context) {
		if (appInfo == null) {
			synchronized (lock) {
				if (appInfo == null) {
					appInfo = new AppInfo(context);
				}
			}
		}
		return appInfo;
	}

	private AppInfo(Context context) {
		CONTEXT = context;
		initDate();
	}

	private void initDate() {
		isStartGuide = PrefUtil.getInstance(CONTEXT).getBoolean("isStartGuide", true);
	}
	public boolean isStartGuide() {
		return isStartGuide;
	}
	public void setNotStartGuide() {
		isStartGuide = false;
		PrefUtil.getInstance(CONTEXT).putBoolean("isStartGuide", false);
	}
	
}
