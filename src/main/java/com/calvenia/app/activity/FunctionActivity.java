/*
 * Shows the fixed feature-introduction layout and nothing else; back(View) only finishes the
 * activity, returning to the screen below it.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.calvenia.app.R;

/**
 * 功能介绍 page: the app's features. A static text.
 */
public class FunctionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_function);
	}

	public void back(View v) {
		finish();
	}
}
