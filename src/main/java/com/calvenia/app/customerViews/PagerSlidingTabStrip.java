/*
 * setViewPager attaches a PageListener and builds one TextView per page title into tabsContainer.
 * While the pager is dragged, PageListener stores the page and fraction. onDraw reads them to
 * place the indicator, and scrollToChild reads them to keep the tab in view. selectedPosition only
 * drives the text colors. Tabs are built only when setViewPager runs, so the pager needs its
 * adapter before that call.
 */
package com.calvenia.app.customerViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvenia.app.R;

/**
 * A horizontally scrolling row of text tabs, one per page title of the pager it is given, with an
 * indicator under the current tab that follows the pager. Tapping a tab selects its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private LinearLayout tabsContainer;

	private ViewPager pager;

	private int tabCount;

	/**
	 * The page at the left of the current scroll, updated on every scroll callback; the indicator
	 * starts from this tab.
	 */
	private int currentPosition = 0;

	/**
	 * Fraction from 0 to 1 of the way from currentPosition toward the next page.
	 */
	private float currentPositionOffset = 0f;

	/**
	 * The page last reported as selected; only the tab text colors follow it.
	 */
	private int selectedPosition = 0;

	/** Text size in sp. */
	private int textSize = 14;

	private int indicatorHeight;

	private int tabPadding;

	private Paint indicatorPaint;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFillViewport(true);
		// A scroll view, as a ViewGroup, skips onDraw by default, so without this line the
		// indicator would never be painted.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		float density = getResources().getDisplayMetrics().density;
		// Rounded to the nearest pixel; for example density 3.0 gives a 6px indicator and 42px
		// side padding per tab.
		indicatorHeight = (int) (2 * density + 0.5f);
		tabPadding = (int) (14 * density + 0.5f);

		indicatorPaint = new Paint();
		indicatorPaint.setAntiAlias(true);
		indicatorPaint.setStyle(Paint.Style.FILL);
		indicatorPaint.setColor(getResources().getColor(R.color.title_main_color));
	}

	/** The tab text size, in sp. Applies to the tabs built by setViewPager. */
	public void setTextSize(int size) {
		// Stored so tabs built later by addTab use the same size; tabs that already exist are
		// resized at once.
		this.textSize = size;
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		}
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// setOnPageChangeListener replaces any listener set earlier on this pager, so such a
		// listener stops getting callbacks.
		pager.setOnPageChangeListener(new PageListener());
		if (pager.getAdapter() == null) {
			return;
		}
		notifyDataSetChanged();
	}

	private void notifyDataSetChanged() {
		// Clearing first means a second call rebuilds the tabs instead of appending a second set.
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		tabCount = adapter.getCount();
		for (int i = 0; i < tabCount; i++) {
			CharSequence title = adapter.getPageTitle(i);
			// A null title becomes an empty tab, so the tab count always equals the page count.
			addTab(i, title == null ? "" : title);
		}
		// Places the indicator fully under the pager's current page, with no offset, until the
		// first scroll callback arrives.
		currentPosition = pager.getCurrentItem();
		selectedPosition = currentPosition;
		currentPositionOffset = 0f;
		updateTabStyles();
		invalidate();
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only moves the pager; PageListener then updates the colors, the indicator and
				// the scroll.
				pager.setCurrentItem(position);
			}
		});
		tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT));
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setTextColor(getResources().getColor(
					i == selectedPosition ? R.color.title_main_color : R.color.text_gray));
		}
	}

	/** Scrolls so that the tab at position (plus offset pixels) is in view near the left edge. */
	private void scrollToChild(int position, int offset) {
		// Returns early before any tabs exist or for a position past the last tab.
		if (tabCount == 0 || position >= tabsContainer.getChildCount()) {
			return;
		}
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		// Only position 0 with offset 0 scrolls to the very start. Any other target is pulled back
		// by a third of the strip width; for example tab left 600, offset 40 and width 900 give a
		// scrollX of 340.
		if (position > 0 || offset > 0) {
			newScrollX -= getWidth() / 3;
		}
		scrollTo(newScrollX, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The layout editor has no pager to follow, so no indicator is drawn there.
		if (isInEditMode() || tabCount == 0 || currentPosition >= tabsContainer.getChildCount()) {
			return;
		}
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float left = currentTab.getLeft();
		float right = currentTab.getRight();
		// Between two pages the indicator lies between the two tabs, in proportion to the offset.
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			// A linear blend of the two tabs' edges; for example offset 0.25, current tab 0 to 100
			// and next tab 100 to 250 give an indicator from 25 to 137.5.
			left = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * left;
			right = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * right;
		}
		int height = getHeight();
		canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			if (position < tabsContainer.getChildCount()) {
				// The scroll moves by the same fraction of the tab's width as the drag; for
				// example half of a 120px tab adds 60px.
				scrollToChild(position,
						(int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			}
			invalidate();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// Once the pager settles, snaps to the exact current tab and drops the remainder
				// from the last drag offset.
				scrollToChild(pager.getCurrentItem(), 0);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// The colors change as soon as the pager selects a page, before its scroll animation
			// ends.
			selectedPosition = position;
			updateTabStyles();
			// A tap moves the page without scroll callbacks when the pager is not laid out yet.
			currentPosition = position;
			currentPositionOffset = 0f;
			invalidate();
		}
	}
}
