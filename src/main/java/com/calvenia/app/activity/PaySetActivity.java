/*
 * Sets the payment password. The user asks for a verification code, enters the password twice and
 * submits the password plus the code to MemberService.savePayforPass with the user's token. The
 * code button is locked by a 60-second countdown started on each request. After a successful save
 * the screen closes, and when opened with type "2" it first returns the password to
 * PassConfirmPayActivity under RESULT_SET_CODE.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.calvenia.app.R;
import com.calvenia.app.applications.User;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.ReturnCallback;
import com.calvenia.app.service.MemberService;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Map;

/**
 * 支付密码设置
 */
public class PaySetActivity extends Activity implements View.OnClickListener {
	
	private Activity mActivity;
	@ViewInject(R.id.et_code)
	private EditText et_code;
	@ViewInject(R.id.ctv_code)
	private CheckedTextView ctv_code;
	@ViewInject(R.id.et_pass)
	private EditText et_pass;
	@ViewInject(R.id.et_confirm)
	private EditText et_confirm;
	@ViewInject(R.id.btn_submit)
	private Button btn_submit;
	
	/**
	 * Counts down 60000 ms in 1000 ms steps; it is created once in init and restarted by each code
	 * request.
	 */
	private Timer timer;// 验证码显示计数器
	/**
	 * Read from the launching intent and null when no "type" extra was passed, which the
	 * "2".equals check below tolerates.
	 */
	private String type = "";
	private MemberService memberService;
	private Dialog waitDialog;
	
	private MemberService getMemberService() {
		if (memberService == null) {
			memberService = new MemberService();
		}
		return memberService;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_pay_set);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		type = getIntent().getStringExtra("type");
		timer = new Timer(60000, 1000);
		ctv_code.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ctv_code:
			getVersionCode();
			break;
		case R.id.btn_submit:
			if (TextUtils.isEmpty(et_pass.getText().toString())) {
				Tools.showToast(mActivity, "密码输入不能为空");
				return;
			}
			if (TextUtils.isEmpty(et_confirm.getText().toString())) {
				Tools.showToast(mActivity, "确认密码不能为空");
				return;
			}
			// Both fields must be non-empty and equal before submit runs.
			if (!et_pass.getText().toString().equals(et_confirm.getText().toString())) {
				Tools.showToast(mActivity, "两次密码输入不一致");
				return;
			}
			submit();
			break;
		}
	}
	
	public void submit() {
		if (!NetworkBroadcast.getNetState()) {
			Tools.showToast(mActivity, "网络连接不给力哦！");
		} else {
			waitDialog = Tools.showVerticalLoadingDialog(mActivity, "加载中...");
			getMemberService().savePayforPass(User.getInstance(mActivity).getToken(),
					et_pass.getText().toString(), 
					et_code.getText().toString(),
					new ReturnCallback() {
						// The message is shown on success and failure alike; only code 1 closes
						// the screen, so after a failure the entered values stay for another try.
						public void callback(int code, String msg, Map<String, Object> map) {
							Tools.closeWaitDialog(waitDialog);
							Tools.showToast(mActivity, msg);
							if( code==1 ){
								// Without type "2" the screen just closes and sets no result.
								if ("2".equals(type)) {
									Intent intent = new Intent();
									intent.putExtra("pass", et_pass.getText().toString());
									setResult(PassConfirmPayActivity.RESULT_SET_CODE, intent);
								}
								finish();
							}
						}
					});
		}
	}
	
	public void back(View view) {
		finish();
	}
	
	/**
	 * 获取验证码
	 */
	private void getVersionCode() {
		// The countdown starts before the request and regardless of its outcome, so the button
		// stays locked for the full 60 seconds even if sending fails.
		timer.start();
		getMemberService().getPayVersionCode(User.getInstance(mActivity).getToken(), new ReturnCallback() {
			public void callback(int code, String msg, Map<String, Object> map) {
				Tools.showToast(mActivity, msg);
			}
		});
	}

	/** 获取验证码显示倒计时**/
	private class Timer extends CountDownTimer {
		public Timer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			ctv_code.setBackgroundResource(R.drawable.bg_check_code_dark);
			// Integer division rounds down, so 59400 ms left shows as 59.
			ctv_code.setText(millisUntilFinished / 1000 + "s后重发");
			ctv_code.setChecked(true);
			// Removing the listener on each tick stops another request until onFinish restores
			// this activity as the listener.
			ctv_code.setOnClickListener(null);
		}
		@Override
		public void onFinish() {
			ctv_code.setBackgroundResource(R.drawable.bg_check_code_light);
			ctv_code.setText("发送验证码");
			ctv_code.setChecked(false);
			ctv_code.setOnClickListener(PaySetActivity.this);
		}
	}
}
