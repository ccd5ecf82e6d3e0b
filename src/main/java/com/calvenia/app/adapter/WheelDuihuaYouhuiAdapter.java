/*
 * Feeds coupon records to a wheel picker, one item per record, through getItemsCount and getItem.
 * Each item view is inflated once, its text view cached in a Holder set as the tag, and filled
 * from the record at that index. A record whose id turns into an empty string shows a fixed label
 * instead of an amount.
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

public class WheelDuihuaYouhuiAdapter extends AbstractWheelAdapter {
	private List<Map<String, Object>> list;
	private LayoutInflater inflater;
	private Context mContext;

	public WheelDuihuaYouhuiAdapter(Context context,List<Map<String, Object>> list) {
		this.mContext = context;
		this.list = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getItemsCount() {
		return list.size();
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.duihuan_youhui_list_item, null);
			holder.tv_youhui = (TextView) convertView.findViewById(R.id.tv_youhui);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.data = list.get(index);
		
		// Only an empty-string id takes this branch; a missing id becomes "null" and shows the
		// amount line instead.
		if (TextUtils.isEmpty(String.valueOf(holder.data.get("id")))) {
			holder.tv_youhui.setText("不使用");
		} else {
			// A coupon_money of 5 shows as the fixed prefix, then 5, then the unit suffix; a
			// missing amount shows "null".
			holder.tv_youhui.setText("金额："+ holder.data.get("coupon_money") +"元");
		}
		return convertView;
	}

	public class Holder {
		public TextView tv_youhui;
		public Map<String, Object> data;
	}

}
