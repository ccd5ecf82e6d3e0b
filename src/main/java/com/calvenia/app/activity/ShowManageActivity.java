/*
 * A menu screen whose text items open goods screens for adding goods, for approved sales goods and
 * for goods awaiting review. Each launch passes a Bundle holding type 1 through
 * Tools.gotoActivityAtParams.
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

public class ShowManageActivity extends Activity implements View.OnClickListener{

	@ViewInject(R.id.tv_add)private TextView tv_add;
	@ViewInject(R.id.tv_ok)private TextView tv_ok;
	@ViewInject(R.id.tv_wait)private TextView tv_wait;
	@ViewInject(R.id.tv_fail)private TextView tv_fail;
	
	private Activity mActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_show_manage);
		ViewUtils.inject(this);
		initEvents();
	}

	private void initEvents() {
		// All four items share this activity as their listener, and onClick tells them apart by
		// view id.
		tv_add.setOnClickListener(this);
		tv_ok.setOnClickListener(this);
		tv_wait.setOnClickListener(this);
		tv_fail.setOnClickListener(this);
	}
	
	public void back(View view){
		finish();
	}

	@Override
	public void onClick(View v) {
		// Each case builds its own Bundle with type 1, which the started screen receives in its
		// extras.
		switch (v.getId()) {
		case R.id.tv_add:
			Bundle data = new Bundle();
			data.putInt("type", 1);
			Tools.gotoActivityAtParams(mActivity, AddGoodsActivity.class, data);
			break;
		case R.id.tv_ok:
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			Tools.gotoActivityAtParams(mActivity, SalesGoodsSucessListActivity.class, bundle);
			break;
		case R.id.tv_wait:
			Bundle bundleWait = new Bundle();
			bundleWait.putInt("type", 1);
			Tools.gotoActivityAtParams(mActivity, SalesGoodsWaitShenheActivity.class, bundleWait);
			break;
		}
	}

}
