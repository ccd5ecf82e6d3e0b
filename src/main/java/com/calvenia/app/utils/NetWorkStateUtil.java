/*
 * Sorts the device's active connection into one of the int codes above: no connection, Wi-Fi, a
 * mobile generation, or other. It reads ConnectivityManager's active NetworkInfo and, for mobile
 * links only, the telephony subtype. A missing context, a missing service and a thrown exception
 * all yield NETWORK_NONE.
 */
package com.calvenia.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetWorkStateUtil {

	public static final int NETWORK_NONE = 0;
	public static final int NETWORK_WIFI = 1;
	public static final int NETWORK_2G = 2;
	public static final int NETWORK_3G = 3;
	public static final int NETWORK_4G = 4;
	public static final int NETWORK_OTHER = 5;

	private NetWorkStateUtil() {
	}

	/**
	 * 获取网络类型: 0 when there is no connected network (or no context), otherwise a positive code.
	 */
	@SuppressWarnings("deprecation")
	public static int getNetWorkType(Context context) {
		if (context == null) {
			return NETWORK_NONE;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				return NETWORK_NONE;
			}
			NetworkInfo info = cm.getActiveNetworkInfo();
			// A network that is present but still connecting counts as none.
			if (info == null || !info.isConnected()) {
				return NETWORK_NONE;
			}
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return NETWORK_WIFI;
			}
			if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
				return NETWORK_OTHER;
			}
			// Only the five listed older subtypes map to 2G, and LTE alone maps to 4G. Every other
			// mobile subtype, known or not, falls to 3G.
			switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return NETWORK_2G;
			case TelephonyManager.NETWORK_TYPE_LTE:
				return NETWORK_4G;
			default:
				return NETWORK_3G;
			}
		} catch (Exception e) {
			// An exception such as a SecurityException for a missing permission also ends as
			// NETWORK_NONE, so callers can't tell a failure from being offline.
			e.printStackTrace();
			return NETWORK_NONE;
		}
	}
}
