/*
 * Supplies one TextView row per map, showing that map's "name" value, for a selection dialog.
 * Unlike the other adapters, it reports zero rows for a null list.
 */
package com.calvenia.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvenia.app.R;

import java.util.List;
import java.util.Map;

/**
 * A one-line list of names (categories, price ranges) for Tools.selectCityDialog. getItem returns
 * the row map itself.
 */
public class LocationAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private LayoutInflater inflater;
	private Context mContext;

	public LocationAdapter(Context context, List<Map<String, Object>> list) {
		this.mContext = context;
		this.list = list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list yields an empty view instead of an exception; with a count of zero, getItem
		// and getView are not called.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			// Passing the parent with attachToRoot false gives the row's root the parent's layout
			// params without adding it; the AdapterView adds the row itself.
			convertView = inflater.inflate(R.layout.location_list_item, parent, false);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_location_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Refreshed on each bind because a reused row keeps the map of its previous position.
		holder.data = list.get(position);
		String name = String.valueOf(holder.data.get("name"));
		// name comes from String.valueOf, so a null value shows as "null"; the check only keeps an
		// empty string empty.
		holder.tv_name.setText(TextUtils.isEmpty(name) ? "" : name);
		return convertView;
	}

	public class Holder {
		public TextView tv_name;
		public Map<String, Object> data;
	}
}
