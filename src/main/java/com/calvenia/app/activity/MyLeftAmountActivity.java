/*
 * Shows the member's balances. On creation it fills cash and yb from the locally stored UserInfo
 * record whose account matches the current user. It then requests a breakdown from the server to
 * fill four source amounts: ads, share, system and other. Tapping a source row opens
 * MyBalanceDetailActivity with a type code. The recharge, card and withdrawal views open their own
 * screens. The withdrawal screen is started for a result; when it returns an amount, that amount
 * is taken off the local cash balance on screen and in the database.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.applications.User;
import com.calvenia.app.applications.UserInfo;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.ReturnCallbackForList;
import com.calvenia.app.service.MemberService;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;
import java.util.Map;

public class MyLeftAmountActivity extends Activity implements View.OnClickListener {

	private Activity mActivity;

	@ViewInject(R.id.tv_xianjin)
	private TextView tv_xianjin;

	@ViewInject(R.id.tv_yb)
	private TextView tv_yb;

	@ViewInject(R.id.tv_ads)
	private TextView tv_ads;

	@ViewInject(R.id.tv_sys)
	private TextView tv_sys;

	@ViewInject(R.id.tv_share)
	private TextView tv_share;

	@ViewInject(R.id.tv_other)
	private TextView tv_other;

	@ViewInject(R.id.ll_share)
	private LinearLayout ll_share;

	@ViewInject(R.id.ll_ads)
	private LinearLayout ll_ads;

	@ViewInject(R.id.ll_sys)
	private LinearLayout ll_sys;

	@ViewInject(R.id.ll_other)
	private LinearLayout ll_other;
	
	@ViewInject(R.id.tv_chongzhi)
	private TextView tv_chongzhi;

	@ViewInject(R.id.tv_yb_intro)
	private TextView tv_yb_intro;

	@ViewInject(R.id.tv_tixian)
	private TextView tv_tixian;

	@ViewInject(R.id.tv_card)
	private TextView tv_card;

	/**
	 * Loading dialog shown during the balance request and closed in its callback.
	 */
	private Dialog waitDialog;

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
		setContentView(R.layout.activity_my_left);
		ViewUtils.inject(this);
		// Cached values are filled first, so the screen shows stored balances while the request is
		// still running.
		init();
		loadData();
		initEvents();
	}

	/**
	 * Description ： 事件监听 Description :
	 * 
	 */
	private void initEvents() {
		ll_share.setOnClickListener(this);
		ll_ads.setOnClickListener(this);
		ll_sys.setOnClickListener(this);
		ll_other.setOnClickListener(this);
		tv_chongzhi.setOnClickListener(this);
		tv_tixian.setOnClickListener(this);
		tv_tixian.setOnClickListener(this);
		tv_card.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The type codes sent to the detail screen are ads 1, share 2, sys 3 and other 4. That is
		// one more than each row's position in the list handled by arrantValues.
		switch (v.getId()) {
		case R.id.tv_card:
			// 绑定银行卡
			Bundle bd = new Bundle();
			bd.putInt("type", 2);
			Tools.gotoActivityAtParams(mActivity, CardsetActivity.class, bd);
			break;
		case R.id.tv_chongzhi:
			// 充值
			Tools.gotoActivity(mActivity, ChongzhiActivity.class);
			break;
		case R.id.tv_tixian:
			// 提现
			Bundle bd1 = new Bundle();
			bd1.putInt("type", 0);
			// Started with REQUEST_ADD_CODE so that onActivityResult can recognise the return and
			// apply the withdrawn amount.
			Tools.gotoActivityForResultAtParams(mActivity, WithdrawalsActivity.class, bd1, REQUEST_ADD_CODE);
			break;
		case R.id.ll_share:
			// 分享
			Bundle bundle = new Bundle();
			bundle.putInt("type", 2);
			Tools.gotoActivityAtParams(mActivity,
					MyBalanceDetailActivity.class, bundle);
			break;
		case R.id.ll_ads:
			// 广告
			Bundle bundle1 = new Bundle();
			bundle1.putInt("type", 1);
			Tools.gotoActivityAtParams(mActivity,
					MyBalanceDetailActivity.class, bundle1);
			break;
		case R.id.ll_sys:
			// 系统赠送
			Bundle bundle2 = new Bundle();
			bundle2.putInt("type", 3);
			Tools.gotoActivityAtParams(mActivity,
					MyBalanceDetailActivity.class, bundle2);
			break;
		case R.id.ll_other:
			// 其他
			Bundle bundle3 = new Bundle();
			bundle3.putInt("type", 4);
			Tools.gotoActivityAtParams(mActivity,
					MyBalanceDetailActivity.class, bundle3);
			break;
		}
	}

	/**
	 * Description ： 初始化 Description :
	 * 
	 */
	private void init() {
		tv_yb_intro.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tools.gotoActivity(mActivity, YbIntrolActivity.class);
			}
		});

		DbUtils db;
		try {
			// Opens the xUtils default database for this app and takes the first UserInfo whose
			// account equals the logged-in account.
			db = DbUtils.create(mActivity);
			UserInfo dbUser = db.findFirst(Selector.from(UserInfo.class)
					.where("account", "=",
							User.getInstance(mActivity).getAccount()));
			// Without a matching record, both views keep the text from the layout.
			if (dbUser != null) {
				// An empty yb value is shown as "0".
				if (TextUtils.isEmpty(dbUser.getYb())) {
					tv_yb.setText("0");
				} else {
					tv_yb.setText(dbUser.getYb());
				}
				if (!TextUtils.isEmpty(dbUser.getUserRmb())) {
					// Cash is shown with a "¥" prefix; an empty value is shown as "¥0.00".
					tv_xianjin.setText("¥" + dbUser.getUserRmb());
				} else {
					tv_xianjin.setText("¥0.00");
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Description ： 加载数据 Description :
	 * 
	 */
	private void loadData() {
		// When offline no dialog is shown and no request is made, so the cached values from init
		// stay on screen.
		if (!NetworkBroadcast.getNetState()) {
			Tools.showToast(mActivity, "网络连接不给力哦！");
			return;
		}
		waitDialog = Tools.showVerticalLoadingDialog(mActivity, "加载中...");
		String token = User.getInstance(mActivity).getToken();
		getMemberService().getmyBalance(token, new ReturnCallbackForList() {

			@Override
			public void callback(int code, String msg,
					List<Map<String, Object>> list) {
				// The dialog is closed before the code is checked, so it closes on failure as
				// well.
				Tools.closeWaitDialog(waitDialog);
				if (code == 1) {
					arrantValues(list);
				} else {
					Tools.showToast(mActivity, msg);
				}

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case REQUEST_ADD_CODE:
			// Handled only when the withdrawal screen sets RESULT_ADD_CODE; any other result
			// leaves the balance unchanged.
			if(resultCode == RESULT_ADD_CODE){
				// If the "amount" extra is missing it counts as 0. Example: stored "100.5" minus
				// 30.0 gives 70.5, shown as "¥70.5", because the double is turned straight into a
				// string.
				double tx_amount = data.getDoubleExtra("amount", 0);
				DbUtils db = DbUtils.create(mActivity);
				try {
					UserInfo dbUser = db.findFirst(Selector.from(UserInfo.class)
							.where("account", "=",
									User.getInstance(mActivity).getAccount()));
					// Skipped when there is no local record or its cash value is empty.
					if (dbUser != null && !TextUtils.isEmpty(dbUser.getUserRmb())) {
						double user_rmb = Double.valueOf(dbUser.getUserRmb());
						tv_xianjin.setText("¥"+(user_rmb - tx_amount));
						dbUser.setUserRmb((user_rmb - tx_amount)+"");
						// The reduced value is saved, so init shows it on a later visit without a
						// server call.
						db.saveOrUpdate(dbUser);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}
	
	/**
	 * Positions 0 to 3 of the list fill ads, share, sys and other, each from its "getmoney_amount"
	 * entry. An empty value is shown as "0". A null or empty list leaves all four views unchanged.
	 */
	private void arrantValues(List<Map<String, Object>> list) {
		if (list != null && list.size() > 0) {
			if (TextUtils
					.isEmpty(String.valueOf(list.get(0).get("getmoney_amount")))) {
				tv_ads.setText("0");
			} else {
				tv_ads.setText(String.valueOf(list.get(0).get("getmoney_amount")));
			}

			if (TextUtils
					.isEmpty(String.valueOf(list.get(1).get("getmoney_amount")))) {
				tv_share.setText("0");
			} else {
				tv_share.setText(String.valueOf(list.get(1).get("getmoney_amount")));
			}

			if (TextUtils
					.isEmpty(String.valueOf(list.get(2).get("getmoney_amount")))) {
				tv_sys.setText("0");
			} else {
				tv_sys.setText(String.valueOf(list.get(2).get("getmoney_amount")));
			}

			if (TextUtils
					.isEmpty(String.valueOf(list.get(3).get("getmoney_amount")))) {
				tv_other.setText("0");
			} else {
				tv_other.setText(String.valueOf(list.get(3).get("getmoney_amount")));
			}

		}
	}

	/**
	 * Description ： 返回按钮 Description :
	 * 
	 * @param view
	 */
	public void back(View view) {
		finish();
	}
	
	/**
	 * The request code marks the withdrawal launch. The result code is what WithdrawalsActivity
	 * must set for the balance to be reduced.
	 */
	public static final int REQUEST_ADD_CODE = 25;
	public static final int RESULT_ADD_CODE = 25;
}
