/*
 * Binds red-packet record maps to rows of hongbao_list_item, with an avatar loaded through the
 * shared ImageLoader and text for name, time and amount. Rows are recycled through a Holder on the
 * view's tag, and each bind resets the Holder's map and every text field so nothing from the row's
 * earlier position remains. Text fields with an empty value get a fixed fallback instead: 匿名用户 for
 * the name and 0.00元 for the amount.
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
 * 红包记录: the other person's avatar and name, the time and the amount of each red packet.
 */
public class HongbaoAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private LayoutInflater inflater;
	private Context mContext;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public HongbaoAdapter(Context context, List<Map<String, Object>> list) {
		super();
		this.mContext = context;
		this.list = list;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Unlike the other lists here, these options show the icon_demo_head placeholder when the
		// avatar URL is empty or the download fails.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(false)
		.cacheOnDisc(true)
		.showImageForEmptyUri(R.mipmap.icon_demo_head)
		.showImageOnFail(R.mipmap.icon_demo_head)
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
		// Position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView == null){
			holder = new Holder();
			convertView = inflater.inflate(R.layout.hongbao_list_item, null);
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		// Reassigned on every bind because a recycled row still holds the map of its previous
		// position.
		holder.data = list.get(position);
		
		// The anonymous fallback is used only when the value's text is empty; a null value arrives
		// as the text "null" from String.valueOf and is shown as is.
		if(!TextUtils.isEmpty(String.valueOf(holder.data.get("user_realname")))){
			holder.tv_name.setText(String.valueOf(holder.data.get("user_realname")));
		}else{
			holder.tv_name.setText("匿名用户");
		}
		if(!TextUtils.isEmpty(String.valueOf(holder.data.get("create_time")))){
			holder.tv_time.setText(String.valueOf(holder.data.get("create_time")));
		}else{
			holder.tv_time.setText("");
		}
		// Example: price "12.5" gives "12.5元". The amount is shown as sent, not reformatted to two
		// decimals; only an empty string falls back to "0.00元".
		if(!TextUtils.isEmpty(String.valueOf(holder.data.get("price")))){
			holder.tv_price.setText(holder.data.get("price")+"元");
		}else{
			holder.tv_price.setText("0.00元");
		}
		
		// Rebinds the avatar each time so a reused row does not keep the previous person's
		// picture.
		imageLoader.displayImage(String.valueOf(holder.data.get("user_icon")), holder.iv_head, options);
		
		return convertView;
	}
	
	public class Holder{
		public ImageView iv_head;
		public TextView tv_name;
		public TextView tv_time;
		public TextView tv_price;
		
		public Map<String, Object> data;
	}
}
