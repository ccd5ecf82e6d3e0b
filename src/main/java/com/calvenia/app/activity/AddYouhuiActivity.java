/*
 * A form screen that collects a title, a quantity, an amount and a start and end time, then
 * submits them through MemberService.addCoupon with the current user's token. Both time fields
 * share one bottom-anchored date dialog. chooseType records which field opened it, so the confirm
 * button writes the picked time into start or end. A return code of 1 sets
 * YouhuiManageActivity.RESULT_ADD_CODE as the result and closes the screen. Any other code only
 * shows the server message.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.applications.User;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.ReturnCallback;
import com.calvenia.app.customerViews.wheels.widget.WheelMain;
import com.calvenia.app.service.MemberService;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Map;

public class AddYouhuiActivity extends Activity {
	// 变量
	@ViewInject(R.id.btn_submit)
	private Button btn_submit;
	@ViewInject(R.id.tv_start)
	private TextView tv_start;
	@ViewInject(R.id.tv_end)
	private TextView tv_end;
	@ViewInject(R.id.et_name)
	private EditText et_name;
	@ViewInject(R.id.et_count)
	private EditText et_count;
	@ViewInject(R.id.et_amount)
	private EditText et_amount;
	private Dialog dateDialog;

	/**
	 * Tells the shared date dialog which field it fills: 1 for start, 2 for end, -1 before either
	 * field is tapped. The confirm handler ignores any other value.
	 */
	private int chooseType = -1;
	/**
	 * Empty means no time was chosen yet, and the submit checks test exactly that. The dialog's
	 * confirm handler is the only place these are set.
	 */
	private String start = "";
	private String end = "";

	private Activity mActivity;
	private Dialog waitDialog;
	// 服务
	private MemberService memberService;

	/**
	 * Creates the service on first use and reuses the same instance for later submits.
	 */
	private MemberService getMemberService() {
		if (memberService == null) {
			memberService = new MemberService();
		}
		return memberService;
	}

	// 方法
	private void initDateDialog() {
		// 对话框
		dateDialog = new Dialog(mActivity);
		// Built once from onCreate, so both time fields open the same dialog and the same picker
		// instance.
		Window window = dateDialog.getWindow();
		// 对话框视图
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.dialog_time, null);

		final LinearLayout timePicker = (LinearLayout) dialogView
				.findViewById(R.id.timePicker1);
		Button btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
		Button btn_confirm = (Button) dialogView.findViewById(R.id.btn_confirm);

		// 视图属性
		dateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dateDialog.setContentView(dialogView);
		// 窗体属性
		window.setBackgroundDrawable(new BitmapDrawable());
		// Anchors the dialog at the bottom centre and sets its width to 95% of the display width.
		// For example, a 1080-pixel-wide display gives (int)(1080 * 0.95) = 1026.
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL; // 设置重力
		WindowManager m = mActivity.getWindowManager();
		Display d = m.getDefaultDisplay();
		wlp.width = (int) (d.getWidth() * 0.95); // 设置宽度
		window.setAttributes(wlp);

		// 添加
		final WheelMain wheelMain = new WheelMain(mActivity, timePicker);
		// Fills the dialog's timePicker layout. The confirm handler reads the current selection
		// through getTime.
		wheelMain.initDateTimePicker();

		// 事件
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateDialog.dismiss();
			}
		});
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the dialog first, then stores the picked time in the field chosen by
				// chooseType and shows it in the matching TextView.
				dateDialog.dismiss();
				if (1 == chooseType) {
					start = wheelMain.getTime();
					tv_start.setText(start);
				} else if (2 == chooseType) {
					end = wheelMain.getTime();
					tv_end.setText(end);
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_add_youhui);
		// Must run before initDateDialog and the listeners below, because they use the injected
		// views.
		ViewUtils.inject(this);
		initDateDialog();

		// 事件
		tv_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseType = 1;
				dateDialog.show();
			}
		});
		tv_end.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseType = 2;
				dateDialog.show();
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in this order and stop at the first failure with a toast:
				// network, title, quantity, start, end, amount. Only emptiness is tested.
				if (!NetworkBroadcast.getNetState()) {
					Tools.showToast(mActivity, "网络连接不给力哦！");
					return;
				}
				if (TextUtils.isEmpty(et_name.getText().toString())) {
					Tools.showToast(mActivity, "标题内容不能为空");
					return;
				}
				if (TextUtils.isEmpty(et_count.getText().toString())) {
					Tools.showToast(mActivity, "数量不能为空");
					return;
				}
				if (TextUtils.isEmpty(start)) {
					Tools.showToast(mActivity, "开始时间不能为空");
					return;
				}
				if (TextUtils.isEmpty(end)) {
					Tools.showToast(mActivity, "结束时间不能为空");
					return;
				}
				if (TextUtils.isEmpty(et_amount.getText().toString())) {
					Tools.showToast(mActivity, "金额不能为空");
					return;
				}
				// The amount is passed before the quantity, matching the parameter order of
				// addCoupons.
				addCoupons(User.getInstance(mActivity).getToken(), et_name
						.getText().toString(), start, end, et_amount.getText()
						.toString(), et_count.getText().toString());
			}
		});
	}

	private void addCoupons(String token, String title, String start,
			String end, String amount, String quantity) {
		// Kept in a field so the callback can close it before showing the server message.
		waitDialog = Tools.showVerticalLoadingDialog(mActivity, "加载中...");
		getMemberService().addCoupon(token, title, start, end, amount,
				quantity, new ReturnCallback() {
					@Override
					public void callback(int returnCode, String message,
							Map<String, Object> map) {
						Tools.closeWaitDialog(waitDialog);
						Tools.showToast(mActivity, message);
						// Only code 1 reports the addition to the caller and closes the form. On
						// other codes the entered values stay so the user can try again.
						if (1 == returnCode) {
							setResult(YouhuiManageActivity.RESULT_ADD_CODE);
							finish();
						}
					}
				});
	}

	/**
	 * Closes the screen without calling setResult, so the caller sees no add result.
	 */
	public void back(View view) {
		finish();
	}
}
