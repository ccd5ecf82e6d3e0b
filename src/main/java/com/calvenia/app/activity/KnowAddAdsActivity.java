/*
 * Shows the ad-placing notice and opens AddAdsActivity when the submit button is pressed;
 * back(View) just closes the page.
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
 * 投放广告须知: how placing an ad works, and the way on to the ad form (AddAdsActivity).
 */
public class KnowAddAdsActivity extends Activity {
	private Activity mActivity;

	@ViewInject(R.id.btn_submit)
	private Button btn_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_know_add_ads);
		ViewUtils.inject(this);
		initEvents();
	}

	private void initEvents() {
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tools.gotoActivity(mActivity, AddAdsActivity.class);
				// Finishing right after starting the form keeps this notice out of the back stack,
				// so back from the form skips it.
				finish();
			}
		});
	}

	public void back(View v) {
		finish();
	}
}
