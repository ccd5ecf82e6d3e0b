/*
 * Lists delivery addresses; each row shows the receiver, the phone, a default marker and the
 * combined address. getView inflates a row only when no recycled view is handed in, caches its
 * views in a Holder kept as the tag, and then sets every view from the map at that position. The
 * list is fixed at construction, so new data means changing that same list and calling
 * notifyDataSetChanged.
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
 * 收货地址 adapter
 * 
 * */
public class RecieveAddressAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;

	private Context mContext;

	private LayoutInflater inflater;

	public RecieveAddressAdapter(Context context, List<Map<String, Object>> list) {

		this.mContext = context;
		this.list = list;

		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {

		return list.size();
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
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder = null;
		if (view == null) {
			// With a null root, the row layout gets no parent layout parameters.
			view = inflater.inflate(R.layout.address_list_item, null);
			holder = new Holder();
			holder.tv_address = (TextView) view.findViewById(R.id.tv_address);
			holder.tv_default = (TextView) view.findViewById(R.id.tv_default);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_phone = (TextView) view.findViewById(R.id.tv_phone);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		holder.data = list.get(position);

		// 收货人
		if (!TextUtils.isEmpty(String
				.valueOf(holder.data.get("user_receiver")))) {
			holder.tv_name.setText("收货人："
					+ holder.data.get("user_receiver"));
		} else {
			holder.tv_name.setText("收货人：");
		}

		// 电话
		if (!TextUtils.isEmpty(String.valueOf(holder.data.get("user_phone")))) {
			holder.tv_phone.setText(String.valueOf(holder.data
					.get("user_phone")));
		} else {
			holder.tv_phone.setText("");
		}

		// 是否是默认地址
		if ("1".equals(String.valueOf(holder.data.get("isdefault")))) {
			holder.tv_default.setVisibility(View.VISIBLE);
		} else {
			holder.tv_default.setVisibility(View.GONE);
		}

		// 地址
		if ( (!TextUtils.isEmpty(String.valueOf(holder.data
						.get("user_cityAddress")))) && 
				(!TextUtils.isEmpty(String.valueOf(holder.data
						.get("user_streetAddress")))) ) {
			holder.tv_address.setText( "" + holder.data
					.get("user_cityAddress") + holder.data
					.get("user_streetAddress"));
		} else {
			holder.tv_address.setText("");
		}
		return view;
	}

	/**
	 * Holds the row views cached at inflation and the map last bound to them.
	 */
	public class Holder {
		public Map<String, Object> data;

		public TextView tv_address;
		public TextView tv_default;
		public TextView tv_name;
		public TextView tv_phone;
	}
}
