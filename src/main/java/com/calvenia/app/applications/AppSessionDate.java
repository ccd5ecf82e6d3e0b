/*
 * Holds two session settings, a login counter and a guide flag, in one shared instance created
 * under double-checked locking. Values are read from preferences once at construction, defaulting
 * to 1 and true. Each setter updates its field and writes it back.
 */
package com.calvenia.app.applications;

import android.annotation.SuppressLint;
import android.content.Context;

import com.calvenia.app.utils.PrefUtil;

import java.io.Serializable;

@SuppressLint("NewApi")
public class AppSessionDate implements Serializable {
	/**
	 * Static, so it keeps the context of whichever call created the instance.
	 */
	private static Context CONTEXT;
	private static AppSessionDate appSessionDate;
	private static Object lock = new Object();

	public static AppSessionDate getInstance(Context context) {
		if (appSessionDate == null) {
			synchronized (lock) {
				if (appSessionDate == null) {
					appSessionDate = new AppSessionDate(context);
				}
			}
		}
		return appSessionDate;
	}

	private AppSessionDate(Context context) {
		CONTEXT = context;
		initDate();
	}
	private int nextOneselfLogin;

	private void initDate() {
		PrefUtil prefsUtils = PrefUtil.getInstance(CONTEXT);
		nextOneselfLogin = prefsUtils.getInt("nextOneselfLogin", 1);
		enableGuide = prefsUtils.getBoolean("enableGuide", true);
	}

	public int getNextOneselfLogin() {
		return nextOneselfLogin;
	}

	public void setNextOneselfLogin(int nextOneselfLogin) {
		this.nextOneselfLogin = nextOneselfLogin;
		PrefUtil.getInstance(CONTEXT).putInt("nextOneselfLogin", nextOneselfLogin);
	}
	
	/**
	 * This initializer runs before the constructor body, so the value that initDate loads is not
	 * overwritten.
	 */
	private boolean enableGuide=true;
	public boolean enableGuide() {
		return enableGuide;
	}

	public void setEnableGuide(boolean enableGuide) {
		this.enableGuide = enableGuide;
		PrefUtil.getInstance(CONTEXT).putBoolean("enableGuide", this.enableGuide);
	}

}
