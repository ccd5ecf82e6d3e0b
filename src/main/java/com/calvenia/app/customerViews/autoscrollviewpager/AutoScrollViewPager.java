package com.calvenia.app.customerViews.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager that, once started, moves to the next page every interval until stopped. A touch
 * pauses it and the release resumes it. The pages given here fake an endless loop themselves, so
 * after the last page it simply goes back to the first.
 */
public class AutoScrollViewPager extends ViewPager {

	private long interval = 1500;

	private double autoScrollFactor = 1.0;

	private boolean borderAnimation = true;

	/** True between startAutoScroll and stopAutoScroll. */
	private boolean isAutoScroll = false;

	/** True while a touch has paused a running auto scroll. */
	private boolean isStoppedByTouch = false;

	private FactorScroller scroller;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			if (!isAutoScroll) {
				return;
			}
			scrollOnce();
			schedule(interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
		init(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The page-change animation is slowed by swapping in a scroller that stretches durations.
		// If the field cannot be reached the pager keeps its own speed.
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			scroller = new FactorScroller(context, new DecelerateInterpolator());
			field.set(this, scroller);
		} catch (Exception e) {
			scroller = null;
		}
	}

	/** Starts (or restarts) the timer; a second start never adds a second timer. */
	public void startAutoScroll() {
		isAutoScroll = true;
		isStoppedByTouch = false;
		schedule(interval);
	}

	public void stopAutoScroll() {
		isAutoScroll = false;
		isStoppedByTouch = false;
		handler.removeCallbacks(scrollTask);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	/** The auto-scroll page change takes this many times the usual duration. */
	public void setAutoScrollDurationFactor(double factor) {
		this.autoScrollFactor = factor;
	}

	/** false: no edge glow, and the jump back from the last page to the first is not animated. */
	public void setBorderAnimation(boolean borderAnimation) {
		this.borderAnimation = borderAnimation;
		setOverScrollMode(borderAnimation ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
	}

	private void schedule(long delay) {
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, delay);
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		if (count <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		if (next >= count) {
			setCurrentItem(0, borderAnimation);
			return;
		}
		if (scroller != null) {
			scroller.factor = autoScrollFactor;
		}
		setCurrentItem(next, true);
		if (scroller != null) {
			scroller.factor = 1.0;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
			isStoppedByTouch = true;
			handler.removeCallbacks(scrollTask);
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& isStoppedByTouch) {
			isStoppedByTouch = false;
			if (isAutoScroll) {
				schedule(interval);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isAutoScroll && !isStoppedByTouch) {
			schedule(interval);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Keeps a detached pager from being advanced in the background; it resumes on re-attach.
		handler.removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}

	private static class FactorScroller extends Scroller {

		double factor = 1.0;

		FactorScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
		}
	}
}
