/*
 * Shows withdrawal records in a list, where each row map supplies the amount, date, bank account
 * and bank name that getView copies into a recycled row view. The adapter reads whatever list it
 * holds at the time, so a list passed to setList only appears after the owner calls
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

public class WithdrawAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * Replaces the backing list without notifying the view, so callers must trigger a refresh
	 * themselves.
	 */
	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}
	private LayoutInflater inflater;

	public WithdrawAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) context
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
		// Row ids are just positions, so they do not stay with a record when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A new row inflates the layout and looks up the four text views once. A recycled view
		// brings its Holder back through the tag set below.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(
					R.layout.withdraw_list_item, null);
			holder.tv_account = (TextView) convertView.findViewById(R.id.tv_account);
			holder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
			holder.tv_bank = (TextView) convertView.findViewById(R.id.tv_bank);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.data = list.get(position);
		if (!TextUtils.isEmpty(String.valueOf(holder.data.get("recharge_price")))) {
			holder.tv_amount.setText(String.valueOf(holder.data.get("recharge_price")));
		}else{
			holder.tv_amount.setText("");
		}
		if (!TextUtils.isEmpty(String.valueOf(holder.data.get("create_time")))) {
			holder.tv_date.setText(String.valueOf(holder.data.get("create_time")));
		}else{
			holder.tv_date.setText("");
		}
		if (!TextUtils.isEmpty(String.valueOf(holder.data.get("company_bankaccount")))) {
			holder.tv_account.setText(String.valueOf(holder.data.get("company_bankaccount")));
		}else{
			holder.tv_account.setText("");
		}
		if (!TextUtils.isEmpty(String.valueOf(holder.data.get("company_bank")))) {
			holder.tv_bank.setText(String.valueOf(holder.data.get("company_bank")));
		}else{
			holder.tv_bank.setText("");
		}
		return convertView;
	}

	public class Holder {
		public Map<String, Object> data;
		public TextView tv_account;
		public TextView tv_amount;
		public TextView tv_bank;
		public TextView tv_date;
	}
}
