/*
 * Shows the merchant-application notice and opens ApplySalesFirstActivity when submit is pressed;
 * back(View) only closes the page.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.calvenia.app.R;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 商家入驻须知: what a merchant can do in the app, and the way on to the application form
 * (ApplySalesFirstActivity).
 */
public class KnowenSalesActivity extends Activity {
	private Activity mActivity;

	@ViewInject(R.id.btn_submit)
	private Button btn_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_knowen_sales);
		ViewUtils.inject(this);
		initEvents();
	}

	private void initEvents() {
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tools.gotoActivity(mActivity, ApplySalesFirstActivity.class);
				// Finishing immediately means that leaving the application form does not land on
				// this notice again.
				finish();
			}
		});
	}

	public void back(View v) {
		finish();
	}
}
