package com.calvenia.app.customerViews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A ViewPager for use inside a vertical ScrollView: unless its height is fixed it takes the height
 * of its tallest page, and it keeps horizontal swipes from the scroll view.
 */
public class CustomViewPager extends ViewPager {

	private float mDownX;

	private float mDownY;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The first pass lets the pager add its pages and fixes its width.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			return;
		}
		int childWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(childWidth, 0), MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height = Math.max(height, child.getMeasuredHeight());
		}
		height += getPaddingTop() + getPaddingBottom();
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			ViewParent parent = getParent();
			if (parent != null
					&& Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
