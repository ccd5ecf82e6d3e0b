/*
 * setAdapter wraps the adapter so that every row is a SwipeRow: the adapter's view with a menu of
 * buttons beside it, built once when the row is first made. dispatchTouchEvent sees each gesture
 * before ListView does. It decides whether the gesture is a horizontal swipe, which moves that
 * row's offset, or a normal gesture, which is passed on. mOpenRow remembers the row left open, so
 * the next touch elsewhere can close it. Button clicks go to onMenuItemClick, which asks the
 * listener and closes the row unless told to keep it open.
 */
package com.calvenia.app.customerViews.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * A ListView whose rows can be swiped left to show a menu built by the SwipeMenuCreator. A tap on a
 * menu item calls the OnMenuItemClickListener with the row's position; when it returns false the
 * menu closes. A tap elsewhere closes an open menu; a plain tap on a row is a normal item click.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator mMenuCreator;

	private OnMenuItemClickListener mOnMenuItemClickListener;

	private int mTouchSlop;

	private float mDownX;

	private float mDownY;

	/**
	 * The SwipeRow under the last down event; null when the touch hit no row or a child that is
	 * not a SwipeRow.
	 */
	private SwipeRow mTouchRow;

	private SwipeRow mOpenRow;

	/**
	 * The touched row's offset when the swipe began; each move sets the offset relative to it, so
	 * a swipe can start on an already open row.
	 */
	private int mStartOffset;

	private boolean mSwiping;

	/** The rest of a gesture whose down only closed an open menu is swallowed. */
	private boolean mIgnoreGesture;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Both remembered rows belong to the old adapter's views, so they are dropped before the
		// views are replaced.
		mOpenRow = null;
		mTouchRow = null;
		super.setAdapter(adapter == null ? null : new SwipeAdapter(adapter));
	}

	private SwipeRow rowAt(float x, float y) {
		int position = pointToPosition((int) x, (int) y);
		if (position == INVALID_POSITION) {
			return null;
		}
		// getChildAt counts only visible children, so the adapter position is turned into a child
		// index by subtracting the first visible position.
		View child = getChildAt(position - getFirstVisiblePosition());
		return child instanceof SwipeRow ? (SwipeRow) child : null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		float x = ev.getX();
		float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = y;
			mSwiping = false;
			mIgnoreGesture = false;
			mTouchRow = rowAt(x, y);
			if (mOpenRow != null && mOpenRow.getOffset() > 0) {
				// The menu fills the rightmost offset pixels of the row. For example, a row with
				// left 0, width 1080 and offset 200 takes a touch on its menu only when x >= 880.
				boolean onMenu = mTouchRow == mOpenRow
						&& x >= mOpenRow.getLeft() + mOpenRow.getWidth() - mOpenRow.getOffset();
				if (!onMenu) {
					mOpenRow.setOffset(0);
					mOpenRow = null;
					mIgnoreGesture = true;
					// The down is consumed and not passed to ListView, so this gesture cannot
					// scroll the list or click a row; mIgnoreGesture swallows its moves and up.
					return true;
				}
			}
			return super.dispatchTouchEvent(ev);
		case MotionEvent.ACTION_MOVE:
			if (mIgnoreGesture) {
				return true;
			}
			float dx = x - mDownX;
			// A swipe starts only on a row that has a menu, once horizontal travel passes the
			// touch slop and is larger than the vertical travel. A mainly vertical drag stays a
			// list scroll.
			if (!mSwiping && mTouchRow != null && mTouchRow.getMenuWidth() > 0
					&& Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(y - mDownY)) {
				mSwiping = true;
				mStartOffset = mTouchRow.getOffset();
				ViewParent parent = getParent();
				if (parent != null) {
					// Stops a scrolling parent from taking over the rest of the horizontal drag.
					parent.requestDisallowInterceptTouchEvent(true);
				}
				// The list and the row forget the press, so no item click follows the swipe.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			if (mSwiping) {
				// A leftward drag has a negative dx and so opens the menu. For example, a start of
				// 0 and a dx of -150 give an offset of 150, which setOffset then keeps within [0,
				// menuWidth].
				mTouchRow.setOffset((int) (mStartOffset - dx));
				return true;
			}
			return super.dispatchTouchEvent(ev);
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIgnoreGesture) {
				mIgnoreGesture = false;
				return true;
			}
			if (mSwiping) {
				mSwiping = false;
				if (action == MotionEvent.ACTION_UP
						&& mTouchRow.getOffset() > mTouchRow.getMenuWidth() / 2) {
					mTouchRow.setOffset(mTouchRow.getMenuWidth());
					// Opening this row closes any other open row.
					if (mOpenRow != null && mOpenRow != mTouchRow) {
						mOpenRow.setOffset(0);
					}
					mOpenRow = mTouchRow;
				} else {
					mTouchRow.setOffset(0);
					if (mOpenRow == mTouchRow) {
						mOpenRow = null;
					}
				}
				return true;
			}
			// An up with no swipe goes to ListView, where a press that was not cancelled becomes
			// an ordinary item click.
			return super.dispatchTouchEvent(ev);
		default:
			return super.dispatchTouchEvent(ev);
		}
	}

	private void onMenuItemClick(SwipeRow row, int index) {
		// With no listener, keepOpen stays false and the tapped row closes.
		boolean keepOpen = false;
		if (mOnMenuItemClickListener != null) {
			keepOpen = mOnMenuItemClickListener.onMenuItemClick(row.position, row.menu, index);
		}
		if (!keepOpen) {
			row.setOffset(0);
			if (mOpenRow == row) {
				mOpenRow = null;
			}
		}
	}

	/**
	 * Wraps each row of the given adapter in a SwipeRow; everything else is passed through, so the
	 * positions and data-change notices are those of the given adapter.
	 */
	private class SwipeAdapter implements ListAdapter {

		private final ListAdapter mAdapter;

		SwipeAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeRow row;
			if (convertView instanceof SwipeRow) {
				row = (SwipeRow) convertView;
				// A recycled row hands its old content to the wrapped adapter as convertView. Rows
				// are reused only with the same view type, so the content is usually rebound in
				// place.
				View content = mAdapter.getView(position, row.content, parent);
				row.setContent(content);
				// A recycled row may have been left open for an earlier position, so it is closed
				// and no longer counted as the open row.
				row.setOffset(0);
				if (mOpenRow == row) {
					mOpenRow = null;
				}
			} else {
				View content = mAdapter.getView(position, null, parent);
				// The creator is only given the new menu, not the position, and each row keeps the
				// menu from when it was created. That menu is reused however often the row is
				// recycled.
				SwipeMenu menu = new SwipeMenu(getContext());
				if (mMenuCreator != null) {
					mMenuCreator.create(menu);
				}
				row = new SwipeRow(getContext(), content, menu);
			}
			// Rebound on every getView, so a menu click reports the row's current adapter
			// position.
			row.position = position;
			return row;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}

	/**
	 * A row: the adapter's view, with the menu laid out to its right. The offset (0 = closed, menu
	 * width = open) moves both to the left.
	 */
	private class SwipeRow extends ViewGroup {

		View content;

		final SwipeMenu menu;

		final LinearLayout menuView;

		/**
		 * The adapter position this row was last bound to.
		 */
		int position;

		private int offset;

		private int menuWidth;

		SwipeRow(Context context, View content, SwipeMenu menu) {
			super(context);
			this.menu = menu;
			menuView = new LinearLayout(context);
			menuView.setOrientation(LinearLayout.HORIZONTAL);
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				final int index = i;
				SwipeMenuItem item = items.get(i);
				TextView button = new TextView(context);
				button.setText(item.getTitle());
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				button.setTextColor(item.getTitleColor());
				button.setGravity(Gravity.CENTER);
				button.setBackgroundDrawable(item.getBackground());
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onMenuItemClick(SwipeRow.this, index);
					}
				});
				menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
						LinearLayout.LayoutParams.MATCH_PARENT));
				// menuWidth is the sum of the item widths; with no items it stays 0, and
				// dispatchTouchEvent never starts a swipe on the row.
				menuWidth += item.getWidth();
			}
			setContent(content);
			addView(menuView);
		}

		void setContent(View newContent) {
			if (newContent == content) {
				return;
			}
			if (content != null) {
				removeView(content);
			}
			content = newContent;
			// A view can have only one parent, so the content is first removed from any group that
			// still holds it.
			if (newContent.getParent() instanceof ViewGroup) {
				((ViewGroup) newContent.getParent()).removeView(newContent);
			}
			// Index 0 keeps the content before menuView among the children.
			addView(newContent, 0);
		}

		int getOffset() {
			return offset;
		}

		int getMenuWidth() {
			return menuWidth;
		}

		void setOffset(int newOffset) {
			// The offset is kept within [0, menuWidth]; for example, 350 on a 300px menu becomes
			// 300, and -20 becomes 0.
			offset = Math.max(0, Math.min(menuWidth, newOffset));
			// The children are moved directly at the current size instead of requesting a layout,
			// so the row follows the finger on the same frame.
			layoutChildren(getWidth(), getHeight());
			invalidate();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			ViewGroup.LayoutParams lp = content.getLayoutParams();
			// A fixed positive height in the content's layout params is measured exactly; any
			// other height lets the content choose its own, and the row takes that height.
			int heightSpec = lp != null && lp.height > 0
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			content.measure(widthMeasureSpec, heightSpec);
			int width = resolveSize(content.getMeasuredWidth(), widthMeasureSpec);
			int height = content.getMeasuredHeight();
			// The menu is forced to menuWidth and to the content's height, so every button matches
			// the row's height.
			menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			layoutChildren(r - l, b - t);
		}

		private void layoutChildren(int width, int height) {
			// For example, with width 1080, offset 200 and a 300px menu, the content spans -200 to
			// 880 and the menu spans 880 to 1180. Only the parts within the row's bounds are seen.
			content.layout(-offset, 0, width - offset, height);
			menuView.layout(width - offset, 0, width - offset + menuWidth, height);
		}
	}
}
