/*
 * Drives the user's market, goods detail and favourites screens, and provides view helpers that
 * OrderTest shares. The helpers search the view tree depth first for shown text or for particular
 * lists. They read list rows by having the unwrapped adapter build each row fresh, so header and
 * footer views never count. They also simulate taps, drags and result hand-back, each followed by
 * runDueTasks. call runs one MemberService request with the logged-in user's token and waits for
 * its callback to report code 1. Tests check both what the screens show and the rows stored in
 * Backend.
 */
package com.calvenia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvenia.app.activity.GoodsDetailActivity;
import com.calvenia.app.activity.MainActivity;
import com.calvenia.app.activity.MarketActivity;
import com.calvenia.app.activity.MyCollectActivity;
import com.calvenia.app.activity.ConfirmPayOrderActivity;
import com.calvenia.app.applications.User;
import com.calvenia.app.callback.ReturnCallback;
import com.calvenia.app.customerViews.wheels.widget.WheelView;
import com.calvenia.app.service.MemberService;
import com.calvenia.stub.Backend;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** J9 market, J10 goods detail, J26 favourites. */
public class ShopTest extends AppTestBase {

	// ------------------------------------------------------------ helpers shared with OrderTest

	/** The first shown TextView under root whose text contains text, or null. */
	static TextView find(View root, String text) {
		// A view that is invisible or gone hides its whole subtree, since the search stops there.
		// The search is depth first with the parent before its children.
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView t = find(((ViewGroup) root).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Taps the text (or the nearest clickable view holding it). */
	static void tap(View root, String text) {
		View v = find(root, text);
		assertNotNull("no " + text, v);
		// Climbs to the nearest ancestor with a click listener. When none has one, it stops at the
		// top view and clicks that.
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		runDueTasks();
	}

	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		runDueTasks();
	}

	static View dialogView() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The latest dialog must exist and be showing. Its decor view lets findViewById reach
		// anything in the dialog's window.
		assertTrue("no dialog", d != null && d.isShowing());
		return d.getWindow().getDecorView();
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/** Texts of every row the list's adapter makes, one string per row. */
	static List<String> rows(ListView lv) {
		// Each row becomes its visible texts joined by "|"; for example a row showing "A" and "B"
		// gives "A|B". A missing adapter gives an empty list.
		List<String> out = new ArrayList<String>();
		ListAdapter ad = adapter(lv);
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			View row = ad.getView(i, null, lv);
			List<String> t = new ArrayList<String>();
			collectTexts(row, t);
			out.add(String.join("|", t));
		}
		return out;
	}

	private static void collectTexts(View v, List<String> out) {
		// A hidden view drops its own text and the texts of all its children.
		if (v.getVisibility() == View.VISIBLE) {
			if (v instanceof TextView) {
				out.add(((TextView) v).getText().toString());
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					collectTexts(((ViewGroup) v).getChildAt(i), out);
				}
			}
		}
	}

	/** The list's own rows, without header or footer views. */
	static ListAdapter adapter(ListView lv) {
		ListAdapter ad = lv.getAdapter();
		// Once headers or footers are added, the ListView wraps its adapter. Unwrapping gives only
		// the data rows, so every index in these helpers is a data index.
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	static String joined(ListView lv) {
		return String.join("\n", rows(lv));
	}

	/** The row view of the first row whose texts contain text. */
	static View row(ListView lv, String text) {
		List<String> r = rows(lv);
		for (int i = 0; i < r.size(); i++) {
			if (r.get(i).contains(text)) {
				// The matching row is built again with a null convertView, as rows did.
				return adapter(lv).getView(i, null, lv);
			}
		}
		throw new AssertionError("no row " + text + " in " + r);
	}

	static void clickRow(ListView lv, String text) {
		List<String> r = rows(lv);
		for (int i = 0; i < r.size(); i++) {
			if (r.get(i).contains(text)) {
				// The listener sees positions that count header views. For example, with one
				// header, data row 2 is clicked as position 3 with id 2.
				lv.performItemClick(adapter(lv).getView(i, null, lv), i + lv.getHeaderViewsCount(), i);
				runDueTasks();
				return;
			}
		}
		throw new AssertionError("no row " + text + " in " + r);
	}

	static void drag(View v, float x0, float y0, float x1, float y1) {
		// Sends a down event, then five moves 20 ms apart at evenly spaced points, then an up
		// event at 120 ms. From y 400 to 50, the moves fall at 330, 260, 190, 120 and 50.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
		runDueTasks();
	}

	/** Hands the finished child's result back to the screen that started it. */
	static void returnTo(Activity parent, Activity child) {
		// The child must already be finishing. Its starting intent, result code and result data go
		// to Robolectric's receiveResult, which matches them to the parent's request.
		assertTrue("still open", child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		runDueTasks();
	}

	static void call(Caller c) {
		// A one-element array lets the anonymous callback write the code. -1 means no answer yet,
		// and any answer other than 1 fails the test.
		final int[] code = { -1 };
		c.run(new MemberService(), User.getInstance(app()).getToken(), new ReturnCallback() {
			@Override
			public void callback(int co, String msg, Map<String, Object> map) {
				code[0] = co;
			}
		});
		waitUntil(() -> code[0] != -1);
		assertEquals(1, code[0]);
	}

	interface Caller {
		void run(MemberService s, String token, ReturnCallback cb);
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own runtime class, so a field declared in a
		// superclass is not found.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static GoodsDetailActivity goods(String id) {
		Intent i = new Intent(app(), GoodsDetailActivity.class).putExtra("id", id);
		GoodsDetailActivity g = start(GoodsDetailActivity.class, i);
		// The detail counts as loaded once its price text matches the stored cash price; Backend
		// is read again on each check.
		waitUntil(() -> texts(g).contains("商品定价 ￥" + Backend.find("goodsinfo", "id", id).getString("goods_price_rmb")));
		return g;
	}

	/** Opens the exchange dialog of the loaded goods. */
	static View exchangeDialog(GoodsDetailActivity g) {
		// The dialog shown before the tap is remembered, so the wait accepts only a new, showing
		// dialog that holds the quantity field.
		Dialog before = ShadowDialog.getLatestDialog();
		tap(g, R.id.btn_duihuan);
		waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.tv_count) != null
				&& ShadowDialog.getLatestDialog().isShowing());
		return dialogView();
	}

	// ------------------------------------------------------------ J9

	private static ListView marketList(MarketActivity m) {
		return visibleList(m.getWindow().getDecorView());
	}

	/**
	 * Returns the inner list of the first visible pull-to-refresh list, depth first. Hidden tabs
	 * are skipped, so it is the list of the zone on show.
	 */
	private static ListView visibleList(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof PullToRefreshListView) {
			return ((PullToRefreshListView) v).getRefreshableView();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = visibleList(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	private static int goodsRows(MarketActivity m) {
		return rows(marketList(m)).size();
	}

	private static void pick(View headOrDialog, int filterId, String name) {
		// The filter opens a dialog whose list is then clicked by row text.
		headOrDialog.findViewById(filterId).performClick();
		runDueTasks();
		ListView lv = (ListView) dialogView().findViewById(R.id.lv_dialog_list);
		clickRow(lv, name);
	}

	@Test
	public void j9_marketZonesFilterSearchPageAndOpen() throws Exception {
		login(USER);
		MainActivity main = start(MainActivity.class);
		tap(main, R.id.tv_duihuan);
		MarketActivity m = next(main, MarketActivity.class);
		// 兑换商城: bean goods of every city, a first page of 5
		waitUntil(() -> marketList(m) != null && joined(marketList(m)).contains("烤鸭套餐兑换券"));
		assertEquals(5, goodsRows(m));
		assertFalse(joined(marketList(m)).contains("2D电影票"));
		// pulling up at the end loads page 2 and appends it
		ListView lv = marketList(m);
		// Selecting the last row puts the list at its end, so the upward drag on its
		// pull-to-refresh parent asks for the next page.
		lv.setSelection(lv.getAdapter().getCount() - 1);
		pass(200);
		View ptr = (View) lv.getParent();
		offline(() -> { // offline, the pull asks for nothing and leaves page 2 to the next one
			ShadowToast.reset();
			drag(ptr, 100, 400, 100, 50);
			waitForToast("网络连接不给力哦！");
			pass(1000);
		});
		// Back online, the same upward drag of 350 px loads page 2, which adds the sixth goods.
		drag(ptr, 100, 400, 100, 50);
		waitUntil(() -> joined(marketList(m)).contains("2D电影票"));
		assertEquals(6, goodsRows(m));
		// the price filter and then the category narrow the list
		View head = m.getWindow().getDecorView();
		// The filters stack: the price filter leaves three rows, and the category filter then
		// narrows them to two.
		pick(head, R.id.ll_price, "0-100金豆");
		waitUntil(() -> goodsRows(m) == 3);
		assertTrue(joined(marketList(m)).contains("KTV欢唱1小时"));
		pick(head, R.id.ll_cata, "美食");
		waitUntil(() -> goodsRows(m) == 2);
		assertFalse(joined(marketList(m)).contains("KTV欢唱1小时"));
		// search by name within 兑换商城
		tap(m, R.id.tv_cata);
		// The zone menu is a private PopupWindow, read by reflection to tap its entry.
		PopupWindow pop = (PopupWindow) field(m, "menuePop");
		tap(pop.getContentView(), "兑换商城");
		type(m.getWindow().getDecorView(), R.id.et_name, "炸酱");
		tap(m, R.id.tv_search);
		waitUntil(() -> goodsRows(m) == 1);
		assertTrue(joined(marketList(m)).contains("招牌炸酱面"));
		// the other zones list their own goods
		tap(m.findViewById(R.id.marketTabWidget), "豆兑特区");
		waitUntil(() -> joined(marketList(m)).contains("烤鸭半只秒兑"));
		assertFalse(joined(marketList(m)).contains("四人家庭套餐"));
		tap(m.findViewById(R.id.marketTabWidget), "商城选购");
		waitUntil(() -> joined(marketList(m)).contains("四人家庭套餐"));
		// a row opens its goods
		clickRow(marketList(m), "四人家庭套餐");
		GoodsDetailActivity g = next(m, GoodsDetailActivity.class);
		assertEquals("4", g.getIntent().getStringExtra("id"));
	}

	// ------------------------------------------------------------ J10

	@Test
	public void j10_goodsDetailShowsCollectsSharesAndExchanges() throws Exception {
		login(USER);
		GoodsDetailActivity g = goods("8");
		List<String> t = texts(g);
		assertTrue(t.toString(), t.contains("老北京糕点盒") && t.contains("120金豆 + ￥20") && t.contains("京味轩餐厅"));
		assertEquals(3, ((ViewGroup) g.findViewById(R.id.ll_dots)).getChildCount());
		waitUntil(() -> texts(g).toString().contains("北京市朝阳区建国路88号京味轩前台"));
		// collect
		tap(g, R.id.tv_house);
		waitForToast("收藏成功");
		assertEquals(1, Backend.where("collect", "collect_someid", "8").size());
		// share
		tap(g, R.id.tv_menue);
		PopupWindow pop = (PopupWindow) field(g, "menuePop");
		pop.getContentView().findViewById(R.id.rl_share).performClick();
		// The share goes through a chooser, so the intent actually sent sits in its EXTRA_INTENT.
		Intent share = shadowOf(g).getNextStartedActivity();
		assertNotNull(share);
		Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(String.valueOf(sent.getExtras()), String.valueOf(sent.getExtras()).contains("老北京糕点盒"));
		// the exchange dialog: quantity checks, then mail
		View d = exchangeDialog(g);
		assertNotNull(find(d, "每个用户最多可兑3个"));
		// Empty, 0 and over-the-limit quantities are each refused with their own toast.
		type(d, R.id.tv_count, "");
		d.findViewById(R.id.btn_confirm).performClick();
		assertEquals("您还未输入兑换商品数量", ShadowToast.getTextOfLatestToast());
		type(d, R.id.tv_count, "0");
		d.findViewById(R.id.btn_confirm).performClick();
		assertEquals("兑换数量不能小于1", ShadowToast.getTextOfLatestToast());
		// Plus at 3 is refused at the limit and minus brings the count to 2, which the order page
		// then shows as "x2".
		type(d, R.id.tv_count, "3");
		d.findViewById(R.id.rl_jia).performClick();
		assertEquals("最多可兑换3个", ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.rl_jian).performClick();
		d.findViewById(R.id.rl_youji).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.tv_youfei).getVisibility());
		d.findViewById(R.id.btn_confirm).performClick();
		waitUntil(() -> shadowOf(g).peekNextStartedActivity() != null);
		ConfirmPayOrderActivity c = next(g, ConfirmPayOrderActivity.class);
		assertTrue(texts(c).toString(), texts(c).contains("x2") && texts(c).contains("邮寄邮费:￥10元"));
	}

	@Test
	public void j10_exchangeWithoutMailOrCouponAndOverTheLimit() {
		login(USER);
		GoodsDetailActivity g = goods("9");
		View d = exchangeDialog(g);
		assertNotNull(find(d, "该商品不支持使用优惠券"));
		// This goods offers no mail option, so the mail row is gone.
		assertEquals(View.GONE, d.findViewById(R.id.rl_youji).getVisibility());
		type(d, R.id.tv_count, "2");
		d.findViewById(R.id.btn_confirm).performClick();
		assertEquals("最多可兑换1个", ShadowToast.getTextOfLatestToast());
		// an emptied quantity counts as none: minus is refused, plus makes it 1
		type(d, R.id.tv_count, "");
		d.findViewById(R.id.rl_jian).performClick();
		assertEquals("兑换数量不能小于1", ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.rl_jia).performClick();
		assertEquals("1", ((TextView) d.findViewById(R.id.tv_count)).getText().toString());
	}

	// ------------------------------------------------------------ J26

	@Test
	public void j26_favouritesListedOpenedAndDeleted() throws Exception {
		login(USER);
		// Four favourites are stored through the service before the screen opens, and call waits
		// for each to succeed. The goods tab then lists two of them.
		for (String[] c : new String[][] { { "2", "2", "1" }, { "8", "1", "1" }, { "1", "", "2" }, { "3", "", "3" } }) {
			call((s, tk, cb) -> s.insertUserCollect(tk, c[0], c[1], c[2], cb));
		}
		MyCollectActivity a = start(MyCollectActivity.class);
		waitUntil(() -> visibleSwipeList(a) != null && rows(visibleSwipeList(a)).size() == 2);
		assertTrue(joined(visibleSwipeList(a)).contains("老北京糕点盒"));
		assertTrue(joined(visibleSwipeList(a)).contains("招牌炸酱面"));
		tap(a.findViewById(R.id.collectTabWidget), "商家");
		waitUntil(() -> joined(visibleSwipeList(a)).contains("京味轩餐厅"));
		tap(a.findViewById(R.id.collectTabWidget), "广告");
		waitUntil(() -> joined(visibleSwipeList(a)).contains("浦江欢乐KTV周年庆"));
		// one opens
		tap(a.findViewById(R.id.collectTabWidget), "商品");
		waitUntil(() -> joined(visibleSwipeList(a)).contains("招牌炸酱面"));
		clickRow(visibleSwipeList(a), "招牌炸酱面");
		GoodsDetailActivity g = next(a, GoodsDetailActivity.class);
		assertEquals("2", g.getIntent().getStringExtra("id"));
		// one is deleted by swiping it open and tapping 删除
		ListView lv = visibleSwipeList(a);
		// The pause lets the list lay out its rows so the first child has a position.
		pass(200);
		View first = lv.getChildAt(0);
		assertNotNull("rows not laid out", first);
		float y = first.getTop() + first.getHeight() / 2f;
		// A right-to-left drag across the middle of the first row opens its swipe menu, where 删除
		// is then tapped.
		drag(lv, lv.getWidth() - 20, y, 20, y);
		tap(lv.getChildAt(0), "删除");
		waitForToast("取消收藏成功");
		waitUntil(() -> rows(visibleSwipeList(a)).size() == 1);
		// One of the four stored favourites is gone, leaving three rows in the table.
		assertEquals(3, Backend.table("collect").length());
	}

	private static ListView visibleSwipeList(Activity a) {
		return findSwipe(a.getWindow().getDecorView());
	}

	private static ListView findSwipe(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// The favourites lists are found by their swipeMenuListView id; only the visible tab's
		// list is reached.
		if (v instanceof ListView && v.getId() == R.id.swipeMenuListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = findSwipe(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	static JSONObject user(String phone) {
		return Backend.find("user", "user_name", phone);
	}
}
