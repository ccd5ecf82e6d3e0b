/*
 * Binds a list of merchant maps to rows of find_sales_list_item, each showing a logo loaded
 * through the shared ImageLoader, a name, and an address built from two fields. getView inflates a
 * row only when the list view offers no recycled one. It caches the three child views in a Holder
 * on the row's tag, and on every call points that Holder at the current map before filling the
 * views. The list is kept by reference, so after setList or any change to it the owner must call
 * notifyDataSetChanged before getCount and getView agree again.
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
 * 商家列表: logo, name and address of each merchant. Every row carries its Holder on the tag, since
 * the click handlers read holder.data without a null check.
 */
public class FindSalesAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Process-wide singleton. It must be initialised with a configuration before displayImage is
	 * called; the application class does this at startup.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public FindSalesAdapter(Context context, List<Map<String, Object>> list) {
		super();
		this.mContext = context;
		this.list = list;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Logo options: no memory cache, disk cache on, RGB_565 uses two bytes per pixel instead
		// of the four of ARGB_8888, and EXACTLY scales the decoded bitmap down to the ImageView's
		// size.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(false)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.displayer(new SimpleBitmapDisplayer())
		.build();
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
		// The id is just the position, so it changes whenever rows are inserted or removed above
		// this one.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView == null){
			holder = new Holder();
			convertView = inflater.inflate(R.layout.find_sales_list_item, null);
			holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		// Reassigned on every bind because a recycled row still carries the map of the row it
		// showed last.
		holder.data = list.get(position);
		
		// String.valueOf turns a missing or null value into the text "null", which is not empty,
		// so the blank branch runs only for an empty string.
		if(!TextUtils.isEmpty(String.valueOf(holder.data.get("company_name")))){
			holder.tv_name.setText(String.valueOf(holder.data.get("company_name")));
		}else{
			holder.tv_name.setText("");
		}
		// The city part and the street part are joined when both are there.
		String address = "";
		// Example: city "A市" and street "B路1号" give "A市B路1号", with no separator. With an empty
		// city, address stays "" and the street alone is shown.
		if(!TextUtils.isEmpty(String.valueOf(holder.data.get("company_cityaddress")))){
			address = String.valueOf(holder.data.get("company_cityaddress"));
		}
		if(!TextUtils.isEmpty(String.valueOf(holder.data.get("company_address")))){
			address = address + holder.data.get("company_address");
		}
		holder.tv_address.setText(address);
		
		// Called on every bind so a recycled row's ImageView is pointed at the current merchant's
		// logo URL.
		imageLoader.displayImage(String.valueOf(holder.data.get("company_logo")), holder.iv_photo, options);
		
		return convertView;
	}
	
	public class Holder{
		public ImageView iv_photo;
		public TextView tv_name;
		public TextView tv_address;
		
		public Map<String, Object> data;
	}

	/**
	 * Swaps the backing list without notifying; call notifyDataSetChanged afterwards.
	 */
	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}
}
