/*
 * Edits the signed-in user's real name. On start it loads the locally stored UserInfo row for the
 * current account into the field; on finish it sends the name to the server through MemberService
 * and, after a success code, writes the same name into that local row and closes. The dialog field
 * carries the loading dialog from the request to its callback.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.applications.User;
import com.calvenia.app.applications.UserInfo;
import com.calvenia.app.callback.ReturnCallback;
import com.calvenia.app.service.MemberService;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Map;

/**
 * 编辑姓名
 *
 */
public class ModifyNameActivity extends Activity {
	private Activity mActivity;
	private MemberService memberService;

	/**
	 * Created lazily on first use and reused for the activity's lifetime.
	 */
	private MemberService getMemberService() {
		if (memberService == null) {
			memberService = new MemberService();
		}
		return memberService;
	}

	@ViewInject(R.id.et_name)
	private EditText et_name;
	@ViewInject(R.id.tv_finish)
	private TextView tv_finish;
	private Dialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_name);
		mActivity = this;
		ViewUtils.inject(this);
		initData();
		initEvents();
	}

	/**
	 * The lookup keys on the account from User; if no row exists or the database read throws, the
	 * field stays empty.
	 */
	private void initData() {
		try {
			DbUtils db = DbUtils.create(mActivity);
			UserInfo user = db.findFirst(Selector.from(UserInfo.class)
					.where("account", "=",
							User.getInstance(mActivity).getAccount()));
			if (user != null) {
				et_name.setText(user.getRealName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initEvents() {
		tv_finish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty name stops here with a toast and sends no request.
				if (TextUtils.isEmpty(et_name.getText().toString())) {
					Tools.showToast(mActivity, "姓名不能为空！");
				} else {
					updateUserInfo();
				}
			}
		});
	}

	public void updateUserInfo() {
		// Kept in a field so the asynchronous callback can close it.
		waitDialog = Tools.showHorizalLoadingDialog(mActivity, "处理中...");
		Tools.hideSoftKeybord(mActivity);
		String token = User.getInstance(mActivity).getToken();
		// Only the name is filled in; the ten other text arguments go as empty strings.
		getMemberService().updateUserInfo(mActivity, token,
				et_name.getText().toString(), "", "", "", "", "", "", "", "",
				"", "", new ReturnCallback() {
					@Override
					public void callback(int code, String msg,
							Map<String, Object> data) {
						// The dialog is closed before the code is checked, so it goes away on
						// success and failure alike.
						Tools.closeWaitDialog(waitDialog);
						// Code 1 means success; any other code shows the server message and leaves
						// the screen open.
						if (code == 1) {
							try {
								DbUtils db = DbUtils.create(mActivity);
								UserInfo user = db.findFirst(Selector.from(UserInfo.class)
										.where("account", "=", User.getInstance(mActivity).getAccount()));
								// finish runs only when the local row is found and saved; if the
								// row is missing or the database throws, the screen stays open
								// even though the server reported success.
								if (user != null) {
									user.setRealName(et_name.getText().toString());
									db.saveOrUpdate(user);
									finish();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							Tools.showToast(mActivity, msg);
						}
					}
				});
	}

	public void back(View view) {
		finish();
	}
}
