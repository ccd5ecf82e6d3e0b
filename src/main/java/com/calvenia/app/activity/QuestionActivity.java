package com.calvenia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.calvenia.app.R;

/**
 * 常见问题 page: answers to the questions users ask most. A static text.
 */
public class QuestionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
	}

	public void back(View v) {
		finish();
	}
}
