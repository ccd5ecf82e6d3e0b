/*
 * Adapts recharge-record maps to rows showing the order code, creation time, price and payment
 * state. getView reuses row views through a Holder tag and writes all four fields on every call,
 * with blank text for empty values, so a recycled row keeps nothing from its previous record.
 * setList lets the owner replace the backing list when it reloads.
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
 * 充值记录: order code, time, amount and payment state of each recharge.
 */
public class ChongzhiAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private LayoutInflater inflater;
	private Context mContext;

	public ChongzhiAdapter(Context context, List<Map<String, Object>> list) {
		super();
		this.mContext = context;
		this.list = list;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Reads the current list on each call, so after setList the count follows the new list
		// once the view is notified.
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
			convertView = inflater.inflate(R.layout.chongzhi_list_item, null);
			holder.tv_code = (TextView) convertView.findViewById(R.id.tv_code);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		holder.data = list.get(position);
		
		if(!TextUtils.isEmpty(String.valueOf(holder.data.get("recharge_code")))){
			// A code such as X is shown as 单号：X.
			holder.tv_code.setText("单号："+holder.data.get("recharge_code"));
		}else{
			holder.tv_code.setText("");
		}
		if(!TextUtils.isEmpty(String.valueOf(holder.data.get("create_time")))){
			holder.tv_time.setText(String.valueOf(holder.data.get("create_time")));
		}else{
			holder.tv_time.setText("");
		}
		if(!TextUtils.isEmpty(String.valueOf(holder.data.get("recharge_price")))){
			// Prefixed with the yuan sign as given, for example 30 shows ￥30; no rounding or
			// formatting is applied.
			holder.tv_amount.setText("￥"+holder.data.get("recharge_price"));
		}else{
			holder.tv_amount.setText("");
		}
		// "1" is a paid recharge, "0" (or empty) one still unpaid; any other text is shown as sent.
		String state = String.valueOf(holder.data.get("state"));
		if("1".equals(state)){
			holder.tv_state.setText("充值成功");
		}else if("0".equals(state) || TextUtils.isEmpty(state)){
			holder.tv_state.setText("未支付");
		}else{
			holder.tv_state.setText(state);
		}
		
		return convertView;
	}
	
	public class Holder{
		public TextView tv_code;
		public TextView tv_time;
		public TextView tv_amount;
		public TextView tv_state;
		
		public Map<String, Object> data;
	}

	/**
	 * Swaps the backing list without notifying; call notifyDataSetChanged afterwards.
	 */
	public void setList(List<Map<String, Object>> list) {
		// Only the reference changes; getCount and getView read the new list from the next redraw.
		this.list = list;
	}
}
