/*
 * Edits one text field of a merchant record, picked by the integer "type" extra (0 to 7) and
 * prefilled from the "original" extra. onCreate injects the views, reads the extras, lets
 * arrantValues set the title, hint and keyboard, and then has initEvents wire the finish button. A
 * tap checks the network and the text, builds a map of company_id plus the one key that type
 * selects, and sends it through MemberService.updateSalesInfo behind a loading dialog. When the
 * reply code is 1, it hands type and the new text back to the caller with
 * SalesEditActivity.RESULT_COMMON_CODE and closes.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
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

/** 说明 修改商家详细信息同用界面
 */
public class UpdateSalesCommonInfoActivity extends Activity {
	
	private Activity mActivity;
	private Dialog waitDialog;
	
	/**
	 * Stays -1 when the extra is missing; no switch case matches, so the title and hint keep their
	 * layout values and the request carries only company_id.
	 */
	private int type = -1;
	private String originalStr = "";
	private String id = "";
	
	@ViewInject(R.id.tv_finish)
	private TextView tv_finish;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.et_name)
	private EditText et_name;
	private MemberService memberService;
	
	/**
	 * Created on first use and then reused for every later tap.
	 */
	private MemberService getMemberService(){
		if(memberService == null){
			memberService = new MemberService();
		}
		return memberService;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_update_sales_common_info);
		
		// Must run after setContentView and before arrantValues and initEvents, because both use
		// the injected views.
		ViewUtils.inject(this);
		
		type = getIntent().getIntExtra("type", -1); //获取修改类型
		// getStringExtra gives null when the extra is absent; arrantValues tests it with
		// TextUtils.isEmpty, which accepts null.
		originalStr = getIntent().getStringExtra("original"); //获取原始信息
		id = getIntent().getStringExtra("id"); //企业Id
		
		arrantValues(); //填充界面内容
		
		initEvents();
	}
	
	private void initEvents() {
		tv_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network is checked first and the empty text second; a request is sent only
				// when both checks pass.
				if(!NetworkBroadcast.getNetState()){
					Tools.showToast(mActivity, "网络连接不给力哦！");
				}else if(TextUtils.isEmpty(et_name.getText().toString())){
					Tools.showToast(mActivity, "内容不能为空");
				}else{
					Map<String, Object> param = new HashMap<String, Object>();
					param.put("company_id", id);
					// Example: type 2 with text 12345 sends {company_id: id, company_phone:
					// "12345"}.
					switch (type) {
					case 0:
						param.put("company_name", et_name.getText().toString());
						break;
					case 1:
						param.put("company_address", et_name.getText().toString());
						break;
					case 2:
						param.put("company_phone", et_name.getText().toString());
						break;
					case 3:
						param.put("company_property", et_name.getText().toString());
						break;
					case 4:
						param.put("company_special", et_name.getText().toString());
						break;
					case 5:
						param.put("company_index", et_name.getText().toString());
						break;
					case 6:
						param.put("company_withdraw_q", et_name.getText().toString());
						break;
					case 7:
						param.put("company_withdraw_a", et_name.getText().toString());
						break;
					}
					// Kept in a field so the asynchronous callback can close it.
					waitDialog = Tools.showVerticalLoadingDialog(mActivity, "加载中...");
					getMemberService().updateSalesInfo(param, new ReturnCallback(){
						@Override
						public void callback(int code, String msg, Map<String , Object> map) {
							// Every reply closes the dialog and shows the server message, but only
							// code 1 returns data and finishes, so on any other code the user can
							// edit and retry.
							Tools.closeWaitDialog(waitDialog);
							Tools.showToast(mActivity, msg);
							if(code == 1){
								Bundle data = new Bundle();
								data.putInt("type", type);
								// The text is read again when the reply arrives, not when the
								// request was sent.
								data.putString("result", et_name.getText().toString());
								Intent intent = new Intent();
								intent.putExtras(data);
								setResult(SalesEditActivity.RESULT_COMMON_CODE, intent);
								finish();
							}
						}
					});
				}
			}
		});
	}
	
	private void arrantValues() {
		// The field is filled only with non-empty text, so an empty or absent original leaves the
		// hint showing.
		if(!TextUtils.isEmpty(originalStr)){
			et_name.setText(originalStr);
		}
		switch (type) {
		case 0:
			tv_title.setText("商家名称");
			et_name.setHint("请输入商家名称");
			break;
		case 1:
			tv_title.setText("商家详细地址");
			et_name.setHint("请输入商家详细地址");
			break;
		case 2:
			tv_title.setText("联系电话");
			et_name.setHint("请输入联系电话");
			// Only type 2 switches the keyboard, here to phone input.
			et_name.setInputType(InputType.TYPE_CLASS_PHONE);
			break;
		case 3:
			tv_title.setText("公司性质");
			et_name.setHint("请输入公司性质");
			break;
		case 4:
			tv_title.setText("商家特色");
			et_name.setHint("请输入商家特色");
			break;
		case 5:
			tv_title.setText("商家官网");
			et_name.setHint("请输入商家官网");
			break;
		case 6:
			tv_title.setText("提现问题");
			et_name.setHint("请输入提现问题");
			break;
		case 7:
			tv_title.setText("提现答案");
			et_name.setHint("请输入提现答案");
			break;
		}
	}

	/**
	 * Finishes without calling setResult, so the caller receives RESULT_CANCELED and no data.
	 */
	public void back(View view){
		finish();
	}
}
