/*
 * Adapts income-record maps to text-only rows showing a description, the sender, the time and the
 * amount of beans, with a date header on rows flagged "show". Row views are reused through a
 * Holder tag. Date and time are written by BalanceAddRecordImageAdapter.showDateAndTime, so both
 * record lists present time the same way.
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
 * 金豆收入明细 from gifts and other sources (getmoney_type 3 and 4): a text row with what it was,
 * who sent it and the beans. The first record of each day (Boolean "show" true) carries a date
 * header.
 */
public class BalanceAddRecordTextAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private LayoutInflater inflater;
	private Context mContext;

	public BalanceAddRecordTextAdapter(Context context, List<Map<String, Object>> list) {
		super();
		this.mContext = context;
		this.list = list;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView == null){
			holder = new Holder();
			convertView = inflater.inflate(R.layout.balance_add_record_text_list_item, null);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
			holder.tv_sender = (TextView) convertView.findViewById(R.id.tv_sender);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		holder.data = list.get(position);
		
		// The helper sets the header's visibility and the time text on every call, so a recycled
		// row never keeps the previous record's date.
		BalanceAddRecordImageAdapter.showDateAndTime(holder.data, holder.tv_date, holder.tv_time);
		if(!TextUtils.isEmpty(String.valueOf(holder.data.get("getmoney_info")))){
			holder.tv_info.setText(String.valueOf(holder.data.get("getmoney_info")));
		}else if("3".equals(String.valueOf(holder.data.get("getmoney_type")))){
			holder.tv_info.setText("系统赠送");
		}else{
			holder.tv_info.setText("其它");
		}
		if(!TextUtils.isEmpty(String.valueOf(holder.data.get("getmoney_sender")))){
			// A sender value such as X is shown as 来自：X; when there is no sender the line is
			// blanked, clearing any text left by a recycled row.
			holder.tv_sender.setText("来自："+holder.data.get("getmoney_sender"));
		}else{
			holder.tv_sender.setText("");
		}
		if(!TextUtils.isEmpty(String.valueOf(holder.data.get("getmoney_amount")))){
			// Appended as sent, for example 10 gives +10金豆, with no number formatting.
			holder.tv_amount.setText("+"+holder.data.get("getmoney_amount")+"金豆");
		}else{
			holder.tv_amount.setText("");
		}
		
		return convertView;
	}
	
	public class Holder{
		public TextView tv_date;
		public TextView tv_info;
		public TextView tv_sender;
		public TextView tv_time;
		public TextView tv_amount;
		
		public Map<String, Object> data;
	}
}
