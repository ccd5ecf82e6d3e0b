/*
 * Menu screen whose entries each open another screen with an extras Bundle carrying "type" set to
 * 2: adding goods, the approved sales list and the pending review list. All four labels send their
 * clicks to this activity's onClick, which dispatches on view id.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 喵兑专区
 *
 */
public class MiaoDuiManageActivity extends Activity implements OnClickListener {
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
		setContentView(R.layout.activity_miaodui_manage);
		ViewUtils.inject(this);
		initEvents();
	}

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
		// Each case builds a fresh Bundle; an id without a case, such as tv_fail, reaches default
		// and opens nothing.
		switch (v.getId()) {
		case R.id.tv_add:
			Bundle data = new Bundle();
			data.putInt("type", 2);
			Tools.gotoActivityAtParams(mActivity, AddGoodsActivity.class, data);
			break;
		case R.id.tv_ok:
			Bundle bundle = new Bundle();
			bundle.putInt("type", 2);
			Tools.gotoActivityAtParams(mActivity, SalesGoodsSucessListActivity.class, bundle);
			break;
		case R.id.tv_wait:
			Bundle bundleWait = new Bundle();
			bundleWait.putInt("type", 2);
			Tools.gotoActivityAtParams(mActivity, SalesGoodsWaitShenheActivity.class, bundleWait);
			break;
		default:
			break;
		}
	}

}
