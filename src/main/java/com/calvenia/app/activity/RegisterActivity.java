/*
 * First registration step: collects a phone number and an SMS verification code, checks the code
 * with MemberService and then opens RegisterEndActivity with the number. onCreate finds the views,
 * builds a 60-second countdown and attaches listeners. A text watcher enables the next button only
 * while both fields have text. Tapping the code button validates the number, starts the countdown
 * (which locks that button) and requests a code. The activity stores itself in the static
 * mActivity so the second step can close it after registration succeeds.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.ReturnCallback;
import com.calvenia.app.service.MemberService;
import com.calvenia.app.utils.Tools;

import java.util.Map;

/**
 * 注册
 */
public class RegisterActivity extends Activity implements
        View.OnClickListener {
	/* 组件 */
	private EditText et_phone, et_code;
	private CheckedTextView ctv_code;
	private TextView tv_xieyi;
	private Button btn_next;

	/* 变量 */
	private Timer timer;
	/**
	 * Loading dialog opened before verification and closed in the service callback.
	 */
	private Dialog waitDialog;

	/* 全局变量 */
	public static Activity mActivity;

	/* 实例变量 */
	private MemberService memberService;

	/**
	 * Creates the MemberService on first use and reuses it for every later request from this
	 * screen.
	 */
	private MemberService getMemberService() {
		if (memberService == null) {
			memberService = new MemberService();
		}
		return memberService;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before anything else so the static handle is already available when
		// RegisterEndActivity finishes this screen after a successful registration.
		mActivity = this;
		setContentView(R.layout.acticity_register);
		/* 初始化组件 */
		initViews();
		/* 初始化数据 */
		initData();
		/* 初始化事件 */
		initEvents();

	}

	private void initViews() {
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		ctv_code = (CheckedTextView) findViewById(R.id.ctv_code);
		btn_next = (Button) findViewById(R.id.btn_next);
		tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);
	}

	/**
	 * The timer runs 60000 ms with 1000 ms ticks, so the code button label counts down in whole
	 * seconds until onFinish restores it.
	 */
	private void initData() {
		/* 倒计时 */
		timer = new Timer(60 * 1000, 1000);

		tv_xieyi.setText(Html
				.fromHtml("<font color=\"#B5B5B5\">轻触“下一步”按钮，即表示您同意</font><font color=\"#181818\"><big>《联营注册协议》</big></font>"));
	}

	/**
	 * Only the code button gets a click listener here. btn_next gets its listener from the text
	 * watcher once both fields hold text.
	 */
	private void initEvents() {
		ctv_code.setOnClickListener(this);
		et_phone.addTextChangedListener(getTextWatcher());
		et_code.addTextChangedListener(getTextWatcher());
	}

	public void back(View v) {
		finish();
	}

	/**
	 * Each call returns a new watcher, but every watcher reads both fields rather than the one it
	 * is attached to. Typing in either field therefore re-evaluates the same condition.
	 */
	private TextWatcher getTextWatcher() {
		return new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clearing the listener is what actually disables the button; the background
				// change is only visual. With a null listener, taps do nothing.
				if (!TextUtils.isEmpty(et_phone.getText().toString())
						&& !TextUtils.isEmpty(et_code.getText().toString())) {
					btn_next.setBackgroundResource(R.drawable.btn_main_submit_selector);
					btn_next.setOnClickListener(RegisterActivity.this);
				} else {
					btn_next.setBackgroundResource(R.drawable.btn_disable_style);
					btn_next.setOnClickListener(null);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// isChecked is true while the countdown runs, so a tap during the countdown sends no
		// second code.
		case R.id.ctv_code:
			/* 获取验证码 */
			if (!ctv_code.isChecked()) {
				/* 发送验证码 */
				getVersionCode(et_phone.getText().toString());
			}
			break;
		case R.id.btn_next:
			// The checks run in order: empty number, number format, empty code. The watcher only
			// guarantees non-empty fields, not a well-formed number.
			if(TextUtils.isEmpty(et_phone.getText().toString())){
				Tools.showToast(mActivity, "手机号码不能为空！");
			}else if(!Tools.checkMobile(et_phone.getText().toString())){
				Tools.showToast(mActivity, "手机格式不正确！");				
			}else if(TextUtils.isEmpty(et_code.getText().toString())){
				Tools.showToast(mActivity, "验证码不能为空！");
			}else{
				validateVerificationCode(et_phone.getText().toString(),
						et_code.getText().toString());
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 验证验证码是否正确
	 * 
	 * @param user_name
	 * @param verificatio_code
	 */
	public void validateVerificationCode(final String user_name,
			String verificatio_code) {

		/* 等待中对话框 */
		waitDialog = Tools.showHorizalLoadingDialog(mActivity, "处理中...");
		/* 隐藏软键盘 */
		Tools.hideSoftKeybord(mActivity);
		getMemberService().verificationCode(mActivity, user_name,
				verificatio_code, new ReturnCallback() {
					@Override
					public void callback(int state, String msg,
							Map<String, Object> data) {
						Tools.closeWaitDialog(waitDialog);
						Tools.showToast(mActivity, msg);
						// Only on state 1 is the number passed on, under the key "phone" that
						// RegisterEndActivity reads back. The server message is toasted in every
						// case.
						if (state == 1) {
							Bundle bundle = new Bundle();
							bundle.putString("phone", user_name);
							Tools.gotoActivityAtParams(mActivity,
									RegisterEndActivity.class, bundle);
						}

					}
				});
	}

	/**
	 * 获取验证码
	 * 
	 * @param phone
	 */
	private void getVersionCode(String phone) {
		// Network, emptiness and format are all checked before the countdown starts, so a rejected
		// number leaves the button usable.
		if (!NetworkBroadcast.getNetState()) {
			Tools.showToast(mActivity, "网络连接不给力哦！");
		} else if (TextUtils.isEmpty(et_phone.getText().toString())) {
			Tools.showToast(mActivity, "手机号不能为空");
		} else if (!Tools.checkMobile(et_phone.getText().toString())) {
			Tools.showToast(mActivity, "手机格式不正确");
		} else {
			// The countdown starts before the request is sent and the callback never cancels it.
			// The button therefore stays locked for the full minute whatever the reply.
			timer.start();
			getMemberService().getVerificationCode(mActivity, phone,
					new ReturnCallback() {

						@Override
						public void callback(int state, String msg,
								Map<String, Object> data) {
							Tools.showToast(mActivity, msg);
						}
					});
		}
	}

	/**
	 * 验证码发送倒计时
	 */
	private class Timer extends CountDownTimer {

		public Timer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the unchecked state and the listener that onTick removed, so the next tap
			// can request a new code.
			ctv_code.setBackgroundResource(R.drawable.bg_check_code_light);
			ctv_code.setText("发送验证码");
			ctv_code.setChecked(false);
			ctv_code.setOnClickListener(RegisterActivity.this);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick shows the whole seconds left; for example, 45900 ms gives 45900 / 1000 =
			// 45. The button stays checked with no listener, so onClick is never reached during
			// the countdown.
			ctv_code.setBackgroundResource(R.drawable.bg_check_code_dark);
			ctv_code.setText(millisUntilFinished / 1000 + "s后重发");
			ctv_code.setChecked(true);
			ctv_code.setOnClickListener(null);
		}

	}
}
