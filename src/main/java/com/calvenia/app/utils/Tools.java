/*
 * Collects stateless static helpers that the screens call directly: reading JSON values as text,
 * toasts and dp conversion, building dialogs, checking and encoding strings, formatting dates and
 * numbers, and starting other activities. Each dialog builder inflates an app layout into an
 * untitled Dialog with a transparent window, so the layout draws its own frame. Button and row
 * taps dismiss the dialog first and then call the caller's callback. The loading, confirm and list
 * dialogs are shown at once, while the bottom pickers and the location wheels are returned for the
 * caller to show.
 */
package com.calvenia.app.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvenia.app.R;
import com.calvenia.app.adapter.LocationAdapter;
import com.calvenia.app.adapter.WheelLocationAdapter;
import com.calvenia.app.callback.ConfirmResultCallback;
import com.calvenia.app.callback.LocationCallback;
import com.calvenia.app.callback.PhotoChooseCallback;
import com.calvenia.app.callback.WheelFirstCallback;
import com.calvenia.app.callback.WheelLocationCallback;
import com.calvenia.app.callback.WheelSecondCallback;
import com.calvenia.app.callback.WheelThirdCallback;
import com.calvenia.app.customerViews.wheels.widget.OnWheelChangedListener;
import com.calvenia.app.customerViews.wheels.widget.WheelView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers shared by the screens: JSON values, toasts, dialogs and screen changes.
 */
public final class Tools {

	/**
	 * The photo and gender pickers reuse the same values 1 and 2, so a PhotoChooseCallback can
	 * only tell camera from male by knowing which dialog it opened.
	 */
	public static final int CHOOSE_CAMERA = 1;
	public static final int CHOOSE_GALLERY = 2;
	public static final int CHOOSE_MALE = 1;
	public static final int CHOOSE_FEMALE = 2;

	private Tools() {
	}

	/**
	 * The key's value as text, "" when the key is absent. A JSON null becomes "null", numbers and
	 * booleans their text form.
	 */
	public static String findValue(JSONObject obj, String key) throws JSONException {
		// A null object or a null key is treated like an absent key rather than throwing.
		if (obj == null || key == null || !obj.has(key)) {
			return "";
		}
		return String.valueOf(obj.get(key));
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3 dp at
		// density 1.5 is 4.5, plus 0.5 gives 5. A negative value is truncated toward zero instead,
		// so -3 dp gives -4.
		return (int) (dpValue * scale + 0.5f);
	}

	/** A modal wait dialog, spinner above the message; already showing. */
	public static Dialog showVerticalLoadingDialog(Context context, String msg) {
		return showLoadingDialog(context, msg, R.layout.dialog_loading_vertical);
	}

	/** A modal wait dialog, spinner beside the message; already showing. */
	public static Dialog showHorizalLoadingDialog(Context context, String msg) {
		return showLoadingDialog(context, msg, R.layout.dialog_loading_horizontal);
	}

	private static Dialog showLoadingDialog(Context context, String msg, int layout) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(context).inflate(layout, null);
		TextView tv_msg = (TextView) view.findViewById(R.id.tv_loading_msg);
		tv_msg.setText(msg);
		dialog.setContentView(view);
		// The transparent window background lets the layout's own shape show in place of the
		// default dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Only outside touches are blocked. The dialog stays cancelable, so the back key can still
		// close it.
		dialog.setCanceledOnTouchOutside(false);
		// Showing a dialog on a finishing Activity can fail with a bad window token, so the show
		// is skipped then. The unshown dialog is still returned, and closeWaitDialog ignores it
		// because isShowing is false.
		if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
			try {
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return dialog;
	}

	/** Dismisses a wait dialog; nothing happens for null or a dialog not showing. */
	public static void closeWaitDialog(Dialog dialog) {
		if (dialog == null || !dialog.isShowing()) {
			return;
		}
		try {
			// dismiss can throw once the window's Activity is gone, which is why the call is
			// wrapped.
			dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 确定 / 取消 around the message, shown at once; either button dismisses it. */
	public static void showConfirmDialog(Context context, String msg, final ConfirmResultCallback callback) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
		TextView tv_msg = (TextView) view.findViewById(R.id.tv_confirm_msg);
		Button btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		tv_msg.setText(msg);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		btn_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss, unlike cancel, does not fire the cancel listener below. Each way out
				// therefore reports exactly one callback.
				dialog.dismiss();
				if (callback != null) {
					callback.confirmCallback();
				}
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (callback != null) {
					callback.cancelCallback();
				}
			}
		});
		// The back key counts as 取消.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				if (callback != null) {
					callback.cancelCallback();
				}
			}
		});
		dialog.show();
	}

	public static void hideSoftKeybord(Activity activity) {
		if (activity == null) {
			return;
		}
		// The keyboard is hidden through the focused view's window token. With nothing focused
		// there is no token, and the call is skipped.
		View view = activity.getCurrentFocus();
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// HIDE_NOT_ALWAYS leaves alone a keyboard that was shown with SHOW_FORCED.
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public static boolean hasSdcard() {
		// Only the mounted read-write state counts. Read-only, shared and removed media all return
		// false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 拍照 (callback 1) / 从相册选择 (callback 2) / 取消; returned unshown. */
	public static Dialog showUploadImageDialog(Activity activity, PhotoChooseCallback callback) {
		return bottomChooseDialog(activity, R.layout.dialog_choose_photo, R.id.btn_take_photo,
				R.id.btn_pick_photo, CHOOSE_CAMERA, CHOOSE_GALLERY, callback);
	}

	/** 男 (callback 1) / 女 (callback 2) / 取消; returned unshown. */
	public static Dialog showGenderChooseDialog(Activity activity, PhotoChooseCallback callback) {
		return bottomChooseDialog(activity, R.layout.dialog_choose_gender, R.id.btn_male,
				R.id.btn_female, CHOOSE_MALE, CHOOSE_FEMALE, callback);
	}

	/**
	 * Shared builder for both two-choice pickers. The layout must contain the two given button ids
	 * and btn_cancel. 取消 and the back key only close the dialog, so the callback hears nothing
	 * when the user backs out.
	 */
	private static Dialog bottomChooseDialog(Activity activity, int layout, int firstId, int secondId,
			final int firstIndex, final int secondIndex, final PhotoChooseCallback callback) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(activity).inflate(layout, null);
		Button btn_first = (Button) view.findViewById(firstId);
		Button btn_second = (Button) view.findViewById(secondId);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		dialog.setContentView(view);
		placeAtBottom(activity, dialog);
		btn_first.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				callback.callback(firstIndex);
			}
		});
		btn_second.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				callback.callback(secondIndex);
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	private static void placeAtBottom(Activity activity, Dialog dialog) {
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		// The window is 95 % of the screen width in pixels, so a 1080 px screen gives 1026 px, and
		// it is pinned to the bottom edge, centred.
		wlp.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.95);
		window.setAttributes(wlp);
	}

	/** Opens the dialer with the number; callers have already confirmed. */
	public static void makePhoneCall(Context context, String phone) {
		// The tel: URI is built by plain concatenation. ACTION_DIAL only fills in the dialer and
		// needs no call permission.
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	/** Opens the address in a browser, adding http:// when it has no scheme. */
	public static void browserUrl(Context context, String url) {
		// Any text without "://" gets the prefix, so a bare host name becomes an http address.
		// Text that already has a scheme is opened unchanged.
		if (!url.contains("://")) {
			url = "http://" + url;
		}
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * A list dialog titled title over the adapter's rows (used for categories and price ranges).
	 * Tapping a row dismisses it and hands that row's map to the callback; dismissing otherwise
	 * calls nothing, so the callback never gets null.
	 */
	public static void selectCityDialog(Activity activity, final LocationAdapter adapter, String title,
			final LocationCallback callback) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_select_list, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_dialog_title);
		ListView lv_list = (ListView) view.findViewById(R.id.lv_dialog_list);
		tv_title.setText(title);
		lv_list.setAdapter(adapter);
		lv_list.setOnItemClickListener(new OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Rows that are not maps are ignored and leave the dialog open. The unchecked cast
				// assumes the map has string keys.
				Object item = adapter.getItem(position);
				if (!(item instanceof Map)) {
					return;
				}
				dialog.dismiss();
				callback.onCallback((Map<String, Object>) item);
			}
		});
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
	}

	/**
	 * Province / city / district wheels with 确定 and 取消, returned unshown. Wheels 2 and 3 are
	 * filled by the caller's updateSecond / updateThird; 确定 reports the three positions.
	 */
	public static Dialog showLocationDialog(Activity activity, List<Map<String, Object>> provinces,
			final WheelFirstCallback firstCallback, final WheelSecondCallback secondCallback,
			final WheelThirdCallback thirdCallback, final WheelLocationCallback callback) {
		// A null province list is replaced by an empty one. The wheels then show nothing, and 确定
		// becomes a plain dismiss.
		final List<Map<String, Object>> proList = provinces != null ? provinces
				: new ArrayList<Map<String, Object>>();
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_location, null);
		final WheelView wheel_province = (WheelView) view.findViewById(R.id.wheel_province);
		final WheelView wheel_city = (WheelView) view.findViewById(R.id.wheel_city);
		final WheelView wheel_district = (WheelView) view.findViewById(R.id.wheel_district);
		Button btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		dialog.setContentView(view);
		placeAtBottom(activity, dialog);

		// The province adapter is set first, so updateSecond runs against a filled province wheel.
		wheel_province.setViewAdapter(new WheelLocationAdapter(activity, proList));
		if (!proList.isEmpty()) {
			// This one call fills the dependent wheels for the starting province before any change
			// event arrives.
			firstCallback.updateSecond(wheel_province, wheel_city, wheel_district);
		}
		wheel_province.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!proList.isEmpty()) {
					firstCallback.updateSecond(wheel_province, wheel_city, wheel_district);
				}
			}
		});
		// A city change passes only the city and district wheels on, and a district change passes
		// only the district wheel.
		wheel_city.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				secondCallback.updateThird(wheel_city, wheel_district);
			}
		});
		wheel_district.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				thirdCallback.chooseThird(wheel_district);
			}
		});
		btn_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// With no provinces the positions would point at nothing, so the callback is
				// skipped. The dialog is closed either way.
				if (proList.isEmpty()) {
					return;
				}
				callback.callback(wheel_province.getCurrentItem(), wheel_city.getCurrentItem(),
						wheel_district.getCurrentItem());
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean checkMobile(String phone) {
		// After trimming, the second digit must be 3 to 9. "13812345678" passes, while
		// "1381234567" (10 digits) and "12812345678" fail.
		return phone != null && phone.trim().matches("^1[3-9]\\d{9}$");
	}

	/** MD5 of the UTF-8 bytes as 32 lowercase hex characters. */
	public static String md5(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff turns each signed byte into 0 to 255, and %02x pads it to two
				// digits: 10 becomes "0a" and -1 becomes "ff". The 16 digest bytes give 32
				// characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 must be present on every Java platform. These branches are rethrown
			// unchecked so that callers don't have to handle checked exceptions.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Base64 of the UTF-8 bytes, without line breaks (it goes into a URL). */
	public static String toBase64(String s) {
		try {
			// Base64.DEFAULT would insert a newline every 76 output characters.
			return Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getTwoFloatFormat(double value) {
		// US symbols fix "." as the decimal point whatever the device locale. DecimalFormat's
		// default half-even rounding applies: 2 gives "2.00", 3.14159 gives "3.14" and 0.125 gives
		// "0.12".
		return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
	}

	/** "2016年1月" → "2016年2月" (next) or "2015年12月"; the input unchanged if it cannot be read. */
	public static String getLastOrNextMonth(String date, boolean next) {
		// The text must contain 年 and 月. M accepts one or two digits, so "2016年01月" also parses,
		// and with next it comes back as "2016年2月".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月", Locale.CHINA);
		try {
			Date d = sdf.parse(date);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(d);
			// Calendar.add carries into the year, so going back one month from January gives
			// December of the year before. The parse is lenient, so "2016年13月" is read as January
			// 2017.
			calendar.add(Calendar.MONTH, next ? 1 : -1);
			return sdf.format(calendar.getTime());
		} catch (ParseException e) {
			return date;
		} catch (RuntimeException e) {
			// Runtime failures while parsing or formatting also return the input unchanged.
			return date;
		}
	}

	public static void gotoActivity(Context context, Class<?> cls) {
		gotoActivityAtParams(context, cls, null);
	}

	public static void gotoActivityAtParams(Context context, Class<?> cls, Bundle extras) {
		Intent intent = new Intent(context, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		// Starting an activity from a non-Activity context, such as the application, requires
		// FLAG_ACTIVITY_NEW_TASK. Without it the platform refuses the start.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void gotoActivityForResult(Activity activity, Class<?> cls, int requestCode) {
		gotoActivityForResultAtParams(activity, cls, null, requestCode);
	}

	public static void gotoActivityForResultAtParams(Activity activity, Class<?> cls, Bundle extras,
			int requestCode) {
		Intent intent = new Intent(activity, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		// The result comes back to this activity's onActivityResult under requestCode.
		activity.startActivityForResult(intent, requestCode);
	}

	public static void gotoActivityAtFadeIn(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
		// overridePendingTransition applies to the transition just started, so it has to follow
		// startActivity. fade_out animates the screen being left.
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
