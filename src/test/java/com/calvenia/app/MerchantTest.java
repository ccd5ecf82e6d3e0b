package com.calvenia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvenia.app.activity.ApplySalesFirstActivity;
import com.calvenia.app.activity.ApplySalesTwoActivity;
import com.calvenia.app.activity.KnowenSalesActivity;
import com.calvenia.app.activity.MainActivity;
import com.calvenia.app.activity.SelectSalesCataActivity;
import com.calvenia.app.activity.CardsetActivity;
import com.calvenia.app.activity.SalesAddressEditActivity;
import com.calvenia.app.activity.SalesCompanyIntroActivity;
import com.calvenia.app.activity.SalesEditActivity;
import com.calvenia.app.activity.UpdateSalesCommonInfoActivity;
import com.calvenia.app.activity.UpdateSalesPhotoesActivity;
import com.calvenia.app.activity.WithdrawalsActivity;
import com.calvenia.app.utils.MyMap;
import com.calvenia.app.activity.AddAdsActivity;
import com.calvenia.app.activity.AdsManageActivity;
import com.calvenia.app.activity.GoodsManageActivity;
import com.calvenia.app.activity.InvestManageActivity;
import com.calvenia.app.activity.KnowAddAdsActivity;
import com.calvenia.app.activity.OrderDetailActivity;
import com.calvenia.app.activity.OrdersManageActivity;
import com.calvenia.app.activity.SalesManageActivity;
import com.calvenia.app.activity.SalesManagerActivity;
import com.calvenia.app.activity.SalesOrderDetailActivity;
import com.calvenia.app.activity.SalesOrderListActivity;
import com.calvenia.app.applications.User;
import com.calvenia.app.callback.ReturnCallback;
import com.calvenia.app.customerViews.wheels.widget.WheelView;
import com.calvenia.app.service.MemberService;
import com.calvenia.stub.Backend;
import com.calvenia.stub.BackendShop;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/** The merchant side: applying, the hub, orders, the back office and the profile (J35, J36, J43-J45). */
@SuppressWarnings("unchecked")
public class MerchantTest extends AppTestBase {

	// ------------------------------------------------------------------ helpers shared with PublishTest

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Searches the whole window, dialogs aside.
	 */
	static void click(Activity a, int id) {
		click(a.getWindow().getDecorView(), id);
	}

	/**
	 * Fails with the view's resource name when the view is hidden, so a click never reaches a
	 * panel the user could not see; a missing id fails with a NullPointerException instead.
	 */
	static void click(View root, int id) {
		View v = root.findViewById(id);
		assertTrue("not shown: " + root.getResources().getResourceEntryName(id), v.isShown());
		v.performClick();
	}

	/** The rows a list shows, without the load-more footer. */
	static int rows(ListView lv) {
		// A list with one loaded row and a load-more footer gives 2 - 0 - 1 = 1.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Clicks and waits for the code's own toast. */
	static void clickFor(Activity a, int id, String toast) {
		clickFor(a.getWindow().getDecorView(), id, toast);
	}

	/**
	 * The toast state is cleared first, so an earlier toast with the same text cannot satisfy the
	 * wait.
	 */
	static void clickFor(View root, int id, String toast) {
		ShadowToast.reset();
		click(root, id);
		waitForToast(toast);
	}

	static void waitShown(Activity a, int id) {
		// Waits on isShown, which also needs every parent to be visible.
		waitUntil(() -> a.findViewById(id).isShown());
	}

	/** Taps the pick-from-gallery row of the upload dialog and feeds a picture back as the screen asks. */
	static void pickPicture(Activity a, View trigger) throws Exception {
		trigger.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.btn_pick_photo).performClick();
		// Takes the gallery request off the queue; the result must answer that same intent.
		Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, req.getAction());
		File f = File.createTempFile("pic", ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		}
		ShadowToast.reset();
		// The picked file comes back as a file Uri, and the screen is expected to upload it and
		// toast on success.
		shadowOf(a).receiveResult(req, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		waitForToast("上传成功");
	}

	/** Taps the camera row of the upload dialog and cancels the camera: nothing is uploaded or cropped. */
	static void cancelCamera(Activity a, View trigger) {
		// The camera row is tapped with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		trigger.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
		Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, req.getAction());
		ShadowToast.reset();
		// After a cancel and half a second of landing answers, no toast may appear and no crop
		// request may be queued.
		shadowOf(a).receiveResult(req, Activity.RESULT_CANCELED, null);
		settle(500);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		ShadowActivity.IntentForResult next = shadowOf(a).peekNextStartedActivityForResult();
		assertTrue(next == null || !"com.android.camera.action.CROP".equals(next.intent.getAction()));
	}

	/** Opens the category grid the screen started, taps a category and hands its result back. */
	static void pickCategory(Activity from, int pos) {
		// Takes the category screen the caller has just started.
		SelectSalesCataActivity cata = next(from, SelectSalesCataActivity.class);
		AdapterView<?> grid = (AdapterView<?>) cata.findViewById(R.id.myGridView);
		// Grid children exist only once the categories have loaded and been laid out, so the wait
		// needs more than pos children.
		waitUntil(() -> grid.getChildCount() > pos);
		grid.performItemClick(grid.getChildAt(pos), pos, pos);
		handBack(from, cata);
	}

	/** Hands the finished child's result back to the screen that started it. */
	static void handBack(Activity from, Activity child) {
		assertTrue(child.isFinishing());
		// The result is matched by the intent the child was started with, and carries the child's
		// own result code and data.
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void refresh(View root) {
		((PtrFrameLayout) root.findViewById(R.id.store_house_ptr_frame)).autoRefresh();
	}

	/** The merchant tab's own view (the home tab has a refresh frame of the same id). */
	static View merchantTab(MainActivity main) {
		// Climbs from the merchant panel to the nearest pull-to-refresh frame and returns its
		// parent, because a lookup from the main screen could find the home tab's frame of the
		// same id first.
		View v = main.findViewById(R.id.ll_ok);
		while (!(v instanceof PtrFrameLayout)) {
			v = (View) v.getParent();
		}
		return (View) v.getParent();
	}

	static JSONObject company(String phone) {
		// The company is found through the user whose phone matches, then the company holding that
		// user's id.
		return Backend.find("company", "user_id", Backend.find("user", "user_phone", phone).optString("id"));
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void j35_becomeMerchant() throws Exception {
		// This account has never applied, so the merchant tab starts with no panel.
		login(OTHER);
		// The controller is kept so that the main screen can later receive a new intent.
		ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = ctl.get();
		View tabs = main.findViewById(R.id.tab_widget);
		((android.view.ViewGroup) tabs).getChildAt(1).performClick();
		waitForToast("您还没有申请成为商家"); // never applied: a message and no review panel
		// None of the review, waiting, refused or approved panels may be visible.
		for (int id : new int[] { R.id.ll_shenhe, R.id.ll_wait, R.id.ll_refuse, R.id.ll_ok }) {
			assertTrue(!main.findViewById(id).isShown());
		}
		click(main, R.id.btn_submit);
		KnowenSalesActivity know = next(main, KnowenSalesActivity.class);
		click(know, R.id.btn_submit);
		ApplySalesFirstActivity one = next(know, ApplySalesFirstActivity.class);
		// The first step checks the name first and then the address.
		clickFor(one, R.id.tv_next, "商家名称不能为空");
		type(one, R.id.et_name, "小王烘焙");
		type(one, R.id.et_phone, "13812345678");
		clickFor(one, R.id.tv_next, "商家地址不能为空");
		// The region dialog field is set only after the region list has arrived, so the wait reads
		// it by reflection.
		java.lang.reflect.Field dialog = ApplySalesFirstActivity.class.getDeclaredField("locationDialog");
		dialog.setAccessible(true);
		waitUntil(() -> dialog.get(one) != null); // the regions have come from the stand-in
		one.findViewById(R.id.tv_address).performClick();
		assertTrue(regionDialog());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		String region = ((TextView) one.findViewById(R.id.tv_address)).getText().toString();
		// Confirming the wheels unchanged gives a province, city and county joined by commas.
		assertEquals(3, region.split(",").length);
		type(one, R.id.et_address, "朝阳路8号");
		click(one, R.id.tv_next);
		ApplySalesTwoActivity two = next(one, ApplySalesTwoActivity.class);
		clickFor(two, R.id.tv_submit, "行业类别不能为空");
		click(two, R.id.rl_cata);
		pickCategory(two, 1);
		String cata = ((TextView) two.findViewById(R.id.tv_cata)).getText().toString();
		assertTrue(cata.length() > 0);
		clickFor(two, R.id.tv_submit, "商家简介不能为空");
		type(two, R.id.et_intro, "现烤面包");
		clickFor(two, R.id.tv_submit, "申请已提交，请等待审核");
		JSONObject c = company(OTHER);
		assertEquals("小王烘焙", c.getString("company_name"));
		assertEquals(region, c.getString("company_cityaddress"));
		assertEquals("0", c.getString("company_status"));
		// The main screen (one task) takes the intent and shows the merchant tab with the status.
		Intent back = shadowOf(two).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// The main screen takes the intent on its existing instance and shows the merchant tab
		// with the review panel.
		ctl.newIntent(back);
		runDueTasks();
		assertTrue(main.findViewById(R.id.ll_shenhe).isShown());
		View tab = merchantTab(main);
		PtrFrameLayout ptr = (PtrFrameLayout) tab.findViewById(R.id.store_house_ptr_frame);
		refresh(tab);
		waitUntil(() -> !ptr.isRefreshing()); // the stand-in's answer ends the refresh; the panel stays
		assertTrue(main.findViewById(R.id.ll_shenhe).isShown() && !main.findViewById(R.id.ll_wait).isShown());
		assertTrue(!main.findViewById(R.id.ll_ok).isShown());
		BackendShop.approveCompany(OTHER);
		// Lets two seconds pass on the looper clock before the next pull.
		pass(2000);
		refresh(tab);
		waitUntil(() -> main.findViewById(R.id.ll_ok).isShown());
		assertTrue(texts(main).contains("商品管理"));
	}

	@Test
	public void j36_merchantHub() throws Exception {
		login(MERCHANT);
		MainActivity main = start(MainActivity.class);
		((android.view.ViewGroup) main.findViewById(R.id.tab_widget)).getChildAt(1).performClick();
		// Waits for the approved panel of this already-approved merchant.
		waitShown(main, R.id.ll_ok);
		assertTrue(!main.findViewById(R.id.ll_wait).isShown() && !main.findViewById(R.id.ll_shenhe).isShown());
		// Pairs of clickable id and the screen it must open; both the sales and the info entries
		// open SalesManagerActivity.
		Object[][] entries = { { R.id.tv_sales, SalesManagerActivity.class }, { R.id.tv_info, SalesManagerActivity.class },
				{ R.id.tv_goods, GoodsManageActivity.class }, { R.id.tv_invest, InvestManageActivity.class },
				{ R.id.tv_ads, AdsManageActivity.class }, { R.id.tv_orders, OrdersManageActivity.class },
				{ R.id.tv_add_ads, KnowAddAdsActivity.class } };
		View tab = merchantTab(main);
		// offline, a pull shows the no-network panel and ends
		PtrFrameLayout ptr = (PtrFrameLayout) tab.findViewById(R.id.store_house_ptr_frame);
		// Offline, a pull must show the no-network panel and stop refreshing.
		offline(() -> {
			refresh(tab);
			waitUntil(() -> main.findViewById(R.id.ll_no_net).isShown() && !ptr.isRefreshing());
		});
		// Lets two seconds pass on the looper clock before the entries are clicked.
		pass(2000);
		for (Object[] e : entries) {
			click(tab, (Integer) e[0]);
			next(main, (Class<? extends Activity>) e[1]);
		}
		// The hub screen has the same entries except tv_sales.
		SalesManageActivity hub = start(SalesManageActivity.class);
		for (Object[] e : entries) {
			if ((Integer) e[0] != R.id.tv_sales) {
				click(hub, (Integer) e[0]);
				next(hub, (Class<? extends Activity>) e[1]);
			}
		}
		KnowAddAdsActivity know = start(KnowAddAdsActivity.class);
		click(know, R.id.btn_submit);
		next(know, AddAdsActivity.class);
		// a refused merchant sees the refusal and no menu
		BackendShop.refuseCompany(MERCHANT, "资料不全");
		refresh(tab);
		waitShown(main, R.id.ll_refuse);
		assertTrue(!main.findViewById(R.id.ll_ok).isShown());
	}

	/** The buyer's order through the client call of the pay screens; returns its code. */
	static String buy(String goodsId, String type, String yb, String mail, String pay) {
		// The callback writes "code:message"; the buy fails with that text unless the code is 1.
		String[] code = { null };
		new MemberService().duihuanThree(User.getInstance(app()).getToken(), PASS, "1", goodsId, type, "1", "", "", yb, mail,
				"", "张三", "13812345678", "北京市朝阳区幸福路1号", pay, "", new ReturnCallback() {
					@Override
					public void callback(int c, String msg, Map<String, Object> map) {
						code[0] = c + ":" + msg;
					}
				});
		waitUntil(() -> code[0] != null);
		assertTrue(code[0], code[0].startsWith("1:"));
		return Backend.where("order", "goods_id", goodsId).get(0).optString("order_code");
	}

	static SalesOrderDetailActivity openOnlyRow(SalesOrderListActivity list) {
		ListView lv = (ListView) list.findViewById(R.id.listView);
		// A child count above one means a loaded row has been laid out beside the footer; exactly
		// one row must match.
		waitUntil(() -> rows(lv) > 0 && lv.getChildCount() > 1);
		assertEquals(1, rows(lv));
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		return next(list, SalesOrderDetailActivity.class);
	}

	/** The region wheels are showing (they come once the region list has loaded). */
	static boolean regionDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The dialog counts only when it is showing and holds the province wheel.
		return d != null && d.isShowing() && d.findViewById(R.id.wheel_province) != null;
	}

	/** Turns the province wheel of the screen's region dialog to the item, confirms and returns the region shown. */
	static String pickRegion(Activity a, int item) {
		// Taps the address field until the dialog appears, because the regions load on another
		// thread and an early tap does nothing.
		waitUntil(() -> { a.findViewById(R.id.tv_address).performClick(); return regionDialog(); });
		((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheel_province)).setCurrentItem(item);
		confirm();
		return text(a, R.id.tv_address);
	}

	@Test
	public void j35_j45_regionsOfflineOrWithoutCitiesOrCounties() throws Exception {
		// Offline, the regions never load, so the tap opens no dialog.
		offline(() -> { // offline the regions can't load: the address field does nothing
			start(ApplySalesFirstActivity.class).findViewById(R.id.tv_address).performClick();
			assertTrue(!regionDialog());
		});
		withBareRegions(() -> { // a city without counties gives province and city; a province without cities gives nothing
			ApplySalesFirstActivity one = start(ApplySalesFirstActivity.class);
			// The first province's only city has no counties, so the region stops at the city.
			assertEquals("河北省,雄安新区", pickRegion(one, 0));
			// The last index is a province without cities, so the field keeps the region picked
			// before.
			assertEquals("河北省,雄安新区", pickRegion(one, Integer.MAX_VALUE));
			// The address editor starts from its original value and joins the parts with spaces.
			SalesAddressEditActivity addr = start(SalesAddressEditActivity.class, new Intent(app(), SalesAddressEditActivity.class)
					.putExtra("type", 8).putExtra("original", "北京市 北京市 朝阳区").putExtra("id", "1"));
			assertEquals("河北省 雄安新区", pickRegion(addr, 0));
			assertEquals("河北省 雄安新区", pickRegion(addr, Integer.MAX_VALUE));
		});
	}

	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
	}

	static String status(Activity a) {
		return ((TextView) a.findViewById(R.id.tv_status)).getText().toString();
	}

	@Test
	public void j43_merchantOrders() {
		// Three orders as the buyer, each for different goods: a mail order, an exchange order and
		// a mail order left unpaid.
		login(USER);
		String mail = buy("2", "0", "20", "1", "");
		String local = buy("1", "0", "80", "0", "");
		String unpaid = buy("5", "1", "", "1", "1");
		login(MERCHANT);
		OrdersManageActivity om = start(OrdersManageActivity.class);
		// Empty search and code fields are refused with their own toasts.
		clickFor(om, R.id.btn_search, "请输入订单编号");
		clickFor(om, R.id.btn_yanzhen, "请输入兑换码");
		// a mail order found by its number is shipped
		type(om, R.id.et_num, mail);
		click(om, R.id.btn_search);
		SalesOrderDetailActivity d = openOnlyRow(next(om, SalesOrderListActivity.class));
		// The mail order waits for shipping until the merchant ships it and confirms.
		waitUntil(() -> "待发货".equals(status(d)));
		assertTrue(texts(d).contains("张三"));
		click(d, R.id.btn_send);
		confirm();
		waitForToast("发货成功");
		assertEquals("待收货", status(d));
		// an exchange is confirmed by its code
		type(om, R.id.et_code, local);
		click(om, R.id.btn_yanzhen);
		SalesOrderDetailActivity e = openOnlyRow(next(om, SalesOrderListActivity.class));
		waitUntil(() -> "等待兑换".equals(status(e)));
		click(e, R.id.btn_duihuan);
		confirm();
		waitForToast("兑换成功");
		assertEquals("兑换成功", status(e));
		// an unpaid mail order is closed with a reason
		click(om, R.id.tv_youji_waitpay);
		SalesOrderDetailActivity c = openOnlyRow(next(om, SalesOrderListActivity.class));
		waitUntil(() -> "待付款".equals(status(c)));
		// Closing without a reason is refused after the confirmation; with one it succeeds and the
		// reason is shown.
		click(c, R.id.btn_close);
		confirm();
		waitForToast("请输入交易关闭原因");
		type(c, R.id.et_close_info, "缺货");
		click(c, R.id.btn_close);
		confirm();
		waitUntil(() -> "交易关闭".equals(status(c)));
		assertTrue(texts(c).contains("缺货"));
		// the buyer sees each change
		login(USER);
		// Each triple is the order code, whether the detail is opened as an exchange, and the
		// status the buyer must see.
		String[][] seen = { { mail, "false", "待收货" }, { local, "true", "兑换成功" }, { unpaid, "false", "交易关闭" } };
		for (String[] s : seen) {
			Intent i = new Intent(app(), OrderDetailActivity.class).putExtra("id", Backend.find("order", "order_code", s[0]).optString("id"))
					.putExtra("isDuihuan", Boolean.parseBoolean(s[1]));
			OrderDetailActivity o = start(OrderDetailActivity.class, i);
			waitUntil(() -> s[2].equals(status(o)));
		}
	}

	@Test
	public void j44_backOffice() {
		login(MERCHANT);
		SalesManagerActivity sm = start(SalesManagerActivity.class);
		waitUntil(() -> "50000".equals(text(sm, R.id.tv_yb)));
		assertEquals("1280.5", text(sm, R.id.tv_xianjin));
		// its entries: withdrawing (J21) and the bank card (J22) of the company, and the profile with its record
		click(sm, R.id.tv_tixian);
		// Withdrawal from the back office passes type 1.
		assertEquals(1, next(sm, WithdrawalsActivity.class).getIntent().getIntExtra("type", -1));
		click(sm, R.id.tv_bank);
		next(sm, CardsetActivity.class);
		click(sm, R.id.tv_edit);
		// The profile screen receives the company record as a serializable MyMap.
		Map<String, Object> rec = ((MyMap) next(sm, SalesEditActivity.class).getIntent().getSerializableExtra("myMap")).getMap();
		assertEquals("京味轩餐厅", rec.get("company_name"));
	}

	/** Opens an editor from the profile, changes its one field and hands the result back. */
	static <T extends Activity> T editField(SalesEditActivity edit, int row, Class<T> cls, String value) {
		// Each editor edits an et_name field and finishes itself after tv_finish; the result is
		// handed back so the profile updates.
		click(edit, row);
		T f = next(edit, cls);
		type(f, R.id.et_name, value);
		click(f, R.id.tv_finish);
		waitUntil(f::isFinishing);
		handBack(edit, f);
		return f;
	}

	@Test
	public void j45_editProfile() throws Exception {
		login(MERCHANT);
		SalesManagerActivity sm = start(SalesManagerActivity.class);
		waitUntil(() -> !"0".equals(text(sm, R.id.tv_yb))); // the layout shows 0 until the stand-in answers
		click(sm, R.id.tv_edit);
		SalesEditActivity edit = next(sm, SalesEditActivity.class);
		// Cancelling the camera first must leave no upload behind.
		cancelCamera(edit, edit.findViewById(R.id.rl_upload));
		// the logo: picked, cropped, uploaded and saved
		edit.findViewById(R.id.rl_upload).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pick_photo).performClick();
		// An empty temporary file serves as the picked picture; the screen then asks for a crop.
		File f = File.createTempFile("logo", ".png");
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(f)));
		Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop returns a 150 by 150 bitmap in "data", which the screen uploads and saves.
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		waitForToast("修改成功");
		String logo = company(MERCHANT).optString("company_logo");
		// The company's logo now points at an uploaded path.
		assertTrue(logo, logo.contains("/upload"));
		// a field: empty is refused, a new name is saved and shown when opened again
		click(edit, R.id.tv_name);
		UpdateSalesCommonInfoActivity name = next(edit, UpdateSalesCommonInfoActivity.class);
		assertEquals("京味轩餐厅", text(name, R.id.et_name));
		type(name, R.id.et_name, "");
		// An empty name is refused before anything is saved.
		clickFor(name, R.id.tv_finish, "内容不能为空");
		editField(edit, R.id.tv_name, UpdateSalesCommonInfoActivity.class, "京味轩烤鸭店");
		click(edit, R.id.tv_name);
		// Reopening the editor shows the saved name.
		assertEquals("京味轩烤鸭店", text(next(edit, UpdateSalesCommonInfoActivity.class), R.id.et_name));
		// the introduction
		editField(edit, R.id.tv_intro, SalesCompanyIntroActivity.class, "百年老店");
		// the region from the wheels
		click(edit, R.id.tv_address);
		SalesAddressEditActivity addr = next(edit, SalesAddressEditActivity.class);
		// The address editor starts from the company's region, joined by commas.
		assertEquals("北京市,北京市,朝阳区", text(addr, R.id.tv_address));
		waitUntil(() -> { addr.findViewById(R.id.tv_address).performClick(); return regionDialog(); });
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		String region = text(addr, R.id.tv_address);
		click(addr, R.id.tv_finish);
		waitUntil(addr::isFinishing);
		handBack(edit, addr);
		// the photos: three there, two more make five, a sixth is refused; one removed
		click(edit, R.id.tv_sales_photos);
		UpdateSalesPhotoesActivity ph = next(edit, UpdateSalesPhotoesActivity.class);
		AdapterView<?> grid = (AdapterView<?>) ph.findViewById(R.id.myGridView);
		// The company starts with three photos; two more make five.
		assertEquals(3, grid.getCount());
		pickPicture(ph, ph.findViewById(R.id.iv_upload));
		pickPicture(ph, ph.findViewById(R.id.iv_upload));
		assertEquals(5, grid.getCount());
		// At five photos the upload button is refused with a toast.
		clickFor(ph, R.id.iv_upload, "最多可以上传5张照片");
		// Waits until the five grid children are laid out, so the long click has a view to act on.
		waitUntil(() -> grid.getChildCount() == 5);
		// The long-click listener is called directly to remove the first photo.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		assertEquals(4, grid.getCount());
		click(ph, R.id.tv_finish);
		waitUntil(ph::isFinishing);
		handBack(edit, ph);
		JSONObject c = company(MERCHANT);
		assertEquals("京味轩烤鸭店", c.getString("company_name"));
		assertEquals("百年老店", c.getString("company_info"));
		assertEquals(region, c.getString("company_cityaddress"));
		assertEquals(4, c.getString("company_photo").split(",").length);
		// back in the back office the edited record is kept
		edit.back(null);
		// The profile's result goes back to the back office, which must pass the edited record
		// when the profile is opened again.
		handBack(sm, edit);
		click(sm, R.id.tv_edit);
		Map<String, Object> rec = ((MyMap) next(sm, SalesEditActivity.class).getIntent().getSerializableExtra("myMap")).getMap();
		assertEquals("百年老店", rec.get("company_info"));
		// The record keeps the uploaded logo too.
		assertEquals(logo, rec.get("company_logo"));
	}
}
