/*
 * Binds ad records, each a string-keyed map, to list rows that show the ad's title and creation
 * time. getView inflates a row once, keeps its views in a Holder stored as the row's tag, and
 * points the Holder at the current record on every call. The type given at construction decides
 * whether rows show an edit button, which sends the row's map to an edit screen opened for a
 * result.
 */
package com.calvenia.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.activity.EditSalesAdsActivity;
import com.calvenia.app.activity.SalesAdsListActivity;
import com.calvenia.app.utils.MyMap;
import com.calvenia.app.utils.Tools;

import java.util.List;
import java.util.Map;

public class SalesAdsAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> list;
	private LayoutInflater inflater;
	/**
	 * Set once in the constructor: 0 hides the edit button, and any other value shows it and is
	 * also passed to the edit screen.
	 */
	private int type;
	
	public SalesAdsAdapter(Context context,List<Map<String, Object>> list,int type){
		this.list = list;
		this.mContext = context;
		this.type = type;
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
		// The id is only the row index, so it does not follow a record when the list changes.
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.sales_ads_list_item, null);

			holder.btn_edit = (Button) convertView.findViewById(R.id.btn_edit);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The click listener reads holder.data when clicked rather than when bound, so a recycled
		// row edits the record it shows now.
		holder.data = list.get(position);
		
		if (type == 0) {
			holder.btn_edit.setVisibility(View.GONE);
			holder.btn_edit.setOnClickListener(null);
		} else {
			holder.btn_edit.setVisibility(View.VISIBLE);
			holder.btn_edit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MyMap myMap = new MyMap();
					myMap.setMap(holder.data);
					Bundle bundle = new Bundle();
					bundle.putSerializable("myMap", myMap);
					bundle.putInt("type", type);
					// The cast needs the context to be an Activity, which receives the result
					// under REQUEST_EDIT_CODE.
					Tools.gotoActivityForResultAtParams((Activity)mContext, EditSalesAdsActivity.class, bundle, SalesAdsListActivity.REQUEST_EDIT_CODE);
				}
			});
		}
		
		// String.valueOf turns a missing key into "null", which is not empty, so only an
		// empty-string value clears the title.
		if (!TextUtils.isEmpty(String.valueOf(holder.data.get("advert_title")))) {
			holder.tv_name.setText(String.valueOf(holder.data.get("advert_title")));
		} else {
			holder.tv_name.setText("");
		}
		
		if (!TextUtils.isEmpty(String.valueOf(holder.data.get("advert_createtime")))) {
			holder.tv_date.setText(String.valueOf(holder.data.get("advert_createtime")));
		} else {
			holder.tv_date.setText("");
		}
		return convertView;
	}
	
	public class Holder {
		public TextView tv_name;
		public TextView tv_date;
		public Button btn_edit;
		public Map<String, Object> data;
	}

	public void setList(List<Map<String, Object>> list) {
		// Only the reference is swapped; the caller must call notifyDataSetChanged for the list to
		// redraw.
		this.list = list;
	}
}
