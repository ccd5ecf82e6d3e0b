/*
 * Adapts a list of income-record maps to rows holding a picture, a title, a time and an amount of
 * beans, with an optional date header. getView reuses row views through a Holder tag and fills the
 * header and time through the static showDateAndTime helper, which the text adapter also calls.
 * When advert_title is empty, it picks a fallback title from getmoney_type. Pictures load through
 * the Universal Image Loader singleton, cached on disc only.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 金豆收入明细 from ads and shares (getmoney_type 1 and 2): the advert's picture and title and the
 * beans earned. The first record of each day (Boolean "show" true) carries a date header.
 */
public class BalanceAddRecordImageAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Global loader instance; the library requires it to be configured once before the first
	 * displayImage call.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Shared by every row and by the text adapter: sdf parses the server's full timestamp, and
	 * dateFormat and timeFormat split it into the header day and the row's hour and minute.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	public BalanceAddRecordImageAdapter(Context context, List<Map<String, Object>> list) {
		super();
		this.mContext = context;
		this.list = list;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Disc cache without memory cache, and RGB_565 at two bytes per pixel instead of four,
		// keep a long list's memory low; EXACTLY decodes each picture scaled to the target view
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView == null){
			holder = new Holder();
			convertView = inflater.inflate(R.layout.balance_add_record_image_list_item, null);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		holder.data = list.get(position);
		
		showDateAndTime(holder.data, holder.tv_date, holder.tv_time);
		if(!TextUtils.isEmpty(String.valueOf(holder.data.get("advert_title")))){
			holder.tv_title.setText(String.valueOf(holder.data.get("advert_title")));
		}else if("2".equals(String.valueOf(holder.data.get("getmoney_type")))){
			holder.tv_title.setText("分享");
		}else{
			holder.tv_title.setText("看广告");
		}
		if(!TextUtils.isEmpty(String.valueOf(holder.data.get("getmoney_amount")))){
			// The amount is appended as given, for example 5 becomes +5金豆; an empty value clears
			// the text so a recycled row shows no stale amount.
			holder.tv_amount.setText("+"+holder.data.get("getmoney_amount")+"金豆");
		}else{
			holder.tv_amount.setText("");
		}
		
		// advert_picpath may hold several comma-joined URLs; the row shows the first.
		String pic = String.valueOf(holder.data.get("advert_picpath"));
		if(pic.contains(",")){
			// For example, a value of two URLs joined by a comma loads only the part before the
			// comma.
			pic = pic.split(",")[0];
		}
		imageLoader.displayImage(pic, holder.iv_photo, options);
		
		return convertView;
	}
	
	/**
	 * The date header of the day's first record (Boolean "show" true) and the row's time, both
	 * read from getmoney_time; the text adapter shows its rows the same way.
	 */
	static void showDateAndTime(Map<String, Object> data, TextView tv_date, TextView tv_time) {
		String time = String.valueOf(data.get("getmoney_time"));
		Date date = null;
		try {
			// A full yyyy-MM-dd HH:mm:ss stamp is parsed once and then formatted twice, giving the
			// header's day and the row's HH:mm.
			date = sdf.parse(time);
		} catch (ParseException e) {
			// An unparseable time is shown as sent, with no date header text.
		}
		if(Boolean.TRUE.equals(data.get("show"))){
			tv_date.setVisibility(View.VISIBLE);
			// Visibility is set on both branches because a recycled row may still show the
			// previous record's header.
			tv_date.setText(date != null ? dateFormat.format(date) : "");
		}else{
			tv_date.setVisibility(View.GONE);
		}
		if(date != null){
			tv_time.setText(timeFormat.format(date));
		}else if(!TextUtils.isEmpty(time)){
			tv_time.setText(time);
		}else{
			tv_time.setText("");
		}
	}
	
	public class Holder{
		public TextView tv_date;
		public ImageView iv_photo;
		public TextView tv_title;
		public TextView tv_time;
		public TextView tv_amount;
		
		public Map<String, Object> data;
	}
}
