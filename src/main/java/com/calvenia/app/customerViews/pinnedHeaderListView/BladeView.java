/*
 * onTouchEvent maps the touch height to one of the 27 rows in LETTERS. Only when the row changes
 * does it store the row in mChoose, update the pop-up, call the listener and redraw. On release it
 * clears mChoose and posts mDismissTask 300 ms later. A new touch cancels that pending dismissal
 * through showPopup. The pop-up view is created on first use and then reused.
 */
package com.calvenia.app.customerViews.pinnedHeaderListView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvenia.app.R;

/**
 * The letter index beside the city list: "#" and A to Z from top to bottom. Touching or moving over
 * a letter reports it to the listener and shows it large in the middle of the screen.
 */
public class BladeView extends View {

	public interface OnItemClickListener {
		void onItemClick(String letter);
	}

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnItemClickListener mOnItemClickListener;

	/**
	 * -1 means no finger is down; any other value indexes LETTERS for the row under the finger.
	 */
	private int mChoose = -1;

	private Paint mPaint = new Paint();

	private PopupWindow mPopupWindow;

	private TextView mPopupText;

	private final Runnable mDismissTask = new Runnable() {
		@Override
		public void run() {
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
		}
	};

	public BladeView(Context context) {
		super(context);
	}

	public BladeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BladeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The pressed background shows only while mChoose holds a row.
		if (mChoose != -1) {
			canvas.drawColor(getResources().getColor(R.color.bg_blade_pressed));
		}
		int height = getHeight();
		int width = getWidth();
		// Each letter gets an equal slice of the height; for example 540px gives 20px per row.
		float itemHeight = height / (float) LETTERS.length;
		mPaint.setAntiAlias(true);
		// The smaller of 80% of a row and 12sp, so letters never overlap on a short view; for
		// example 20px rows cap the text at 16px.
		mPaint.setTextSize(Math.min(itemHeight * 0.8f,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics())));
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(getResources().getColor(
					i == mChoose ? R.color.title_main_color : R.color.blade_text_color));
			float x = (width - mPaint.measureText(LETTERS[i])) / 2;
			// Baseline near the row's vertical center; for row 1 with 20px rows and 16px text: 20
			// + (20 + 16) / 2 = 38.
			float y = itemHeight * i + (itemHeight + mPaint.getTextSize()) / 2;
			canvas.drawText(LETTERS[i], x, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		// The minimum of 1 keeps the division below finite before the view has a height.
		int height = Math.max(getHeight(), 1);
		// For example y 270 on a 540px view gives 0.5 × 27 = 13.5, truncated to row 13, "M".
		int index = (int) (event.getY() / height * LETTERS.length);
		// Drags above or below the view clamp to "#" or "Z".
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Moves within the same row neither re-notify the listener nor redraw.
			if (index != mChoose) {
				mChoose = index;
				showPopup(LETTERS[index]);
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(LETTERS[index]);
				}
				invalidate();
			}
			// Returning true for ACTION_DOWN makes this view receive the rest of the gesture.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mChoose = -1;
			removeCallbacks(mDismissTask);
			// Removing first keeps a single pending dismissal, so the pop-up stays 300 ms past the
			// last release.
			postDelayed(mDismissTask, 300);
			invalidate();
			return true;
		default:
			return true;
		}
	}

	private void showPopup(String letter) {
		// With no window token there is nothing to anchor the pop-up, so it is skipped while the
		// listener is still called.
		if (getWindowToken() == null) {
			return;
		}
		// Cancels a dismissal from an earlier release so a quick new touch keeps the pop-up up.
		removeCallbacks(mDismissTask);
		if (mPopupWindow == null) {
			// The pop-up is an 80dp square; for example 240px at density 3.0.
			int size = (int) (80 * getResources().getDisplayMetrics().density + 0.5f);
			mPopupText = new TextView(getContext());
			mPopupText.setBackgroundColor(getResources().getColor(R.color.bg_popup));
			mPopupText.setTextColor(getResources().getColor(R.color.white));
			mPopupText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
			mPopupText.setGravity(Gravity.CENTER);
			mPopupWindow = new PopupWindow(mPopupText, size, size);
		}
		mPopupText.setText(letter);
		if (!mPopupWindow.isShowing()) {
			try {
				mPopupWindow.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
			} catch (RuntimeException e) {
				// The window may be going away; the index still works without the pop-up.
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// A dismissal posted before detach is dropped, and a showing pop-up is closed before the
		// view leaves its window.
		removeCallbacks(mDismissTask);
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		super.onDetachedFromWindow();
	}
}
