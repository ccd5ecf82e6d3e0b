/*
 * Menu screen for exchange management, with four text views that share one click handler. Add,
 * published and under-review each open a screen and pass an int extra "type" of 0; tv_fail is
 * registered but has no case, so it does nothing.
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

/**
 * 兑换管理界面
 * 
 *
 */
public class DuihuanManageActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.tv_add)
	private TextView tv_add;
	@ViewInject(R.id.tv_ok)
	private TextView tv_ok;
	@ViewInject(R.id.tv_wait)
	private TextView tv_wait;
	@ViewInject(R.id.tv_fail)
	private TextView tv_fail;
	
	private Activity mActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_duihuan_manage);
		// Must come before initEvents, or the views are still null.
		ViewUtils.inject(this);
		
		initEvents();
	}
	
	private void initEvents() {
		tv_add.setOnClickListener(this);
		tv_ok.setOnClickListener(this);
		tv_wait.setOnClickListener(this);
		tv_fail.setOnClickListener(this);
	}

	/**
	 * Closes the screen with no result.
	 */
	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// tv_fail has no case and falls to default.
		switch (v.getId()) {
		//发布商品
		case R.id.tv_add:
			Bundle bundle = new Bundle();
			bundle.putInt("type", 0);
			Tools.gotoActivityAtParams(mActivity, AddGoodsActivity.class, bundle);
			break;
		//已发布
		case R.id.tv_ok:
			Bundle bundleOk = new Bundle();
			bundleOk.putInt("type", 0);
			Tools.gotoActivityAtParams(mActivity, SalesGoodsSucessListActivity.class, bundleOk);
			break;
		//审核中
		case R.id.tv_wait:
			Bundle bundleWait = new Bundle();
			bundleWait.putInt("type", 0);
			Tools.gotoActivityAtParams(mActivity, SalesGoodsWaitShenheActivity.class, bundleWait);
			break;
		default:
			break;
		}
	}
}
