package com.calvenia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.calvenia.app.R;

/**
 * 企业资质 page: where the qualifications of the app's operator are described. A static text.
 */
public class CompanyZIzhiActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_zizhi);
	}

	public void back(View v) {
		finish();
	}
}
