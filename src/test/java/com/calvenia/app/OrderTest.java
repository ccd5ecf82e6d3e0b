/*
 * Drives the order screens end to end against the Backend tables. It covers placing mail or
 * on-site orders from a goods page, paying from the balance or through an outside payment, listing
 * orders by status with paging, the exchange list, order detail actions, and managing receiving
 * addresses. Dialog and tapping steps come from ShopTest. address and order seed data through the
 * app's own service via call. payWith and payOutside walk the password screen and the outside
 * payment screen back to the screen that is paying. The assertions expect a row a helper found
 * earlier to show the changes made by later steps.
 */
package com.calvenia.app;

import static com.calvenia.app.ShopTest.call;
import static com.calvenia.app.ShopTest.clickRow;
import static com.calvenia.app.ShopTest.dialogView;
import static com.calvenia.app.ShopTest.exchangeDialog;
import static com.calvenia.app.ShopTest.goods;
import static com.calvenia.app.ShopTest.joined;
import static com.calvenia.app.ShopTest.returnTo;
import static com.calvenia.app.ShopTest.row;
import static com.calvenia.app.ShopTest.rows;
import static com.calvenia.app.ShopTest.tap;
import static com.calvenia.app.ShopTest.type;
import static com.calvenia.app.ShopTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calvenia.app.activity.AddRecieveAddressActivity;
import com.calvenia.app.activity.ConfirmPayBtnActivity;
import com.calvenia.app.activity.ConfirmPayOrderActivity;
import com.calvenia.app.activity.GoodsDetailActivity;
import com.calvenia.app.activity.MyDuihuanActivity;
import com.calvenia.app.activity.MyOrderActivity;
import com.calvenia.app.activity.OrderDetailActivity;
import com.calvenia.app.activity.PassConfirmPayActivity;
import com.calvenia.app.activity.RecieveAddressActivity;
import com.calvenia.app.activity.RecieveAddressDetailActivity;
import com.calvenia.app.customerViews.wheels.widget.WheelView;
import com.calvenia.stub.Backend;
import com.pingplusplus.android.PaymentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J11 order and pay, J12 my orders, J13 my exchanges, J14 order detail, J15 receiving addresses. */
public class OrderTest extends AppTestBase {

	/**
	 * Province, city and district joined by commas. Order addresses begin with this text, followed
	 * by a space and the street.
	 */
	private static final String CITY = "北京市,北京市,朝阳区";

	/**
	 * Saves a receiving address for the logged-in user through the service, with CITY, the codes
	 * "1,1,1", and USER in the slot after the receiver.
	 */
	private static void address(String street, String who) {
		call((s, tk, cb) -> s.addRecieveAddress(app(), tk, CITY, "1,1,1", street, who, USER, cb));
	}

	/** An order made through the app's service: a mail order when street is given. */
	private static JSONObject order(String goodsId, String count, String street, String pay) throws Exception {
		// The goods row supplies the company, type, prices and postage, and they are passed on as
		// stored, so the order carries the same values the goods page shows.
		JSONObject g = Backend.find("goodsinfo", "id", goodsId);
		// A null street means an on-site exchange: the mail flag is "0" and the receiver, phone
		// and address are all empty.
		boolean mail = street != null;
		call((s, tk, cb) -> s.duihuanThree(tk, PASS, g.optString("company_id"), goodsId, g.optString("goods_type"), count,
				g.optString("goods_price_rmb"), g.optString("change_price_rmb"), g.optString("change_price_yb"),
				mail ? "1" : "0", g.optString("goods_mailmoney"), mail ? "张三" : "", mail ? USER : "",
				mail ? CITY + " " + street : "", pay, "", cb));
		// The last order row for this goods id is taken as the new one. Repeated orders of the
		// same goods therefore each return their own row, as the five orders in the paging test
		// rely on.
		java.util.List<JSONObject> made = Backend.where("order", "goods_id", goodsId);
		return made.get(made.size() - 1);
	}

	/** Taps the button, gives the payment password and hands it back to the paying screen. */
	private static void payWith(Activity paying, int button, String pass) {
		// The button opens PassConfirmPayActivity. returnTo hands its result back, and the paying
		// screen then pays or refuses.
		tap(paying, button);
		PassConfirmPayActivity p = next(paying, PassConfirmPayActivity.class);
		type(p.getWindow().getDecorView(), R.id.et_pass, pass);
		tap(p, R.id.btn_next);
		returnTo(paying, p);
	}

	/** The payment stand-in takes the charge the screen started and answers unpaid. */
	private static String payOutside(Activity paying) {
		// Waits for the screen to start its charge and checks that the charge targets
		// WXPayEntryActivity. It then runs the same intent as a PaymentActivity and feeds that
		// activity's result code and intent back as the paying screen's result. The charge text is
		// returned so that callers can check which channel it names.
		waitUntil(() -> shadowOf(paying).peekNextStartedActivity() != null);
		Intent toPay = shadowOf(paying).getNextStartedActivity();
		assertTrue(toPay.getComponent().getClassName().endsWith(".wxapi.WXPayEntryActivity"));
		String charge = toPay.getStringExtra(PaymentActivity.EXTRA_CHARGE);
		PaymentActivity pay = start(PaymentActivity.class, new Intent(toPay).setClass(app(), PaymentActivity.class));
		shadowOf(paying).receiveResult(toPay, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		waitForToast("支付服务不可用，未付款");
		return charge;
	}

	private static void confirm() {
		// Clicks confirm in the view of the dialog now shown and runs the tasks the click queued.
		dialogView().findViewById(R.id.btn_confirm).performClick();
		runDueTasks();
	}

	/**
	 * Depth-first search for the first visible ListView with id listView. An invisible view hides
	 * its whole subtree, so a list on a hidden tab is skipped. null means no list is shown yet.
	 */
	private static ListView shownList(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof ListView && v.getId() == R.id.listView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = shownList(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/**
	 * Callers poll with list(a) != null because the list may not be shown yet when the screen
	 * opens.
	 */
	private static ListView list(Activity a) {
		return shownList(a.getWindow().getDecorView());
	}

	// ------------------------------------------------------------ J11

	@Test
	public void j11_orderWithAddressAndCouponPaidFromBalanceThenAlipay() throws Exception {
		login(USER);
		address("建国路1号", "张三");
		// Gives the user a coupon through the service. The confirm screen later shows it as 10元
		// off, and the order stores coupon_money 10.
		call((s, tk, cb) -> s.adaptCoupon(tk, "1", "1", cb));
		GoodsDetailActivity g = goods("8");
		// The wheel's second item is picked, the count is set to 2 and rl_youji is clicked. The
		// confirm screen then shows the saved address, so the order is mailed.
		View d = exchangeDialog(g);
		((WheelView) d.findViewById(R.id.wheel)).setCurrentItem(1);
		type(d, R.id.tv_count, "2");
		d.findViewById(R.id.rl_youji).performClick();
		d.findViewById(R.id.btn_confirm).performClick();
		waitUntil(() -> shadowOf(g).peekNextStartedActivity() != null);
		ConfirmPayOrderActivity c = next(g, ConfirmPayOrderActivity.class);
		assertTrue(texts(c).toString(), texts(c).containsAll(java.util.Arrays.asList("10元", CITY + " 建国路1号", "张三",
				"240.0金豆 + 40.0元")));
		// an empty and then a wrong payment password
		tap(c, R.id.btn_submit);
		PassConfirmPayActivity p = next(c, PassConfirmPayActivity.class);
		// Next with no password only toasts and leaves p open. payWith then starts a fresh
		// password screen from the confirm screen.
		tap(p, R.id.btn_next);
		assertEquals("支付密码不能为空", ShadowToast.getTextOfLatestToast());
		payWith(c, R.id.btn_submit, "654321");
		waitForToast("支付密码错误");
		// A refused password creates no order row.
		assertEquals(0, Backend.table("order").length());
		// beans and the cash balance pay: 2 x 120 beans; 2 x ￥20 + ￥10 postage - ￥10 coupon
		payWith(c, R.id.btn_submit, PASS);
		waitForToast("兑换成功，等待商家发货");
		JSONObject o = Backend.find("order", "goods_id", "8");
		assertEquals("1", o.getString("order_status"));
		assertEquals(CITY + " 建国路1号", o.getString("order_address"));
		assertEquals("10", o.getString("coupon_money"));
		// These balances imply the user started with 300 beans (60 + 240) and ￥500 cash (460 +
		// 40). The same 460 after the unpaid outside payment below shows that nothing more was
		// charged.
		assertEquals("60", user(USER).getString("user_yb"));
		assertEquals("460", user(USER).getString("user_rmb"));
		// Once paid, the submit button has no click listener, so the same screen cannot submit the
		// order a second time.
		assertFalse(c.findViewById(R.id.btn_submit).hasOnClickListeners());
		// Alipay reaches the payment stand-in, which answers unpaid: the order waits for payment
		GoodsDetailActivity g2 = goods("6");
		View d2 = exchangeDialog(g2);
		d2.findViewById(R.id.btn_confirm).performClick();
		waitUntil(() -> shadowOf(g2).peekNextStartedActivity() != null);
		ConfirmPayOrderActivity c2 = next(g2, ConfirmPayOrderActivity.class);
		// Goods 6 opens as an on-site exchange without choosing mail.
		assertTrue(texts(c2).contains("现场兑换"));
		tap(c2, R.id.rl_pay_zhifubao);
		// The password is still asked for before the outside charge starts.
		payWith(c2, R.id.btn_pay, PASS);
		assertTrue(payOutside(c2).contains("alipay"));
		// Status 0 is the waiting-for-payment state in these tests; a successful payment moves it
		// to 1.
		assertEquals("0", Backend.find("order", "goods_id", "6").getString("order_status"));
		assertEquals("460", user(USER).getString("user_rmb"));
	}

	@Test
	public void j11_mailNeedsAReceiverAndShortBalancesAreRefused() {
		login(USER);
		// The user's beans are too few for goods 9, so the payment is refused after the password
		// with the bean-balance toast.
		GoodsDetailActivity g = goods("9");
		View d = exchangeDialog(g);
		d.findViewById(R.id.btn_confirm).performClick();
		waitUntil(() -> shadowOf(g).peekNextStartedActivity() != null);
		ConfirmPayOrderActivity c = next(g, ConfirmPayOrderActivity.class);
		payWith(c, R.id.btn_pay, PASS);
		waitForToast("金豆余额不足");
		GoodsDetailActivity g2 = goods("3");
		View d2 = exchangeDialog(g2);
		d2.findViewById(R.id.rl_youji).performClick();
		d2.findViewById(R.id.btn_confirm).performClick();
		waitUntil(() -> shadowOf(g2).peekNextStartedActivity() != null);
		ConfirmPayOrderActivity c2 = next(g2, ConfirmPayOrderActivity.class);
		// Choosing mail shows the address line. With no saved address, the pay button only toasts
		// and no activity starts, not even the password screen.
		assertEquals(View.VISIBLE, c2.findViewById(R.id.tv_address).getVisibility());
		tap(c2, R.id.btn_pay);
		assertEquals("请先填写收货人信息", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(c2).getNextStartedActivity());
		assertEquals(0, Backend.table("order").length());
	}

	// ------------------------------------------------------------ J12

	@Test
	public void j12_ordersByStatusAndAPendingOnePaidFromTheList() throws Exception {
		login(USER);
		address("建国路1号", "张三");
		// The order with an empty pay value shows as awaiting shipment, and the one with "1" as
		// awaiting payment.
		order("2", "1", "建国路1号", "");
		order("5", "1", "建国路1号", "1");
		MyOrderActivity a = start(MyOrderActivity.class);
		waitUntil(() -> list(a) != null && rows(list(a)).size() == 2);
		assertTrue(joined(list(a)).contains("待发货") && joined(list(a)).contains("待付款"));
		// tv_wait_pay filters the list to pending orders, which leaves only goods 5.
		tap(a, R.id.tv_wait_pay);
		waitUntil(() -> list(a) != null && rows(list(a)).size() == 1);
		assertTrue(joined(list(a)).contains("北京特产礼盒"));
		row(list(a), "北京特产礼盒").findViewById(R.id.btn_to_pay).performClick();
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		ConfirmPayBtnActivity b = next(a, ConfirmPayBtnActivity.class);
		// The pay screen shows the order's ￥12 postage, its address and the seller's name.
		assertTrue(texts(b).toString(), texts(b).contains("邮寄邮费:￥12元") && texts(b).contains(CITY + " 建国路1号")
				&& texts(b).contains("京味轩餐厅"));
		// WeChat: the charge goes to the payment stand-in, which answers unpaid
		tap(b, R.id.rl_pay_wx);
		payWith(b, R.id.btn_pay, PASS);
		// The charge JSON names the wx channel. The unpaid answer leaves the order at status 0.
		assertTrue(payOutside(b).contains("\"wx\""));
		JSONObject o = Backend.find("order", "goods_id", "5");
		assertEquals("0", o.getString("order_status"));
		// the cash balance pays ￥128 + ￥12 postage
		tap(b, R.id.rl_pay_xianjin);
		// o is the same row found before, so it shows the status set by this cash payment.
		payWith(b, R.id.btn_submit, PASS);
		waitForToast("支付成功");
		assertEquals("1", o.getString("order_status"));
		assertEquals("352", user(USER).getString("user_rmb"));
	}

	@Test
	public void j12_listPaymentRefusesAWrongPasswordAndAnOrderPaidMeanwhile() throws Exception {
		login(USER);
		JSONObject o = order("5", "1", "建国路1号", "1");
		MyOrderActivity a = start(MyOrderActivity.class);
		tap(a, R.id.tv_wait_pay);
		waitUntil(() -> list(a) != null && rows(list(a)).size() == 1);
		// The row's pay button is kept so it can be clicked again after the order has been paid.
		View pay = row(list(a), "北京特产礼盒").findViewById(R.id.btn_to_pay);
		pay.performClick();
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		ConfirmPayBtnActivity b = next(a, ConfirmPayBtnActivity.class);
		payWith(b, R.id.btn_submit, "654321");
		waitForToast("支付密码错误");
		assertEquals("0", o.getString("order_status"));
		payWith(b, R.id.btn_submit, PASS);
		waitForToast("支付成功");
		// the list still offers to pay it
		pay.performClick();
		// By the ￥500 start implied in j11, one ￥128 + ￥12 payment leaves 360. The refused second
		// click charged nothing.
		waitForToast("该订单不是待付款状态");
		assertEquals("360", user(USER).getString("user_rmb"));
	}

	@Test
	public void j12_aPendingMailOrderWithoutAnAddressIsPaidWithThePickedOne() throws Exception {
		login(USER);
		address("南京东路2号", "李四");
		JSONObject o = order("5", "1", "建国路1号", "1");
		// Clearing order_address on the stored row makes the pay screen treat the mail order as
		// having no receiver.
		o.put("order_address", "");
		MyOrderActivity a = start(MyOrderActivity.class);
		tap(a, R.id.tv_wait_pay);
		waitUntil(() -> list(a) != null && rows(list(a)).size() == 1);
		row(list(a), "北京特产礼盒").findViewById(R.id.btn_to_pay).performClick();
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		ConfirmPayBtnActivity b = next(a, ConfirmPayBtnActivity.class);
		// either button asks for the receiver first
		tap(b, R.id.btn_pay);
		assertEquals("请先填写收货人信息", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(b).getNextStartedActivity());
		// tv_address opens the address picker. The picked row fills the order, and the payment
		// then stores that address and receiver on it.
		tap(b, R.id.tv_address);
		RecieveAddressActivity pick = next(b, RecieveAddressActivity.class);
		waitUntil(() -> list(pick) != null && rows(list(pick)).size() == 1);
		clickRow(list(pick), "李四");
		returnTo(b, pick);
		payWith(b, R.id.btn_pay, PASS);
		waitForToast("支付成功");
		assertEquals("1", o.getString("order_status"));
		assertEquals(CITY + " 南京东路2号", o.getString("order_address"));
		assertEquals("李四", o.getString("order_addressee"));
	}

	@Test
	public void j12_aLoadMoreOfflineLeavesTheNextOneToLoad() throws Exception {
		login(USER);
		address("建国路1号", "张三");
		// Five pending orders of goods 5 plus one of goods 2 make six rows, one more than the
		// five-row first page.
		for (int i = 0; i < 5; i++) {
			order("5", "1", "建国路1号", "1");
		}
		order("2", "1", "建国路1号", "");
		MyOrderActivity a = start(MyOrderActivity.class);
		waitUntil(() -> list(a) != null && rows(list(a)).size() == 5);
		settle(500); // the list asks for its first page twice; the second answer lands too
		// While offline, scrolling to the end only toasts. The next page is not counted as loaded,
		// so the online scroll after it still loads the sixth row.
		offline(() -> {
			ShadowToast.reset();
			MerchantsTest.scrollToEnd(list(a));
			waitForToast("网络连接不给力哦！");
		});
		MerchantsTest.scrollToEnd(list(a));
		waitUntil(() -> rows(list(a)).size() == 6);
	}

	// ------------------------------------------------------------ J13

	@Test
	public void j13_exchangesAwaitingAndExchanged() throws Exception {
		login(USER);
		// Two on-site exchanges. duihuanSuccess marks the second one exchanged, after which the
		// user holds 70 beans.
		order("1", "1", null, "");
		JSONObject done = order("17", "1", null, "");
		call((s, tk, cb) -> s.duihuanSuccess(done.optString("order_code"), cb));
		assertEquals("70", user(USER).getString("user_yb"));
		MyDuihuanActivity a = start(MyDuihuanActivity.class);
		waitUntil(() -> list(a) != null && rows(list(a)).size() == 1);
		assertTrue(joined(list(a)).contains("烤鸭套餐兑换券") && joined(list(a)).contains("等待兑换"));
		// The tab widget is tapped by its label. The exchanged tab lists only the finished
		// exchange, with a count of x1.
		tap(a.findViewById(R.id.duihuanTabWidget), "兑换成功");
		waitUntil(() -> joined(list(a)).contains("2D电影票"));
		assertTrue(joined(list(a)).contains("x1"));
		assertFalse(joined(list(a)).contains("烤鸭套餐兑换券"));
		clickRow(list(a), "2D电影票");
		OrderDetailActivity d = next(a, OrderDetailActivity.class);
		waitUntil(() -> texts(d).contains("兑换成功"));
		// The detail shows the exchange number, which equals the order's order_code.
		assertTrue(texts(d).contains("兑换号：" + done.getString("order_code")));
	}

	// ------------------------------------------------------------ J14

	private static OrderDetailActivity detail(JSONObject o, boolean exchange) {
		// Opens the detail with the order id and the isDuihuan flag. The wait picks the expected
		// goods name by id: goods 1's name, or else goods 5's, so callers pass only those two
		// goods.
		Intent i = new Intent(app(), OrderDetailActivity.class).putExtra("id", o.optString("id")).putExtra("isDuihuan", exchange);
		OrderDetailActivity d = start(OrderDetailActivity.class, i);
		waitUntil(() -> texts(d).contains(o.optString("goods_id").equals("1") ? "烤鸭套餐兑换券" : "北京特产礼盒"));
		return d;
	}

	@Test
	public void j14_orderDetailPickupPlacesReceiptAndCancel() throws Exception {
		login(USER);
		// an on-site exchange shows where to pick it up
		OrderDetailActivity x = detail(order("1", "1", null, ""), true);
		assertTrue(texts(x).contains("等待兑换"));
		// The pickup place appears after the goods name, so it needs its own wait.
		waitUntil(() -> texts(x).toString().contains("北京市朝阳区建国路88号京味轩前台"));
		// a shipped mail order: receipt is confirmed
		JSONObject shipped = order("5", "1", "建国路1号", "0");
		// sendGoods ships the order through the service, so the detail opens awaiting receipt.
		call((s, tk, cb) -> s.sendGoods(shipped.optString("order_code"), cb));
		OrderDetailActivity r = detail(shipped, false);
		assertTrue(texts(r).contains("待收货") && texts(r).contains("订单号：" + shipped.getString("order_code")));
		tap(r, R.id.btn_recieve);
		confirm();
		waitForToast("确认收货成功");
		assertTrue(texts(r).contains("已完成"));
		// Confirming receipt sets status 3 on the stored row, and the screen shows the order as
		// finished.
		assertEquals("3", shipped.getString("order_status"));
		// a pending order is cancelled with a reason
		JSONObject pending = order("5", "1", "建国路1号", "1");
		OrderDetailActivity c = detail(pending, false);
		tap(c, R.id.btn_close);
		confirm();
		// The first close has no reason and is refused. The retry after typing one closes the
		// order with status 7 and stores the reason on the row.
		assertEquals("请输入交易关闭原因", ShadowToast.getTextOfLatestToast());
		type(c.getWindow().getDecorView(), R.id.et_close_info, "不想要了");
		tap(c, R.id.btn_close);
		confirm();
		waitForToast("订单已关闭");
		assertTrue(texts(c).contains("交易关闭") && texts(c).contains("不想要了"));
		assertEquals("7", pending.getString("order_status"));
		assertEquals("不想要了", pending.getString("order_closeinfo"));
		// a closed exchange shows its reason too
		JSONObject dropped = order("1", "1", null, "");
		// setClose closes the exchange directly through the service with a reason, which the
		// detail then shows.
		call((s, tk, cb) -> s.setClose(dropped.optString("id"), "不去了", "0", cb));
		OrderDetailActivity xc = detail(dropped, true);
		assertTrue(texts(xc).contains("交易关闭") && texts(xc).contains("不去了"));
	}

	// ------------------------------------------------------------ J15

	private static void add(RecieveAddressActivity list, int province, String street, String who) {
		// Adds an address through the add screen. The area dialog's province wheel is set and the
		// city and district keep the wheel's own picks. Street, receiver and USER as the phone are
		// then typed. The tv_address click is retried inside waitUntil until a dialog is showing.
		tap(list, R.id.tv_add);
		AddRecieveAddressActivity add = next(list, AddRecieveAddressActivity.class);
		waitUntil(() -> add.findViewById(R.id.tv_address).performClick() && ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing());
		((WheelView) dialogView().findViewById(R.id.wheel_province)).setCurrentItem(province);
		confirm();
		View v = add.getWindow().getDecorView();
		type(v, R.id.et_street, street);
		type(v, R.id.et_person, who);
		type(v, R.id.et_phone, USER);
		// Clears the toast from a previous add so that its success toast cannot satisfy this
		// save's wait.
		ShadowToast.reset();
		tap(add, R.id.tv_save);
		waitForToast("添加成功");
		returnTo(list, add);
	}

	@Test
	public void j15_addressFieldsAreCheckedInOrderAndABadPhoneRefused() {
		login(USER);
		RecieveAddressActivity l = start(RecieveAddressActivity.class);
		tap(l, R.id.tv_add);
		AddRecieveAddressActivity add = next(l, AddRecieveAddressActivity.class);
		waitUntil(() -> add.findViewById(R.id.tv_address).performClick() && ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing());
		// Confirming the dialog untouched fills tv_address with a default area, whose text
		// contains commas.
		confirm();
		assertTrue(((android.widget.TextView) add.findViewById(R.id.tv_address)).getText().toString().contains(","));
		View v = add.getWindow().getDecorView();
		// Each save has one more field filled than the last. Step i types steps[i][0] into
		// ids[i-1], so step 0 saves with nothing typed, and step 3 puts the seven-digit 1380000
		// into the phone field, which is refused as malformed.
		String[][] steps = { { "", "请输入详细街道地址" }, { "建国路1号", "请输入联系人姓名" }, { "张三", "请输入联系电话" },
				{ "1380000", "请输入正确的手机号" } };
		int[] ids = { R.id.et_street, R.id.et_person, R.id.et_phone };
		for (int i = 0; i < steps.length; i++) {
			if (i > 0) {
				type(v, ids[i - 1], steps[i][0]);
			}
			tap(add, R.id.tv_save);
			waitForToast(steps[i][1]);
		}
		// After all four refusals the screen stays open and no receiving row is stored.
		assertFalse(add.isFinishing());
		assertEquals(0, Backend.table("receiving").length());
	}

	@Test
	public void j15_addressesAddedEditedMadeDefaultPickedAndDeleted() throws Exception {
		login(USER);
		RecieveAddressActivity l = start(RecieveAddressActivity.class);
		waitUntil(() -> texts(l).contains("您还没有地址"));
		// The empty-list message is opaque and clickable, so it covers the list and takes its
		// touches.
		View none = l.findViewById(R.id.ll_message); // drawn opaque over the list, taking its touches
		assertTrue(none.isClickable() && none.getBackground().getOpacity() == PixelFormat.OPAQUE);
		// a save with nothing chosen gives the code's own message
		tap(l, R.id.tv_add);
		AddRecieveAddressActivity empty = next(l, AddRecieveAddressActivity.class);
		tap(empty, R.id.tv_save);
		// Saving before any area is chosen gives an area-specific toast before any other field is
		// checked.
		assertEquals("请先选择省市区", ShadowToast.getTextOfLatestToast());
		add(l, 0, "建国路1号", "张三");
		add(l, 1, "南京东路2号", "李四");
		waitUntil(() -> list(l) != null && rows(list(l)).size() == 2);
		JSONObject second = Backend.find("receiving", "user_receiver", "李四");
		// Province item 1 gives the second address an area that differs from CITY.
		assertFalse(second.getString("user_cityAddress").equals(CITY));
		// edit the second one
		clickRow(list(l), "李四");
		RecieveAddressDetailActivity det = next(l, RecieveAddressDetailActivity.class);
		waitUntil(() -> texts(det).contains("南京东路2号"));
		tap(det, R.id.tv_edit);
		AddRecieveAddressActivity edit = next(det, AddRecieveAddressActivity.class);
		type(edit.getWindow().getDecorView(), R.id.et_street, "南京东路9号");
		tap(edit, R.id.tv_save);
		waitForToast("修改成功");
		returnTo(det, edit);
		assertTrue(texts(det).contains("南京东路9号"));
		// The edit updates the stored row in place, which second reads.
		assertEquals("南京东路9号", second.getString("user_streetAddress"));
		// make it the default
		tap(det, R.id.btn_submit);
		waitForToast("设置成功");
		returnTo(l, det);
		assertEquals("1", second.getString("isdefault"));
		// Making one address the default clears the flag on the other.
		assertEquals("0", Backend.find("receiving", "user_receiver", "张三").getString("isdefault"));
		// while paying, picking one fills the order
		GoodsDetailActivity g = goods("2");
		View d = exchangeDialog(g);
		d.findViewById(R.id.rl_youji).performClick();
		d.findViewById(R.id.btn_confirm).performClick();
		waitUntil(() -> shadowOf(g).peekNextStartedActivity() != null);
		ConfirmPayOrderActivity c = next(g, ConfirmPayOrderActivity.class);
		// The confirm screen starts with the default address's receiver.
		assertTrue(texts(c).contains("李四"));
		tap(c, R.id.ll_get_address);
		RecieveAddressActivity pick = next(c, RecieveAddressActivity.class);
		waitUntil(() -> list(pick) != null && rows(list(pick)).size() == 2);
		clickRow(list(pick), "张三");
		returnTo(c, pick);
		assertTrue(texts(c).contains("张三") && texts(c).contains(CITY + " 建国路1号"));
		// delete one
		clickRow(list(l), "张三");
		RecieveAddressDetailActivity del = next(l, RecieveAddressDetailActivity.class);
		waitUntil(() -> texts(del).contains("建国路1号"));
		tap(del, R.id.rl_delete);
		confirm();
		waitForToast("删除成功");
		returnTo(l, del);
		waitUntil(() -> rows(list(l)).size() == 1);
		// After the delete, one row remains both in the list and in the Backend table.
		assertEquals(1, Backend.table("receiving").length());
	}
}
