/*
 * A menu screen with four entries. One opens AddAdsActivity, and the other three open
 * SalesAdsListActivity with an integer "type" extra that depends on the entry tapped. The activity
 * itself is the click listener for all four and dispatches on the view id.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class AdsManageActivity extends Activity implements View.OnClickListener {
	// 变量
	private Activity mActivity;

	@ViewInject(R.id.tv_add)
	private TextView tv_add;
	@ViewInject(R.id.tv_ok)
	private TextView tv_ok;
	@ViewInject(R.id.tv_wait)
	private TextView tv_wait;
	@ViewInject(R.id.tv_fail)
	private TextView tv_fail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_ads_manage);
		ViewUtils.inject(this);
		initEvents();
	}

	/**
	 * Registers the activity for all four entries. onClick tells them apart by view id.
	 */
	private void initEvents() {
		tv_add.setOnClickListener(this);
		tv_ok.setOnClickListener(this);
		tv_wait.setOnClickListener(this);
		tv_fail.setOnClickListener(this);
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// The "type" extra is 1 for tv_ok, 0 for tv_wait and 2 for tv_fail. Any other id falls
		// through without action.
		switch (v.getId()) {
		case R.id.tv_add:
			Tools.gotoActivity(mActivity, AddAdsActivity.class);
			break;
		case R.id.tv_ok:
			Bundle bundleOk = new Bundle();
			bundleOk.putInt("type", 1);
			Tools.gotoActivityAtParams(mActivity, SalesAdsListActivity.class,
					bundleOk);
			break;
		case R.id.tv_wait:
			Bundle bundleWait = new Bundle();
			bundleWait.putInt("type", 0);
			Tools.gotoActivityAtParams(mActivity, SalesAdsListActivity.class,
					bundleWait);
			break;
		case R.id.tv_fail:
			Bundle bundleFail = new Bundle();
			bundleFail.putInt("type", 2);
			Tools.gotoActivityAtParams(mActivity, SalesAdsListActivity.class,
					bundleFail);
			break;
		}
	}

}
