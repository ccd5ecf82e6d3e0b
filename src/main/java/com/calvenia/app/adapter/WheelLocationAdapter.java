/*
 * Feeds location records to a wheel picker, one item per record. Each item view is inflated once,
 * its name view cached in a Holder set as the tag, and the view is filled with the record's "name"
 * value at that index, or cleared when that value is empty.
 */
package com.calvenia.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.customerViews.wheels.widget.adapters.AbstractWheelAdapter;

import java.util.List;
import java.util.Map;

public class WheelLocationAdapter extends AbstractWheelAdapter {
	private List<Map<String, Object>> list;
	private LayoutInflater inflater;
	private Context mContext;

	public WheelLocationAdapter(Context context,List<Map<String, Object>> list) {
		this.mContext = context;
		this.list = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getItemsCount() {
		// The count is read from the current list size, so the wheel sees items added to or
		// removed from that same list.
		return list.size();
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.list_item, null);
			holder.listItemName = (TextView) convertView.findViewById(R.id.listItemName);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.data = list.get(index);
		
		// A missing name becomes "null", which is not empty, so it is shown; only an empty-string
		// name blanks the item.
		if (TextUtils.isEmpty(String.valueOf(holder.data.get("name")))) {
			holder.listItemName.setText("");
		} else {
			holder.listItemName.setText(String.valueOf(holder.data.get("name")));
		}
		return convertView;
	}

	public class Holder {
		public TextView listItemName;
		public Map<String, Object> data;
	}

}
