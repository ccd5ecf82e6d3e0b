/*
 * The position is held in two fields: currentItem, and scrollingOffset, a pixel shift of less than
 * about half an item that is drawn on top of it. doScroll adds pixel deltas to the offset and
 * turns each whole item passed into a change of currentItem, which tells the listeners. A drag
 * calls doScroll directly. A fling or a snap runs a Scroller that animationTask steps on the main
 * handler every 16ms. Once a fling ends, justify animates the offset back to 0, and
 * finishScrolling ends the animation. Item views come from the adapter, are kept by index while on
 * screen and are reused through a small pool. The item height is taken once and reset by
 * setViewAdapter.
 */
package com.calvenia.app.customerViews.wheels.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.calvenia.app.R;
import com.calvenia.app.customerViews.wheels.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A vertical drum picker. It shows the items of a WheelViewAdapter with the current item in the
 * middle; dragging or flinging scrolls it and it always comes to rest on an item. A tap on another
 * item scrolls to that item.
 */
public class WheelView extends View {

	private static final int JUSTIFY_DURATION = 300;

	private static final int FRAME_DELAY = 16;

	private static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter viewAdapter;

	/** Always within [0, itemsCount), or 0 when there are no items. */
	private int currentItem = 0;

	/** Pixel shift of the items from their rest position; positive shows earlier items. */
	private int scrollingOffset = 0;

	private int itemHeight = 0;

	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	/** Passed to the adapter as the parent of its item views; it is never shown. */
	private LinearLayout itemsParent;

	/**
	 * The item views drawn in the last onDraw, by adapter index; obtainItemView looks here first.
	 */
	private final Map<Integer, View> itemViews = new HashMap<Integer, View>();

	/**
	 * Views that went off screen, offered back to the adapter as convert views; onDraw keeps at
	 * most VISIBLE_ITEMS + 2 of them.
	 */
	private final List<View> recycledViews = new ArrayList<View>();

	private Scroller scroller;

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The Scroller's last Y; each frame passes only the change since then to doScroll.
	 */
	private int lastScrollY;

	/**
	 * True while a snap animation runs. It tells animationTask whether the end of the Scroller
	 * means that a fling has ended, so justify follows, or that the snap itself is done.
	 */
	private boolean isJustifying;

	private VelocityTracker velocityTracker;

	private float downY;

	private float lastTouchY;

	private boolean isDragging;

	private int touchSlop;

	private int minFlingVelocity;

	private int maxFlingVelocity;

	private Paint linePaint;

	private GradientDrawable topShadow;

	private GradientDrawable bottomShadow;

	private final Runnable animationTask = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				int delta = y - lastScrollY;
				lastScrollY = y;
				// A fling that hits an end is cut short here, but a snap is not, so a snap always
				// finishes its move back to the rest position.
				if (delta != 0 && doScroll(delta) && !isJustifying) {
					// A fling that hit the first or last item ends here.
					scroller.forceFinished(true);
				}
				handler.postDelayed(this, FRAME_DELAY);
			} else if (!isJustifying) {
				justify();
			} else {
				finishScrolling();
			}
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		itemsParent = new LinearLayout(context);
		itemsParent.setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(context, new DecelerateInterpolator());
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

		linePaint = new Paint();
		linePaint.setColor(getResources().getColor(R.color.line));
		linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
		int shade = getResources().getColor(R.color.wheel_shade_color);
		// Clearing the alpha byte gives the same colour fully transparent, so each shadow fades
		// out toward the middle.
		int clear = shade & 0x00FFFFFF;
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{shade, clear});
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{shade, clear});
	}

	// ---- adapter and current item

	/**
	 * Replaces the items. The current item stays where it is if it still exists, otherwise it
	 * becomes the last item (0 when empty). No change is reported for this.
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		stopScrolling();
		itemViews.clear();
		recycledViews.clear();
		itemHeight = 0;
		// The current item is kept in range for the new item count. For example, a day wheel
		// shrinking from 31 to 28 days moves item 30 to 27, without notifying listeners.
		currentItem = clamp(currentItem);
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private int clamp(int index) {
		int count = getItemsCount();
		if (count <= 0) {
			return 0;
		}
		return Math.max(0, Math.min(count - 1, index));
	}

	public int getCurrentItem() {
		// clamp is applied again here because the adapter's count may have changed since
		// currentItem was last set.
		return clamp(currentItem);
	}

	/**
	 * Makes index the current item (kept within the items) and tells the changing listeners if it
	 * changed.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			currentItem = 0;
			return;
		}
		// Any running drag, fling or snap is stopped, so it cannot move the wheel away from the
		// item just chosen.
		stopScrolling();
		scrollingOffset = 0;
		setCurrentInternal(clamp(index));
		invalidate();
	}

	private void setCurrentInternal(int newItem) {
		if (newItem != currentItem) {
			int old = currentItem;
			currentItem = newItem;
			notifyChangingListeners(old, newItem);
		}
	}

	// ---- listeners

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		// The listeners are iterated over a copy, so a listener can add another listener from its
		// callback without breaking the loop.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	// ---- measuring and drawing

	private int dp(float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	private int getContentWidth() {
		return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
	}

	private View obtainItemView(int index) {
		View view = itemViews.get(index);
		if (view == null && viewAdapter != null) {
			// The most recently recycled view is reused as the convert view; an empty pool passes
			// null, and the adapter makes a new view.
			View convert = recycledViews.isEmpty() ? null : recycledViews.remove(recycledViews.size() - 1);
			view = viewAdapter.getItem(index, convert, itemsParent);
			if (view != null) {
				itemViews.put(index, view);
			}
		}
		return view;
	}

	/** The height of one item: the first item's own height, at least 36dp. */
	private int getItemHeight(int contentWidth) {
		// The height is cached only once there are items, so an empty wheel measures again after
		// items arrive.
		if (itemHeight > 0) {
			return itemHeight;
		}
		int height = dp(36);
		if (getItemsCount() > 0) {
			View view = obtainItemView(0);
			if (view != null) {
				int widthSpec = contentWidth > 0
						? MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST)
						: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = Math.max(height, view.getMeasuredHeight());
			}
			itemHeight = height;
		}
		return height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
			width = widthSize;
		} else {
			// When the width is unspecified, the wheel is as wide as the widest of the first 50
			// items, but at least 80dp, plus padding.
			int max = dp(80);
			int count = Math.min(getItemsCount(), 50);
			for (int i = 0; i < count; i++) {
				View view = obtainItemView(i);
				if (view != null) {
					view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					max = Math.max(max, view.getMeasuredWidth());
				}
			}
			width = max + getPaddingLeft() + getPaddingRight();
		}

		int contentWidth = width - getPaddingLeft() - getPaddingRight();
		// The natural height is five items plus padding; for example, 36dp items give 180dp of
		// content. An EXACTLY or AT_MOST spec then replaces or caps that height.
		int height = getItemHeight(contentWidth) * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, heightSize);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int contentWidth = getContentWidth();
		int ih = getItemHeight(contentWidth);
		int centerY = getHeight() / 2;
		int count = getItemsCount();

		if (count > 0 && contentWidth > 0) {
			Map<Integer, View> used = new HashMap<Integer, View>();
			// half is 3, so up to seven items are drawn, one beyond each end of the five visible
			// items, and items scrolling in from the edges are painted.
			int half = VISIBLE_ITEMS / 2 + 1;
			for (int i = -half; i <= half; i++) {
				int index = currentItem + i;
				if (index < 0 || index >= count) {
					continue;
				}
				View view = obtainItemView(index);
				if (view == null) {
					continue;
				}
				used.put(index, view);
				view.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(ih, MeasureSpec.EXACTLY));
				view.layout(0, 0, contentWidth, ih);
				int save = canvas.save();
				// The item at offset i from the current item sits i item heights from the middle
				// slot. For example, with a 300px view and 60px items, item 0 is drawn at 120 and
				// item 1 at 180, and a scrollingOffset of 20 moves both down by 20.
				canvas.translate(getPaddingLeft(), centerY - ih / 2 + i * ih + scrollingOffset);
				view.draw(canvas);
				canvas.restoreToCount(save);
			}
			// Views no longer on screen are kept for reuse by the adapter.
			for (Map.Entry<Integer, View> entry : itemViews.entrySet()) {
				// Views that were not drawn this frame go to the pool until it holds seven, and
				// the rest are dropped; itemViews then keeps only this frame's views.
				if (!used.containsKey(entry.getKey()) && recycledViews.size() < VISIBLE_ITEMS + 2) {
					recycledViews.add(entry.getValue());
				}
			}
			itemViews.clear();
			itemViews.putAll(used);
		}

		// The shadows cover everything above and below the middle slot, and the two lines mark the
		// top and bottom edges of that slot.
		int shadeHeight = Math.max(0, centerY - ih / 2);
		topShadow.setBounds(0, 0, getWidth(), shadeHeight);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, getHeight() - shadeHeight, getWidth(), getHeight());
		bottomShadow.draw(canvas);
		canvas.drawLine(0, centerY - ih / 2, getWidth(), centerY - ih / 2, linePaint);
		canvas.drawLine(0, centerY + ih / 2, getWidth(), centerY + ih / 2, linePaint);
	}

	// ---- scrolling

	/**
	 * Moves the items by delta pixels, changing the current item as they pass the middle.
	 * Returns true when the first or last item stopped the move.
	 */
	private boolean doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return true;
		}
		int ih = getItemHeight(getContentWidth());
		scrollingOffset += delta;
		// Whole items are moved out of the offset into currentItem. For example, with 60px items,
		// item 5, offset 0 and a delta of +95: the offset becomes 95, shift is round(1.58) = 2,
		// the new item is 3, and the offset becomes 95 - 120 = -25.
		int shift = Math.round(scrollingOffset / (float) ih);
		int newItem = currentItem - shift;
		boolean stopped = false;
		// Past either end, the shift is cut so the item lands exactly on the first or last item,
		// and the rest of the delta stays in the offset.
		if (newItem < 0) {
			shift = currentItem;
			newItem = 0;
		} else if (newItem >= count) {
			shift = currentItem - (count - 1);
			newItem = count - 1;
		}
		scrollingOffset -= shift * ih;
		int limit = ih / 2;
		// At the first or last item, overscroll is limited to half an item. For example, with 60px
		// items, an offset of 50 at item 0 is cut to 30, and true tells a fling to stop.
		if (newItem == 0 && scrollingOffset > limit) {
			scrollingOffset = limit;
			stopped = true;
		} else if (newItem == count - 1 && scrollingOffset < -limit) {
			scrollingOffset = -limit;
			stopped = true;
		}
		setCurrentInternal(newItem);
		invalidate();
		return stopped;
	}

	/** Brings the nearest item to rest in the middle. */
	private void justify() {
		handler.removeCallbacks(animationTask);
		if (scrollingOffset == 0) {
			finishScrolling();
			return;
		}
		// The snap distance is the negative of the offset, which brings the offset back to exactly
		// 0.
		animateScroll(-scrollingOffset);
	}

	/** Animates a move of distance pixels (negative shows later items). */
	private void animateScroll(int distance) {
		handler.removeCallbacks(animationTask);
		scroller.forceFinished(true);
		isJustifying = true;
		// startScroll begins at Y 0, so lastScrollY starts at 0 and the first frame's delta is the
		// Scroller's first step.
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
		handler.post(animationTask);
	}

	private void finishScrolling() {
		handler.removeCallbacks(animationTask);
		isJustifying = false;
		scrollingOffset = 0;
		invalidate();
	}

	private void stopScrolling() {
		if (scroller != null) {
			scroller.forceFinished(true);
		}
		handler.removeCallbacks(animationTask);
		isJustifying = false;
		isDragging = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float y = event.getY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// A down stops any fling or snap, so the finger catches the wheel where it is, with
			// the offset left as it was.
			scroller.forceFinished(true);
			handler.removeCallbacks(animationTask);
			isJustifying = false;
			downY = y;
			lastTouchY = y;
			isDragging = false;
			ViewParent parent = getParent();
			if (parent != null) {
				// The parent may not intercept, so a vertical drag turns this wheel and does not
				// scroll an enclosing list or scroll view.
				parent.requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// No moves scroll the wheel until the finger passes the slop. The first scroll then
			// uses y - lastTouchY, where lastTouchY is still downY, so the distance covered within
			// the slop is caught up at once.
			if (!isDragging && Math.abs(y - downY) > touchSlop) {
				isDragging = true;
			}
			if (isDragging) {
				doScroll((int) (y - lastTouchY));
				lastTouchY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isDragging) {
				// The velocity is measured in pixels per second and capped at the system's maximum
				// fling speed.
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocity = (int) velocityTracker.getYVelocity();
				if (Math.abs(velocity) > minFlingVelocity) {
					isJustifying = false;
					lastScrollY = 0;
					// The fling starts at 0 with very wide limits; animationTask then applies its
					// movement as deltas through doScroll.
					scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
					handler.post(animationTask);
				} else {
					justify();
				}
			} else {
				// An up that never became a drag is handled as a tap.
				onTap(y);
			}
			isDragging = false;
			releaseVelocityTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			isDragging = false;
			releaseVelocityTracker();
			// A cancelled gesture snaps to the nearest item, so the wheel never rests between
			// items.
			justify();
			break;
		default:
			break;
		}
		return true;
	}

	private void releaseVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/** A tap scrolls the item under the finger to the middle. */
	private void onTap(float y) {
		int count = getItemsCount();
		int ih = getItemHeight(getContentWidth());
		// Counts how many items the tap is from the middle. For example, in a 300px view with 60px
		// items and no offset, a tap at y = 250 gives round(100 / 60) = 2, so the wheel animates
		// -120px and brings the item two below the middle to the middle.
		int steps = Math.round((y - getHeight() / 2f - scrollingOffset) / ih);
		int index = currentItem + steps;
		// A tap beyond the first or last item only snaps the wheel into place.
		if (index < 0 || index >= count) {
			justify();
			return;
		}
		if (steps != 0) {
			animateScroll(-steps * ih - scrollingOffset);
		} else {
			justify();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removes any pending animationTask, so it no longer runs once the view is off the window.
		stopScrolling();
		scrollingOffset = 0;
		super.onDetachedFromWindow();
	}
}
