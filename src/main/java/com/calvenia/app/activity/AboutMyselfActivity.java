/*
 * Shows an about screen whose rows open other screens. onCreate inflates the layout, xUtils fills
 * the @ViewInject fields, and initEvents then registers this activity as the click listener for
 * five views. onClick picks a screen by view id and opens it through Tools.gotoActivity: help,
 * function and company each have their own case. back closes the screen.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 关于页面
 */
public class AboutMyselfActivity extends Activity implements View.OnClickListener {
	/**
	 * Held so the Tools calls in onClick get this activity as their Context.
	 */
	private Activity mActivity;
	@ViewInject(R.id.tv_help)
	private TextView tv_help;
	@ViewInject(R.id.tv_function)
	private TextView tv_function;
	@ViewInject(R.id.tv_company)
	private TextView tv_company;
	@ViewInject(R.id.tv_score)
	private TextView tv_score;
	@ViewInject(R.id.ll_update)
	private LinearLayout ll_update;
	@ViewInject(R.id.tv_update)
	private TextView tv_update;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_about_myself);
		// Must follow setContentView, because the annotated fields are looked up in the inflated
		// layout. If it ran earlier they would stay null and initEvents would throw.
		ViewUtils.inject(this);
		initEvents();
	}

	private void initEvents() {
		tv_help.setOnClickListener(this);
		tv_function.setOnClickListener(this);
		tv_company.setOnClickListener(this);
		tv_score.setOnClickListener(this);
		ll_update.setOnClickListener(this);
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_help:
			Tools.gotoActivity(mActivity, HelpActivity.class);
			break;
		case R.id.tv_function:
			Tools.gotoActivity(mActivity, FunctionActivity.class);
			break;
		case R.id.tv_company:
			Tools.gotoActivity(mActivity, CompanyIntroActivity.class);
			break;
		default:
			break;
		}
	}
}
