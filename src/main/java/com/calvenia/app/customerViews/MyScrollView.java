/*
 * Records the touch-down point of each gesture and compares the horizontal and vertical distances
 * from it on every move. When a drag is wider than the touch slop and more horizontal than
 * vertical, it declines to intercept, so the child keeps that move.
 */
package com.calvenia.app.customerViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * A vertical ScrollView that leaves mostly horizontal drags to its children, so a pager inside it
 * can still be swiped.
 */
public class MyScrollView extends ScrollView {

	private float mDownX;

	private float mDownY;

	private int mTouchSlop;

	public MyScrollView(Context context) {
		super(context);
		init(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The slop is in pixels scaled for the screen, so tiny jitter below it never hands the
		// drag to a child.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			float dy = Math.abs(ev.getY() - mDownY);
			if (dx > mTouchSlop && dx > dy) {
				// For example dx 30, dy 10 and slop 16 leave this move to the child instead of
				// asking ScrollView whether to intercept.
				return false;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
