/*
 * Caches the current network type in a static field that is seeded at class load from the
 * application context and refreshed on each received broadcast; getNetState reports whether that
 * cached type differs from NETWORK_NONE.
 */
package com.calvenia.app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvenia.app.applications.LYApplication;
import com.calvenia.app.utils.NetWorkStateUtil;

public class NetworkBroadcast extends BroadcastReceiver {

    /**
     * Holds the last value seen rather than a live query, and is read without synchronization.
     */
    public static int NETWORK_STATE;

    static {
        NETWORK_STATE = NetWorkStateUtil.getNetWorkType(LYApplication.getContext());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NETWORK_STATE = NetWorkStateUtil.getNetWorkType(context);
    }

    /**
     * 获取网络状态
     */
    public static boolean getNetState() {
        if (NETWORK_STATE == NetWorkStateUtil.NETWORK_NONE) {
            return false;
        } else {
            return true;
        }
    }
}
