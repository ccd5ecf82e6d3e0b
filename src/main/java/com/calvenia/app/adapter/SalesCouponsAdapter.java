/*
 * Binds coupon records, each a string-keyed map, to list rows showing title, amount, creation
 * date, issued count, remaining stock and validity period. Rows are inflated once and their six
 * views cached in a Holder kept as the row's tag, and each call to getView fills them again from
 * the record at that position. The four lower fields are HTML-styled, with a fixed label in one
 * colour followed by the value in another.
 */
package com.calvenia.app.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvenia.app.R;

import java.util.List;
import java.util.Map;

public class SalesCouponsAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> list;
	private LayoutInflater inflater;
	
	public SalesCouponsAdapter(Context context,List<Map<String, Object>> list){
		this.list = list;
		this.mContext = context;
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
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.sales_youhui_list_item, null);

			holder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_left = (TextView) convertView.findViewById(R.id.tv_left);
			holder.tv_limit = (TextView) convertView.findViewById(R.id.tv_limit);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Every field is set on each bind, including to "" when empty, so a recycled row keeps no
		// text from its earlier record.
		holder.data = list.get(position);
		// The empty test runs on String.valueOf, so a missing key yields "null", which passes the
		// test and is shown.
		if (!TextUtils.isEmpty(String.valueOf(holder.data.get("coupon_title")))) {
			holder.tv_name.setText(String.valueOf(holder.data.get("coupon_title")));
		} else {
			holder.tv_name.setText("");
		}
		if (!TextUtils.isEmpty(String.valueOf(holder.data.get("coupon_money")))) {
			holder.tv_amount.setText(String.valueOf(holder.data.get("coupon_money")));
		} else {
			holder.tv_amount.setText("");
		}
		
		if (!TextUtils.isEmpty(String.valueOf(holder.data.get("coupon_createtime")))) {
			// Html.fromHtml turns the two font tags into coloured spans; the value is joined into
			// the markup unescaped.
			holder.tv_date.setText(Html.fromHtml("<font color=\"#181818\">发布日期：</font><font color=\"#A1A1A1\">"+holder.data.get("coupon_createtime")+"</font>"));
		} else {
			holder.tv_date.setText("");
		}
		
		if (!TextUtils.isEmpty(String.valueOf(holder.data.get("coupon_amount")))) {
			// The count and the stock lines both end with the same fixed unit suffix after the
			// number.
			holder.tv_count.setText(Html.fromHtml("<font color=\"#181818\">发布数量：</font><font color=\"#A1A1A1\">"+holder.data.get("coupon_amount")+"张"+"</font>"));
		} else {
			holder.tv_count.setText("");
		}
		
		if (!TextUtils.isEmpty(String.valueOf(holder.data.get("coupon_stock")))) {
			holder.tv_left.setText(Html.fromHtml("<font color=\"#181818\">剩余数量：</font><font color=\"#A1A1A1\">"+holder.data.get("coupon_stock")+"张"+"</font>"));
		} else {
			holder.tv_left.setText("");
		}
		
		// Only the start time is tested; a start of A and an end of B show as "A-B", and a missing
		// end shows "A-null".
		if (!TextUtils.isEmpty(String.valueOf(holder.data.get("coupon_starttime")))) {
			holder.tv_limit.setText(Html.fromHtml("<font color=\"#181818\">有效期限：</font><font color=\"#A1A1A1\">"+holder.data.get("coupon_starttime")+"-"+holder.data.get("coupon_endtime")+"</font>"));
		} else {
			holder.tv_limit.setText("");
		}
		return convertView;
	}
	
	public class Holder {
		public TextView tv_name;
		public TextView tv_date;
		public TextView tv_left;
		public TextView tv_amount;
		public TextView tv_count;
		public TextView tv_limit;
		public Map<String, Object> data;
	}

	public void setList(List<Map<String, Object>> list) {
		// Replacing the list does not refresh the view; callers must call notifyDataSetChanged
		// afterwards.
		this.list = list;
	}

}
