/*
 * Second registration step: reads the phone number from the "phone" extra and sends it with the
 * typed password to MemberService.userRegister, using the client type "Android". xUtils injects
 * the views after setContentView. The submit button gets a click listener only while the password
 * field is non-empty. On success it finishes both itself and the first step through
 * RegisterActivity's static handle.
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

import com.calvenia.app.R;
import com.calvenia.app.callback.ReturnCallback;
import com.calvenia.app.service.MemberService;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Map;

/**
 * 注册
 */
public class RegisterEndActivity extends Activity implements
		View.OnClickListener {
	/* 组件 */
	@ViewInject(R.id.et_pass)
	private EditText et_pass;
	@ViewInject(R.id.btn_submit)
	private Button btn_submit;
	
	/* 变量 */
	private Dialog waitDialog;
	private Activity mActivity;
	private String phone;
	
	/* 实例变量 */
	private MemberService memberService;
	
	private MemberService getMemberService() {
		if(memberService == null) {
			memberService = new MemberService();
		}
		return memberService;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.acticity_register_end);
		// Injection must follow setContentView, because the annotated fields are looked up in the
		// inflated layout.
		ViewUtils.inject(this);
		
		/*获取传值*/
		getIntentContent();
		/* 初始化数据 */
		initData();
		/* 初始化事件 */
		initEvents();
	}

	private void initData(){
		
	}
	
	/**
	 * btn_submit has no listener until the watcher sees text, so an empty password cannot be
	 * submitted.
	 */
	private void initEvents() {
		et_pass.addTextChangedListener(getTextWatcher());
	}
	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			/*  注册 */
			register();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 注册
	 */
	public void register() {
		/*等待中对话框*/
		waitDialog = Tools.showHorizalLoadingDialog(mActivity, "处理中...");
		/*隐藏软键盘*/
		Tools.hideSoftKeybord(mActivity);
		getMemberService().userRegister(mActivity, phone, et_pass.getText().toString(), "Android", new ReturnCallback() {
			
			@Override
			public void callback(int state, String msg, Map<String, Object> data) {
				Tools.closeWaitDialog(waitDialog);
				Tools.showToast(mActivity, msg);
				// Closing the first step through its static field assumes RegisterActivity has
				// already run onCreate.
				if(state == 1) {
					RegisterActivity.mActivity.finish();
					finish();
				}
				
			}
		});
	}
	
	/**
	 * 获取意图传值
	 */
	public void getIntentContent() {
		// getStringExtra returns null when the extra is absent, and that null would be passed
		// straight to userRegister.
		phone = getIntent().getStringExtra("phone");
	}
	
	/**
	 * 注册状态监听
	 */
	public TextWatcher getTextWatcher() {
		return new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The watcher reads the field instead of s, so the result is the same whichever
				// edit triggered it.
				if(TextUtils.isEmpty(et_pass.getText().toString())) {
					btn_submit.setBackgroundResource(R.drawable.btn_disable_style);
					btn_submit.setOnClickListener(null);
				}else {
					btn_submit.setBackgroundResource(R.drawable.btn_main_submit_selector);
					btn_submit.setOnClickListener(RegisterEndActivity.this);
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
}
