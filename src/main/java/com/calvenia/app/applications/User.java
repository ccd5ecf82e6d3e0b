/*
 * Holds the signed-in user's token, account and city, loaded from preferences with empty-string
 * defaults when first built. getInstance shares one instance made under double-checked locking.
 * Each setter updates its field and writes the same key back, so memory and preferences stay in
 * step.
 */
package com.calvenia.app.applications;

import android.annotation.SuppressLint;
import android.content.Context;

import com.calvenia.app.utils.PrefUtil;

import java.io.Serializable;

@SuppressLint("NewApi")
public class User implements Serializable {
	private static Context CONTEXT;
	private static User user;
	private static Object lock = new Object();

	public static User getInstance(Context context) {
		if (user == null) {
			synchronized (lock) {
				if (user == null) {
					user = new User(context);
				}
			}
		}
		return user;
	}

	/**
	 * The constructor is public, so a direct call makes a separate instance that still replaces
	 * the shared static context.
	 */
	public User(Context context) {
		CONTEXT = context;
		initDate();
	}

	private String token;
	private String account;
	private String cityId;
	private String cityName;

	private void initDate() {
		PrefUtil prefsUtils = PrefUtil.getInstance(CONTEXT);
		token = prefsUtils.getString("token", "");
		account = prefsUtils.getString("account", "");
		cityId = prefsUtils.getString("cityId", "");
		cityName = prefsUtils.getString("cityName", "");
	}

	/**
	 * Resets every field to empty through the setters, so the cleared values are persisted too,
	 * and checkLogin then returns false.
	 */
	public void clearDate() {

		PrefUtil.getInstance(CONTEXT);
		setToken("");
		setAccount("");
		setCityId("");
		setCityName("");
	}

	public boolean checkLogin(){
		// Being logged in means only that a non-empty token is held.
		return !token.isEmpty();
	}
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
		PrefUtil.getInstance(CONTEXT).putString("token", this.token);
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
		PrefUtil.getInstance(CONTEXT).putString("account", this.account);
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
		PrefUtil.getInstance(CONTEXT).putString("cityId", this.cityId);
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
		PrefUtil.getInstance(CONTEXT).putString("cityName", this.cityName);
	}

}
