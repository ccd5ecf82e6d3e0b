/*
 * Binds goods to grid cells from goodes_index_grid_list_item. Each cell shows a name, a coloured
 * price line in 金豆 built with Html.fromHtml, and the goods_picsmall image. The constructor
 * computes one pixel width and height from the screen width and applies them to the image of every
 * newly inflated cell, so all cells share one size. The context must be an Activity, because it is
 * cast to one to read the display width.
 */
package com.calvenia.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.utils.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;
import java.util.Map;

public class GoodsIndexAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<Map<String, Object>> list;
	private LayoutInflater inflater;
	/**
	 * Pixel size set on every cell's image, fixed once at construction.
	 */
	private int width,height;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	/**
	 * @param context
	 * @param list
	 */
	public GoodsIndexAdapter(Context context, List<Map<String, Object>> list) {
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
		// A third of the screen width after 61 dp is taken off. If 1 dp is 3 px on a 1080 px
		// screen, width = (1080 - 183) / 3 = 299, and integer division drops any remainder.
		width = (((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() - Tools.dip2px(context, 61))/3;
		// A third of the width after 1 dp, less 20 dp. With the same figures, (1080 - 3) / 3 - 60
		// = 299, so the image is square there.
		height = (((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() - Tools.dip2px(context, 1))/3 - Tools.dip2px(context, 20);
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
		// The id is the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView == null){
			holder = new Holder();
			convertView = inflater.inflate(R.layout.goodes_index_grid_list_item, null);
			holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			
			// The cast requires the image's parent in the layout to be a LinearLayout. The size is
			// set only when a cell is inflated, and recycled cells keep it.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.iv_photo.getLayoutParams();
			lp.width = width;
			lp.height = height;
			holder.iv_photo.setLayoutParams(lp);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		holder.data = list.get(position);
		
		// A missing name arrives as the text "null" and is shown; only an empty string clears it.
		if(!TextUtils.isEmpty(String.valueOf(holder.data.get("goods_name")))){
			holder.tv_name.setText(String.valueOf(holder.data.get("goods_name")));
		}else{
			holder.tv_name.setText("");
		}
		// Example: change_price_yb 50 shows 仅需 in grey followed by 50金豆 in red.
		if(!TextUtils.isEmpty(String.valueOf(holder.data.get("change_price_yb")))){
			// Html.fromHtml renders the grey lead word and the red amount. The &nbsp; keeps a
			// space between them.
			holder.tv_price.setText(Html.fromHtml("<font color=\"#B5B5B5\">仅需</font><font color=\"#FF3030\">&nbsp;"+holder.data.get("change_price_yb") + "金豆</font>"));
		}else{
			holder.tv_price.setText("");
		}
		
		// Loads with disk caching only, decoded as RGB_565 and scaled exactly to the sized view.
		imageLoader.displayImage(String.valueOf(holder.data.get("goods_picsmall")), holder.iv_photo, options);
		
		return convertView;
	}
	
	public class Holder{
		public ImageView iv_photo;
		public TextView tv_name;
		public TextView tv_price;
		
		public Map<String, Object> data;
	}
}
