/*
 * Lets the user edit a company introduction and save it. On create it fills the text box from the
 * "original" extra. Tapping the finish view sends the text and the "id" extra (as company_id)
 * through MemberService.updateSalesInfo. On success it returns the "type" extra and the edited
 * text to the caller with SalesEditActivity.RESULT_COMMON_CODE, then closes.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.ReturnCallback;
import com.calvenia.app.service.MemberService;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

/**
 * 企业介绍
 */
public class SalesCompanyIntroActivity extends Activity {
	private Activity mActivity;//当前activity对象句柄
	@ViewInject(R.id.et_name)
	private EditText et_name;
	@ViewInject(R.id.tv_finish)
	private TextView tv_finish;
	private Dialog waitDialog;
	/**
	 * Defaults to -1 when the caller passes no "type" extra; it is sent back unchanged in the
	 * result bundle, so the caller receives the same value it sent.
	 */
	private int type = -1;
	private String originalStr = "";
	private String id = "";
	private MemberService memberService;
	/**
	 * Creates the MemberService lazily on first use, then reuses the same instance for every later
	 * tap on this activity.
	 */
	private MemberService getMemberService() {
		if (this.memberService == null)
			this.memberService = new MemberService();
		return this.memberService;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_sales_company_intro);
		ViewUtils.inject(this);
		type = getIntent().getIntExtra("type", -1);
		originalStr = getIntent().getStringExtra("original");
		id = getIntent().getStringExtra("id");
		// getStringExtra returns null when the extra is absent; TextUtils.isEmpty treats null as
		// empty, so the box simply stays blank.
		if (!TextUtils.isEmpty(originalStr))
			et_name.setText(originalStr);
		initEvents();
	}
	
	/**
	 * 初始化事件
	 */
	private void initEvents() {
		tv_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: network first, then empty text; the request goes out only
				// when both pass.
				if (!NetworkBroadcast.getNetState())
					Tools.showToast(mActivity, "网络连接不给力哦！");
				else if (TextUtils.isEmpty(et_name.getText().toString()))//判断公司介绍是否为空
					Tools.showToast(mActivity, "公司介绍不能为空");
				else {
					Map<String, Object> param = new HashMap<String, Object>();
					param.put("company_info", et_name.getText().toString());
					param.put("company_id", id);
					// Kept in a field so the asynchronous callback can close the same dialog it
					// opened.
					waitDialog = Tools.showVerticalLoadingDialog(mActivity, "加载中...");
					getMemberService().updateSalesInfo(param, new ReturnCallback() {
						@Override
						public void callback(int code, String msg, Map<String, Object> map) {
							Tools.closeWaitDialog(waitDialog);
							Tools.showToast(mActivity, msg);
							// Only code 1 counts as success; any other code only shows the server
							// message and leaves the screen open with the text intact.
							if (code == 1) {
								Bundle data = new Bundle();
								data.putInt("type", type);
								// The text is read again at callback time, so the result is
								// whatever the box holds when the reply arrives.
								data.putString("result", et_name.getText().toString());
								Intent it = new Intent();
								it.putExtras(data);
								setResult(SalesEditActivity.RESULT_COMMON_CODE, it);
								finish();
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * 返回事件
	 * @param view
	 */
	public void back(View view) {
		finish();
	}
}
