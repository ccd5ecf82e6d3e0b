/*
 * Fills coupon rows from a list of maps, showing a title, an amount, a coloured validity line and
 * a status label. getView reuses the Holder cached on a recycled row and then writes every field
 * from the map at that position. Each branch sets its view either way, so a recycled row never
 * shows a stale value. setList swaps the backing list, and the rows only change after
 * notifyDataSetChanged.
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

/**
 * 我的优惠券
 * 
 * */
public class MyCouponsAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, Object>> list;

	private LayoutInflater inflater;

	public MyCouponsAdapter(Context context, List<Map<String, Object>> list) {
		this.list = list;
		this.mContext = context;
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
			holder = new Holder();
			// With a null root, the row layout is inflated without a parent's layout parameters.
			view = inflater.inflate(R.layout.my_youhui_list_item, null);
			holder.tv_amount = (TextView) view.findViewById(R.id.tv_amount);
			holder.tv_limit = (TextView) view.findViewById(R.id.tv_limit);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_status = (TextView) view.findViewById(R.id.tv_status);

			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		holder.data = list.get(position);

		// 优惠券名称
		if (!TextUtils.isEmpty(String.valueOf(holder.data.get("coupon_title")))) {
			holder.tv_name.setText(String.valueOf(holder.data
					.get("coupon_title")));
		} else {
			holder.tv_name.setText("");
		}

		// 优惠券金额
		if (!TextUtils.isEmpty(String.valueOf(holder.data.get("coupon_money")))) {
			holder.tv_amount.setText(String.valueOf(holder.data
					.get("coupon_money")));
		} else {
			holder.tv_amount.setText("");
		}

		// 优惠券使用期限
		if (!TextUtils.isEmpty(String.valueOf(holder.data
				.get("coupon_starttime")))) {
			holder.tv_limit.setText(Html.fromHtml("<font color=\"#181818\">有效期限："
					+ "</font>"
					+ "<font color=\"#A1A1A1\">"
					+ holder.data.get("coupon_starttime")
					+ "-"
					+ holder.data.get("coupon_endtime") + "</font>"));
		} else {
			holder.tv_limit.setText("");
		}

		// 优惠券使用状态
		if (!TextUtils.isEmpty(String
				.valueOf(holder.data.get("coupon_status")))) {
			holder.tv_status.setVisibility(View.VISIBLE);
			holder.tv_status.setText(String.valueOf(holder.data
					.get("coupon_status")));
		} else {
			holder.tv_status.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * This replaces the reference only; follow it with notifyDataSetChanged.
	 */
	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}

	/**
	 * Holds the row views looked up once at inflation, plus the map last bound to them.
	 */
	public class Holder {
		public Map<String, Object> data;

		public TextView tv_amount;

		public TextView tv_limit;

		public TextView tv_name;

		public TextView tv_status;

	}

}
