/*
 * Changes the user's password after a verification code is requested and entered. Two watchers
 * keep the submit button active only while both the code and password fields hold text. They do
 * this by swapping its background and attaching or removing its click listener. Requesting a code
 * starts a 60 second Timer that locks the code button and counts down on it until onFinish
 * restores it. A successful update finishes the activity, and the server message is toasted either
 * way.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

public class UpdatePassActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.et_code)private EditText et_code;
	@ViewInject(R.id.et_pass)private EditText et_pass;
	@ViewInject(R.id.ctv_code)private CheckedTextView ctv_code;
	@ViewInject(R.id.btn_submit)private Button btn_submit;
	/**
	 * Built once in onCreate; the same countdown is started for each code request.
	 */
	private Timer timer;		//验证码重发倒计时器
	
	private Activity mActivity;
	private MemberService memberService;
	private MemberService getMemberService(){
		if(memberService==null)memberService = new MemberService();
		return memberService;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_update_pass);
		ViewUtils.inject(this);
		// 60000 ms in total with 1000 ms ticks gives about one tick per second for a minute.
		timer=new Timer(60000, 1000);
		initEvents();
	}
	
	private void initEvents() {
		ctv_code.setOnClickListener(this);
		// Both fields share the same check, so editing either one re-evaluates the button.
		et_pass.addTextChangedListener(getTextWatcher());
		et_code.addTextChangedListener(getTextWatcher());
	}
	
	private TextWatcher getTextWatcher(){
		return new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Until the first edit the button keeps the state the layout gave it. After that,
				// a null listener makes taps do nothing while either field is empty.
				if(TextUtils.isEmpty(et_pass.getText().toString())||TextUtils.isEmpty(et_code.getText().toString())){
					btn_submit.setBackgroundResource(R.drawable.btn_disable_style);
					btn_submit.setOnClickListener(null);
				}else{
					btn_submit.setBackgroundResource(R.drawable.btn_main_submit_selector);
					btn_submit.setOnClickListener(UpdatePassActivity.this);
				}
			}
		};
	}
	
	private Dialog waitDialog;
	public void updatePass(String pass,String verificatio_code){
		waitDialog = Tools.showHorizalLoadingDialog(mActivity, "处理中...");
		Tools.hideSoftKeybord(mActivity);
		// The request is identified by the User token; the empty first argument is passed as is.
		getMemberService().updatePass("", User.getInstance(mActivity).getToken(), pass, verificatio_code, new ReturnCallback() {
			@Override
			public void callback(int resultStatus, String msg,Map<String, Object> result) {
				Tools.closeWaitDialog(waitDialog);
				Tools.showToast(mActivity, msg);
				if(resultStatus==1) finish();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ctv_code:
			// The checked state means a countdown is running, so a second request is ignored until
			// onFinish clears it.
			if(!ctv_code.isChecked())getVersionCode();
			break;
		case R.id.btn_submit:
			if(TextUtils.isEmpty(et_code.getText().toString())) Tools.showToast(mActivity, "验证码不能为空！");
			else if(TextUtils.isEmpty(et_pass.getText().toString())) Tools.showToast(mActivity, "密码不能为空！");
			else updatePass(et_pass.getText().toString(),et_code.getText().toString());
			break;
		}
	}

	private void getVersionCode() {
		if(!NetworkBroadcast.getNetState()) Tools.showToast(mActivity, "网络连接不给力哦！");
		else{
			// The countdown starts before the request and runs whatever the server answers.
			timer.start();
			getMemberService().getForgetCheckCode("", User.getInstance(mActivity).getToken(), new ReturnCallback() {
				@Override
				public void callback(int rs, String msg, Map<String, Object> result) {
					Tools.showToast(mActivity, msg);
				}
			});
		}
	}
	
	public void back(View view){
		finish();
	}
	
	//验证码计时器
	private class Timer extends CountDownTimer{
		public Timer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			ctv_code.setBackgroundResource(R.drawable.bg_check_code_dark);
			// Integer division drops the fraction, so 59400 ms left shows 59s.
			ctv_code.setText(millisUntilFinished/1000+"s后重发");
			ctv_code.setChecked(true);
			ctv_code.setOnClickListener(null);
		}
		@Override
		public void onFinish() {
			ctv_code.setBackgroundResource(R.drawable.bg_check_code_light);
			ctv_code.setText("发送验证码");
			ctv_code.setChecked(false);
			// Reattaching the listener undoes the null set on each tick, so a new code can be
			// requested.
			ctv_code.setOnClickListener(UpdatePassActivity.this);
		}
	}
}
