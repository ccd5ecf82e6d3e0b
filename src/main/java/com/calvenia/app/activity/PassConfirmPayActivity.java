/*
 * Asks for the payment password and returns it to the caller as extra "pass" with result code
 * RESULT_PASS_CODE. The user may instead open PaySetActivity with type "2" to set a new password.
 * When that screen returns one, it is forwarded under the same key and code, so the caller handles
 * both routes alike.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 支付密码
 */
public class PassConfirmPayActivity extends Activity {
	
	private Activity mActivity;
	
	public static final int REQUEST_PASS_CODE = 20;
	/**
	 * Each result code equals its request code, 20 and 21, so both sides compare against the same
	 * number.
	 */
	public static final int RESULT_PASS_CODE = REQUEST_PASS_CODE;
	
	@ViewInject(R.id.et_pass)
	private EditText et_pass;
	@ViewInject(R.id.tv_pass_set)
	private TextView tv_pass_set;
	@ViewInject(R.id.btn_next)
	private Button btn_next;
	
	public static final int REQUEST_SET_CODE = 21;
	public static final int RESULT_SET_CODE = REQUEST_SET_CODE;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_pass_confirm_pay);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		btn_next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (TextUtils.isEmpty(et_pass.getText().toString())) {
					Tools.showToast(mActivity, "支付密码不能为空");
				} else {
					Intent intent = new Intent();
					intent.putExtra("pass", et_pass.getText().toString());
					// The result must be set before finish so that the caller receives the typed
					// password.
					setResult(RESULT_PASS_CODE, intent);
					finish();
				}
			}
		});
		
		tv_pass_set.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("type", "2");
				Tools.gotoActivityForResultAtParams(mActivity, PaySetActivity.class, bundle, REQUEST_SET_CODE);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as leaving PaySetActivity through back, gives a different code
		// and leaves this screen open for typing a password.
		if (requestCode == REQUEST_SET_CODE && resultCode == RESULT_SET_CODE) {
			String pass = data.getStringExtra("pass");
			Intent intent = new Intent();
			intent.putExtra("pass", pass);
			setResult(RESULT_PASS_CODE, intent);
			finish();
		}
	}
	
	public void back(View view) {
		finish();
	}

}
