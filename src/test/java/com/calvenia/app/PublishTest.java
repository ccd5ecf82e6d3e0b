/*
 * Drives the merchant's publishing screens from start to finish under Robolectric. Each test logs
 * in as the merchant and starts a management screen, then opens its add or edit form. It submits
 * the form incomplete several times, so each validation toast appears in the form's own order, and
 * then submits it complete. Finally it checks the stored record through Backend and the list shown
 * once the form's result is back. The list helpers read rows by asking the adapter to build every
 * row view afresh, so rows scrolled out of sight are still seen. row tags the view it returns with
 * its position, and pos reads that tag back for the click and long-click calls.
 */
package com.calvenia.app;

import static com.calvenia.app.MerchantTest.cancelCamera;
import static com.calvenia.app.MerchantTest.click;
import static com.calvenia.app.MerchantTest.clickFor;
import static com.calvenia.app.MerchantTest.confirm;
import static com.calvenia.app.MerchantTest.handBack;
import static com.calvenia.app.MerchantTest.pickCategory;
import static com.calvenia.app.MerchantTest.pickPicture;
import static com.calvenia.app.MerchantTest.refresh;
import static com.calvenia.app.MerchantTest.rows;
import static com.calvenia.app.MerchantTest.text;
import static com.calvenia.app.MerchantTest.type;
import static com.calvenia.app.MerchantsTest.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calvenia.app.activity.AddAdsActivity;
import com.calvenia.app.activity.AddDuihuanPlaceActivity;
import com.calvenia.app.activity.AddGoodsActivity;
import com.calvenia.app.activity.AddInvestInfoActivity;
import com.calvenia.app.activity.AddYouhuiActivity;
import com.calvenia.app.activity.AdsManageActivity;
import com.calvenia.app.activity.DuihuanManageActivity;
import com.calvenia.app.activity.DuihuanPlaceSetActivity;
import com.calvenia.app.activity.EditSalesAdsActivity;
import com.calvenia.app.activity.GoodsManageActivity;
import com.calvenia.app.activity.InvestInfoDetailActivity;
import com.calvenia.app.activity.InvestManageActivity;
import com.calvenia.app.activity.MiaoDuiManageActivity;
import com.calvenia.app.activity.SalesAdsListActivity;
import com.calvenia.app.activity.SalesGoodsDetailActivity;
import com.calvenia.app.activity.SalesGoodsSucessListActivity;
import com.calvenia.app.activity.SalesGoodsWaitShenheActivity;
import com.calvenia.app.activity.ShowManageActivity;
import com.calvenia.app.activity.YouhuiManageActivity;
import com.calvenia.app.customerViews.wheels.widget.WheelView;
import com.calvenia.stub.Backend;
import com.calvenia.stub.BackendShop;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** What a merchant publishes: ads, goods, exchange places, coupons, investment listings (J37-J42). */
public class PublishTest extends AppTestBase {

	static ListView list(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.listView);
		// Waits for both adapter rows and laid-out child views, so callers can read a row or click
		// a child straight away.
		waitUntil(() -> rows(lv) > 0 && lv.getChildCount() > 0);
		return lv;
	}

	/** The row (as the list makes it) that shows the text. */
	static View row(ListView lv, String text) {
		// The first row whose flattened texts contain the text wins, so when two rows share a text
		// the earlier one is returned.
		for (int i = 0; i < rows(lv); i++) {
			// A null convertView makes the adapter build a fresh row, never one recycled from the
			// screen.
			View v = lv.getAdapter().getView(i, null, lv);
			if (texts0(v).toString().contains(text)) {
				// The position is stored under the listView id as tag key; pos only works on views
				// that came from here, since other views carry no such tag to unbox.
				v.setTag(R.id.listView, i);
				return v;
			}
		}
		// No matching row fails the test and names the missing text.
		throw new AssertionError("not listed: " + text);
	}

	static int pos(View row) {
		return (Integer) row.getTag(R.id.listView);
	}

	/** The texts of every row of a list, as scrolling through it shows them. */
	static String listed(ListView lv) {
		List<String> out = new java.util.ArrayList<String>();
		for (int i = 0; i < rows(lv); i++) {
			out.addAll(texts0(lv.getAdapter().getView(i, null, lv)));
		}
		// The result is List.toString of every text in row order; for example rows holding "a","b"
		// and "c" give "[a, b, c]". Callers only test it with contains.
		return out.toString();
	}

	@Test
	public void j37_ads() throws Exception {
		login(MERCHANT);
		AdsManageActivity am = start(AdsManageActivity.class);
		click(am, R.id.tv_add);
		AddAdsActivity add = next(am, AddAdsActivity.class);
		// The phone field is filled some time after the form opens, so it is awaited before the
		// address is read.
		waitUntil(() -> "13900000001".equals(text(add, R.id.et_phone)));
		assertEquals("北京市,北京市,朝阳区建国路88号", text(add, R.id.et_address));
		// Each clickFor expects exactly one toast, and only that field is filled before the next
		// submit, so the order follows the checks the form makes in turn.
		clickFor(add, R.id.btn_submit, "广告名称不能为空");
		type(add, R.id.et_name, "春季新品");
		type(add, R.id.et_title, "春饼上市");
		clickFor(add, R.id.btn_submit, "上传广告图片不能为空");
		pickPicture(add, add.findViewById(R.id.iv_add));
		type(add, R.id.et_intro, "到店即送小菜");
		clickFor(add, R.id.btn_submit, "广告已提交，等待审核");
		// The stored ad is looked up by its title; status "0" is the value the test later treats
		// as under review.
		JSONObject ad = Backend.find("advert", "advert_title", "春季新品");
		assertEquals("0", ad.getString("advert_status"));
		// Kept to show at the end that the edit stored a different picture path.
		String firstPic = ad.getString("advert_picpath");
		// the lists by status
		click(am, R.id.tv_wait);
		SalesAdsListActivity waiting = next(am, SalesAdsListActivity.class);
		assertTrue(listed(list(waiting)).contains("春季新品"));
		// findViewById on the screen returns the first edit button it finds, which must be hidden
		// in the waiting list.
		assertFalse(waiting.findViewById(R.id.btn_edit).isShown());
		// Approval is made straight on the stub backend, so the approved list opened next holds
		// the new ad beside the seeded one.
		BackendShop.approveAdvert(ad.getString("id"));
		click(am, R.id.tv_ok);
		SalesAdsListActivity ok = next(am, SalesAdsListActivity.class);
		ListView lv = list(ok);
		assertTrue(rows(lv) > 1);
		assertTrue(listed(lv).contains("春季新品") && listed(lv).contains("京味轩烤鸭节"));
		// edit it: a new picture is needed, and is kept
		row(lv, "春季新品").findViewById(R.id.btn_edit).performClick();
		EditSalesAdsActivity edit = next(ok, EditSalesAdsActivity.class);
		assertEquals("春饼上市", text(edit, R.id.et_title));
		// Cancelling the camera leaves no picture, so the next submit is refused even though the
		// ad already had one.
		cancelCamera(edit, edit.findViewById(R.id.iv_add));
		clickFor(edit, R.id.btn_submit, "上传广告图片不能为空");
		pickPicture(edit, edit.findViewById(R.id.iv_add));
		type(edit, R.id.et_name, "春季新品第二波");
		clickFor(edit, R.id.btn_submit, "修改成功，等待审核");
		handBack(ok, edit);
		// back under review, so out of the approved list
		waitUntil(() -> !listed(lv).contains("春季新品"));
		ad = Backend.find("advert", "id", ad.getString("id"));
		assertEquals("0", ad.getString("advert_status"));
		assertEquals("春季新品第二波", ad.getString("advert_title"));
		assertFalse(firstPic.equals(ad.getString("advert_picpath")));
	}

	/**
	 * Collects TextView texts depth first, parent before children. Unlike ShopTest's collectTexts
	 * it ignores visibility, so hidden texts are listed too, and subclasses such as buttons count
	 * as TextViews.
	 */
	static List<String> texts0(View v) {
		List<String> out = new java.util.ArrayList<String>();
		if (v instanceof android.widget.TextView) {
			out.add(((android.widget.TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts0(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/** Fills the new-goods form of the given kind completely and publishes it. */
	static void publish(AddGoodsActivity add, int kind, String name) throws Exception {
		// Kind 0, 1 and 2 are the three goods menus in the order j38 uses. The bean price is
		// filled for every kind but 1, and the cash price for every kind but 0. For example, kind
		// 0 gets only "40" and kind 2 gets both prices. Two show pictures are added, which gives
		// the two comma-separated paths asserted later.
		type(add, R.id.et_name, name);
		click(add, R.id.tv_goods_type);
		pickCategory(add, kind);
		pickPicture(add, add.findViewById(R.id.iv_thumb_add));
		pickPicture(add, add.findViewById(R.id.iv_show_add));
		pickPicture(add, add.findViewById(R.id.iv_show_add));
		type(add, R.id.et_original_price, "99");
		if (kind != 1) {
			type(add, R.id.et_yb, "40");
		}
		if (kind != 0) {
			type(add, R.id.et_rmb, "59");
			// Only kind 1 submits before the coupon choice is made, so only it checks the coupon
			// toast.
			if (kind == 1) {
				clickFor(add, R.id.tv_finish, "请选择是否支持优惠券");
			}
			click(add, R.id.rb_youhui_checked);
		}
		type(add, R.id.et_remark, "新鲜现做");
		type(add, R.id.et_store, "30");
		pickPicture(add, add.findViewById(R.id.iv_promise));
		type(add, R.id.et_max_amount, "2");
		type(add, R.id.et_youfei, "6");
		click(add, R.id.rb_youji_checked);
		// Choosing mail is not enough: the form refuses until the return option is set too.
		clickFor(add, R.id.tv_finish, "请选择是否支持退货");
		click(add, R.id.rb_tuihuo_unchecked);
		clickFor(add, R.id.tv_finish, "商品已提交，等待审核");
	}

	@Test
	public void j38_publishGoods() throws Exception {
		login(MERCHANT);
		GoodsManageActivity gm = start(GoodsManageActivity.class);
		// Each entry holds the tab on the goods manager, the menu screen it opens, the expected
		// form title and the goods name. The loop index doubles as the kind and as the stored
		// goods_type.
		Object[][] kinds = { { R.id.tv_duihuan, DuihuanManageActivity.class, "新增兑换商品", "豆沙包" },
				{ R.id.tv_show, ShowManageActivity.class, "新增选购商品", "礼品茶" },
				{ R.id.tv_miaodui, MiaoDuiManageActivity.class, "新增豆兑商品", "月饼" } };
		for (int kind = 0; kind < 3; kind++) {
			click(gm, (Integer) kinds[kind][0]);
			@SuppressWarnings("unchecked")
			Activity menu = next(gm, (Class<? extends Activity>) kinds[kind][1]);
			click(menu, R.id.tv_add);
			AddGoodsActivity add = next(menu, AddGoodsActivity.class);
			assertEquals(kinds[kind][2], text(add, R.id.tv_title));
			// The price rows shown must match the fields publish fills: bean price for kinds 0 and
			// 2, cash price for kinds 1 and 2.
			assertEquals(kind != 1, add.findViewById(R.id.ll_yb).isShown());
			assertEquals(kind != 0, add.findViewById(R.id.ll_rmb).isShown());
			// The empty-name refusal and a cancelled thumbnail pick are checked once, on the first
			// kind only.
			if (kind == 0) {
				clickFor(add, R.id.tv_finish, "商品名称不能为空");
				cancelCamera(add, add.findViewById(R.id.iv_thumb_add));
			}
			publish(add, kind, (String) kinds[kind][3]);
			JSONObject g = Backend.find("goodsinfo", "goods_name", (String) kinds[kind][3]);
			assertEquals(String.valueOf(kind), g.getString("goods_type"));
			assertEquals("0", g.getString("goods_status"));
			assertEquals(2, g.getString("goods_picsrc").split(",").length);
			// optString yields "" for an absent field, so kind 1 must store no bean price and kind
			// 0 no cash price.
			assertEquals(kind == 1 ? "" : "40", g.optString("change_price_yb"));
			assertEquals(kind == 0 ? "" : "59", g.optString("change_price_rmb"));
			assertEquals("1", g.getString("goods_mail"));
			assertFalse(g.getString("goods_category").isEmpty());
			if (kind == 0) { // under review, the bean-exchange goods shows its bean price
				click(menu, R.id.tv_wait);
				View row = row(list(next(menu, SalesGoodsWaitShenheActivity.class)), "豆沙包");
				assertTrue(texts0(row).contains("40金豆"));
			}
		}
	}

	@Test
	public void j39_manageGoods() {
		login(MERCHANT);
		DuihuanManageActivity dm = start(DuihuanManageActivity.class);
		click(dm, R.id.tv_ok);
		SalesGoodsSucessListActivity sl = next(dm, SalesGoodsSucessListActivity.class);
		assertEquals("审核成功的兑换商品", text(sl, R.id.tv_title));
		// The left fragment holds the on-shelf tab's list.
		ListView on = (ListView) sl.leftFragment.getView().findViewById(R.id.listView);
		waitUntil(() -> rows(on) == 3 && on.getChildCount() >= 3);
		settle(500); // the list asks for its first page twice; the second answer lands too
		// a row opens its detail
		on.performItemClick(on.getChildAt(0), 0, 0);
		SalesGoodsDetailActivity d = next(sl, SalesGoodsDetailActivity.class);
		assertEquals("兑换商品详情", text(d, R.id.tv_title));
		// The detail's name must equal the first text of the clicked row.
		assertEquals(texts0(on.getChildAt(0)).get(0), text(d, R.id.tv_name));
		assertEquals(Backend.find("goodsinfo", "goods_name", text(d, R.id.tv_name)).optString("change_price_yb"), text(d, R.id.tv_yb));
		// off the shelf
		String name = texts0(on.getChildAt(0)).get(0);
		// Taking the goods off the shelf removes its row at once and stores status "2".
		clickFor(on.getChildAt(0), R.id.tv_down, "下架成功");
		assertEquals(2, rows(on));
		assertEquals("2", Backend.find("goodsinfo", "goods_name", name).optString("goods_status"));
		// opened again, the off-shelf tab lists it: one deleted, the other put back on
		click(dm, R.id.tv_ok);
		SalesGoodsSucessListActivity sl2 = next(dm, SalesGoodsSucessListActivity.class);
		((ViewGroup) sl2.findViewById(R.id.salesSuccessGoodsTabWidget)).getChildAt(1).performClick();
		ListView off = (ListView) sl2.rightFragment.getView().findViewById(R.id.listView);
		waitUntil(() -> rows(off) == 2 && off.getChildCount() >= 2);
		settle(500);
		View juice = row(off, "果汁畅饮券");
		// The long-click listener is called directly, with the row's position passed as both
		// position and id.
		off.getOnItemLongClickListener().onItemLongClick(off, juice, pos(juice), pos(juice));
		confirm();
		waitUntil(() -> rows(off) == 1);
		// A confirmed long-click deletes the record outright, so find returns null.
		assertEquals(null, Backend.find("goodsinfo", "goods_name", "果汁畅饮券"));
		clickFor(off.getChildAt(0), R.id.tv_down, "上架成功");
		assertEquals(0, rows(off));
		// Putting the other goods back on the shelf stores status "1".
		assertEquals("1", Backend.find("goodsinfo", "goods_name", name).optString("goods_status"));
		// 已上架, pulled (a pull counts once the header of its last load has closed), lists it again;
		// 已下架 keeps its own list
		((ViewGroup) sl2.findViewById(R.id.salesSuccessGoodsTabWidget)).getChildAt(0).performClick();
		ListView on2 = (ListView) sl2.leftFragment.getView().findViewById(R.id.listView);
		// The pull is repeated on every check of the wait, because a pull made while the last
		// load's header is still closing does not count.
		waitUntil(() -> { refresh(sl2.leftFragment.getView()); return rows(on2) == 3; });
		// The off-shelf list keeps its own emptied rows: only footers remain in its adapter count.
		assertEquals(0, off.getAdapter().getCount() - off.getFooterViewsCount());
		// goods under review
		ShowManageActivity sm = start(ShowManageActivity.class);
		click(sm, R.id.tv_wait);
		SalesGoodsWaitShenheActivity w = next(sm, SalesGoodsWaitShenheActivity.class);
		assertTrue(listed(list(w)).contains("新品试吃套餐"));
	}

	/** The list of one shelf page, as the pager shows it (null while the page is not there). */
	static ListView shelf(SalesGoodsSucessListActivity a, int page) {
		// This is the tag format FragmentPagerAdapter gives the fragment at each pager position.
		// The result is null while that fragment or its view does not exist yet.
		Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page);
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.listView);
	}

	static boolean shelvesListed(SalesGoodsSucessListActivity a) {
		// The seed data gives three goods on shelf and one off shelf.
		return shelf(a, 0) != null && shelf(a, 1) != null && rows(shelf(a, 0)) == 3 && rows(shelf(a, 1)) == 1;
	}

	@Test
	public void j39_shelfPagesKeepTheirListsWhenTheScreenIsMadeAgain() {
		login(MERCHANT);
		// The screen is built through a controller, not start, so the test can recreate it later;
		// type 0 selects the exchange goods.
		ActivityController<SalesGoodsSucessListActivity> c = Robolectric.buildActivity(SalesGoodsSucessListActivity.class,
				new Intent(app(), SalesGoodsSucessListActivity.class).putExtra("type", 0)).setup();
		waitUntil(() -> shelvesListed(c.get()));
		settle(500);
		// turned, the screen is made again and the system brings both pages back
		c.recreate();
		waitUntil(() -> shelvesListed(c.get()));
		assertTrue(listed(shelf(c.get(), 1)).contains("果汁畅饮券"));
	}

	@Test
	public void j40_exchangePlaces() {
		login(MERCHANT);
		DuihuanPlaceSetActivity ps = start(DuihuanPlaceSetActivity.class);
		ListView lv = list(ps);
		// The count before adding lets the test check for exactly one new row, and for its removal
		// later.
		int before = rows(lv);
		assertTrue(before > 1);
		click(ps, R.id.tv_add);
		AddDuihuanPlaceActivity add = next(ps, AddDuihuanPlaceActivity.class);
		clickFor(add, R.id.tv_save, "兑换地点不能为空");
		type(add, R.id.et_address, "朝阳门外大街1号");
		type(add, R.id.et_phone, "13900000009");
		clickFor(add, R.id.tv_save, "具体时间不能为空");
		type(add, R.id.et_time, "周末9:00-18:00");
		clickFor(add, R.id.tv_save, "添加成功");
		handBack(ps, add);
		waitUntil(() -> rows(lv) == before + 1 && listed(lv).contains("朝阳门外大街1号"));
		View r = row(lv, "朝阳门外大街1号");
		// Deletion goes through a long click, which must first show the confirmation message
		// checked next.
		lv.getOnItemLongClickListener().onItemLongClick(lv, r, pos(r), pos(r));
		assertEquals("确定删除该兑换点么？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_msg)).getText().toString());
		confirm();
		waitForToast("删除成功");
		waitUntil(() -> rows(lv) == before && !listed(lv).contains("朝阳门外大街1号"));
		// The exchange place is gone from the backend as well as from the list.
		assertEquals(null, Backend.find("changeaddress", "change_address", "朝阳门外大街1号"));
	}

	/** Opens the date wheels from a field, turns the year wheel on by the given years and confirms. */
	static String pickDate(AddYouhuiActivity add, int field, int years) {
		click(add, field);
		// The date dialog's picker holds the year wheel as its first child.
		View picker = ShadowDialog.getLatestDialog().findViewById(R.id.timePicker1);
		WheelView year = (WheelView) ((ViewGroup) picker).getChildAt(0);
		// The wheel moves on by the given number of items, so with years 1 a start year of 2024
		// becomes 2025 for the end date.
		year.setCurrentItem(year.getCurrentItem() + years);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		return text(add, field);
	}

	@Test
	public void j41_merchantCoupons() {
		login(MERCHANT);
		YouhuiManageActivity ym = start(YouhuiManageActivity.class);
		ListView lv = list(ym);
		assertTrue(listed(lv).contains("满100减10元"));
		int before = rows(lv);
		click(ym, R.id.tv_add);
		AddYouhuiActivity add = next(ym, AddYouhuiActivity.class);
		clickFor(add, R.id.btn_submit, "标题内容不能为空");
		type(add, R.id.et_name, "满50减5元");
		type(add, R.id.et_count, "20");
		clickFor(add, R.id.btn_submit, "开始时间不能为空");
		String start = pickDate(add, R.id.tv_start, 0);
		// The end date is picked one year after the start, which the assertion on the two year
		// prefixes below relies on.
		String end = pickDate(add, R.id.tv_end, 1);
		assertTrue(start.matches("\\d{4}-\\d{2}-\\d{2}"));
		assertEquals(Integer.parseInt(start.substring(0, 4)) + 1, Integer.parseInt(end.substring(0, 4)));
		// The amount check comes after both dates, so it is only reached once they are set.
		clickFor(add, R.id.btn_submit, "金额不能为空");
		type(add, R.id.et_amount, "5");
		clickFor(add, R.id.btn_submit, "优惠券发布成功");
		handBack(ym, add);
		waitUntil(() -> rows(lv) == before + 1 && listed(lv).contains("满50减5元"));
		JSONObject c = Backend.find("coupon", "coupon_title", "满50减5元");
		assertEquals(start, c.optString("coupon_starttime"));
		assertEquals(end, c.optString("coupon_endtime"));
		assertEquals("20", c.optString("coupon_amount"));
	}

	@Test
	public void j42_investListings() throws Exception {
		login(MERCHANT);
		InvestManageActivity im = start(InvestManageActivity.class);
		ListView lv = list(im);
		int before = rows(lv);
		click(im, R.id.tv_add);
		AddInvestInfoActivity add = next(im, AddInvestInfoActivity.class);
		type(add, R.id.et_title, "烤鸭外卖站加盟");
		type(add, R.id.et_phone, "13900000001");
		type(add, R.id.et_invest, "5-10万");
		type(add, R.id.et_content, "总部供货，门店外卖");
		clickFor(add, R.id.btn_submit, "您还未上传图片");
		pickPicture(add, add.findViewById(R.id.iv_upload));
		clickFor(add, R.id.btn_submit, "发布成功");
		handBack(im, add);
		waitUntil(() -> rows(lv) == before + 1 && listed(lv).contains("烤鸭外卖站加盟"));
		// A non-empty picture URL shows the picked picture was uploaded and stored with the
		// listing.
		assertTrue(Backend.find("business", "business_title", "烤鸭外卖站加盟").optString("business_picurl").length() > 0);
		View r = row(lv, "烤鸭外卖站加盟");
		lv.performItemClick(r, pos(r), pos(r));
		InvestInfoDetailActivity d = next(im, InvestInfoDetailActivity.class);
		waitUntil(() -> "烤鸭外卖站加盟".equals(text(d, R.id.tv_title)));
	}

	@Test
	public void j42_loadMoreAfterOffline() throws Exception {
		login(MERCHANT);
		for (int i = 0; i < 6; i++) { // eight listings: a page of five and one of three
			// find's JSON is copied through its text, so remove and put change only the copy that
			// is inserted.
			JSONObject b = new JSONObject(Backend.find("business", "id", "1").toString());
			b.remove("id");
			b.put("business_title", "加盟" + i);
			Backend.insert("business", "id", b);
		}
		InvestManageActivity im = start(InvestManageActivity.class);
		ListView lv = list(im);
		// The first page holds five of the eight listings.
		waitUntil(() -> rows(lv) == 5);
		// While offline, scrolling to the end fails to load and shows the network toast. The
		// online scroll that follows must then ask for the same page again and reach all eight
		// rows.
		offline(() -> {
			scrollToEnd(lv);
			waitForToast("网络连接不给力哦！");
		});
		scrollToEnd(lv);
		waitUntil(() -> rows(lv) == 8);
	}
}
