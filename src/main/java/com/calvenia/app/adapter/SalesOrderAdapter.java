/*
 * Binds order records to list rows with order code, creation date, days elapsed and a status
 * label. Rows are inflated once, their views cached in a Holder set as the row's tag, and each
 * bind fills them from the record at that position. The numeric order_status is compared as text
 * against the codes 0 to 7, each giving a fixed status label.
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

public class SalesOrderAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private Context context;
	private LayoutInflater inflater;

	public SalesOrderAdapter(Context context, List<Map<String, Object>> list) {
		this.list = list;
		this.context = context;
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
			convertView = inflater.inflate(R.layout.sales_order_list_item, null);

			holder.tv_off = (TextView) convertView.findViewById(R.id.tv_off);
			holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// All text fields except the status are reset on each bind, including to "" when empty, so
		// recycled rows carry none of them over.
		holder.data = list.get(position);
		
		if (!TextUtils.isEmpty(String.valueOf(holder.data.get("order_code")))) {
			// Fixed prefixes are joined to the raw value; the empty test sees a missing key as
			// "null" and so shows it.
			holder.tv_num.setText("订单编号:"+holder.data.get("order_code"));
		} else {
			holder.tv_num.setText("");
		}
		
		if (!TextUtils.isEmpty(String.valueOf(holder.data.get("order_createtime")))) {
			holder.tv_date.setText("创建日期:"+holder.data.get("order_createtime"));
		} else {
			holder.tv_date.setText("");
		}
		if (!TextUtils.isEmpty(String.valueOf(holder.data.get("order_createtime")))) {
			holder.tv_date.setText("创建日期:"+holder.data.get("order_createtime"));
		} else {
			holder.tv_date.setText("");
		}
		
		if (!TextUtils.isEmpty(String.valueOf(holder.data.get("daysofnopayfor")))) {
			// The elapsed-days value is placed between a fixed prefix and a unit suffix, with no
			// number formatting.
			holder.tv_off.setText("距今:"+holder.data.get("daysofnopayfor")+"天");
		} else {
			holder.tv_off.setText("");
		}
		// String.valueOf lets an Integer 3 and a String "3" both match "3" and choose the fourth
		// label.
		if ("0".equals(String.valueOf(holder.data.get("order_status")))) {
			holder.tv_status.setText("待付款");
		} else if("1".equals(String.valueOf(holder.data.get("order_status")))) {
			holder.tv_status.setText("待发货");
		}
		  else if("2".equals(String.valueOf(holder.data.get("order_status")))) {
				holder.tv_status.setText("已发货");
			}
		  
		  else if("3".equals(String.valueOf(holder.data.get("order_status")))) {
				holder.tv_status.setText("交易完成");
			}
		  
		  else if("4".equals(String.valueOf(holder.data.get("order_status")))) {
				holder.tv_status.setText("等待兑换");
			}
		  
		  else if("5".equals(String.valueOf(holder.data.get("order_status")))) {
				holder.tv_status.setText("兑换成功");
			}
		  
		  else if("6".equals(String.valueOf(holder.data.get("order_status")))) {
				holder.tv_status.setText("兑换失败");
			}
		  
		  else if("7".equals(String.valueOf(holder.data.get("order_status")))) {
				// Any status outside 0 to 7 changes nothing, so a recycled row keeps the label it
				// showed for its earlier record.
				holder.tv_status.setText("交易关闭");
			}
		  
		return convertView;
	}

	public class Holder {
		public TextView tv_num;
		public TextView tv_date;
		public TextView tv_off;
		public TextView tv_status;
		public Map<String, Object> data;
	}

	public void setList(List<Map<String, Object>> list) {
		// Only the reference changes; callers must notify the adapter so rows redraw.
		this.list = list;
	}
}
