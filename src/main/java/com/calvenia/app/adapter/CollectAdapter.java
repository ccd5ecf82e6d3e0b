/*
 * Binds a list of maps to favourite rows from collect_list_item, filling in the name, the company
 * and the collect time, and loading icon_url into the image. getView inflates a row only when no
 * recycled view is offered, keeping the row's views in a Holder stored as its tag. The list is
 * held by reference and read on every getCount and getView, so changes show only after the owner
 * calls notifyDataSetChanged.
 */
package com.calvenia.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvenia.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;
import java.util.Map;

/**
 * 收藏
 */
public class CollectAdapter extends BaseAdapter {
	
	/**
	 * The same list object the caller passed in; it is not copied.
	 */
	private List<Map<String, Object>> list;
	private LayoutInflater inflater;
	private Context mContext;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	public CollectAdapter(Context context, List<Map<String, Object>> list) {
		super();
		this.mContext = context;
		this.list = list;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Images are cached on disk but not in memory, decoded as RGB_565 (two bytes per pixel
		// instead of four for ARGB_8888) and scaled exactly to the view.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(false)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.displayer(new SimpleBitmapDisplayer())
		.build();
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
		// The row id is just its position, so ids shift when the list changes order.
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A new row is inflated once; a recycled row gets its Holder back from the tag and skips
		// the findViewById lookups.
		if(convertView == null){
			holder = new Holder();
			convertView = inflater.inflate(R.layout.collect_list_item, null);
			holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			holder.tv_company = (TextView) convertView.findViewById(R.id.tv_company);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		holder.data = list.get(position);
		
		// String.valueOf turns a missing key or null value into the text "null", which is not
		// empty and is shown as is. Only an empty string clears the view.
		if(!TextUtils.isEmpty(String.valueOf(holder.data.get("name")))){
			holder.tv_name.setText(String.valueOf(holder.data.get("name")));
		}else{
			// Clearing matters because a recycled row still holds the text of the item it last
			// showed.
			holder.tv_name.setText("");
		}
		if(!TextUtils.isEmpty(String.valueOf(holder.data.get("company_name")))){
			holder.tv_company.setText(String.valueOf(holder.data.get("company_name")));
		}else{
			holder.tv_company.setText("");
		}
		if(!TextUtils.isEmpty(String.valueOf(holder.data.get("collect_time")))){
			// The raw collect_time value is appended after the prefix without formatting.
			holder.tv_date.setText("收藏于"+holder.data.get("collect_time"));
		}else{
			holder.tv_date.setText("");
		}
		
		imageLoader.displayImage(String.valueOf(holder.data.get("icon_url")), holder.iv_photo, options);
		return convertView;
	}
	
	/**
	 * Per-row cache of views; data is reset to the bound item on every getView.
	 */
	public class Holder{
		public ImageView iv_photo;
		public TextView tv_name;
		public TextView tv_company;
		public TextView tv_date;
		
		public Map<String, Object> data;
	}

	/**
	 * Swaps the list reference only and does not refresh the view.
	 */
	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}
}
