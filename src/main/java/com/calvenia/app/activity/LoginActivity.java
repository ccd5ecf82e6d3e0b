/*
 * Login screen. The submit button is live only while both the phone and the password fields hold
 * text, and the phone number is checked on submit before MemberService.login is called. The text
 * watcher attaches or removes the activity as the button's click listener, and onClick handles
 * submit and the register link in one switch. On code 1 the phone number is stored on User,
 * MainActivity opens and this screen finishes.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.applications.User;
import com.calvenia.app.callback.ReturnCallback;
import com.calvenia.app.service.MemberService;
import com.calvenia.app.utils.Tools;

import java.util.Map;

/**
 * 
 * @Description 登录界面 
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText et_phone;
	private EditText et_pass;
	private Button btn_submit;
	private TextView tv_forget;
	private TextView tv_register;
	private Activity mActivity;
	private MemberService memberService;
	private Dialog waitDialog;

	private MemberService getMemberService() {
		if (null == memberService) {
			memberService = new MemberService();
		}
		return memberService;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity=this;
		setContentView(R.layout.activity_login);
		initViews();
		initData();
		initEvents();
	}

	private void initViews() {
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_pass = (EditText) findViewById(R.id.et_pass);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		tv_forget = (TextView) findViewById(R.id.tv_forget);
		tv_register = (TextView) findViewById(R.id.tv_register);
	}

	private void initData() {
		
	}

	private void initEvents() {
		// Each field gets its own watcher instance. Each watcher rechecks both fields, so the
		// button state is right whichever field is typed in last.
		et_phone.addTextChangedListener(getTextWatcher());
		et_pass.addTextChangedListener(getTextWatcher());

		tv_register.setOnClickListener(this);
		tv_forget.setOnClickListener(this);
	}

	public TextWatcher getTextWatcher() {
		return new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Example: a filled phone field and an empty password field give the disabled
				// background and a null listener, so taps on the button do nothing.
				if (TextUtils.isEmpty(et_phone.getText().toString())
						|| TextUtils.isEmpty(et_pass.getText().toString())) {
					btn_submit.setBackgroundResource(R.drawable.btn_disable_style);
					btn_submit.setOnClickListener(null);
				} else {
					btn_submit.setBackgroundResource(R.drawable.btn_main_submit_selector);
					btn_submit.setOnClickListener(LoginActivity.this);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// The checks run in order. The first one that fails shows its toast and stops, so the
			// login call is made only with a non-empty phone number that passes Tools.checkMobile
			// and a non-empty password.
			if (TextUtils.isEmpty(et_phone.getText().toString())) {
				Tools.showToast(mActivity, "手机号不能为空！");
				return;
			}
			if (!Tools.checkMobile(et_phone.getText().toString())) {
				Tools.showToast(mActivity, "手机号格式不正确！");
				return;
			}
			if (TextUtils.isEmpty(et_pass.getText().toString())) {
				Tools.showToast(mActivity, "密码不能为空！");
				return;
			}
			login();
			break;
		case R.id.tv_register:
			Tools.gotoActivity(mActivity, RegisterActivity.class);
			break;
		default:
			break;
		}
	}

	// 登录方法
	public void login() {
		// The dialog is kept in a field so the callback can close it. It is closed before the
		// toast on both success and failure.
		waitDialog = Tools.showHorizalLoadingDialog(mActivity, "登录中...");
		Tools.hideSoftKeybord(mActivity);
		getMemberService().login(mActivity, et_phone.getText().toString(), et_pass.getText().toString(), "Android", new ReturnCallback() {

			@Override
			public void callback(int code, String msg, Map<String, Object> map) {
				Tools.closeWaitDialog(waitDialog);
				Tools.showToast(mActivity, msg);
				if (code == 1) {
					// The account is read again from the field when the callback runs, not from
					// the value that was submitted.
					User.getInstance(mActivity).setAccount(et_phone.getText().toString());
					// 跳转到主页
					Tools.gotoActivity(mActivity, MainActivity.class);
					finish();
				}
			}
		});
	}
}
