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
 * 广告分类菜单: one cell per category name. Cell position is the pager page; the selected one is
 * drawn highlighted.
 */
public class CataGridAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private LayoutInflater inflater;
	private Context mContext;
	/** Position of the highlighted cell, -1 for none. */
	private int selectedPosition = -1;

	public CataGridAdapter(Context context, List<Map<String, Object>> list) {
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
			convertView = inflater.inflate(R.layout.cata_grid_item, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		holder.data = list.get(position);
		
		if(!TextUtils.isEmpty(String.valueOf(holder.data.get("name")))){
			holder.tv_name.setText(String.valueOf(holder.data.get("name")));
		}else{
			holder.tv_name.setText("");
		}
		// Both states are written, since a recycled cell may have been the selected one.
		if(position == selectedPosition){
			holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.white));
			holder.tv_name.setBackgroundResource(R.drawable.bg_cata_selected);
		}else{
			holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.color_black));
			holder.tv_name.setBackgroundResource(R.drawable.bg_cata_normal);
		}
		
		return convertView;
	}
	
	/**
	 * Highlights the cell at position (the page now shown), clears the others and redraws.
	 */
	public void updateStatus(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}
	
	public class Holder{
		public TextView tv_name;
		
		public Map<String, Object> data;
	}
}
