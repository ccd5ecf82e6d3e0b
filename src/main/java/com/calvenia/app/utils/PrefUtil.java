/*
 * Wraps one private SharedPreferences file behind a process-wide singleton with typed get and put
 * pairs. getInstance must run at least once with a non-null context before any get or put, because
 * prefs() opens the file through the kept context on every call. Puts use apply(), so a read right
 * after returns the new value from memory while the disk write finishes in the background.
 */
package com.calvenia.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file. Every write is applied at once.
 */
public class PrefUtil {

	private static final String PREF_NAME = "calvenia_prefs";
	private static PrefUtil instance;
	/**
	 * Guards creation and replacement of instance. Only getInstance takes it; the getters and
	 * setters read mContext without it.
	 */
	private static Object lock = new Object();

	private Context mContext;

	private PrefUtil(Context context) {
		this.mContext = context;
	}

	/**
	 * Never null. A later call with a context replaces the kept one by its application context.
	 */
	public static PrefUtil getInstance(Context context) {
		synchronized (lock) {
			Context appContext = context;
			// Keeping the application context rather than an Activity lets the singleton outlive
			// screens without holding one. If getApplicationContext returns null, the given
			// context is kept as it is.
			if (context != null && context.getApplicationContext() != null) {
				appContext = context.getApplicationContext();
			}
			if (instance == null) {
				instance = new PrefUtil(appContext);
			} else if (appContext != null) {
				instance.mContext = appContext;
			}
			return instance;
		}
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key, String def) {
		return prefs().getString(key, def);
	}

	public void putString(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}

	public int getInt(String key, int def) {
		return prefs().getInt(key, def);
	}

	public void putInt(String key, int value) {
		prefs().edit().putInt(key, value).apply();
	}

	public boolean getBoolean(String key, boolean def) {
		return prefs().getBoolean(key, def);
	}

	public void putBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).apply();
	}
}
