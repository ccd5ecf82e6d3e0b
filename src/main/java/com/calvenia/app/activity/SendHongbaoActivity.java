/*
 * Collects a recipient, an amount and a message, and mirrors the amount into a price label as it
 * is typed. It then sends the red packet through the member service. The submit click checks the
 * network and all three fields in order, and only then calls submit. On success it finishes with
 * MyHongbaoActivity.SEND_HONGBAO_CODE; otherwise the server message is toasted and the form stays
 * open.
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
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.ReturnCallback;
import com.calvenia.app.service.MemberService;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

public class SendHongbaoActivity extends Activity {

	@ViewInject(R.id.et_name)private EditText et_name;
	@ViewInject(R.id.et_amount)private EditText et_amount;
	@ViewInject(R.id.et_info)private EditText et_info;
	@ViewInject(R.id.tv_amount)private TextView tv_amount;
	@ViewInject(R.id.btn_submit)private Button btn_submit;
	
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
		setContentView(R.layout.activity_send_hongbao);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		et_amount.addTextChangedListener(getTextWatcher());
		btn_submit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure, so only one toast appears per
				// click.
				if(!NetworkBroadcast.getNetState()) Tools.showToast(mActivity, "网络连接不给力哦！");
				else if(TextUtils.isEmpty(et_name.getText().toString())) Tools.showToast(mActivity, "红包接受人不能为空");
				else if(TextUtils.isEmpty(et_amount.getText().toString())) Tools.showToast(mActivity, "发送金额不能为空");
				else if(TextUtils.isEmpty(et_info.getText().toString())) Tools.showToast(mActivity, "祝福语不能为空");
				else submit();
			}
		});
	}

	private Dialog waitDialog;
	private void submit() {
		// Shown before the request and closed in the callback whatever the status.
		waitDialog = Tools.showVerticalLoadingDialog(mActivity, "加载中...");
		Map<String,Object> param = new HashMap<String, Object>();
		// The session token from the User singleton identifies the sender; recipient and price are
		// sent as the raw field text.
		param.put("token", User.getInstance(mActivity).getToken());
		param.put("receiving_user", et_name.getText().toString());
		param.put("price", et_amount.getText().toString());
		getMemberService().sendHongbao(param, new ReturnCallback(){
			@Override
			public void callback(int rs, String msg, Map<String, Object> result) {
				Tools.closeWaitDialog(waitDialog);
				if(rs==1){
					setResult(MyHongbaoActivity.SEND_HONGBAO_CODE);
					finish();
				}else Tools.showToast(mActivity, msg);
			}
		});
	}

	public TextWatcher getTextWatcher(){
		return new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reads the field rather than s. An empty field shows ￥0.00, and typing 12.5 shows
				// ￥12.5, with no rounding or formatting.
				if(TextUtils.isEmpty(et_amount.getText().toString())) tv_amount.setText("￥0.00");
				else tv_amount.setText("￥"+et_amount.getText().toString());
			}
		};
	}
	
	public void back(View view){
		finish();
	}
}
