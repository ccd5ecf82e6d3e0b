package com.calvenia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvenia.app.activity.FindSalesActivity;
import com.calvenia.app.activity.GoodsDetailActivity;
import com.calvenia.app.activity.InvestInfoActivity;
import com.calvenia.app.activity.MainActivity;
import com.calvenia.app.activity.MarketActivity;
import com.calvenia.app.activity.SalesDetailActivity;
import com.calvenia.app.activity.SalesYouhuiActivity;
import com.calvenia.app.activity.SelectCityActivity;
import com.calvenia.app.activity.WatchAdsActivity;
import com.calvenia.app.applications.User;
import com.calvenia.app.applications.UserInfo;
import com.calvenia.app.customerViews.MyGridView;
import com.calvenia.app.fragment.AddAdFragment;
import com.calvenia.app.fragment.GamesFragment;
import com.calvenia.app.fragment.HomeFragment;
import com.calvenia.app.fragment.WatchAdFragment;
import com.calvenia.stub.Backend;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** J4 main tabs, J5 home tab, J6 choose city, J16 me tab. */
public class HomeTest extends AppTestBase {

	/**
	 * Reads a private fragment field of MainActivity by its exact name; a wrong name throws
	 * NoSuchFieldException, and a tab that was never shown may still hold null, which the j4 loop
	 * allows for.
	 */
	private static Fragment tab(MainActivity m, String field) throws Exception {
		Field f = MainActivity.class.getDeclaredField(field);
		f.setAccessible(true);
		return (Fragment) f.get(m);
	}

	/**
	 * Runs what is due on the main looper after the click so that the fragment switch has taken
	 * effect before the caller checks visibility.
	 */
	private static void selectTab(MainActivity m, int index) {
		((ViewGroup) m.findViewById(R.id.tab_widget)).getChildAt(index).performClick();
		runDueTasks();
	}

	/**
	 * Throws if the fragment has no view yet or the id is not a TextView.
	 */
	private static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	/**
	 * Unlike the base class texts(Activity), this walks any view, keeps empty texts and ignores
	 * visibility, so hidden rows and pages are counted too.
	 */
	private static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/**
	 * Takes the next intent off the activity's started queue, so successive calls check successive
	 * opens; an earlier intent that nobody took would fail the class comparison.
	 */
	private static void assertOpens(MainActivity m, Class<?> cls) {
		Intent i = shadowOf(m).getNextStartedActivity();
		assertNotNull("nothing opened for " + cls.getSimpleName(), i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
	}

	/**
	 * Logs in first, because the city is stored on the logged-in User; the city is set before
	 * start so the home tab loads that city's page when it is created.
	 */
	private static MainActivity home(String phone, String cityId, String cityName) {
		login(phone);
		User.getInstance(app()).setCityId(cityId);
		User.getInstance(app()).setCityName(cityName);
		return start(MainActivity.class);
	}

	@Test
	public void j4_main_tabs_show_their_fragments_and_back_twice_leaves() throws Exception {
		// The watch-ad fragment is the tab shown on start.
		MainActivity m = home(USER, "1", "北京市");
		assertTrue(tab(m, "watchAdFragment") instanceof WatchAdFragment);
		assertTrue(tab(m, "watchAdFragment").isVisible());
		// fields and kinds line up by index with the tab bar's child positions.
		String[] fields = { "watchAdFragment", "addAdFragment", "gamesFragment", "homeFragment" };
		Class<?>[] kinds = { WatchAdFragment.class, AddAdFragment.class, GamesFragment.class, HomeFragment.class };
		// The order 1, 2, 3, 0 ends back on the first tab; each round requires exactly the
		// selected fragment to be added and not hidden.
		for (int t : new int[] { 1, 2, 3, 0 }) {
			selectTab(m, t);
			assertTrue(kinds[t].isInstance(tab(m, fields[t])));
			for (int o = 0; o < 4; o++) {
				Fragment f = tab(m, fields[o]);
				// A fragment that is null or not yet added counts as not shown, so a tab never
				// opened passes as hidden.
				assertEquals(fields[o], o == t, f != null && f.isAdded() && !f.isHidden());
			}
		}
		// Waited for rather than read, because the merchant tab's answer comes from another thread
		// after the tab switch.
		waitForToast("您还没有申请成为商家"); // the merchant tab's answer to a user who never applied
		ShadowToast.reset();

		// The first Back only warns; the second, within the window, moves the task back without a
		// new toast, which is why the count stays at 1.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		m.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(shadowOf(m).isTaskMovedToBack());
		m.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(shadowOf(m).isTaskMovedToBack());
		assertEquals(1, ShadowToast.shownToastCount());
		// After 2 s a single Back only warns again.
		Thread.sleep(2200);
		m.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void j5_home_tab_shows_the_city_page_and_opens_each_entry() throws Exception {
		// City id "1" is the id that the banners' companies are checked against below.
		MainActivity m = home(USER, "1", "北京市");
		final Fragment w = tab(m, "watchAdFragment");
		final MyGridView goods = (MyGridView) w.getView().findViewById(R.id.gv_goods);
		// A filled goods grid shows that the page's requests have been answered; pass(100) then
		// lets the posted layout work run.
		waitUntil(() -> goods.getAdapter().getCount() > 0);
		pass(100);
		View page = w.getView();
		assertEquals("北京市", text(w, R.id.tv_city));
		// Banners: 北京市's four adverts, three in an endless carousel and one in the middle; each opens its advert.
		assertEquals(500, ((android.support.v4.view.ViewPager) page.findViewById(R.id.vp)).getAdapter().getCount());
		// One dot per carousel advert and one child per middle banner.
		assertEquals(3, ((ViewGroup) page.findViewById(R.id.ll_dots)).getChildCount());
		assertEquals(1, ((ViewGroup) page.findViewById(R.id.ll_mads)).getChildCount());
		for (ViewGroup banners : new ViewGroup[] { (ViewGroup) page.findViewById(R.id.vp), (ViewGroup) page.findViewById(R.id.ll_mads) }) {
			for (int i = 0; i < banners.getChildCount(); i++) {
				banners.getChildAt(i).performClick();
				// Taken off the queue at once, so the next click's intent is the one checked.
				Intent ad = shadowOf(m).getNextStartedActivity();
				assertEquals(com.calvenia.app.activity.AdsDetailActivity.class.getName(), ad.getComponent().getClassName());
				String company = Backend.find("advert", "id", ad.getStringExtra("id")).optString("company_id");
				assertEquals("1", Backend.find("company", "id", company).optString("city_id"));
			}
		}
		// Includes hidden texts, so the absent entries below are absent from the page altogether,
		// not merely hidden.
		List<String> shown = texts(page);
		// Items and shops of the chosen city appear while entries that belong to the other city,
		// as j6 shows, do not.
		assertTrue(shown.toString(), shown.contains("烤鸭半只秒兑") && shown.contains("2D电影票") && !shown.contains("KTV欢唱1小时"));
		assertTrue(shown.toString(), shown.contains("京味轩餐厅") && shown.contains("星光影城") && !shown.contains("浦江欢乐KTV"));
		assertTrue(shown.toString(), shown.contains("满100减10元") && !shown.contains("KTV午场立减20元"));

		// The unread count (three notices for this user) reaches the me tab.
		assertEquals(3, m.getMsgCount());
		// Tab 3 is the me tab, whose badge must show the count the main screen holds.
		selectTab(m, 3);
		Fragment me = tab(m, "homeFragment");
		assertEquals("3", text(me, R.id.tv_count));
		assertEquals(View.VISIBLE, me.getView().findViewById(R.id.tv_count).getVisibility());
		// Back to the home tab before clicking its entries.
		selectTab(m, 0);

		// entries and opens are parallel arrays: the view at each index must open the class at the
		// same index.
		int[] entries = { R.id.tv_watch_ads, R.id.tv_miaodui, R.id.tv_find_sales, R.id.tv_invest, R.id.tv_youhui,
				R.id.tv_city };
		Class<?>[] opens = { WatchAdsActivity.class, MarketActivity.class, FindSalesActivity.class,
				InvestInfoActivity.class, SalesYouhuiActivity.class, SelectCityActivity.class };
		for (int i = 0; i < entries.length; i++) {
			page.findViewById(entries[i]).performClick();
			assertOpens(m, opens[i]);
		}
		((ViewGroup) page.findViewById(R.id.ll_sales_list)).getChildAt(0).performClick();
		// The first row of the shop list opens that shop's detail.
		assertOpens(m, SalesDetailActivity.class);
		goods.performItemClick(goods.getChildAt(0), 0, 0);
		// performItemClick passes the first child as position 0 with id 0.
		assertOpens(m, GoodsDetailActivity.class);
	}

	@Test
	public void j6_choose_city_stores_it_and_home_reloads_for_it() throws Exception {
		MainActivity m = home(USER, "1", "北京市");
		final Fragment w = tab(m, "watchAdFragment");
		// Waits for the first city's page, so that its later absence proves a reload.
		waitUntil(() -> texts(w.getView()).contains("京味轩餐厅"));
		w.getView().findViewById(R.id.tv_city).performClick();
		// peek leaves the request queued; its intent is kept to deliver the result later, and
		// next() then takes it.
		Intent asked = shadowOf(m).peekNextStartedActivityForResult().intent;
		assertEquals(MainActivity.REQUEST_CITY_CODE, shadowOf(m).peekNextStartedActivityForResult().requestCode);
		SelectCityActivity s = next(m, SelectCityActivity.class);
		final ListView list = (ListView) s.findViewById(R.id.mListView);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		pass(100);
		List<String> cities = texts(s);
		assertTrue(cities.toString(), cities.contains("上海市") && cities.contains("杭州市"));
		// Finds the row showing the target city; if none matched, pos would stay -1 and getChildAt
		// would return null.
		int pos = -1;
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains("上海市")) {
				pos = i;
			}
		}
		list.performItemClick(list.getChildAt(pos), pos, pos);
		assertTrue(s.isFinishing());
		// The picker stores city id "2" itself before finishing, so the main screen gets only a
		// result code.
		assertEquals(MainActivity.RESULT_CITY_CODE, shadowOf(s).getResultCode());
		assertEquals("2", User.getInstance(app()).getCityId());

		// The data passed is null, so the main screen must read the new city from User.
		shadowOf(m).receiveResult(asked, shadowOf(s).getResultCode(), null);
		// Waits for a shop of the new city to appear.
		waitUntil(() -> texts(w.getView()).contains("浦江欢乐KTV"));
		assertEquals("上海市", text(w, R.id.tv_city));
		assertFalse(texts(w.getView()).contains("京味轩餐厅"));
	}

	@Test
	public void j6_a_main_screen_recreated_behind_the_city_picker_takes_its_answer() throws Exception {
		login(USER);
		User.getInstance(app()).setCityId("1");
		User.getInstance(app()).setCityName("北京市");
		// setup() carries the screen through resume, as on a normal launch.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		runDueTasks();
		// Tapping the city starts the picker for a result before the screen is torn down.
		tab(c.get(), "watchAdFragment").getView().findViewById(R.id.tv_city).performClick();
		Bundle state = new Bundle();
		// Saves state and destroys the screen, as the system does when it reclaims an activity
		// behind another.
		c.pause().stop().saveInstanceState(state).destroy();
		// the picker stores the city, then answers a new main screen, before it resumes
		User.getInstance(app()).setCityId("2");
		User.getInstance(app()).setCityName("上海市");
		// The new screen is restored but not resumed, because Android delivers a pending result
		// between restoring and resuming.
		ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).create(state).start()
				.restoreInstanceState(state).postCreate(state);
		// The result reaches the recreated screen, which must still reload for the stored city.
		again.get().onActivityResult(MainActivity.REQUEST_CITY_CODE, MainActivity.RESULT_CITY_CODE, null);
		again.resume().visible();
		final Fragment w = tab(again.get(), "watchAdFragment");
		waitUntil(() -> texts(w.getView()).contains("浦江欢乐KTV"));
		assertEquals("上海市", text(w, R.id.tv_city));
	}

	@Test
	public void j16_me_tab_shows_cached_profile_sets_referrer_once_and_invites() throws Exception {
		MainActivity m = home(USER, "1", "北京市");
		selectTab(m, 3);
		final Fragment me = tab(m, "homeFragment");
		// The name appears once the profile answer has landed.
		waitUntil(() -> "张三".equals(text(me, R.id.tv_name)));
		settle(500); // the tab asks for the profile more than once; every answer lands first
		// The tab's amount comes from the server's profile.
		assertEquals("500", text(me, R.id.tv_amount));
		assertEquals("账号：" + USER, text(me, R.id.tv_phone));
		// The shop management row is hidden for a plain user.
		assertEquals(View.GONE, me.getView().findViewById(R.id.rl_sales_manage).getVisibility());
		// The profile is cached in the local database under the account, separate from what the
		// screen shows.
		DbUtils db = DbUtils.create(app());
		UserInfo cached = db.findFirst(Selector.from(UserInfo.class).where("account", "=", USER));
		assertEquals("300", cached.getYb());
		assertEquals("USER", cached.getLevelCode());

		// The referrer dialog checks the field in order: empty, then malformed (a seven-digit
		// number here), then saved.
		me.getView().findViewById(R.id.rl_thanks).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		EditText phone = (EditText) d.findViewById(R.id.et_phone);
		View submit = d.findViewById(R.id.btn_submit);
		submit.performClick();
		assertEquals("感恩人手机号不能为空", ShadowToast.getTextOfLatestToast());
		phone.setText("1380000");
		submit.performClick();
		assertEquals("感恩人手机号格式不正确", ShadowToast.getTextOfLatestToast());
		phone.setText(OTHER);
		submit.performClick();
		waitForToast("设置成功");
		assertEquals(OTHER, text(me, R.id.tv_thanks));
		assertEquals(OTHER, Backend.find("user", "user_name", USER).optString("recommend"));
		cached = db.findFirst(Selector.from(UserInfo.class).where("account", "=", USER));
		assertEquals(OTHER, cached.getRecommend());
		// The row loses its click listener once a referrer is set.
		assertFalse("the referrer is set once", me.getView().findViewById(R.id.rl_thanks).hasOnClickListeners());

		// Sharing starts a chooser that wraps the send intent in EXTRA_INTENT.
		me.getView().findViewById(R.id.iv_share).performClick();
		Intent chooser = shadowOf(m).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(
				System.getProperty("calvenia.server") + "/jointInterface/share.jsp?recommend_token=4d009f30087e9aa9f5b5806d5f350017"));
	}

	@Test
	public void j16_me_tab_offers_the_referrer_to_a_profile_that_has_none() throws Exception {
		// the server's profile holds null where no referrer was named
		Backend.find("user", "user_name", USER).put("recommend", org.json.JSONObject.NULL);
		MainActivity m = home(USER, "1", "北京市");
		selectTab(m, 3);
		final Fragment me = tab(m, "homeFragment");
		waitUntil(() -> "张三".equals(text(me, R.id.tv_name)));
		settle(500);
		// A null referrer shows the prompt text and keeps the row clickable.
		assertEquals("设置感恩人账号", text(me, R.id.tv_thanks));
		assertTrue(me.getView().findViewById(R.id.rl_thanks).hasOnClickListeners());
	}

	@Test
	public void j16_me_tab_says_when_the_profile_cannot_be_had() throws Exception {
		// Captured before anything changes, so that the finally block can put it back.
		Backend.Route old = route("user/GetUserInfo.htm");
		MainActivity m = home(USER, "1", "北京市");
		try {
			// A handler that throws reaches the app as a failed request, shown as the connection
			// toast.
			Backend.route("user/GetUserInfo.htm", q -> { throw new IllegalStateException("down"); });
			selectTab(m, 3);
			waitForToast("服务器连接失败，请稍后重试~");
			// A success answer with an empty object where the profile belongs gives the
			// parse-error toast when the profile is fetched again.
			Backend.route("user/GetUserInfo.htm", q -> Backend.ok("获取成功", ""));
			((HomeFragment) tab(m, "homeFragment")).getUserInfo();
			waitForToast("数据解析异常");
		} finally {
			Backend.route("user/GetUserInfo.htm", old);
		}
	}

	@Test
	public void j16_me_tab_level_picks_the_merchant_row_and_keeps_the_cache_offline() throws Exception {
		// The merchant account shows the shop management row and opens SalesManageActivity.
		MainActivity m = home(MERCHANT, "1", "北京市");
		selectTab(m, 3);
		final Fragment me = tab(m, "homeFragment");
		waitUntil(() -> "李老板".equals(text(me, R.id.tv_name)));
		assertEquals(View.VISIBLE, me.getView().findViewById(R.id.rl_sales_manage).getVisibility());
		me.getView().findViewById(R.id.rl_sales_manage).performClick();
		assertOpens(m, com.calvenia.app.activity.SalesManageActivity.class);

		// Offline, a new start shows the cached profile.
		settle(500); // answers still on their way land before the server's copy changes
		// Changed only after the earlier answers have landed, so that an offline start can show
		// only the cached copy.
		Backend.find("user", "user_name", MERCHANT).put("user_realname", "改名");
		offline(() -> {
			MainActivity again = start(MainActivity.class);
			selectTab(again, 3);
			Fragment me2 = tab(again, "homeFragment");
			// Offline, a new screen shows the cached name and amount, not the changed server
			// record.
			assertEquals("李老板", text(me2, R.id.tv_name));
			assertEquals("200", text(me2, R.id.tv_amount));
		});
	}
}
