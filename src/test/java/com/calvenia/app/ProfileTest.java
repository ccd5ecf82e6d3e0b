/*
 * Checks the profile screens reached from the main screen's fourth tab. These cover avatar upload
 * from the gallery or the camera through a crop step, gender, birthday, income and name edits, and
 * the contact-details screen that saves when it is left. They also cover the area wheels with
 * sparse region data, the messages, and the about pages. Most changes are checked on screen, in
 * the Backend user row read by server, and in the UserInfo row the app keeps in its local
 * database, read by cached. forResult, takePhoto and receiveResult answer the intents the profile
 * screen starts for a result, in place of the camera, gallery and crop apps.
 */
package com.calvenia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvenia.app.activity.AboutMyselfActivity;
import com.calvenia.app.activity.CompanyIntroActivity;
import com.calvenia.app.activity.CompanyZIzhiActivity;
import com.calvenia.app.activity.FunctionActivity;
import com.calvenia.app.activity.HelpActivity;
import com.calvenia.app.activity.MainActivity;
import com.calvenia.app.activity.MessageDetailActivity;
import com.calvenia.app.activity.ModifyNameActivity;
import com.calvenia.app.activity.MyMessageActivity;
import com.calvenia.app.activity.PersonInfoActivity;
import com.calvenia.app.activity.PersonMoreInfoActivity;
import com.calvenia.app.activity.QuestionActivity;
import com.calvenia.app.applications.UserInfo;
import com.calvenia.app.customerViews.wheels.widget.WheelView;
import com.calvenia.stub.Backend;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** J17 profile, J18 contact details and area, J27 messages, J30 about and help. */
public class ProfileTest extends AppTestBase {

	/** Logs in and opens the 我的 tab, which caches the profile in UserInfo. */
	private MainActivity home() {
		login(USER);
		MainActivity main = start(MainActivity.class);
		((android.view.ViewGroup) main.findViewById(R.id.tab_widget)).getChildAt(3).performClick();
		// Both the cached UserInfo row and the name on screen are awaited, because later steps
		// read both.
		waitUntil(() -> cached() != null && texts(main).contains("张三"));
		return main;
	}

	private static UserInfo cached() throws Exception {
		// Reads the first UserInfo row whose account is USER from the app's xUtils database. It
		// returns null until the profile tab has stored one.
		return DbUtils.create(app()).findFirst(Selector.from(UserInfo.class).where("account", "=", USER));
	}

	private static String server(String field) {
		return Backend.find("user", "user_name", USER).optString(field);
	}

	private static void click(Activity a, int id) {
		// Running due tasks after the click puts the dialogs and started activities in place for
		// the next step.
		a.findViewById(id).performClick();
		runDueTasks();
	}

	private static void clickInDialog(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Fails when the latest dialog is not showing, so a step that opened no dialog is caught
		// here.
		assertTrue(d.isShowing());
		d.findViewById(id).performClick();
		runDueTasks();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Bitmap picture() {
		// A 150 x 150 solid red bitmap, used for every camera, gallery and crop answer.
		Bitmap b = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		return b;
	}

	/** The next screen the profile opened for a result. */
	private static Intent forResult(Activity a) {
		// Android records a plain startActivity as request code -1, so negative codes are skipped.
		// The first real for-result intent is returned, or null once the queue is empty.
		ShadowActivity.IntentForResult r;
		do {
			r = shadowOf(a).getNextStartedActivityForResult();
		} while (r != null && r.requestCode < 0);
		return r == null ? null : r.intent;
	}

	/** Takes a photo for the avatar: the camera writes it where asked, the crop tool answers the cropped one. */
	private static void takePhoto(PersonInfoActivity p) throws Exception {
		// The card must be mounted for the screen to give the camera an EXTRA_OUTPUT file; the
		// no-card test sees none.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(p, R.id.rl_upload);
		clickInDialog(R.id.btn_take_photo);
		Intent camera = forResult(p);
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes the JPEG to the path the screen asked for. The crop is pointed at this same uri,
		// as checked below.
		try (FileOutputStream o = new FileOutputStream(new File(out.getPath()))) {
			picture().compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = forResult(p);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(out, crop.getData());
		// The crop answer carries the bitmap in the data extra, which the screen uploads.
		shadowOf(p).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture()));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the wheels' items are drawn and looked at
	public void j17_profileAvatarGenderBirthdayIncomeAndName() throws Exception {
		MainActivity main = home();
		click(main, R.id.rl_persopn);
		PersonInfoActivity p = next(main, PersonInfoActivity.class);
		assertTrue(texts(p).contains(USER));
		assertEquals("张三", text(p, R.id.tv_realname));

		// avatar from the gallery: pick, crop, upload
		String oldIcon = server("user_icon");
		click(p, R.id.rl_upload);
		clickInDialog(R.id.btn_pick_photo);
		Intent gallery = forResult(p);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		File picked = new File(app().getCacheDir(), "picked.jpg");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			picture().compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(p).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = forResult(p);
		// The crop is asked to work on the picked file's uri.
		assertEquals(Uri.fromFile(picked), crop.getData());
		shadowOf(p).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture()));
		waitForToast("上传成功");
		// The upload stores a new path under /upload/, and the cache receives the same value.
		assertTrue(server("user_icon").contains("/upload/"));
		assertTrue(!server("user_icon").equals(oldIcon));
		assertEquals(server("user_icon"), cached().getUserIcon()); // what the screen shows again on its return

		// gender
		click(p, R.id.rl_sex);
		clickInDialog(R.id.btn_female);
		waitUntil(() -> "女".equals(text(p, R.id.tv_sex)));
		assertEquals("女", server("user_sex"));
		assertEquals("女", cached().getGender());

		// birthday: the wheel's date as shown
		click(p, R.id.rl_bithday);
		// The wheel is confirmed untouched, so only the year-month-day shape is checked, together
		// with the same text reaching the server and the cache.
		clickInDialog(R.id.btn_confirm);
		waitUntil(() -> text(p, R.id.tv_birthday).length() > 0);
		String birthday = text(p, R.id.tv_birthday);
		assertTrue(birthday, birthday.matches("\\d{4}-\\d{1,2}-\\d{1,2}"));
		assertEquals(birthday, server("user_birthday"));
		assertEquals(birthday, cached().getBirthday());

		// income: third bracket of the wheel, whose text the wheel draws in its middle row
		click(p, R.id.rl_income);
		Dialog income = ShadowDialog.getLatestDialog();
		WheelView incomeWheel = (WheelView) income.findViewById(R.id.wheel);
		// Item 2 is the third bracket, which the confirm below stores as 20000~50000.
		incomeWheel.setCurrentItem(2);
		Bitmap drawn = Bitmap.createBitmap(incomeWheel.getWidth(), incomeWheel.getHeight(), Bitmap.Config.ARGB_8888);
		incomeWheel.draw(new Canvas(drawn));
		// Counts the pixels along the middle row that are mostly opaque with less than half red.
		// Text drawn there gives a positive count, so zero means the wheel drew no item text.
		int dark = 0;
		for (int x = 0; x < drawn.getWidth(); x++) {
			int c = drawn.getPixel(x, drawn.getHeight() / 2);
			dark += Color.alpha(c) > 0x80 && Color.red(c) < 0x80 ? 1 : 0;
		}
		assertTrue("no text drawn", dark > 0);
		clickInDialog(R.id.btn_confirm);
		waitUntil(() -> "20000~50000".equals(text(p, R.id.tv_income)));
		assertEquals("20000~50000", server("user_income"));
		assertEquals("20000~50000", cached().getIncome());

		// name: an empty one is refused, then a new one saved
		click(p, R.id.rl_realname);
		ModifyNameActivity m = next(p, ModifyNameActivity.class);
		EditText et = (EditText) m.findViewById(R.id.et_name);
		assertEquals("张三", et.getText().toString());
		// An empty name is refused with a toast and the screen stays open. A new name finishes the
		// screen and saves it.
		et.setText("");
		click(m, R.id.tv_finish);
		assertEquals("姓名不能为空！", ShadowToast.getTextOfLatestToast());
		et.setText("李四");
		click(m, R.id.tv_finish);
		waitUntil(() -> m.isFinishing());
		assertEquals("李四", server("user_realname"));
		assertEquals("李四", cached().getRealName());
		assertEquals("女", server("user_sex")); // the other fields stay
	}

	@Test
	public void j17_cameraNeedsTheCardAndCancelledPicksUploadNothing() throws Exception {
		MainActivity main = home();
		click(main, R.id.rl_persopn);
		PersonInfoActivity p = next(main, PersonInfoActivity.class);
		String icon = server("user_icon");

		// no storage card: the camera's answer cannot be read
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(p, R.id.rl_upload);
		clickInDialog(R.id.btn_take_photo);
		Intent camera = forResult(p);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// With the card removed, no output uri is given. An OK answer then only toasts, and no
		// crop is started.
		assertNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals("未找到存储卡，无法存储照片！", ShadowToast.getTextOfLatestToast());
		assertNull(forResult(p));

		// a cancelled camera starts no crop
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(p, R.id.rl_upload);
		clickInDialog(R.id.btn_take_photo);
		camera = forResult(p);
		// A cancelled camera answer starts no crop either.
		shadowOf(p).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertNull(forResult(p));

		// with the card, the photo the camera wrote is cropped and uploaded
		takePhoto(p);
		waitForToast("上传成功");
		assertTrue(!server("user_icon").equals(icon));
	}

	@Test
	public void j17_aRefusedUpdateShowsTheServersMessageAndKeepsTheValue() throws Exception {
		MainActivity main = home();
		click(main, R.id.rl_persopn);
		PersonInfoActivity p = next(main, PersonInfoActivity.class);
		// Replacing the stored token makes the server answer with its login message. The gender
		// then stays male on screen, on the server and in the cache.
		Backend.find("user", "user_name", USER).put("token", "expired");
		click(p, R.id.rl_sex);
		clickInDialog(R.id.btn_female);
		waitForToast("请先登录");
		assertEquals("男", text(p, R.id.tv_sex));
		assertEquals("男", server("user_sex"));
		assertEquals("男", cached().getGender());

		// a refused avatar upload says so and keeps the old avatar
		String icon = cached().getUserIcon();
		// Clears the earlier login toast so that it cannot satisfy the upload's wait.
		ShadowToast.reset();
		takePhoto(p);
		waitForToast("请先登录");
		assertEquals(icon, cached().getUserIcon());
	}

	@Test
	public void j18_contactDetailsAndAreaAreSavedAndShownAgain() throws Exception {
		MainActivity main = home();
		click(main, R.id.rl_persopn);
		PersonInfoActivity p = next(main, PersonInfoActivity.class);
		click(p, R.id.rl_more);
		Intent intent = shadowOf(p).getNextStartedActivity();
		assertEquals(PersonMoreInfoActivity.class.getName(), intent.getComponent().getClassName());
		// The screen is built by hand from the captured intent so that pause, stop and destroy can
		// be driven later to make it save on leaving.
		ActivityController<PersonMoreInfoActivity> c = Robolectric.buildActivity(PersonMoreInfoActivity.class, intent)
				.setup();
		PersonMoreInfoActivity more = c.get();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // the area tree has loaded
		assertEquals("北京市,北京市,朝阳区", text(more, R.id.tv_area));
		((EditText) more.findViewById(R.id.et_phone)).setText("13812345678");
		((EditText) more.findViewById(R.id.et_address)).setText("建国路88号");
		((EditText) more.findViewById(R.id.et_email)).setText("zs@example.com");
		((EditText) more.findViewById(R.id.et_qq)).setText("10001");
		((EditText) more.findViewById(R.id.et_wx)).setText("zs_wx");
		((EditText) more.findViewById(R.id.et_weibo)).setText("zs_wb");
		click(more, R.id.rl_area);
		((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheel_province)).setCurrentItem(2);
		clickInDialog(R.id.btn_confirm);
		String area = "广东省,深圳市,南山区"; // a province's middle city and district come first
		assertEquals(area, text(more, R.id.tv_area));
		// leaving the screen saves it
		more.back(null);
		c.pause().stop().destroy();
		// The save arrives after the screen is destroyed, so the server row is polled. The cache
		// is updated later, so it gets its own wait.
		waitUntil(() -> "zs@example.com".equals(server("user_email")));
		assertEquals("13812345678", server("user_phone"));
		assertEquals("建国路88号", server("user_address"));
		assertEquals("10001", server("user_qq"));
		assertEquals("zs_wx", server("user_wx"));
		assertEquals("zs_wb", server("user_wb"));
		assertEquals(area, server("user_area"));
		waitUntil(() -> "zs@example.com".equals(cached().getEmail()));

		// opened again, it shows what was saved
		click(p, R.id.rl_more);
		// Reopened without typing, the screen shows the saved values from the cache.
		PersonMoreInfoActivity again = next(p, PersonMoreInfoActivity.class);
		assertEquals("13812345678", text(again, R.id.et_phone));
		assertEquals("zs_wb", text(again, R.id.et_weibo));
		assertEquals(area, text(again, R.id.tv_area));
	}

	@Test
	public void j18_leavingWithoutPickingKeepsTheAreaAndABadPhoneIsRefused() throws Exception {
		MainActivity main = home();
		click(main, R.id.rl_persopn);
		PersonInfoActivity p = next(main, PersonInfoActivity.class);
		click(p, R.id.rl_more);
		ActivityController<PersonMoreInfoActivity> c = Robolectric
				.buildActivity(PersonMoreInfoActivity.class, shadowOf(p).getNextStartedActivity()).setup();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		((EditText) c.get().findViewById(R.id.et_phone)).setText("12345");
		((EditText) c.get().findViewById(R.id.et_qq)).setText("10001");
		// Leaving with the five-digit phone 12345 saves nothing. The toast names the phone, yet
		// the qq stays empty too, so the whole save is refused.
		c.pause().stop().destroy();
		waitForToast("请输入正确的手机号");
		assertEquals("", server("user_qq"));
		assertEquals("北京市,北京市,朝阳区", server("user_area"));

		// A fresh screen from a bare intent, with the phone left as loaded, saves the new qq while
		// the area keeps its old value.
		ActivityController<PersonMoreInfoActivity> c2 = Robolectric
				.buildActivity(PersonMoreInfoActivity.class, new Intent(app(), PersonMoreInfoActivity.class)).setup();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		((EditText) c2.get().findViewById(R.id.et_qq)).setText("10002");
		c2.pause().stop().destroy();
		waitUntil(() -> "10002".equals(server("user_qq")));
		assertEquals("北京市,北京市,朝阳区", server("user_area"));
		waitUntil(() -> "10002".equals(cached().getQq()));
		assertEquals("北京市,北京市,朝阳区", cached().getArea());
	}

	@Test
	public void j18_aProvinceWithoutCitiesOrACityWithoutDistrictsCanBePicked() throws Exception {
		MainActivity main = home();
		click(main, R.id.rl_persopn);
		PersonInfoActivity p = next(main, PersonInfoActivity.class);
		// Inside withBareRegions, province item 0 has a city with no districts, and a very large
		// index picks a province with no cities. The area text keeps both commas in each case,
		// leaving those parts empty.
		withBareRegions(() -> {
			click(p, R.id.rl_more);
			PersonMoreInfoActivity more = Robolectric.buildActivity(PersonMoreInfoActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
			waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
			click(more, R.id.rl_area);
			((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheel_province)).setCurrentItem(0);
			clickInDialog(R.id.btn_confirm);
			assertEquals("河北省,雄安新区,", text(more, R.id.tv_area));
			click(more, R.id.rl_area);
			((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheel_province)).setCurrentItem(Integer.MAX_VALUE);
			clickInDialog(R.id.btn_confirm);
			assertEquals("西藏自治区,,", text(more, R.id.tv_area));
		});
	}

	@Test
	public void j27_messagesListAndOneOpens() throws Exception {
		MainActivity main = home();
		click(main, R.id.iv_message);
		MyMessageActivity list = next(main, MyMessageActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.listView);
		waitUntil(() -> texts(list).contains("注册赠送"));
		assertTrue(texts(list).contains("欢迎使用"));
		assertTrue(texts(list).contains("金豆兑换规则"));
		// The first row shown is the rules message, and clicking it opens a detail with its full
		// text.
		assertEquals("金豆兑换规则", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		MessageDetailActivity d = next(list, MessageDetailActivity.class);
		assertTrue(texts(d).contains("金豆兑换规则"));
		assertTrue(texts(d).contains("金豆可用于兑换商家发布的商品，部分商品可邮寄或到店兑换。"));
	}

	@Test
	public void j30_aboutAndHelpPagesCallAndWebsite() throws Exception {
		MainActivity main = home();
		click(main, R.id.rl_info);
		AboutMyselfActivity about = next(main, AboutMyselfActivity.class);
		click(about, R.id.tv_help);
		HelpActivity help = next(about, HelpActivity.class);
		// The help screen opens showing a 400-character limit.
		assertEquals("还可以输入400字", text(help, R.id.tv_limit));
		click(help, R.id.tv_question);
		assertTrue(texts(next(help, QuestionActivity.class)).contains("常见问题"));
		// Clicks go back to about after each child screen, since about's own views are still
		// there.
		click(about, R.id.tv_function);
		assertTrue(texts(next(about, FunctionActivity.class)).contains("功能介绍"));
		click(about, R.id.tv_company);
		CompanyIntroActivity company = next(about, CompanyIntroActivity.class);
		click(company, R.id.tv_zizhi);
		assertTrue(texts(next(company, CompanyZIzhiActivity.class)).contains("企业资质"));

		// the phone: nothing until the confirm dialog says yes
		click(company, R.id.tv_phone1);
		assertEquals("确定要拨打该号码么？",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_msg)).getText().toString());
		// Cancel starts nothing. The second number's confirm starts ACTION_DIAL with a tel: uri
		// made from the number shown.
		clickInDialog(R.id.btn_cancel);
		assertNull(shadowOf(company).getNextStartedActivity());
		click(company, R.id.tv_phone2);
		clickInDialog(R.id.btn_confirm);
		Intent dial = shadowOf(company).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + text(company, R.id.tv_phone2), dial.getData().toString());

		// The website text is opened unchanged as an ACTION_VIEW uri.
		click(company, R.id.tv_url);
		Intent web = shadowOf(company).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(text(company, R.id.tv_url), web.getData().toString());
	}
}
