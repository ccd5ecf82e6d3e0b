/*
 * Robolectric tests that walk the account flows through real screens against Backend: the first
 * launch and the guide, registration by SMS code, login, and the settings screen's cache clearing,
 * password change and logout. Each test starts activities, types into fields, clicks views and
 * runs due tasks. It then checks the toast text, the next started intent, and the state held in
 * User and in Backend's tables. SMS codes are read straight out of Backend's private CODES map.
 * start, next, login, pass and waitForToast come from AppTestBase.
 */
package com.calvenia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvenia.app.activity.GeneralSetActivity;
import com.calvenia.app.activity.GuideActivity;
import com.calvenia.app.activity.LoginActivity;
import com.calvenia.app.activity.MainActivity;
import com.calvenia.app.activity.RegisterActivity;
import com.calvenia.app.activity.RegisterEndActivity;
import com.calvenia.app.activity.UpdatePassActivity;
import com.calvenia.app.activity.WelcomeActivity;
import com.calvenia.app.applications.User;
import com.calvenia.stub.Backend;
import com.nostra13.universalimageloader.utils.StorageUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** J1 launch, J2 register, J3 log in, J29 settings. */
public class AccountTest extends AppTestBase {

	/** The code the stand-in "sent by SMS" under the given key ("reg:" + phone, "pass:" + user id). */
	@SuppressWarnings("unchecked")
	private static String sms(String key) throws Exception {
		// Reflection reaches the private static CODES field. The result is null when no code was
		// issued under the key.
		Field f = Backend.class.getDeclaredField("CODES");
		f.setAccessible(true);
		return ((Map<String, String>) f.get(null)).get(key);
	}

	/**
	 * setText fires the field's text watchers as typing would. The login button test relies on
	 * this to see the submit listener come and go.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Running due tasks after the click lets the work the click posted take effect before the
		// next assertion.
		runDueTasks();
	}

	/** The splash waits its 3 s and opens the next screen. */
	private static Intent splash() {
		WelcomeActivity w = start(WelcomeActivity.class);
		// 2900 ms is just short of the 3 s delay, so nothing may have started yet. The extra 200
		// ms brings the clock to 3100 ms, past it.
		pass(2900);
		assertNull("opened before 3 s", shadowOf(w).peekNextStartedActivity());
		pass(200);
		assertTrue(w.isFinishing());
		// getNextStartedActivity consumes the intent, unlike the peek above, so each splash() call
		// sees only its own start.
		return shadowOf(w).getNextStartedActivity();
	}

	private static void assertOpens(Intent intent, Class<?> cls) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void j1_launch_shows_guide_once_then_login_or_main_and_again_after_update() throws Exception {
		Intent i = splash();
		assertOpens(i, GuideActivity.class);
		GuideActivity g = start(GuideActivity.class, i);
		ViewPager vp = (ViewPager) g.findViewById(R.id.vp_guide);
		// The start button stays hidden until the last page, index pages − 1, is shown. With at
		// least two pages, this also proves the button appears only there.
		int pages = vp.getAdapter().getCount();
		assertTrue(pages > 1);
		assertEquals(View.GONE, g.findViewById(R.id.btn_start).getVisibility());
		vp.setCurrentItem(pages - 1);
		runDueTasks();
		assertEquals(View.VISIBLE, g.findViewById(R.id.btn_start).getVisibility());
		click(g, R.id.btn_start);
		next(g, LoginActivity.class);

		// A later start skips the guide: login while logged out, main once a token is stored.
		assertOpens(splash(), LoginActivity.class);
		login(USER);
		assertOpens(splash(), MainActivity.class);

		// Another package replaced changes nothing; this app's update turns the guide on again.
		packageReplaced("com.other.app");
		assertOpens(splash(), MainActivity.class);
		packageReplaced("com.calvenia.app");
		assertOpens(splash(), GuideActivity.class);
	}

	/** Hands the system's broadcast to the receivers the manifest declares for it. */
	private static void packageReplaced(String pkg) {
		// The package: URI carries the replaced package's name, which is how the receiver can tell
		// this app's update from another's.
		Intent i = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + pkg));
		List<BroadcastReceiver> receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(i);
		// Exactly one receiver must be declared for this action. It is called directly with the
		// application context rather than through a real broadcast.
		assertEquals(1, receivers.size());
		receivers.get(0).onReceive(app(), i);
	}

	@Test
	public void j2_register_checks_the_code_then_the_password_set_logs_in() throws Exception {
		LoginActivity l = start(LoginActivity.class);
		click(l, R.id.tv_register);
		RegisterActivity r = next(l, RegisterActivity.class);
		// The code request is checked locally first: an empty phone, then a 10-digit number, each
		// refused with its own toast.
		click(r, R.id.ctv_code);
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		type(r, R.id.et_phone, "1381234567");
		click(r, R.id.ctv_code);
		assertEquals("手机格式不正确", ShadowToast.getTextOfLatestToast());
		String phone = "13812345678";
		type(r, R.id.et_phone, phone);
		click(r, R.id.ctv_code);
		waitForToast("验证码已发送");
		// The code button turns into a countdown whose text ends in "s后重发".
		assertTrue(((TextView) r.findViewById(R.id.ctv_code)).getText().toString().endsWith("s后重发"));
		String code = sms("reg:" + phone);

		// A wrong code is made by replacing the real code's first character with 0. It must be
		// refused and must open nothing.
		type(r, R.id.et_code, "0" + code.substring(1));
		click(r, R.id.btn_next);
		waitForToast("验证码错误");
		assertNull(shadowOf(r).getNextStartedActivity());

		type(r, R.id.et_code, code);
		click(r, R.id.btn_next);
		waitForToast("验证成功");
		RegisterEndActivity e = next(r, RegisterEndActivity.class);
		type(e, R.id.et_pass, "654321");
		click(e, R.id.btn_submit);
		waitForToast("注册成功");
		assertTrue(e.isFinishing() && r.isFinishing());
		// The password set on the second screen is what Backend stores for the new user, and both
		// register screens close.
		assertEquals("654321", Backend.find("user", "user_name", phone).optString("user_pass"));

		// A fresh login screen proves the new account works with that password.
		l = start(LoginActivity.class);
		type(l, R.id.et_phone, phone);
		type(l, R.id.et_pass, "654321");
		click(l, R.id.btn_submit);
		waitForToast("登录成功");
		next(l, MainActivity.class);
	}

	@Test
	public void j2_register_refuses_a_phone_already_registered() throws Exception {
		RegisterActivity r = start(RegisterActivity.class);
		// USER is an account Backend already holds, so the code request is refused.
		type(r, R.id.et_phone, USER);
		click(r, R.id.ctv_code);
		waitForToast("该手机号已注册");
		// Next checks the phone itself before asking the server.
		type(r, R.id.et_phone, "23800000001");
		type(r, R.id.et_code, "123456");
		click(r, R.id.btn_next);
		// This toast ends in a full-width "！", unlike the code button's message for the same
		// check.
		assertEquals("手机格式不正确！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(r).getNextStartedActivity());
	}

	@Test
	public void j3_login_checks_fields_then_opens_main() {
		LoginActivity l = start(LoginActivity.class);
		// A 10-digit number fails the format check before the password is looked at.
		type(l, R.id.et_phone, "1380000000");
		type(l, R.id.et_pass, PASS);
		click(l, R.id.btn_submit);
		assertEquals("手机号格式不正确！", ShadowToast.getTextOfLatestToast());
		type(l, R.id.et_phone, USER);
		type(l, R.id.et_pass, "654321");
		click(l, R.id.btn_submit);
		waitForToast("密码错误");
		assertNull(shadowOf(l).getNextStartedActivity());
		// A refused password leaves no login stored.
		assertFalse(User.getInstance(app()).checkLogin());

		type(l, R.id.et_pass, PASS);
		click(l, R.id.btn_submit);
		waitForToast("登录成功");
		next(l, MainActivity.class);
		assertTrue(l.isFinishing());
		User u = User.getInstance(app());
		// After success, the stored token is the one Backend holds for this user, and the account
		// is the phone number.
		assertEquals(Backend.find("user", "user_name", USER).optString("token"), u.getToken());
		assertEquals(USER, u.getAccount());
	}

	@Test
	public void j3_login_button_waits_for_both_fields_and_the_code_names_the_empty_one() {
		LoginActivity l = start(LoginActivity.class);
		View submit = l.findViewById(R.id.btn_submit);
		// Neither an empty form nor one with only the phone filled may submit: no toast appears,
		// and the button has no listener at all.
		click(l, R.id.btn_submit);
		type(l, R.id.et_phone, USER);
		click(l, R.id.btn_submit);
		assertNull("a half-filled form must not submit", ShadowToast.getTextOfLatestToast());
		assertFalse(submit.hasOnClickListeners());
		type(l, R.id.et_phone, "");
		// Calling the activity's onClick directly skips the missing listener and reaches the
		// activity's own empty-field checks, phone first and then password.
		l.onClick(submit);
		assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast());
		type(l, R.id.et_phone, USER);
		l.onClick(submit);
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		click(l, R.id.tv_register);
		next(l, RegisterActivity.class);
	}

	@Test
	public void j29_settings_cache_password_and_logout() throws Exception {
		login(USER);
		// A 3 MiB file (3,145,728 bytes) in the image cache makes the screen show 3.00MB. The
		// pattern allows up to 3.09MB for anything else already cached.
		File dir = StorageUtils.getIndividualCacheDirectory(app());
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "picture"));
		out.write(new byte[3 * 1024 * 1024]);
		out.close();
		GeneralSetActivity s = start(GeneralSetActivity.class);
		TextView cache = (TextView) s.findViewById(R.id.tv_cache);
		assertTrue(cache.getText().toString(), cache.getText().toString().matches("3\\.0\\dMB"));
		// Tapping the cache row clears it, leaving 0.00MB.
		click(s, R.id.rl_cache);
		assertEquals("0.00MB", cache.getText().toString());

		click(s, R.id.tv_pass);
		UpdatePassActivity p = next(s, UpdatePassActivity.class);
		click(p, R.id.ctv_code);
		waitForToast("验证码已发送");
		// The password code is keyed by user id, which is 1 for USER.
		String code = sms("pass:1");
		type(p, R.id.et_code, "0" + code.substring(1));
		type(p, R.id.et_pass, "abc123");
		click(p, R.id.btn_submit);
		waitForToast("验证码错误");
		assertFalse(p.isFinishing());
		type(p, R.id.et_code, code);
		click(p, R.id.btn_submit);
		waitForToast("密码修改成功");
		assertTrue(p.isFinishing());

		// 取消 in the logout confirm dialog keeps the session; only 确定 ends it.
		click(s, R.id.btn_logout);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.btn_cancel).performClick();
		assertNull(shadowOf(s).getNextStartedActivity());
		assertTrue(User.getInstance(app()).checkLogin());
		click(s, R.id.btn_logout);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		// Running due tasks lets the work after 确定 finish before the next screen is read.
		runDueTasks();
		LoginActivity l = next(s, LoginActivity.class);
		assertTrue(s.isFinishing());
		assertFalse(User.getInstance(app()).checkLogin());
		// A new User built from the app reads the stored token again. The logout must therefore
		// have cleared it on disk, not just in memory.
		assertFalse("a restart reads the token back", new User(app()).checkLogin());

		type(l, R.id.et_phone, USER);
		type(l, R.id.et_pass, PASS);
		click(l, R.id.btn_submit);
		// The old password now fails, and the one set above works.
		waitForToast("密码错误");
		type(l, R.id.et_pass, "abc123");
		click(l, R.id.btn_submit);
		waitForToast("登录成功");
		next(l, MainActivity.class);
	}
}
