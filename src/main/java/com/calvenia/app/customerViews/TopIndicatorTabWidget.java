package com.calvenia.app.customerViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.calvenia.app.R;
import com.calvenia.app.callback.OnTopTabListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The top tabs of MarketTabWidget, InvestDetailTabWidget and SalesSuccessGoodsTabWidget, built like
 * CollectTabWidget: one top_indicator_item per label and a sliding underline.
 */
public class TopIndicatorTabWidget extends LinearLayout {

	private CharSequence[] mLabels;

	private List<CheckedTextView> mCheckedList = new ArrayList<CheckedTextView>();

	private OnTopTabListener mTabListener;

	private int mUnderLineWidth = 0;

	private int mUnderLineFromX = 0;

	private View mUnderLine;

	/**
	 * The labels give the tabs, in order; each tab and the underline get an equal share of the
	 * display width.
	 */
	protected TopIndicatorTabWidget(Context context, AttributeSet attrs, CharSequence[] labels) {
		super(context, attrs);
		mLabels = labels;
		init(context);
	}

	private int dp(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	private void init(final Context context) {
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		mUnderLineWidth = wm.getDefaultDisplay().getWidth() / mLabels.length;

		setOrientation(VERTICAL);

		LinearLayout topLayout = new LinearLayout(context);
		topLayout.setOrientation(HORIZONTAL);
		LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.weight = 1;
		params.gravity = Gravity.CENTER;
		for (int i = 0, size = mLabels.length; i < size; i++) {
			final int index = i;
			View view = inflater.inflate(R.layout.top_indicator_item, null);
			final CheckedTextView itemName = (CheckedTextView) view.findViewById(R.id.item_name);
			itemName.setText(mLabels[i]);
			topLayout.addView(view, params);
			// The tag holds the tab's index; setTabsDisplay reads it back.
			itemName.setTag(index);
			mCheckedList.add(itemName);

			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A click moves the highlight first and then tells the listener, if one is set.
					if (mTabListener != null) {
						setTabsDisplay(context, index);
						mTabListener.onTabSelected(index);
					}
				}
			});
			showChecked(itemName, i == 0);
		}
		this.addView(topLayout, topLayoutParams);

		mUnderLine = new View(context);
		mUnderLine.setBackgroundColor(getResources().getColor(R.color.title_main_color));
		LinearLayout lineLayout = new LinearLayout(context);
		lineLayout.addView(mUnderLine, new LinearLayout.LayoutParams(mUnderLineWidth, dp(context, 2)));
		this.addView(lineLayout, new LayoutParams(mUnderLineWidth * mLabels.length, dp(context, 2)));
	}

	private void showChecked(CheckedTextView tab, boolean checked) {
		tab.setChecked(checked);
		tab.setTextColor(getResources().getColor(checked ? R.color.title_main_color : R.color.color_black));
		tab.setTypeface(checked ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
	}

	/**
	 * Only changes the look: checks the tab whose tag equals index and slides the underline there.
	 * It never calls the listener, because the callers select the page themselves.
	 */
	public void setTabsDisplay(Context context, int index) {
		for (int i = 0, size = mCheckedList.size(); i < size; i++) {
			CheckedTextView checkedTextView = mCheckedList.get(i);
			showChecked(checkedTextView, ((Integer) checkedTextView.getTag()).intValue() == index);
		}
		doUnderLineAnimation(index);
	}

	private void doUnderLineAnimation(int index) {
		TranslateAnimation animation = new TranslateAnimation(mUnderLineFromX, mUnderLineWidth
				* index, 0, 0);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		// fillAfter keeps the underline drawn at the end point of the slide.
		animation.setFillAfter(true);
		animation.setDuration(150);
		mUnderLine.startAnimation(animation);
		mUnderLineFromX = mUnderLineWidth * index;
	}

	public void setOnTopIndicatorListener(OnTopTabListener listener) {
		mTabListener = listener;
	}

}
