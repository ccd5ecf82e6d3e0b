/*
 * Binds the merchant's investment listings to rows of sales_invest_info_list_item: a picture
 * through the shared ImageLoader, plus title, amount and time text. Rows are recycled through a
 * Holder on the view's tag, and each bind resets its map and every field. The amount and time get
 * fixed prefixes, and the picture field is cut to a single URL before loading.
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
 * 商家的招商信息: picture, title, investment amount and creation time of each listing. Every row
 * carries its Holder on the tag; the click handler reads holder.data without a null check.
 */
public class SalesInvestInfoAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private LayoutInflater inflater;
	private Context mContext;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public SalesInvestInfoAdapter(Context context, List<Map<String, Object>> list) {
		super();
		this.mContext = context;
		this.list = list;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// The id is the position, so it is not stable when listings change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView == null){
			holder = new Holder();
			convertView = inflater.inflate(R.layout.sales_invest_info_list_item, null);
			holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_invest = (TextView) convertView.findViewById(R.id.tv_invest);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		// Reassigned on every bind because a recycled row still holds its previous listing map.
		holder.data = list.get(position);
		
		if(!TextUtils.isEmpty(String.valueOf(holder.data.get("business_title")))){
			holder.tv_title.setText(String.valueOf(holder.data.get("business_title")));
		}else{
			holder.tv_title.setText("");
		}
		if(!TextUtils.isEmpty(String.valueOf(holder.data.get("business_investment")))){
			// Example: "50万" is shown as "投资金额：50万". An empty value leaves the line blank,
			// including the prefix.
			holder.tv_invest.setText("投资金额："+holder.data.get("business_investment"));
		}else{
			holder.tv_invest.setText("");
		}
		if(!TextUtils.isEmpty(String.valueOf(holder.data.get("business_createtime")))){
			// The 发布于 prefix is added only when a time is present, so a blank time shows nothing
			// at all.
			holder.tv_time.setText("发布于"+holder.data.get("business_createtime"));
		}else{
			holder.tv_time.setText("");
		}
		
		// business_picurl may hold several comma-joined URLs; the row shows the first.
		String pic = String.valueOf(holder.data.get("business_picurl"));
		// Example: "a.jpg,b.jpg" becomes "a.jpg", and "a.jpg," also gives "a.jpg" because split
		// drops trailing empty parts. A value without a comma is used whole.
		if(pic.contains(",")){
			pic = pic.split(",")[0];
		}
		// Loads the chosen URL on every bind, so reused rows switch to the current listing's
		// picture.
		imageLoader.displayImage(pic, holder.iv_photo, options);
		
		return convertView;
	}
	
	public class Holder{
		public ImageView iv_photo;
		public TextView tv_title;
		public TextView tv_invest;
		public TextView tv_time;
		
		public Map<String, Object> data;
	}

	/**
	 * Swaps the backing list without notifying; call notifyDataSetChanged afterwards.
	 */
	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}
}
