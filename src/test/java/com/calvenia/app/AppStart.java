package com.calvenia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;

/**
 * The start (README): launches the app as a phone's launcher would, with Robolectric as its host and
 * the backend stand-in on 127.0.0.1, and prints each screen that opens with the texts it shows.
 * Run only by its README command; its name keeps it out of the test run.
 */
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		System.out.println("backend stand-in: " + System.getProperty("calvenia.server"));
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Activity screen = show(start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch));
		pass(3000); // the splash
		screen = show(started(screen));
		// A first launch shows the guide: the user pages on to its last page and taps what leads on.
		ViewPager guide = (ViewPager) screen.findViewById(R.id.vp_guide);
		for (int page = 1; page < guide.getAdapter().getCount(); page++) {
			guide.setCurrentItem(page);
			runDueTasks();
		}
		screen.findViewById(R.id.btn_start).performClick();
		show(started(screen));
	}

	private static Activity started(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	private static Activity show(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName() + " ==");
		for (String t : texts(a)) {
			System.out.println("  " + t);
		}
		return a;
	}
}
