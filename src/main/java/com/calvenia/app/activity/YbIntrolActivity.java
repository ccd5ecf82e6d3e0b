package com.calvenia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.calvenia.app.R;

/**
 * 金豆说明 page: what beans are, how they are earned and spent. A static text.
 */
public class YbIntrolActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yb_intro);
	}

	public void back(View v) {
		finish();
	}
}
