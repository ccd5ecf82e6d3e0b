package com.calvenia.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvenia.app.applications.AppSessionDate;
import com.calvenia.app.applications.User;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.ReturnCallback;
import com.calvenia.app.service.MemberService;
import com.calvenia.app.utils.PrefUtil;
import com.calvenia.stub.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Runs the app under Robolectric against the backend stand-in, which each test gets fresh. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** Demo accounts of stubs/backend-data.json; every password and payment password is 123456. */
	protected static final String USER = "13800000001", MERCHANT = "13900000001", OTHER = "13800000002", PASS = "123456";

	static {
		Backend.start();
	}

	@Before
	public void freshApp() throws Exception {
		Backend.reset();
		// The app's singletons outlive a test; a new install starts without them.
		for (Class<?> c : new Class<?>[] { User.class, AppSessionDate.class, PrefUtil.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/**
	 * The stand-in's handler of a path: a test that answers the path otherwise for a while (an answer
	 * the stand-in never gives) puts this one back in a finally block.
	 */
	@SuppressWarnings("unchecked")
	protected static Backend.Route route(String path) throws Exception {
		Field routes = Backend.class.getDeclaredField("ROUTES");
		routes.setAccessible(true);
		return ((Map<String, Backend.Route>) routes.get(null)).get(path);
	}

	/** Runs the body while the app takes the network to be off, as NetworkBroadcast sets it. */
	protected static <T> T offline(Callable<T> body) throws Exception {
		int state = NetworkBroadcast.NETWORK_STATE;
		NetworkBroadcast.NETWORK_STATE = 0;
		try {
			return body.call();
		} finally {
			NetworkBroadcast.NETWORK_STATE = state;
		}
	}

	protected static void offline(Body body) throws Exception {
		offline(() -> {
			body.run();
			return null;
		});
	}

	protected interface Body {
		void run() throws Exception;
	}

	/** Runs the body while the regions start with 河北省, whose one city has no counties, and end with 西藏自治区, which has no cities. */
	protected static void withBareRegions(Body body) throws Exception {
		String path = "common/GetZnProvince.htm";
		Backend.Route old = route(path);
		Backend.route(path, q -> {
			JSONObject r = old.handle(q);
			JSONObject city = new JSONObject().put("id", "900").put("city_name", "雄安新区").put("districts", new JSONArray());
			JSONArray all = new JSONArray().put(new JSONObject().put("id", "90").put("province_name", "河北省").put("cities", new JSONArray().put(city)));
			for (int i = 0; i < r.getJSONArray("object").length(); i++) {
				all.put(r.getJSONArray("object").get(i));
			}
			return r.put("object", all.put(new JSONObject().put("id", "91").put("province_name", "西藏自治区").put("cities", new JSONArray())));
		});
		try {
			body.run();
		} finally {
			Backend.route(path, old);
		}
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs the main looper, moving its clock on by 20 ms a round, until the condition holds (network
	 * answers come from another thread).
	 */
	protected static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				runDueTasks();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				assertTrue("timed out", System.currentTimeMillis() < end);
				ShadowSystemClock.advanceBy(Duration.ofMillis(20));
				Thread.sleep(5);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper for the given real time, so that answers still on their way land. */
	protected static void settle(long ms) {
		final long end = System.currentTimeMillis() + ms;
		waitUntil(() -> System.currentTimeMillis() > end);
	}

	/** Runs what is due on the main looper now, without moving its clock. */
	protected static void runDueTasks() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 1000 && !looper.isIdle(); i++) {
			looper.runOneTask();
		}
	}

	/** Lets the given time pass on the main looper. */
	protected static void pass(long ms) {
		for (long t = 0; t < ms; t += 20) {
			runDueTasks();
			ShadowSystemClock.advanceBy(Duration.ofMillis(20));
		}
		runDueTasks();
	}

	protected static void waitForToast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Logs in through the app's own service, as LoginActivity does. */
	protected static void login(String phone) {
		final int[] code = { 0 };
		new MemberService().login(app(), phone, PASS, "Android", new ReturnCallback() {
			@Override
			public void callback(int c, String msg, Map<String, Object> map) {
				code[0] = c;
			}
		});
		waitUntil(() -> code[0] != 0);
		User.getInstance(app()).setAccount(phone);
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		runDueTasks();
		return a;
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(app(), cls));
	}

	/** Starts the screen that the given one opened last. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no screen was opened", intent != null);
		assertTrue("opened " + intent.getComponent(), expected.getName().equals(intent.getComponent().getClassName()));
		return start(expected, intent);
	}

	/** The texts the screen shows, in layout order. */
	protected static List<String> texts(Activity a) {
		List<String> out = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
