/*
 * Second step of the application. It reads the first step's values from Intent extras, asks for an
 * industry category and a description, and submits everything through MemberService.applySales
 * with the user's token. The category is picked in SelectSalesCataActivity, started for a result.
 * It comes back in onActivityResult as a MyMap and is kept in cata, whose non-null state is what
 * the submit check requires. On return code 1 the screen opens MainActivity with position 1 and
 * status "1".
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.applications.User;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.ReturnCallback;
import com.calvenia.app.service.MemberService;
import com.calvenia.app.utils.MyMap;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Map;

public class ApplySalesTwoActivity extends Activity {
	// 申请商家入驻回调
	public static final int REQUEST_CATA_CODE = 13;
	public static final int RESULT_CATA_CODE = 13;

	// 变量
	private String name;
	private String phone;
	private String address;
	private String detail;
	private String cityId;
	/**
	 * Null until a category comes back. Its "id" is submitted and its "name" is shown.
	 */
	private Map<String, Object> cata;
	@ViewInject(R.id.tv_submit)
	private TextView tv_submit;
	@ViewInject(R.id.tv_cata_left)
	private TextView tv_cata_left;
	@ViewInject(R.id.tv_intro_left)
	private TextView tv_intro_left;
	@ViewInject(R.id.rl_cata)
	private RelativeLayout rl_cata;
	@ViewInject(R.id.tv_cata)
	private TextView tv_cata;
	@ViewInject(R.id.et_intro)
	private EditText et_intro;
	@ViewInject(R.id.et_net)
	private EditText et_net;

	private Activity mActivity;
	private Dialog waitDialog;

	// 服务
	private MemberService memberService;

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
		setContentView(R.layout.activity_apply_sales_two);
		ViewUtils.inject(this);
		init();
		initEvents();
	}

	private void init() {
		// The keys match those put by ApplySalesFirstActivity. A missing extra leaves its field
		// null.
		name = getIntent().getStringExtra("name");
		phone = getIntent().getStringExtra("phone");
		address = getIntent().getStringExtra("address");
		detail = getIntent().getStringExtra("detail");
		cityId = getIntent().getStringExtra("cityId");
		// 星号
		tv_cata_left.setText(Html
				.fromHtml("<font color=\"#DC143C\">*</font><font color=\"#181818\">行业类别</font>"));
		// Like the category label, the description label gets a red asterisk before dark text to
		// mark a required field.
		tv_intro_left.setText(Html
				.fromHtml("<font color=\"#DC143C\">*</font><font color=\"#181818\">商家简介</font>"));
	}

	private void initEvents() {
		tv_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null == cata) {
					Tools.showToast(mActivity, "行业类别不能为空");
					return;
				}
				if (TextUtils.isEmpty(et_intro.getText().toString())) {
					Tools.showToast(mActivity, "商家简介不能为空");
					return;
				}

				// superior and property are sent empty, and the optional et_net text goes in the
				// index position. apply reorders these arguments when calling applySales.
				apply(cata.get("id") + "", et_intro.getText().toString(), "",
						et_net.getText().toString(), "");
			}
		});
		rl_cata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result arrives in onActivityResult under REQUEST_CATA_CODE.
				Tools.gotoActivityForResult(mActivity,
						SelectSalesCataActivity.class, REQUEST_CATA_CODE);
			}
		});
	}

	public void apply(String cataId, String intro, String superior,
			String index, String property) {
		if (!NetworkBroadcast.getNetState()) {
			Tools.showToast(mActivity, "网络连接不给力哦！");
			return;
		}
		// Hides the keyboard before the loading dialog appears. The dialog is kept in a field so
		// the callback can close it.
		Tools.hideSoftKeybord(mActivity);
		waitDialog = Tools.showVerticalLoadingDialog(mActivity, "加载中...");
		getMemberService().applySales(
				User.getInstance(mActivity).getToken(), cityId, name, phone,
				address, detail, cataId, intro, property, superior,
				index, new ReturnCallback() {
					@Override
					public void callback(int returnCode, String message,
							Map<String, Object> map) {
						Tools.closeWaitDialog(waitDialog);
						Tools.showToast(mActivity, message);
						// Any other code only shows the message and leaves the form as it is for
						// another attempt.
						if (1 == returnCode) {
							Bundle data = new Bundle();
							data.putInt("position", 1);
							data.putString("status", "1");
							Tools.gotoActivityAtParams(mActivity,
									MainActivity.class, data);
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CATA_CODE:
			if (RESULT_CATA_CODE == resultCode) {
				// The returned Intent is used without a null check. The selection screen must
				// therefore return a MyMap under "myMap" whenever it sets RESULT_CATA_CODE.
				MyMap myMap = (MyMap) data.getSerializableExtra("myMap");
				cata = myMap.getMap();
				tv_cata.setText(cata.get("name") + "");
			}
			break;
		}
	}

	/**
	 * Closes this step and returns to the first step's screen.
	 */
	public void back(View view) {
		finish();
	}
}
