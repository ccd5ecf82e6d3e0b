/*
 * Collects an address, phone and time for a new place, checks each is filled, and submits them
 * through MemberService.addDuihuanPlace with the user token. Only a code of 1 sets the result
 * DuihuanPlaceSetActivity.RESULT_ADD_CODE and closes the screen, so the caller can react. Any
 * other code leaves the form open with the server message shown.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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

import java.util.Map;

public class AddDuihuanPlaceActivity extends Activity {
	private Activity mActivity;

	@ViewInject(R.id.et_address)
	private EditText et_address;
	@ViewInject(R.id.et_phone)
	private EditText et_phone;
	@ViewInject(R.id.et_time)
	private EditText et_time;
	@ViewInject(R.id.tv_save)
	private TextView tv_save;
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
		setContentView(R.layout.activity_add_duihuan_place);
		ViewUtils.inject(this);
		initEvents();
	}

	private void initEvents() {
		tv_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks stop at the first failure, so the user sees one toast per tap.
				if (!NetworkBroadcast.getNetState()) {
					Tools.showToast(mActivity, "网络连接不给力哦！");
				} else if (TextUtils.isEmpty(et_address.getText().toString())) {
					Tools.showToast(mActivity, "兑换地点不能为空");
				} else if (TextUtils.isEmpty(et_phone.getText().toString())) {
					Tools.showToast(mActivity, "联系电话不能为空");
				} else if (TextUtils.isEmpty(et_time.getText().toString())) {
					Tools.showToast(mActivity, "具体时间不能为空");
				} else {
					saveData();
				}
			}
		});
	}

	private void saveData() {
		waitDialog = Tools.showVerticalLoadingDialog(mActivity, "加载中...");
		String time = et_time.getText().toString();
		// The service takes address, time, phone, which differs from the order of the fields on
		// screen.
		getMemberService().addDuihuanPlace(User.getInstance(mActivity).getToken(),
				et_address.getText().toString(), time, et_phone.getText().toString(), new ReturnCallback() {

					@Override
					public void callback(int code, String msg, Map<String, Object> map) {
						Tools.closeWaitDialog(waitDialog);
						Tools.showToast(mActivity, msg);
						if (code == 1) {
							// setResult must come before finish so the code reaches the calling
							// activity.
							setResult(DuihuanPlaceSetActivity.RESULT_ADD_CODE);
							finish();
						}
					}
				});
	}

	public void back(View v) {
		finish();
	}
}
