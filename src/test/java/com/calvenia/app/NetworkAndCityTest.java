/*
 * Checks two things the app keeps locally. LocationDao looks up a city id from a full or partial
 * city name and answers null when nothing matches. NetworkBroadcast holds a static online flag
 * that follows connectivity broadcasts, and a screen opened while that flag is false shows the
 * no-network toast.
 */
package com.calvenia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calvenia.app.activity.PaiHangActivity;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.db.LocationDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

/** J46: the online flag that every request checks, and the local city table. */
public class NetworkAndCityTest extends AppTestBase {

	@Test
	public void j46_city_id_is_found_by_name_or_part_of_it() {
		LocationDao dao = new LocationDao(app());
		assertEquals(Integer.valueOf(3), dao.getCityIdByName("广州市"));
		assertEquals(Integer.valueOf(5), dao.getCityIdByName("杭州"));
		assertNull(dao.getCityIdByName("拉萨"));
	}

	@Test
	public void j46_offline_screens_toast_and_the_flag_follows_connectivity() {
		login(USER);
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// With no active network, the broadcast below drives the flag to false. runDueTasks lets
		// the queued receiver run before the flag is read.
		shadowOf(cm).setActiveNetworkInfo(null);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		runDueTasks();
		assertFalse(NetworkBroadcast.getNetState());
		start(PaiHangActivity.class);
		waitForToast("网络连接不给力哦！");

		// A connected Wi-Fi network puts the flag back to true on the next broadcast.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		runDueTasks();
		assertTrue(NetworkBroadcast.getNetState());
	}
}
