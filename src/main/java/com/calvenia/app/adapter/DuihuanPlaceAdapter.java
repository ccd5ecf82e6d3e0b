/*
 * Builds text-only rows from duihuan_place_list_item for a list of exchange records. Each row
 * shows change_phone as is, and change_time and change_address after fixed labels. Views are
 * inflated once per row and reused through a Holder kept in the tag, and each bind sets or clears
 * all three text views so recycled rows carry no old text. setList swaps the list reference
 * without notifying, so the owner refreshes the view.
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
 * 兑换地点
 */
public class DuihuanPlaceAdapter extends BaseAdapter {
	
	private List<Map<String, Object>> list;
	private LayoutInflater inflater;
	private Context mContext;
	
	public DuihuanPlaceAdapter(Context context, List<Map<String, Object>> list) {
		super();
		this.mContext = context;
		this.list = list;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return list.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// The three lookups are done once per inflated row and then read from the Holder.
		if(convertView == null){
			holder = new Holder();
			convertView = inflater.inflate(R.layout.duihuan_place_list_item, null);
			holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		holder.data = list.get(position);
		
		// A null or missing phone shows as the text "null", because String.valueOf gives that, not
		// an empty string, for null.
		if(!TextUtils.isEmpty(String.valueOf(holder.data.get("change_phone")))){
			holder.tv_phone.setText(String.valueOf(holder.data.get("change_phone")));
		}else{
			holder.tv_phone.setText("");
		}
		if(!TextUtils.isEmpty(String.valueOf(holder.data.get("change_time")))){
			// Example: change_time 10:30 renders as 兑换时间：10:30.
			holder.tv_date.setText("兑换时间："+holder.data.get("change_time"));
		}else{
			holder.tv_date.setText("");
		}
		if(!TextUtils.isEmpty(String.valueOf(holder.data.get("change_address")))){
			// The address gets its label the same way, so an empty value clears the line rather
			// than leaving a bare label.
			holder.tv_address.setText("兑换地点："+holder.data.get("change_address"));
		}else{
			holder.tv_address.setText("");
		}
		
		return convertView;
	}
	
	public class Holder{
		public TextView tv_phone;
		public TextView tv_date;
		public TextView tv_address;
		
		public Map<String, Object> data;
	}

	/**
	 * Reference swap only; the owner calls notifyDataSetChanged.
	 */
	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}
}
