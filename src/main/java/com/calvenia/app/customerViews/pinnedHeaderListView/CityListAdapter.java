/*
 * Each row shows one map from mList. mIndexer maps row positions to letter sections and back, so
 * both must describe the same rows in the same order. getView shows a letter only on a section's
 * first row. The pinned-header methods apply the same first-row test to the following row to
 * decide whether the header is pushed up. As the list's scroll listener, the adapter forwards the
 * first visible row to PinnedHeaderListView.configureHeaderView.
 */
package com.calvenia.app.customerViews.pinnedHeaderListView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvenia.app.R;

import java.util.List;
import java.util.Map;

/**
 * The cities of SelectCityActivity, already in letter order. Row i is city i; the first city of a
 * letter also shows that letter above its name.
 */
public class CityListAdapter extends BaseAdapter implements
		PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

	private List<Map<String, Object>> mList;

	private MySectionIndexer mIndexer;

	private LayoutInflater mInflater;

	public CityListAdapter(List<Map<String, Object>> list, MySectionIndexer indexer, Context context) {
		mList = list;
		mIndexer = indexer;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as an empty list.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates only when there is no row to reuse; the holder caches the two TextViews so
		// reused rows skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.city_list_item, parent, false);
			holder = new ViewHolder();
			holder.group = (TextView) convertView.findViewById(R.id.tv_city_group);
			holder.name = (TextView) convertView.findViewById(R.id.tv_city_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		int section = mIndexer.getSectionForPosition(position);
		// For example, if section B starts at row 5, row 5 shows "B" and rows 6 onward in B hide
		// it; rows with section -1 show no letter.
		if (section != -1 && mIndexer.getPositionForSection(section) == position) {
			holder.group.setVisibility(View.VISIBLE);
			holder.group.setText(String.valueOf(mIndexer.getSections()[section]));
		} else {
			// Set explicitly because a reused row may have shown a letter before.
			holder.group.setVisibility(View.GONE);
		}
		// String.valueOf turns a missing "city_name" entry into the text "null".
		holder.name.setText(String.valueOf(mList.get(position).get("city_name")));
		return convertView;
	}

	@Override
	public int getPinnedHeaderState(int position) {
		// Rows outside the list, or rows with no section, hide the header.
		if (position < 0 || position >= getCount() || mIndexer.getSectionForPosition(position) == -1) {
			return PINNED_HEADER_GONE;
		}
		// The row after this one starts the next section, so it pushes the header up.
		int next = position + 1;
		int nextSection = mIndexer.getSectionForPosition(next);
		// For example, with top row 4 and B starting at row 5 the header is pushed up; with top
		// row 6 it is fully visible.
		if (nextSection != -1 && mIndexer.getPositionForSection(nextSection) == next) {
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		int section = mIndexer.getSectionForPosition(position);
		if (section == -1) {
			return;
		}
		String title = String.valueOf(mIndexer.getSections()[section]);
		// The header is either a TextView itself or a layout holding tv_city_group; if neither,
		// the text is left unchanged.
		TextView text = header instanceof TextView ? (TextView) header
				: (TextView) header.findViewById(R.id.tv_city_group);
		if (text != null) {
			text.setText(title);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Only a PinnedHeaderListView gets the header update; any other list is ignored.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	private static class ViewHolder {
		TextView group;
		TextView name;
	}
}
