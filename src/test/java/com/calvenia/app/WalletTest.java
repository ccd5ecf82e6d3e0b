/*
 * Drives the wallet screens end to end under Robolectric against the in-process Backend tables,
 * checking both what each screen shows and what it writes back. The helpers log a phone in and
 * open the profile tab (me), tap a row and take the activity it opens (open), read or fill views
 * by id, and flatten list rows into their texts (rows, collectTexts) so assertions can search
 * them. Screens started for a result are driven by taking the pending intent from the caller's
 * shadow and starting the target with it. The target's result code and intent are then fed back
 * through receiveResult, so the caller runs its normal return path. Backend rows are seeded or
 * edited directly before a screen loads, and each check waits with waitUntil or waitForToast
 * because the screens fill in later. Several tests switch user with login partway through.
 */
package com.calvenia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvenia.app.activity.ChongzhiActivity;
import com.calvenia.app.activity.CardsetActivity;
import com.calvenia.app.activity.ConfirmPayOrderActivity;
import com.calvenia.app.activity.GoodsDetailActivity;
import com.calvenia.app.activity.MainActivity;
import com.calvenia.app.activity.MyBalanceDetailActivity;
import com.calvenia.app.activity.MyCouponsListActivity;
import com.calvenia.app.activity.MyHongbaoActivity;
import com.calvenia.app.activity.MyLeftAmountActivity;
import com.calvenia.app.activity.PaiHangActivity;
import com.calvenia.app.activity.PassConfirmPayActivity;
import com.calvenia.app.activity.PaySetActivity;
import com.calvenia.app.activity.SalesManagerActivity;
import com.calvenia.app.activity.SalesMoreCouponsActivity;
import com.calvenia.app.activity.SendHongbaoActivity;
import com.calvenia.app.activity.WithdrawalsActivity;
import com.calvenia.app.activity.YbIntrolActivity;
import com.calvenia.stub.Backend;
import com.pingplusplus.android.PaymentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

/** J19 wallet, J20 top up, J21 withdraw, J22 bank card, J23 payment password, J24 red packets, J25 coupons, J28 ranking. */
public class WalletTest extends AppTestBase {

	/** Logs in and opens the 我的 tab, whose profile load fills the local UserInfo row. */
	private MainActivity me(String phone) {
		login(phone);
		MainActivity main = start(MainActivity.class);
		// Index 3 selects the fourth tab. Its profile request is what the wait below depends on.
		main.onTabSelected(3);
		// The expected name is read from the Backend user row matched on user_name, so this helper
		// works for any seeded phone.
		String name = Backend.find("user", "user_name", phone).optString("user_realname");
		// Both conditions are needed. The amount row exists as soon as the tab is built, but the
		// name only appears once the profile answer has arrived.
		waitUntil(() -> main.findViewById(R.id.rl_amount) != null && texts(main).contains(name));
		return main;
	}

	/** Taps a row of the 我的 tab and starts the screen it opens. */
	private static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
		// The click only queues an intent on the activity's shadow. next then turns it into a
		// running instance of the class the caller expects.
		from.findViewById(id).performClick();
		return next(from, cls);
	}

	private static String text(Activity a, int id) {
		// Throws ClassCastException if the id is not a TextView, and NullPointerException if the
		// view is absent from the layout.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private MyLeftAmountActivity wallet(String phone) {
		return open(me(phone), R.id.rl_amount, MyLeftAmountActivity.class);
	}

	/** The code the stand-in "sent by SMS" (kept under key, e.g. "pay:1"). */
	@SuppressWarnings("unchecked")
	private static String sms(String key) throws Exception {
		// CODES is private and static, so it is opened by reflection and read with get(null). The
		// result is null if no code was issued under the key.
		Field f = Backend.class.getDeclaredField("CODES");
		f.setAccessible(true);
		return ((Map<String, String>) f.get(null)).get(key);
	}

	@Test
	public void j19_wallet_balances_sources_months_and_intro() throws Exception {
		JSONObject user = Backend.find("user", "user_name", USER);
		Backend.addRecord(user, "1", "1", 10, 0); // viewed 京味轩烤鸭节 now
		Backend.addRecord(user, "1", "4", 6, 0); // and 丽颜焕新季 ...
		Calendar c = Calendar.getInstance();
		// Calendar.add rolls the year as well, so running in January gives December of the
		// previous year.
		c.add(Calendar.MONTH, -1);
		String last = new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(c.getTime());
		// Moves the most recent getmoney row, the 6-bean one, into last month. Day 15 exists in
		// every month, and the time part completes the timestamp pattern.
		Backend.table("getmoney").getJSONObject(Backend.table("getmoney").length() - 1).put("getmoney_time", last + "-15 09:30:00");
		Backend.addRecord(user, "2", "1", 20, 0); // shared it
		MyLeftAmountActivity w = wallet(USER);
		// tv_sys is the value this test waits on. Once it reads 100, the other balance fields are
		// assumed to be filled from the same answer.
		waitUntil(() -> "100".equals(text(w, R.id.tv_sys)));
		assertEquals("336", text(w, R.id.tv_yb));
		assertEquals("¥500", text(w, R.id.tv_xianjin));
		// 16 is the two ad views added above: 10 + 6. The share entry of 20 counts separately.
		assertEquals("16", text(w, R.id.tv_ads));
		assertEquals("20", text(w, R.id.tv_share));
		assertEquals("100", text(w, R.id.tv_sys));
		assertEquals("200", text(w, R.id.tv_other));

		MyBalanceDetailActivity d = open(w, R.id.ll_ads, MyBalanceDetailActivity.class);
		assertEquals("看广告赚的", text(d, R.id.tv_title));
		waitUntil(() -> "10金豆".equals(text(d, R.id.tv_total)));
		assertTrue(rows(d).contains("京味轩烤鸭节"));
		assertTrue(rows(d).contains("+10金豆"));
		// The current month's label is saved so that stepping back and then forward can be shown
		// to land on the same month.
		String now = text(d, R.id.tv_date);
		click(d, R.id.iv_left);
		// After one step back only the moved 6-bean row remains, so both the total and the row
		// change.
		waitUntil(() -> "6金豆".equals(text(d, R.id.tv_total)) && rows(d).contains("丽颜焕新季"));
		assertEquals(View.VISIBLE, d.findViewById(R.id.iv_right).getVisibility());
		click(d, R.id.iv_right);
		waitUntil(() -> "10金豆".equals(text(d, R.id.tv_total)));
		assertEquals(now, text(d, R.id.tv_date));
		// The right arrow hides once the current month is reached, so the screen cannot step past
		// it.
		assertEquals(View.GONE, d.findViewById(R.id.iv_right).getVisibility());

		// 系统赠送: a text list; a month with nothing shows the empty view
		MyBalanceDetailActivity sys = open(w, R.id.ll_sys, MyBalanceDetailActivity.class);
		// No system rows exist for this month, so the no-data view is the state under test.
		waitUntil(() -> sys.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);
		View none = sys.findViewById(R.id.ll_no_data); // drawn opaque over the list, taking its touches
		// The empty view is clickable with an opaque background. That lets it cover the list
		// underneath both visually and for touches.
		assertTrue(none.isClickable() && none.getBackground().getOpacity() == PixelFormat.OPAQUE);
		assertEquals("0金豆", text(sys, R.id.tv_total));

		assertNotNull(open(w, R.id.tv_yb_intro, YbIntrolActivity.class));
	}

	@Test
	public void j20_top_up_reaches_payment_stand_in_and_lists_orders() {
		ChongzhiActivity t = open(wallet(USER), R.id.tv_chongzhi, ChongzhiActivity.class);
		// The order list starts empty for this user.
		waitUntil(() -> t.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);
		click(t, R.id.btn_chongzhi);
		// Read without waiting: the empty-amount check raises its toast synchronously, before any
		// request is made.
		assertEquals("充值金额不能为空", ShadowToast.getTextOfLatestToast());

		type(t, R.id.et_amount, "50");
		// No channel is tapped before the first payment, so alipay is the preselected channel.
		pay(t, "alipay");
		click(t, R.id.rl_pay_wx);
		type(t, R.id.et_amount, "20.5");
		pay(t, "wx");
		assertEquals(2, Backend.where("recharge", "user_id", "1").size());
		// Index 1 is the second recharge. It stays unpaid because the payment screen returns
		// without paying.
		assertEquals("未支付", Backend.where("recharge", "user_id", "1").get(1).optString("state"));

		// A fresh instance reloads the order list from Backend, showing both amounts with their ￥
		// prefix and their states.
		ChongzhiActivity again = start(ChongzhiActivity.class);
		waitUntil(() -> rows(again).contains("￥20.5") && rows(again).contains("￥50"));
		assertTrue(rows(again).contains("未支付"));
	}

	/** Taps 充值 and plays the payment stand-in's answer back to the screen. */
	private static void pay(ChongzhiActivity t, String channel) {
		// Cleared so that waitForToast cannot match a toast left over from a previous call.
		ShadowToast.reset();
		click(t, R.id.btn_chongzhi);
		waitForToast("充值订单已生成");
		// The charge is started for a result. Its intent carries the charge JSON built from the
		// created order.
		Intent i = shadowOf(t).getNextStartedActivityForResult().intent;
		assertTrue(i.getStringExtra(PaymentActivity.EXTRA_CHARGE).contains("\"channel\":\"" + channel + "\""));
		// The copied intent is given an explicit class so Robolectric can build PaymentActivity
		// directly with the same extras.
		Intent direct = new Intent(i).setClass(app(), PaymentActivity.class);
		PaymentActivity p = Robolectric.buildActivity(PaymentActivity.class, direct).setup().get();
		// The payment activity finishes during setup, leaving its result ready to read.
		assertTrue(p.isFinishing());
		// Hands that result to the top-up screen as its onActivityResult, which raises the unpaid
		// toast.
		shadowOf(t).receiveResult(i, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		assertEquals("支付服务不可用，未付款", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j21_withdraw_debits_user_and_merchant_balances() {
		MyLeftAmountActivity w = wallet(USER);
		w.findViewById(R.id.tv_tixian).performClick();
		// Withdrawal is started for a result, so its intent is taken from the wallet's shadow. The
		// withdrawal screen is started with it so its extras carry over.
		Intent i = shadowOf(w).getNextStartedActivityForResult().intent;
		WithdrawalsActivity x = start(WithdrawalsActivity.class, i);
		waitUntil(() -> x.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);
		click(x, R.id.btn_withdrawals);
		assertEquals("提现金额不能为空", ShadowToast.getTextOfLatestToast());
		// 501 is one more than the 500 cash balance, so the over-balance check is hit.
		type(x, R.id.et_amount, "501");
		click(x, R.id.btn_withdrawals);
		waitForToast("提现金额不能超过余额");
		type(x, R.id.et_amount, "100");
		click(x, R.id.btn_withdrawals);
		waitForToast("提现申请已提交");
		waitUntil(() -> rows(x).contains("100"));
		// 500 − 100 = 400 is written to the user row.
		assertEquals("400", Backend.find("user", "id", "1").optString("user_rmb"));
		// Calls the screen's back handler with no view. This sets the result the wallet reads
		// next.
		x.back(null);
		shadowOf(w).receiveResult(i, shadowOf(x).getResultCode(), shadowOf(x).getResultIntent());
		// The reloaded value reads "¥400.0", unlike the first load's "¥500", so the refreshed
		// balance is formatted along a different path.
		assertEquals("¥400.0", text(w, R.id.tv_xianjin));

		// a merchant withdraws from the company balance (1280.5) on its management screen
		login(MERCHANT);
		SalesManagerActivity m = start(SalesManagerActivity.class);
		// The merchant's screen shows the company balance, with no currency sign.
		waitUntil(() -> "1280.5".equals(text(m, R.id.tv_xianjin)));
		m.findViewById(R.id.tv_tixian).performClick();
		Intent mi = shadowOf(m).getNextStartedActivityForResult().intent;
		WithdrawalsActivity mx = start(WithdrawalsActivity.class, mi);
		type(mx, R.id.et_amount, "280.5");
		click(mx, R.id.btn_withdrawals);
		waitForToast("提现申请已提交");
		// The new row lists both the amount and the company card account it is paid to.
		waitUntil(() -> rows(mx).contains("280.5") && rows(mx).contains("6222020200112233445"));
		// 1280.5 − 280.5 = 1000 is taken from the company balance.
		assertEquals("1000", Backend.find("company", "id", "1").optString("company_balance_rmb"));
		// The merchant's own user balance is untouched, which shows the withdrawal came out of the
		// company row.
		assertEquals("200", Backend.find("user", "user_name", MERCHANT).optString("user_rmb"));
		mx.back(null);
		shadowOf(m).receiveResult(mi, shadowOf(mx).getResultCode(), shadowOf(mx).getResultIntent());
		assertEquals("1000.0", text(m, R.id.tv_xianjin));
	}

	@Test
	public void j22_bank_card_saved_and_shown_again() {
		MyLeftAmountActivity w = wallet(USER);
		CardsetActivity c = open(w, R.id.tv_card, CardsetActivity.class);
		assertEquals("", text(c, R.id.et_name));
		type(c, R.id.et_name, "张三");
		type(c, R.id.et_bank, "中国银行");
		// Name and bank are filled but the account is empty, so the submit is refused locally.
		click(c, R.id.btn_submit); // the account is still empty: nothing is sent
		// Lets 200 ms pass so that any request, had one been sent, would have reached Backend
		// before the check.
		pass(200);
		assertEquals("", Backend.find("user", "id", "1").optString("company_bankname"));
		type(c, R.id.et_account, "6216600000001234");
		click(c, R.id.btn_submit);
		// On a successful save the screen finishes itself.
		waitUntil(c::isFinishing);
		JSONObject u = Backend.find("user", "id", "1");
		assertEquals("张三/6216600000001234/中国银行",
				u.optString("company_bankname") + "/" + u.optString("company_bankaccount") + "/" + u.optString("company_bank"));
		// Reopening from the wallet prefills the card fields from the saved user row.
		CardsetActivity again = open(w, R.id.tv_card, CardsetActivity.class);
		assertEquals("6216600000001234", text(again, R.id.et_account));
		assertEquals("中国银行", text(again, R.id.et_bank));

		// the merchant's company card, prefilled from its management screen
		login(MERCHANT);
		SalesManagerActivity m = start(SalesManagerActivity.class);
		waitUntil(() -> "1280.5".equals(text(m, R.id.tv_xianjin)));
		m.findViewById(R.id.tv_bank).performClick();
		Intent i = shadowOf(m).getNextStartedActivityForResult().intent;
		// Started with the management screen's intent, so the company card fields arrive
		// prefilled.
		CardsetActivity mc = start(CardsetActivity.class, i);
		assertEquals("6222020200112233445", text(mc, R.id.et_account));
		type(mc, R.id.et_account, "6222020200999999999");
		click(mc, R.id.btn_submit);
		waitUntil(mc::isFinishing);
		// A card saved from the merchant screen goes to the company row, not the user row.
		assertEquals("6222020200999999999", Backend.find("company", "id", "1").optString("company_bankaccount"));
		shadowOf(m).receiveResult(i, shadowOf(mc).getResultCode(), shadowOf(mc).getResultIntent());
		// After the result returns, a second tap opens the card screen again. It shows the new
		// account and the stored name.
		m.findViewById(R.id.tv_bank).performClick();
		CardsetActivity shown = next(m, CardsetActivity.class);
		assertEquals("6222020200999999999", text(shown, R.id.et_account));
		assertEquals("李商", text(shown, R.id.et_name));
	}

	@Test
	public void j23_payment_password_set_with_sms_and_wrong_one_refused() throws Exception {
		MainActivity main = me(USER);
		PaySetActivity set = open(main, R.id.rl_secret, PaySetActivity.class);
		// With every field empty the first check is the password, and it fails synchronously.
		click(set, R.id.btn_submit);
		assertEquals("密码输入不能为空", ShadowToast.getTextOfLatestToast());
		type(set, R.id.et_pass, "654321");
		type(set, R.id.et_confirm, "654320");
		click(set, R.id.btn_submit);
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		type(set, R.id.et_confirm, "654321");
		click(set, R.id.ctv_code);
		waitForToast("验证码已发送");
		// The button label turns into a countdown once a code has been sent.
		assertTrue(text(set, R.id.ctv_code).endsWith("s后重发"));
		// Types a code that cannot equal the issued one: if the issued code is "000000", "111111"
		// is used instead.
		type(set, R.id.et_code, "000000".equals(sms("pay:1")) ? "111111" : "000000");
		click(set, R.id.btn_submit);
		waitForToast("验证码错误");
		// Tapping during the countdown sends no new code, so the code on record stays the same.
		click(set, R.id.ctv_code); // locked during the countdown
		// 61000 ms is long enough for the label to return to 发送验证码, as asserted next.
		pass(61000);
		assertEquals("发送验证码", text(set, R.id.ctv_code));
		// Cleared so the wait below cannot match the earlier 验证码已发送 toast.
		ShadowToast.reset();
		click(set, R.id.ctv_code);
		waitForToast("验证码已发送");
		// The code is read again after the resend, since a new one may have replaced it.
		type(set, R.id.et_code, sms("pay:1"));
		click(set, R.id.btn_submit);
		waitForToast("支付密码设置成功");
		assertTrue(set.isFinishing());
		assertEquals("654321", Backend.find("user", "id", "1").optString("user_payforpass"));

		// paying 80 beans for 烤鸭套餐兑换券: the old password is refused, the new one pays
		Intent gi = new Intent(app(), GoodsDetailActivity.class).putExtra("id", "1");
		GoodsDetailActivity g = start(GoodsDetailActivity.class, gi);
		waitUntil(() -> texts(g).contains("烤鸭套餐兑换券"));
		click(g, R.id.btn_duihuan);
		// Waits until the quantity dialog, the one with tv_count, is showing before confirming it.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_count) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		waitUntil(() -> shadowOf(g).peekNextStartedActivity() != null);
		ConfirmPayOrderActivity order = next(g, ConfirmPayOrderActivity.class);
		String wrong = payWith(order, "123456");
		assertEquals("支付密码错误", wrong);
		// The wrong password creates no order. The right one creates exactly one.
		assertEquals(0, Backend.where("order", "user_id", "1").size());
		assertEquals("兑换成功，请到兑换地点兑换", payWith(order, "654321"));
		assertEquals(1, Backend.where("order", "user_id", "1").size());
	}

	/** 确认支付 → the password screen → its answer back to the order; returns the order's toast. */
	private static String payWith(ConfirmPayOrderActivity order, String pass) {
		ShadowToast.reset();
		click(order, R.id.btn_submit);
		// The password screen is started for a result, so it is driven with the intent the order
		// screen queued.
		Intent pi = shadowOf(order).getNextStartedActivityForResult().intent;
		PassConfirmPayActivity p = start(PassConfirmPayActivity.class, pi);
		click(p, R.id.btn_next);
		assertEquals("支付密码不能为空", ShadowToast.getTextOfLatestToast());
		type(p, R.id.et_pass, pass);
		click(p, R.id.btn_next);
		// The screen finishes once any non-empty password is entered. The password is judged only
		// after the result reaches the order screen, which is why the order's toast is read after
		// receiveResult.
		assertTrue(p.isFinishing());
		// Cleared so the wait below returns the toast raised by handling the result, not the
		// empty-password one.
		ShadowToast.reset();
		shadowOf(order).receiveResult(pi, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void j24_red_packet_debits_sender_and_shows_on_both_sides() {
		MainActivity main = me(USER);
		main.findViewById(R.id.rl_hongbao).performClick();
		// A controller is kept so that send can pause and resume this screen around each result.
		ActivityController<MyHongbaoActivity> hc = Robolectric.buildActivity(MyHongbaoActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		MyHongbaoActivity h = hc.get();
		waitUntil(() -> texts(h).contains("收到0个红包，共"));
		send(hc, "", "30", "恭喜发财", "红包接受人不能为空");
		send(hc, OTHER, "", "恭喜发财", "发送金额不能为空");
		send(hc, OTHER, "30", "", "祝福语不能为空");
		// 1000 is more than the sender's balance.
		send(hc, OTHER, "1000", "恭喜发财", "余额不足");
		// This phone has no user row.
		send(hc, "13800009999", "5", "恭喜发财", "该用户不存在");
		send(hc, OTHER, "30", "恭喜发财", null);
		waitUntil(() -> texts(h).contains("发出1个红包，共") && texts(h).contains("30元"));
		send(hc, OTHER, "20.5", "新年快乐", null);
		waitUntil(() -> texts(h).contains("发出2个红包，共") && texts(h).contains("50.5"));
		assertTrue(texts(h).contains("王五"));
		// The sender starts at 500: 500 − 30 − 20.5 = 449.5. User 3 ends 50.5 higher.
		assertEquals("449.5", Backend.find("user", "id", "1").optString("user_rmb"));
		assertEquals("150.5", Backend.find("user", "id", "3").optString("user_rmb"));

		// me logs in as the receiver, so the second screen lists packets received rather than
		// sent.
		MainActivity other = me(OTHER);
		other.findViewById(R.id.rl_hongbao).performClick();
		MyHongbaoActivity o = next(other, MyHongbaoActivity.class);
		waitUntil(() -> texts(o).contains("收到2个红包，共"));
		assertTrue(texts(o).containsAll(java.util.Arrays.asList("50.5", "张三", "30元", "20.5元")));
	}

	/** 发红包 with the given fields; null expect = sent (result back to the host), else the toast. */
	private static void send(ActivityController<MyHongbaoActivity> hc, String to, String amount, String info, String expect) {
		MyHongbaoActivity h = hc.get();
		click(h, R.id.tv_send);
		Intent si = shadowOf(h).getNextStartedActivityForResult().intent;
		SendHongbaoActivity s = start(SendHongbaoActivity.class, si);
		type(s, R.id.et_name, to);
		type(s, R.id.et_amount, amount);
		// The amount label follows the amount field as it is typed and shows ￥0.00 when the field
		// is empty.
		assertEquals(amount.isEmpty() ? "￥0.00" : "￥" + amount, text(s, R.id.tv_amount));
		type(s, R.id.et_info, info);
		ShadowToast.reset();
		click(s, R.id.btn_submit);
		if (expect != null) {
			waitForToast(expect);
			// On a refused send the screen stays open, so no result is passed back.
			assertTrue(!s.isFinishing());
			return;
		}
		waitUntil(s::isFinishing);
		// Matches a real return: onActivityResult arrives while the host is paused, and the
		// following onResume lets it reload its totals.
		hc.pause();
		shadowOf(h).receiveResult(si, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		hc.resume();
	}

	@Test
	public void j25_my_coupons_with_their_state() throws Exception {
		login(USER);
		SalesMoreCouponsActivity more = start(SalesMoreCouponsActivity.class, new Intent(app(), SalesMoreCouponsActivity.class).putExtra("id", "1"));
		waitUntil(() -> rows(more).contains("春节特惠券"));
		claim(more, "满100减10元");
		waitForToast("领取成功");
		claim(more, "满300减50元");
		waitForToast("领取成功");
		// The expired coupon's button is relabelled and has no click listener, so it cannot be
		// claimed.
		assertEquals("已失效", rowButton(more, "春节特惠券").getText().toString());
		assertTrue(!rowButton(more, "春节特惠券").hasOnClickListeners());
		// Marks the claimed coupon 2 as used directly in Backend, so both states appear in the
		// list.
		Backend.where("user_coupon", "coupon_id", "2").get(0).put("coupon_status", "已使用");

		MyCouponsListActivity mine = open(me(USER), R.id.rl_coupons, MyCouponsListActivity.class);
		waitUntil(() -> rows(mine).contains("满300减50元"));
		java.util.List<String> t = rows(mine);
		assertTrue(t.containsAll(java.util.Arrays.asList("满100减10元", "未使用", "已使用")));
		// Only claimed coupons are listed, so the expired, unclaimed one is absent.
		assertTrue(!t.contains("春节特惠券"));
	}

	/** The texts of every row of the screen's list, as its adapter draws them. */
	private static java.util.List<String> rows(Activity a) {
		java.util.List<String> out = new java.util.ArrayList<String>();
		android.widget.ListView list = a.findViewById(R.id.listView);
		// A null adapter yields an empty list. The count is read on each pass, so the loop stops
		// at however many rows the adapter reports.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Passing a null convertView makes the adapter build a fresh row, independent of what
			// is on screen.
			View row = list.getAdapter().getView(i, null, list);
			// A top-level row that is a bare TextView is skipped. Only rows that are view groups
			// are searched.
			if (row instanceof android.view.ViewGroup) {
				collectTexts((android.view.ViewGroup) row, out);
			}
		}
		return out;
	}

	private static void collectTexts(android.view.ViewGroup g, java.util.List<String> out) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			// Buttons are TextViews, so their labels are collected too. That is how states such as
			// 未使用 appear.
			if (v instanceof TextView) {
				out.add(((TextView) v).getText().toString());
			} else if (v instanceof android.view.ViewGroup) {
				// Children are visited depth first in layout order, so the texts of one row stay
				// together.
				collectTexts((android.view.ViewGroup) v, out);
			}
		}
	}

	private static android.widget.Button rowButton(Activity a, String title) {
		android.widget.ListView list = a.findViewById(R.id.listView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// The title must match exactly. A row without tv_name would throw NullPointerException
			// here.
			if (title.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
				return row.findViewById(R.id.btn_get);
			}
		}
		// Raised when no row carries the title, failing the test with the missing name.
		throw new AssertionError("no coupon " + title);
	}

	private static void claim(Activity a, String title) {
		ShadowToast.reset();
		rowButton(a, title).performClick();
	}

	@Test
	public void j28_ranking_orders_users_by_beans_with_own_place() {
		Backend.addRecord(Backend.find("user", "id", "3"), "1", "5", 250, 0); // 王五: 430
		PaiHangActivity p = open(me(USER), R.id.rl_paihang, PaiHangActivity.class);
		// The user's own place, 2, is shown apart from the list, with their 300 beans.
		waitUntil(() -> "2".equals(text(p, R.id.tv_order)));
		assertEquals("300", text(p, R.id.tv_yb));
		java.util.List<String> t = rows(p);
		// Rows are ordered by beans, highest first: 430, then 300, then 50.
		assertTrue(t.indexOf("王五") < t.indexOf("张三") && t.indexOf("张三") < t.indexOf("李老板"));
		assertTrue(t.containsAll(java.util.Arrays.asList("430", "300", "50")));
	}

	@Test
	public void j28_a_next_page_the_server_refuses_is_asked_for_again() throws Exception {
		// Nine new users with 10, 9, … 2 beans are added to the existing ranked users.
		for (int i = 0; i < 9; i++) { // twelve ranked users: a full first page and two more
			JSONObject u = Backend.insert("user", "id", new JSONObject().put("user_name", "1370000000" + i)
					.put("user_realname", "用户" + i));
			Backend.addRecord(u, "1", "", 10 - i, 0);
		}
		PaiHangActivity p = open(me(USER), R.id.rl_paihang, PaiHangActivity.class);
		// The list wraps its adapter to add header or footer views. Counting the wrapped adapter
		// gives data rows only.
		android.widget.Adapter ranks = ((android.widget.HeaderViewListAdapter) ((android.widget.ListView) p
				.findViewById(R.id.listView)).getAdapter()).getWrappedAdapter();
		// The first page holds 10 rows.
		waitUntil(() -> ranks.getCount() == 10);
		String path = "develop/getmoneyorder/search.do";
		// The real route is saved before it is replaced by one that fails with the given message.
		Backend.Route ranking = route(path);
		Backend.route(path, q -> Backend.fail("系统繁忙，请稍后再试"));
		try {
			reachListEnd(p);
			waitForToast("系统繁忙，请稍后再试");
		} finally {
			// Restored in finally so that the retry below, and any later test, use the working
			// route even if the wait fails.
			Backend.route(path, ranking);
		}
		reachListEnd(p);
		// The refused page is requested again and adds the last two rows: 10 + 2 = 12.
		waitUntil(() -> ranks.getCount() == 12);
		assertTrue(rows(p).containsAll(java.util.Arrays.asList("用户8", "用户0", "张三")));
	}

	/** What scrolling to the list's end does: the load-more container asks for the next page. */
	private static void reachListEnd(Activity a) throws Exception {
		// onReachBottom is private, so it is called by reflection on the container found by id.
		// This stands in for scrolling, which this setup does not simulate.
		java.lang.reflect.Method end = in.srain.cube.views.loadmore.LoadMoreContainerBase.class
				.getDeclaredMethod("onReachBottom");
		end.setAccessible(true);
		end.invoke(a.findViewById(R.id.load_more_list_view_container));
	}
}
