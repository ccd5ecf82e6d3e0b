/*
 * Robolectric tests drive the merchant screens against a stub backend: finding merchants by city,
 * industry, paging and name; a merchant's page with collecting, coupon claims and "more" lists;
 * city-wide coupons; and investment listings. Each test seeds or edits backend rows, starts an
 * activity or follows one, waits for list rows, then checks views, toasts, started intents and
 * backend tables. The private helpers read rows through the list adapter and gather every TextView
 * text in a row, so rows are found by what they show rather than by position. Several tests make a
 * request offline and then check that the next scroll still loads the next page.
 */
package com.calvenia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvenia.app.activity.FindSalesActivity;
import com.calvenia.app.activity.GoodsDetailActivity;
import com.calvenia.app.activity.InvestInfoActivity;
import com.calvenia.app.activity.InvestInfoDetailActivity;
import com.calvenia.app.activity.MainActivity;
import com.calvenia.app.activity.MyCouponsListActivity;
import com.calvenia.app.activity.SalesDetailActivity;
import com.calvenia.app.activity.SalesMoreCouponsActivity;
import com.calvenia.app.activity.SalesMoreDuihuanActivity;
import com.calvenia.app.activity.SalesMoreShowActivity;
import com.calvenia.app.activity.SalesSearchActivity;
import com.calvenia.app.activity.SalesYouhuiActivity;
import com.calvenia.app.applications.User;
import com.calvenia.stub.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** J31 find merchants, J32 merchant page, J33 city coupons, J34 investment listings. */
public class MerchantsTest extends AppTestBase {

	/** Logs in, with 北京市 (city 1) chosen earlier, and opens the home tab. */
	private MainActivity home() {
		login(USER);
		// The city id goes on the shared User instance before the activity starts, so the lists
		// opened from home show only city 1 entries, as the other-city checks below expect.
		User.getInstance(app()).setCityId("1");
		return start(MainActivity.class);
	}

	private static void click(Activity a, int id) {
		// The due tasks run right after the click, so a caller can check effects that the click
		// posts without waiting for them.
		a.findViewById(id).performClick();
		runDueTasks();
	}

	private static String text(Activity a, int id) {
		// The view must be a TextView or a subclass such as Button or EditText, or the cast
		// throws; an id missing from the layout throws NullPointerException.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ListView list(Activity a) {
		// Every list screen tested here keeps its main list under this same id, so one helper
		// serves them all.
		return (ListView) a.findViewById(R.id.listView);
	}

	/** Each row of the list as its adapter draws it (the rows shown when scrolled to). */
	private static List<View> rowViews(ListView lv) {
		List<View> out = new ArrayList<View>();
		ListAdapter ad = lv.getAdapter();
		// Adapter positions include header and footer views, so the loop skips them. With one
		// header, five data rows and one footer, the count is 7 and i runs from 1 to 5, giving
		// five views. A null adapter gives an empty list. Passing null as the convert view makes a
		// fresh view for each row, so rows that are off screen are built too.
		for (int i = lv.getHeaderViewsCount(); ad != null && i < ad.getCount() - lv.getFooterViewsCount(); i++) {
			out.add(ad.getView(i, null, lv));
		}
		return out;
	}

	private static List<String> rowTexts(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (View v : rowViews(lv)) {
			// All rows are flattened into one list, which suits contains checks but loses which
			// row a text came from.
			collectTexts(v, out);
		}
		return out;
	}

	/**
	 * Returns a zero-based index that excludes headers, for the first row holding a TextView whose
	 * text equals the given text exactly; a substring does not match.
	 */
	private static int rowIndex(ListView lv, String text) {
		List<View> all = rowViews(lv);
		for (int i = 0; i < all.size(); i++) {
			List<String> shown = new ArrayList<String>();
			collectTexts(all.get(i), shown);
			if (shown.contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row " + text + " in " + rowTexts(lv));
	}

	private static View row(ListView lv, String text) {
		// The view comes from a fresh adapter call, not from the screen, so after a click its
		// state can be stale. The tests call row again to read a button's new label.
		return rowViews(lv).get(rowIndex(lv, text));
	}

	private static void collectTexts(View v, List<String> out) {
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectTexts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private static void clickRow(ListView lv, String text) {
		// performItemClick wants the adapter position, headers included, so the header count is
		// added back: with one header, data row index 2 is position 3.
		int pos = rowIndex(lv, text) + lv.getHeaderViewsCount();
		lv.performItemClick(row(lv, text), pos, lv.getItemIdAtPosition(pos));
		runDueTasks();
	}

	/** Picks the industry in the 选择行业分类 list. */
	@SuppressWarnings("unchecked")
	private static void pickIndustry(Activity a, String name) {
		// The click sits inside the wait condition, so each check clicks again until a dialog with
		// the industry list is showing. The industries may not be loaded at the first click, as
		// the offline-start test in j33 shows.
		waitUntil(() -> {
			click(a, R.id.rl_type);
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(R.id.lv_dialog_list) != null;
		});
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("选择行业分类", ((TextView) d.findViewById(R.id.tv_dialog_title)).getText().toString());
		ListView lv = (ListView) d.findViewById(R.id.lv_dialog_list);
		ListAdapter ad = lv.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			// Each dialog item is a map keyed by "name"; the same index is passed as both position
			// and id.
			if (name.equals(((Map<String, Object>) ad.getItem(i)).get("name"))) {
				lv.performItemClick(ad.getView(i, null, lv), i, i);
				runDueTasks();
				// The chosen name must appear in tv_type, which shows that the pick reached the
				// activity.
				assertEquals(name, text(a, R.id.tv_type));
				return;
			}
		}
		throw new AssertionError("no industry " + name);
	}

	/** A user's scroll that stops at the end of the list. */
	static void scrollToEnd(ListView lv) {
		// Selecting the last adapter position moves the list to its end.
		lv.setSelection(lv.getAdapter().getCount() - 1);
		pass(50);
		// ListView keeps the activity's scroll listener in this private AbsListView field. Calling
		// it with the idle state delivers the stop a user's scroll would end with. Without a
		// listener set, l is null and the call throws.
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(lv, "mOnScrollListener");
		l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static int rows(Activity a) {
		// Data rows only: an adapter of 7 with one header and one footer counts 5. A missing
		// adapter throws.
		return list(a).getAdapter().getCount() - list(a).getHeaderViewsCount() - list(a).getFooterViewsCount();
	}

	/** Three more restaurants (美食) in 北京市, so that the city has six merchants. */
	private static void moreRestaurants() throws Exception {
		for (String name : new String[] { "老北京涮肉", "胡同小馆", "四合院茶餐厅" }) {
			// Each copy starts from company 3's stored row. The id is dropped so that the insert
			// does not reuse company 3's id, and only the name and category change.
			JSONObject c = new JSONObject(Backend.find("company", "id", "3").toString());
			c.remove("id");
			c.put("company_name", name);
			c.put("company_category", "1");
			Backend.insert("company", "id", c);
		}
	}

	@Test
	public void j31_findMerchantsByIndustryPagedAndByName() throws Exception {
		moreRestaurants();
		MainActivity main = home();
		click(main, R.id.tv_find_sales);
		FindSalesActivity find = next(main, FindSalesActivity.class);
		// six merchants in the city: a page of five, the sixth when the list end is reached
		waitUntil(() -> rows(find) == 5);
		// Reaching the end of the list asks for the second page, which holds only the sixth
		// merchant.
		scrollToEnd(list(find));
		waitUntil(() -> rows(find) == 6);
		List<String> shown = rowTexts(list(find));
		assertTrue(shown.toString(), shown.contains("京味轩餐厅") && shown.contains("星光影城"));
		assertFalse(shown.contains("浦江欢乐KTV")); // another city

		pickIndustry(find, "休闲娱乐");
		// This industry leaves exactly one merchant in the city.
		waitUntil(() -> rows(find) == 1 && rowTexts(list(find)).contains("星光影城"));
		clickRow(list(find), "星光影城");
		SalesDetailActivity detail = next(find, SalesDetailActivity.class);
		waitUntil(() -> "星光影城".equals(text(detail, R.id.tv_name)));

		click(find, R.id.iv_search);
		// The search screen lists a first page before any name is typed.
		SalesSearchActivity search = next(find, SalesSearchActivity.class);
		waitUntil(() -> rows(search) == 5);
		settle(500); // the list asks for its first page twice; the second answer lands too
		((EditText) search.findViewById(R.id.et_name)).setText("京味");
		click(search, R.id.tv_search);
		waitUntil(() -> rows(search) == 1 && rowTexts(list(search)).contains("京味轩餐厅"));
		clickRow(list(search), "京味轩餐厅");
		// The row's click starts the merchant page with its id as a string extra.
		assertEquals("1", shadowOf(search).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void j31_noMatch() throws Exception {
		MainActivity main = home();
		click(main, R.id.tv_find_sales);
		FindSalesActivity find = next(main, FindSalesActivity.class);
		// Without the extra restaurants the city has three merchants, fewer than a page.
		waitUntil(() -> rows(find) == 3);
		pickIndustry(find, "酒店");
		// An industry with no merchants must empty the list rather than keep the old rows.
		waitUntil(() -> rows(find) == 0);

		click(find, R.id.iv_search);
		SalesSearchActivity search = next(find, SalesSearchActivity.class);
		waitUntil(() -> rows(search) == 3);
		((EditText) search.findViewById(R.id.et_name)).setText("不存在的店");
		click(search, R.id.tv_search);
		waitUntil(() -> rows(search) == 0);
	}

	@Test
	public void j31_offlineSearchAndNextPageDoNotHang() throws Exception {
		moreRestaurants();
		User.getInstance(app()).setCityId("1");
		// The screens start directly, with a city but no login, and no home screen is involved.
		FindSalesActivity find = start(FindSalesActivity.class);
		waitUntil(() -> rows(find) == 5);
		SalesSearchActivity search = start(SalesSearchActivity.class);
		waitUntil(() -> rows(search) == 5);
		settle(500); // each list asks for its first page twice; the second answers land too
		offline(() -> {
			click(search, R.id.tv_search);
			// A dialog must already have been shown on these screens, or this line throws. The
			// failed search must leave it closed.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			scrollToEnd(list(find));
			scrollToEnd(list(search));
		});
		// back online, the next scroll to the end brings the sixth merchant
		scrollToEnd(list(find));
		waitUntil(() -> rows(find) == 6);
		scrollToEnd(list(search));
		waitUntil(() -> rows(search) == 6);
	}

	@Test
	public void j31_enterOnAKeyboardLeavesNoWaitDialog() throws Exception {
		User.getInstance(app()).setCityId("1");
		SalesSearchActivity search = start(SalesSearchActivity.class);
		waitUntil(() -> rows(search) == 3);
		EditText name = (EditText) search.findViewById(R.id.et_name);
		name.setText("京味");
		// one press of Enter is a key down and a key up, and each runs the search
		name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		waitUntil(() -> rows(search) == 1);
		// The extra time lets both searches finish, so every dialog either one opened has had its
		// chance to close.
		settle(300);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing());
		}
	}

	@Test
	public void j32_merchantPageCollectClaimAndMoreLists() throws Exception {
		MainActivity main = home();
		click(main, R.id.tv_find_sales);
		FindSalesActivity find = next(main, FindSalesActivity.class);
		waitUntil(() -> rowTexts(list(find)).contains("京味轩餐厅"));
		clickRow(list(find), "京味轩餐厅");
		SalesDetailActivity d = next(find, SalesDetailActivity.class);
		waitUntil(() -> "京味轩餐厅".equals(text(d, R.id.tv_name)));
		List<String> shown = rowTexts((ListView) d.findViewById(R.id.lv_youhui));
		// The phone, the two coupons, and at least two goods in each goods list come from the
		// fixture for merchant 1.
		assertEquals("13900000001", text(d, R.id.tv_phone));
		assertTrue(shown.toString(), shown.contains("满100减10元") && shown.contains("满300减50元"));
		ListView coupons = (ListView) d.findViewById(R.id.lv_youhui);
		ListView exchange = (ListView) d.findViewById(R.id.lv_duihuan);
		ListView buy = (ListView) d.findViewById(R.id.lv_show);
		assertTrue(exchange.getAdapter().getCount() >= 2);
		assertTrue(buy.getAdapter().getCount() >= 2);

		// collect
		click(d, R.id.iv_house);
		waitForToast("收藏成功");
		// Exactly one collect row is stored for merchant 1.
		assertEquals(1, Backend.where("collect", "collect_someid", "1").size());

		// claim a coupon
		Button get = (Button) row(coupons, "满300减50元").findViewById(R.id.btn_get);
		// Coupon buttons show one of three labels across these tests: 未领取 when claimable, 已领取 when
		// claimed and 已失效 when no longer valid.
		assertEquals("未领取", get.getText().toString());
		get.performClick();
		waitForToast("领取成功");
		waitUntil(() -> "已领取".equals(((Button) row(coupons, "满300减50元").findViewById(R.id.btn_get)).getText().toString()));
		// The claim stores exactly one user_coupon row for coupon 2.
		assertEquals(1, Backend.where("user_coupon", "coupon_id", "2").size());

		// a good opens its page
		View good = exchange.getAdapter().getView(0, null, exchange);
		// The exchange list has no headers here, so 0 serves as position and id.
		exchange.performItemClick(good, 0, 0);
		assertEquals(GoodsDetailActivity.class.getName(),
				shadowOf(d).getNextStartedActivity().getComponent().getClassName());

		// the "more" lists
		click(d, R.id.rl_youhui_more);
		SalesMoreCouponsActivity moreCoupons = next(d, SalesMoreCouponsActivity.class);
		// The full coupon list shows the claim made just before.
		waitUntil(() -> rowTexts(list(moreCoupons)).contains("满100减10元") && rowTexts(list(moreCoupons)).contains("已领取"));
		click(d, R.id.rl_duihuan_more);
		SalesMoreDuihuanActivity moreExchange = next(d, SalesMoreDuihuanActivity.class);
		// The detail page's list and the "more" screen must hold the same number of goods.
		waitUntil(() -> rows(moreExchange) == exchange.getAdapter().getCount());
		assertTrue(texts(moreExchange).contains("兑换商品"));
		click(d, R.id.rl_show_more);
		SalesMoreShowActivity moreBuy = next(d, SalesMoreShowActivity.class);
		waitUntil(() -> rows(moreBuy) == buy.getAdapter().getCount());
		assertTrue(texts(moreBuy).contains("商品选购"));
		// The first goods name in the detail list finds the same good's row on the "more" screen.
		clickRow(list(moreBuy), String.valueOf(((Map<?, ?>) buy.getAdapter().getItem(0)).get("goods_name")));
		assertEquals(GoodsDetailActivity.class.getName(),
				shadowOf(moreBuy).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void j32_moreListsLoadTheNextPageAfterAnOfflineTry() throws Exception {
		// three more goods of each kind: six, a page of five and one more
		for (String from : new String[] { "1", "4" }) {
			for (int i = 0; i < 3; i++) {
				// Copies of goods 1 and 4 are given new names and inserted for merchant 1's
				// exchange and buy lists.
				JSONObject g = new JSONObject(Backend.find("goodsinfo", "id", from).toString());
				g.put("goods_name", "新品" + from + i);
				Backend.insert("goodsinfo", "id", g);
			}
		}
		for (Class<? extends Activity> cls : java.util.Arrays.asList(SalesMoreDuihuanActivity.class, SalesMoreShowActivity.class)) {
			// The merchant id comes as the "id" extra, as the detail page passes it.
			Activity more = start(cls, new Intent(app(), cls).putExtra("id", "1"));
			waitUntil(() -> rows(more) == 5);
			settle(500); // the list asks for its first page twice; the second answer lands too
			offline(() -> {
				scrollToEnd(list(more));
				// A page request that fails offline shows this network toast.
				assertEquals("网络连接不给力哦！", ShadowToast.getTextOfLatestToast());
			});
			scrollToEnd(list(more));
			waitUntil(() -> rows(more) == 6);
		}
	}

	@Test
	public void j32_couponStatesAndARefusedClaim() throws Exception {
		login(USER);
		// find returns the stored row itself, so putting a zero stock changes what the server
		// answers for coupon 1.
		Backend.find("coupon", "id", "1").put("coupon_stock", "0");
		SalesDetailActivity d = start(SalesDetailActivity.class,
				new Intent(app(), SalesDetailActivity.class).putExtra("id", "1"));
		waitUntil(() -> "京味轩餐厅".equals(text(d, R.id.tv_name)));
		ListView coupons = (ListView) d.findViewById(R.id.lv_youhui);
		assertEquals("已失效", ((Button) row(coupons, "春节特惠券").findViewById(R.id.btn_get)).getText().toString());
		Button get = (Button) row(coupons, "满100减10元").findViewById(R.id.btn_get);
		get.performClick();
		waitForToast("优惠券已领完");
		// A refused claim leaves the label unchanged and stores no user_coupon row.
		assertEquals("未领取", get.getText().toString());
		assertEquals(0, Backend.where("user_coupon", "coupon_id", "1").size());

		// once collected, the page shows it and a second tap sends nothing
		click(d, R.id.iv_house);
		waitForToast("收藏成功");
		// A second page for the same merchant loads after the collect, so it must show the
		// collected state.
		SalesDetailActivity again = start(SalesDetailActivity.class,
				new Intent(app(), SalesDetailActivity.class).putExtra("id", "1"));
		waitUntil(() -> "京味轩餐厅".equals(text(again, R.id.tv_name)));
		// Toasts are cleared, so a null latest toast proves the second tap showed none.
		ShadowToast.reset();
		click(again, R.id.iv_house);
		pass(200);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(1, Backend.where("collect", "collect_someid", "1").size());
	}

	@Test
	public void j32_aMerchantWithoutPhoneOffersNoCall() throws Exception {
		// The current route is kept, so the new one can wrap it and it can be restored afterwards.
		Backend.Route show = route("company/showinfo.do");
		// a server that sends a merchant's missing phone as null
		Backend.route("company/showinfo.do", q -> {
			JSONObject answer = show.handle(q);
			// Only the phone changes, and it becomes JSON null instead of being left out.
			answer.getJSONObject("object").getJSONObject("companyInfo").put("company_phone", JSONObject.NULL);
			return answer;
		});
		try {
			SalesDetailActivity d = start(SalesDetailActivity.class,
					new Intent(app(), SalesDetailActivity.class).putExtra("id", "1"));
			waitUntil(() -> "京味轩餐厅".equals(text(d, R.id.tv_name)));
			// A null phone shows as empty text, and the call icon gets no click listener.
			assertEquals("", text(d, R.id.tv_phone));
			assertFalse(d.findViewById(R.id.iv_phone).hasOnClickListeners());
		} finally {
			// Restoring in finally gives later tests the normal route even when an assertion
			// fails.
			Backend.route("company/showinfo.do", show);
		}
	}

	@Test
	public void j33_cityCouponsByIndustryClaimedShowInMyCoupons() throws Exception {
		MainActivity main = home();
		click(main, R.id.tv_youhui);
		SalesYouhuiActivity y = next(main, SalesYouhuiActivity.class);
		waitUntil(() -> rowTexts(list(y)).contains("观影立减5元"));
		assertFalse(rowTexts(list(y)).contains("KTV午场立减20元")); // another city
		pickIndustry(y, "丽人");
		waitUntil(() -> rows(y) == 1 && rowTexts(list(y)).contains("护理立减30元"));
		Button get = (Button) row(list(y), "护理立减30元").findViewById(R.id.btn_get);
		get.performClick();
		waitForToast("领取成功");
		waitUntil(() -> "已领取".equals(((Button) row(list(y), "护理立减30元").findViewById(R.id.btn_get)).getText().toString()));

		((ViewGroup) main.findViewById(R.id.tab_widget)).getChildAt(3).performClick();
		waitUntil(() -> main.findViewById(R.id.rl_coupons) != null && main.findViewById(R.id.rl_coupons).isShown());
		click(main, R.id.rl_coupons);
		MyCouponsListActivity mine = next(main, MyCouponsListActivity.class);
		waitUntil(() -> rowTexts(list(mine)).contains("护理立减30元"));
	}

	@Test
	public void j33_claimingTwiceOrLoggedOutIsRefused() throws Exception {
		User.getInstance(app()).setCityId("1");
		// No one is logged in, so the claim must be refused with a login prompt and the label must
		// stay the same.
		SalesYouhuiActivity out = start(SalesYouhuiActivity.class);
		waitUntil(() -> rowTexts(list(out)).contains("观影立减5元"));
		((Button) row(list(out), "观影立减5元").findViewById(R.id.btn_get)).performClick();
		waitForToast("请先登录");
		assertEquals("未领取", ((Button) row(list(out), "观影立减5元").findViewById(R.id.btn_get)).getText().toString());

		login(USER);
		SalesYouhuiActivity y = start(SalesYouhuiActivity.class);
		waitUntil(() -> rowTexts(list(y)).contains("观影立减5元"));
		// Both screens load before either claim, so both offer the coupon as unclaimed.
		SalesYouhuiActivity y2 = start(SalesYouhuiActivity.class);
		waitUntil(() -> rowTexts(list(y2)).contains("观影立减5元"));
		((Button) row(list(y), "观影立减5元").findViewById(R.id.btn_get)).performClick();
		waitForToast("领取成功");
		// the other screen still offers it: the server refuses the second claim
		((Button) row(list(y2), "观影立减5元").findViewById(R.id.btn_get)).performClick();
		waitForToast("您已领取过该优惠券");
		// Two claims on the same coupon still leave one stored row.
		assertEquals(1, Backend.where("user_coupon", "coupon_id", "6").size());
	}

	@Test
	public void j33_industriesAreAskedForAgainAfterAnOfflineStart() throws Exception {
		User.getInstance(app()).setCityId("1");
		// The offline start fails the first requests, yet the coupon list must still fill once the
		// network is back.
		SalesYouhuiActivity y = offline(() -> start(SalesYouhuiActivity.class));
		waitUntil(() -> rowTexts(list(y)).contains("观影立减5元"));
		click(y, R.id.rl_type);
		Dialog shown = ShadowDialog.getLatestDialog();
		// A click must either show no dialog or a dialog whose list has an adapter.
		assertTrue(shown == null || ((ListView) shown.findViewById(R.id.lv_dialog_list)).getAdapter() != null);
		pickIndustry(y, "丽人");
		waitUntil(() -> rows(y) == 1 && rowTexts(list(y)).contains("护理立减30元"));
	}

	@Test
	public void j34_investmentListingsByIndustryAndDetailTabs() throws Exception {
		MainActivity main = home();
		click(main, R.id.tv_invest);
		InvestInfoActivity inv = next(main, InvestInfoActivity.class);
		waitUntil(() -> rowTexts(list(inv)).contains("丽颜美容合伙人"));
		pickIndustry(inv, "美食");
		// The 美食 industry holds two listings in the city.
		waitUntil(() -> rows(inv) == 2 && rowTexts(list(inv)).contains("京味轩烤鸭加盟招商"));
		assertFalse(rowTexts(list(inv)).contains("丽颜美容合伙人"));
		clickRow(list(inv), "京味轩烤鸭加盟招商");
		InvestInfoDetailActivity d = next(inv, InvestInfoDetailActivity.class);
		waitUntil(() -> "京味轩烤鸭加盟招商".equals(text(d, R.id.tv_title)));
		// the search and menu buttons have their own pictures, not the payment radio's
		assertEquals(R.drawable.icon_search, shadowOf(((ImageView) inv.findViewById(R.id.iv_search)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.icon_menu, shadowOf(((ImageView) d.findViewById(R.id.tv_menue)).getDrawable()).getCreatedFromResId());
		assertEquals("10-20万", text(d, R.id.tv_invest));
		// The first tab shows the project details and hides the company part.
		assertEquals(View.VISIBLE, d.findViewById(R.id.ll_left).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.ll_right).getVisibility());
		List<String> tabs = texts(d);
		assertTrue(tabs.contains("项目详情") && tabs.contains("企业介绍"));

		// the second tab: the company
		ViewGroup tabRow = (ViewGroup) ((ViewGroup) d.findViewById(R.id.investDetailTabWidget)).getChildAt(0);
		tabRow.getChildAt(1).performClick();
		runDueTasks();
		assertEquals(View.GONE, d.findViewById(R.id.ll_left).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.ll_right).getVisibility());
		assertEquals("京味轩餐厅", text(d, R.id.tv_name_right));
		click(d, R.id.tv_more);
		// The "more" link opens the listing's merchant, id "1".
		assertEquals("1", shadowOf(d).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void j34_aListingWithOtherDatesShowsAllItsFields() throws Exception {
		// The two time fields are set in different text forms, and the page must still show every
		// field, with the update time printed as stored.
		Backend.find("business", "id", "1").put("business_updatetime", "2024-02-21").put("business_createtime", "2024/02/20 09:00");
		InvestInfoDetailActivity d = start(InvestInfoDetailActivity.class,
				new Intent(app(), InvestInfoDetailActivity.class).putExtra("id", "1"));
		waitUntil(() -> "京味轩烤鸭加盟招商".equals(text(d, R.id.tv_title)));
		assertEquals("该信息刷新于:2024-02-21", text(d, R.id.tv_update_date));
		assertEquals("10-20万", text(d, R.id.tv_invest));
		assertEquals("13900000001", text(d, R.id.tv_phone));
	}
}
