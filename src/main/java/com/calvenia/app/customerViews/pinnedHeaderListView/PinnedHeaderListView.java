/*
 * The header view is measured and laid out by this list but never added as a child; it is drawn
 * after the rows in dispatchDraw, so it covers them. configureHeaderView asks the adapter for the
 * state of a row and then sets whether the header is drawn, where it sits and its alpha. onLayout
 * calls it with the first visible position; between layouts, scrolling only moves the header if
 * configureHeaderView is called again. In the pushed-up state, the header's position and alpha
 * come from the bottom edge of the first visible child.
 */
package com.calvenia.app.customerViews.pinnedHeaderListView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that draws a section header pinned to its top. The adapter says, for the first
 * visible row, whether the header is hidden, shown, or pushed up by the next section's first row.
 */
public class PinnedHeaderListView extends ListView {

	public interface PinnedHeaderAdapter {
		int PINNED_HEADER_GONE = 0;
		int PINNED_HEADER_VISIBLE = 1;
		int PINNED_HEADER_PUSHED_UP = 2;

		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View header, int position, int alpha);
	}

	private static final int MAX_ALPHA = 255;

	private View mHeaderView;

	private boolean mHeaderViewVisible;

	private int mHeaderViewWidth;

	private int mHeaderViewHeight;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/** Places the pinned header for the given first visible row; called on every scroll. */
	public void configureHeaderView(int position) {
		ListAdapter adapter = getAdapter();
		// With no header or an adapter that is not a PinnedHeaderAdapter, nothing changes, and the
		// header keeps its last visibility.
		if (mHeaderView == null || !(adapter instanceof PinnedHeaderAdapter)) {
			return;
		}
		PinnedHeaderAdapter pinnedAdapter = (PinnedHeaderAdapter) adapter;
		int state = pinnedAdapter.getPinnedHeaderState(position);
		switch (state) {
		case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
			pinnedAdapter.configurePinnedHeader(mHeaderView, position, MAX_ALPHA);
			// The header is laid out again only when a pushed-up state has moved it, so a header
			// that is already in place is not laid out on every scroll.
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderViewVisible = true;
			break;
		case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
			// The next section's first row pushes the header up out of view.
			View firstView = getChildAt(0);
			int y = 0;
			int alpha = MAX_ALPHA;
			if (firstView != null) {
				int bottom = firstView.getBottom();
				if (bottom < mHeaderViewHeight) {
					// The header slides up by however much the first row's bottom has fallen below
					// the header's height. For example, with a 40px header and a row bottom at 30,
					// y is -10 and alpha is 255 * 30 / 40 = 191, so the header fades as it leaves.
					y = bottom - mHeaderViewHeight;
					// Math.max stops a division by zero when the header measured 0px tall.
					alpha = MAX_ALPHA * (mHeaderViewHeight + y) / Math.max(mHeaderViewHeight, 1);
				}
			}
			pinnedAdapter.configurePinnedHeader(mHeaderView, position, alpha);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
			}
			mHeaderViewVisible = true;
			break;
		// PINNED_HEADER_GONE and any unknown state hide the header; the invalidate below makes
		// dispatchDraw see the new flag.
		default:
			mHeaderViewVisible = false;
			break;
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			// The header is drawn after super.dispatchDraw, so it paints over the rows beneath it.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
