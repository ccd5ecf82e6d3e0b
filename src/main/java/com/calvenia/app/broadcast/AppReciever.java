/*
 * Reacts to package broadcasts. When an added or replaced package's data string names this app, it
 * turns the guide flag on in the shared AppSessionDate instance. Removals are ignored.
 */
package com.calvenia.app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calvenia.app.applications.AppSessionDate;

public class AppReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (TextUtils.equals(intent.getAction(), "android.intent.action.PACKAGE_ADDED")) {
			String packageName = intent.getDataString();
			// getDataString returns the name with its "package:" scheme, so the compared text
			// keeps that prefix.
			if("package:com.calvenia.app".equals(packageName))
				AppSessionDate.getInstance(context).setEnableGuide(true);
		} else if (TextUtils.equals(intent.getAction(), "android.intent.action.PACKAGE_REPLACED")) {
			String packageName = intent.getDataString();
			if("package:com.calvenia.app".equals(packageName))
				AppSessionDate.getInstance(context).setEnableGuide(true);
		} else if (TextUtils.equals(intent.getAction(), "android.intent.action.PACKAGE_REMOVED")) {

		}

	}

}
