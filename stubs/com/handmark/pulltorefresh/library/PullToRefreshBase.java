// Stand-in for handmark PullToRefresh (com.handmark.pulltorefresh.library), which cannot be had
// here: a vertical container around a scrolling view. Pulling down at its top (or up at its end)
// past a threshold calls the OnRefreshListener, with that direction as the current mode, until
// onRefreshComplete(). Written from the app's callers only.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean allowsStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean allowsEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public static interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Drag distance, in dp, that starts a refresh. */
	private static final int THRESHOLD_DP = 60;

	private final T refreshableView;
	private final TextView header;
	private final TextView footer;
	private final int threshold;

	private Mode mode = Mode.PULL_FROM_START;
	private Mode currentMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> listener;
	private CharSequence lastUpdatedLabel;
	private boolean refreshing;

	private float downY;
	private boolean readyStartAtDown;
	private boolean readyEndAtDown;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		threshold = (int) (THRESHOLD_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		header = makeLabel(context);
		footer = makeLabel(context);
		refreshableView = createRefreshableView(context, attrs);
		addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	private static TextView makeLabel(Context context) {
		TextView label = new TextView(context);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		label.setPadding(pad, pad, pad, pad);
		label.setGravity(Gravity.CENTER);
		label.setTextColor(Color.DKGRAY);
		label.setVisibility(GONE);
		return label;
	}

	/** Makes the wrapped view. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the wrapped view shows its first item from the top. */
	protected abstract boolean isReadyForPullStart();

	/** True when the wrapped view shows its last item to the bottom. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public void setMode(Mode mode) {
		this.mode = mode == null ? Mode.PULL_FROM_START : mode;
	}

	/** The direction of the refresh in progress (or of the last one). */
	public Mode getCurrentMode() {
		return currentMode;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				lastUpdatedLabel = label;
				if (refreshing) {
					showLabel(currentMode == Mode.PULL_FROM_END ? footer : header, "正在加载...");
				}
			}
		};
	}

	/** Ends the refresh in progress and hides its header or footer. */
	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
		footer.setVisibility(GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Watches the gesture without taking it from the wrapped view.
		if (!refreshing) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				readyStartAtDown = mode.allowsStart() && isReadyForPullStart();
				readyEndAtDown = mode.allowsEnd() && isReadyForPullEnd();
				break;
			case MotionEvent.ACTION_MOVE: {
				float dy = ev.getY() - downY;
				if (readyStartAtDown && dy > 0) {
					showLabel(header, dy >= threshold ? "松开刷新" : "下拉刷新");
				} else if (readyEndAtDown && dy < 0) {
					showLabel(footer, -dy >= threshold ? "松开加载更多" : "上拉加载更多");
				} else {
					header.setVisibility(GONE);
					footer.setVisibility(GONE);
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				float dy = ev.getY() - downY;
				header.setVisibility(GONE);
				footer.setVisibility(GONE);
				if (readyStartAtDown && dy >= threshold && isReadyForPullStart()) {
					startRefresh(Mode.PULL_FROM_START);
				} else if (readyEndAtDown && -dy >= threshold && isReadyForPullEnd()) {
					startRefresh(Mode.PULL_FROM_END);
				}
				readyStartAtDown = readyEndAtDown = false;
				break;
			}
			case MotionEvent.ACTION_CANCEL:
				header.setVisibility(GONE);
				footer.setVisibility(GONE);
				readyStartAtDown = readyEndAtDown = false;
				break;
			default:
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private void startRefresh(Mode direction) {
		refreshing = true;
		currentMode = direction;
		showLabel(direction == Mode.PULL_FROM_END ? footer : header, "正在加载...");
		if (listener != null) {
			listener.onRefresh(this);
		}
	}

	private void showLabel(TextView label, String text) {
		label.setText(lastUpdatedLabel == null || lastUpdatedLabel.length() == 0 ? text
				: text + "\n最后更新：" + lastUpdatedLabel);
		label.setVisibility(VISIBLE);
	}
}
