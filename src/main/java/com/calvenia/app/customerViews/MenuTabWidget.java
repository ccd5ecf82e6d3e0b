/*
 * Builds a white horizontal bar of four equal-width checkable tabs, one per entry in mLabels, with
 * the first tab checked at start. A click re-marks every tab through setTabsDisplay and then calls
 * the listener if one is set. mCheckedList keeps the tabs in label order. Each tab's tag holds its
 * index, and setTabsDisplay matches against that tag.
 */
package com.calvenia.app.customerViews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.calvenia.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom bar of MainActivity: four tabs (icon over text), 0 = 首页, 1 = 广告, 2 = 游戏, 3 = 我的.
 */
public class MenuTabWidget extends LinearLayout {

	public interface OnTabSelectedListener {
		void onTabSelected(int index);
	}

	/**
	 * The length and order of this array decide how many tabs are built and which index each tab
	 * reports to the listener.
	 */
	CharSequence[] mLabels = new CharSequence[]{"首页", "广告", "游戏", "我的"};

	private List<CheckedTextView> mCheckedList = new ArrayList<CheckedTextView>();

	private OnTabSelectedListener mTabListener;

	public MenuTabWidget(Context context) {
		super(context);
		init(context);
	}

	public MenuTabWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MenuTabWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Converts dp to pixels rounded to the nearest whole pixel; for example 5dp at density 2.0
	 * gives 10.5, truncated to 10.
	 */
	private int dp(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	private void init(final Context context) {
		setOrientation(HORIZONTAL);
		setBackgroundColor(getResources().getColor(R.color.white));

		// All tabs share this one params object, and width 0 with weight 1 splits the width
		// evenly; for example a 360px bar gives each of the four tabs 90px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		params.gravity = Gravity.CENTER;
		for (int i = 0, size = mLabels.length; i < size; i++) {
			final int index = i;
			CheckedTextView tab = new CheckedTextView(context);
			tab.setText(mLabels[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tab.setPadding(0, dp(context, 5), 0, dp(context, 5));
			tab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_menu_tab, 0, 0);
			tab.setCompoundDrawablePadding(dp(context, 2));
			// The boxed Integer index is read back by setTabsDisplay to decide which tab to check.
			tab.setTag(index);
			tab.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The look changes before the listener runs, so the listener already sees the
					// new tab checked.
					setTabsDisplay(context, index);
					if (mTabListener != null) {
						mTabListener.onTabSelected(index);
					}
				}
			});
			addView(tab, params);
			mCheckedList.add(tab);
			// Only index 0 starts checked, so tab 0 stays highlighted until another index is
			// selected.
			showChecked(tab, i == 0);
		}
	}

	private void showChecked(CheckedTextView tab, boolean checked) {
		tab.setChecked(checked);
		tab.setTextColor(getResources().getColor(checked ? R.color.title_main_color : R.color.text_gray));
	}

	/**
	 * Only changes the look. It never calls the listener: MainActivity.gotoMenu switches the
	 * fragment itself before calling this.
	 */
	public void setTabsDisplay(Context context, int index) {
		for (int i = 0, size = mCheckedList.size(); i < size; i++) {
			CheckedTextView tab = mCheckedList.get(i);
			// An index that matches no tag, such as -1 or 4, leaves every tab unchecked.
			showChecked(tab, ((Integer) tab.getTag()).intValue() == index);
		}
	}

	/**
	 * Passing null removes the listener, and clicks then only change the look.
	 */
	public void setOnTabSelectedListener(OnTabSelectedListener listener) {
		mTabListener = listener;
	}

}
