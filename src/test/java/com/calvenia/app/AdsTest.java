/*
 * Robolectric tests for the ad screens: browsing ads by category in WatchAdsActivity's pager, and
 * the detail screen's bean rewards, favourites, merchant links and handling of null fields. The
 * helpers log in, fix the city, open the screen from the home tab and wait on the UI, because ads
 * load from Backend routes after the screen appears. The tests then read bean balances and records
 * straight from Backend's tables, which the app's requests change in place.
 */
package com.calvenia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvenia.app.activity.AdsDetailActivity;
import com.calvenia.app.activity.GoodsDetailActivity;
import com.calvenia.app.activity.MainActivity;
import com.calvenia.app.activity.MyCollectActivity;
import com.calvenia.app.activity.SalesMoreCouponsActivity;
import com.calvenia.app.activity.WatchAdsActivity;
import com.calvenia.app.applications.User;
import com.calvenia.stub.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J7 ads by category, J8 ad detail. */
public class AdsTest extends AppTestBase {

	/** Logs in (city 1, 北京市), opens the home tab's 看广告 and waits for the category tabs. */
	private WatchAdsActivity openWatchAds() {
		login(USER);
		// City 1 decides which ads the screen loads, so the ad names asserted below depend on it.
		User.getInstance(app()).setCityId("1");
		MainActivity main = start(MainActivity.class);
		// The home tab's views appear only after loading, so the test waits before clicking.
		waitUntil(() -> main.findViewById(R.id.tv_watch_ads) != null);
		main.findViewById(R.id.tv_watch_ads).performClick();
		WatchAdsActivity ads = next(main, WatchAdsActivity.class);
		waitUntil(() -> texts(ads).contains("美食"));
		return ads;
	}

	/** Waits until the page shown has its ad, then taps it. */
	private AdsDetailActivity tapAd(WatchAdsActivity ads) {
		// The image gets its click listener only once the page's ad is bound, so waiting on it
		// avoids tapping an empty page.
		waitUntil(() -> current(ads) != null && current(ads).hasOnClickListeners());
		current(ads).performClick();
		AdsDetailActivity d = next(ads, AdsDetailActivity.class);
		waitUntil(() -> ((TextView) d.findViewById(R.id.tv_name)).getText().length() > 0);
		return d;
	}

	/** The ad image of the page the pager shows. */
	private static View current(WatchAdsActivity ads) {
		ViewPager pager = ads.findViewById(R.id.viewPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// Pager pages sit side by side, and the one whose left edge equals the scroll offset
			// is on screen: page 2 starts at 2 × width when the pager is scrolled to 2 × width.
			// null means no page is laid out there yet.
			if (page.getLeft() == pager.getScrollX()) {
				return page.findViewById(R.id.image);
			}
		}
		return null;
	}

	@Test
	public void j7_categories_recommended_and_latest_open_their_ad() {
		WatchAdsActivity ads = openWatchAds();
		assertTrue(texts(ads).containsAll(java.util.Arrays.asList("推荐", "最新", "美食", "休闲娱乐", "汽车服务")));
		// 推荐: the richest reward in the city (京味轩烤鸭节, 10 + 20 beans)
		AdsDetailActivity d = tapAd(ads);
		assertEquals("京味轩烤鸭节", ((TextView) d.findViewById(R.id.tv_name)).getText().toString());
		// 最新: the newest ad of the city, opened with 进入
		ViewPager pager = ads.findViewById(R.id.viewPager);
		// Jumping without a smooth scroll puts the page in place at once, so current() finds it on
		// the next layout.
		pager.setCurrentItem(1, false);
		waitUntil(() -> current(ads) != null && current(ads).hasOnClickListeners());
		ads.findViewById(R.id.tv_enter).performClick();
		AdsDetailActivity latest = next(ads, AdsDetailActivity.class);
		waitUntil(() -> "星光影城会员日".equals(((TextView) latest.findViewById(R.id.tv_name)).getText().toString()));
		// 丽人 (page 2 + 2): the beauty salon's ad
		pager.setCurrentItem(4, false);
		waitUntil(() -> current(ads) != null && current(ads).hasOnClickListeners());
		ads.findViewById(R.id.tv_enter).performClick();
		AdsDetailActivity beauty = next(ads, AdsDetailActivity.class);
		waitUntil(() -> "丽颜焕新季".equals(((TextView) beauty.findViewById(R.id.tv_name)).getText().toString()));
	}

	@Test
	public void j7_a_category_without_ads_says_so() {
		WatchAdsActivity ads = openWatchAds();
		ViewPager pager = ads.findViewById(R.id.viewPager);
		pager.setCurrentItem(6, false); // 生活服务: no merchant of that kind
		// A second passes so the empty category has finished loading before 进入 is tapped.
		pass(1000);
		ads.findViewById(R.id.tv_enter).performClick();
		assertEquals("当前所在分类没有广告", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(ads).getNextStartedActivity() == null);
	}

	@Test
	public void j8_view_and_share_pay_beans_once_collect_and_merchant_links() throws Exception {
		AdsDetailActivity d = tapAd(openWatchAds());
		// me is Backend's live row, so the balance reads below follow each payout: 300, then 310
		// after viewing, then 330 after sharing.
		JSONObject me = Backend.find("user", "user_name", USER);
		assertEquals("300", me.optString("user_yb"));
		assertEquals("京味轩餐厅", ((TextView) d.findViewById(R.id.tv_company)).getText().toString());
		assertEquals("一只烤鸭，一口京味", ((TextView) d.findViewById(R.id.tv_message)).getText().toString());
		// The phone icon is checked by the drawable resource it was created from.
		assertEquals(R.drawable.icon_phone, shadowOf(((ImageView) d.findViewById(R.id.iv_phone)).getDrawable()).getCreatedFromResId());

		// 领金豆: the popup offers +10 for viewing and +20 for sharing
		PopupWindow pop = pickPopup(d);
		assertEquals("+10", ((TextView) pop.getContentView().findViewById(R.id.tv_ads_yb)).getText().toString());
		assertEquals("+20", ((TextView) pop.getContentView().findViewById(R.id.tv_share_yb)).getText().toString());
		pop.getContentView().findViewById(R.id.btn_next).performClick();
		waitForToast("恭喜您获得10金豆");
		assertEquals("310", me.optString("user_yb"));
		// a second view pays nothing
		pickPopup(d).getContentView().findViewById(R.id.btn_next).performClick();
		waitForToast("您已领取过该广告的金豆");
		assertEquals("310", me.optString("user_yb"));

		// share through the share stand-in: the chooser opens and the share beans are paid
		pickPopup(d).getContentView().findViewById(R.id.btn_confirm).performClick();
		Intent chooser = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		waitForToast("恭喜您获得20金豆");
		assertEquals("330", me.optString("user_yb"));
		// The two payouts, view and share, leave two getmoney records for ad 1.
		assertEquals(2, Backend.where("getmoney", "advert_id", "1").size());

		// collect: the ad shows in the favourites' ad tab
		d.findViewById(R.id.tv_house).performClick();
		waitUntil(() -> !Backend.where("collect", "collect_someid", "1").isEmpty());
		MyCollectActivity fav = start(MyCollectActivity.class);
		// Tab index 2 is the ads tab of the favourites screen.
		fav.onTabSelected(2);
		waitUntil(() -> texts(fav).contains("京味轩烤鸭节"));

		// the merchant's exchange goods and coupons open
		ListView goods = d.findViewById(R.id.lv_duihuan);
		assertTrue(goods.getAdapter().getCount() >= 2);
		// A row view is built from the adapter so performItemClick has a real view for position 0.
		// The first goods item opens with id 1.
		View row = goods.getAdapter().getView(0, null, goods);
		goods.performItemClick(row, 0, 0);
		assertEquals("1", next(d, GoodsDetailActivity.class).getIntent().getStringExtra("id"));
		d.findViewById(R.id.rl_youhui).performClick();
		SalesMoreCouponsActivity coupons = next(d, SalesMoreCouponsActivity.class);
		waitUntil(() -> texts(coupons).contains("满100减10元"));
	}

	@Test
	public void j8_a_merchant_out_of_beans_pays_nothing_and_leaves_for_home() throws Exception {
		WatchAdsActivity ads = openWatchAds();
		// With the merchant's balance set to 25 before the ad opens, below the 10 + 20 the ad
		// offers, picking beans is refused. The screen then leaves for MainActivity, and the user
		// keeps 300.
		Backend.find("company", "id", "1").put("company_balance_yb", "25");
		AdsDetailActivity d = tapAd(ads);
		d.findViewById(R.id.btn_pick).performClick();
		waitForToast("该商家的金豆已发放完毕");
		assertTrue(d.isFinishing());
		next(d, MainActivity.class);
		assertEquals("300", Backend.find("user", "user_name", USER).optString("user_yb"));
	}

	@Test
	public void j8_fields_a_server_sends_as_null_show_nothing_and_link_nowhere() throws Exception {
		login(USER);
		// The normal route is kept so its answer can be altered and so it can be put back in
		// finally, leaving other tests unaffected.
		Backend.Route show = route("advert/showinfo.do");
		Backend.route("advert/showinfo.do", q -> {
			JSONObject answer = show.handle(q);
			// company_index and advert_message arrive as JSON null. The screen must hide the link
			// row and show an empty message rather than the text "null".
			answer.getJSONObject("object").getJSONObject("advertinfo").put("company_index", JSONObject.NULL)
					.put("advert_message", JSONObject.NULL);
			return answer;
		});
		try {
			AdsDetailActivity d = start(AdsDetailActivity.class,
					new Intent(app(), AdsDetailActivity.class).putExtra("id", "1"));
			waitUntil(() -> ((TextView) d.findViewById(R.id.tv_name)).getText().length() > 0);
			assertEquals(View.GONE, d.findViewById(R.id.tv_sales_net).getVisibility());
			assertEquals("", ((TextView) d.findViewById(R.id.tv_message)).getText().toString());
			assertEquals("京味轩餐厅", ((TextView) d.findViewById(R.id.tv_company)).getText().toString());
		} finally {
			Backend.route("advert/showinfo.do", show);
		}
	}

	/** Taps 领金豆 and returns the popup it shows. */
	private static PopupWindow pickPopup(Activity d) {
		d.findViewById(R.id.btn_pick).performClick();
		waitUntil(() -> {
			// The popup is looked up through the application's shadow, waiting until the latest
			// one is actually showing.
			PopupWindow p = shadowOf((android.app.Application) app()).getLatestPopupWindow();
			return p != null && p.isShowing();
		});
		return shadowOf((android.app.Application) app()).getLatestPopupWindow();
	}
}
