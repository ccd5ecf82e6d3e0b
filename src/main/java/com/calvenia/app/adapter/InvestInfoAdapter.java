/*
 * Binds business listings to rows from invest_list_item, showing title, company name, category,
 * city address and a company logo loaded by Universal Image Loader. Rows are inflated once and
 * reused through a Holder in the view tag, with every text view set or cleared on each bind. The
 * adapter also exposes a PauseOnScrollListener for the owning list to attach. setList only swaps
 * the list reference, so the owner calls notifyDataSetChanged afterwards.
 */
package com.calvenia.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvenia.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;
import java.util.Map;

/**
 * 招投标
 */
public class InvestInfoAdapter extends BaseAdapter {
	
	private List<Map<String, Object>> list;
	private LayoutInflater inflater;
	private Context mContext;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Both flags are false, so image loading carries on while the list scrolls or flings. It has
	 * no effect until a list registers it through getScrollListener.
	 */
	private AbsListView.OnScrollListener scrollListener = new PauseOnScrollListener(imageLoader, false, false);
	
	public InvestInfoAdapter(Context context, List<Map<String, Object>> list) {
		super();
		this.list = list;
		this.mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// showImageForEmptyUri puts icon_demo_head in place of an empty URI. Only an empty
		// company_logo string gets it; a missing key arrives as the text "null" from
		// String.valueOf.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(false)
		.cacheOnDisc(true)
		.showImageForEmptyUri(R.mipmap.icon_demo_head)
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
		// The id equals the position.
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Inflation and the five lookups happen once per new row; recycled rows reuse the Holder
		// from the tag.
		if(convertView == null){
			holder = new Holder();
			convertView = inflater.inflate(R.layout.invest_list_item, null);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_cata = (TextView) convertView.findViewById(R.id.tv_cata);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		holder.data = list.get(position);
		
		// Clearing in each else branch keeps a recycled row from showing the previous item's text.
		if(!TextUtils.isEmpty(String.valueOf(holder.data.get("business_title")))){
			holder.tv_title.setText(String.valueOf(holder.data.get("business_title")));
		}else{
			holder.tv_title.setText("");
		}
		if(!TextUtils.isEmpty(String.valueOf(holder.data.get("company_name")))){
			holder.tv_name.setText(String.valueOf(holder.data.get("company_name")));
		}else{
			holder.tv_name.setText("");
		}
		if(!TextUtils.isEmpty(String.valueOf(holder.data.get("category_name")))){
			holder.tv_cata.setText(String.valueOf(holder.data.get("category_name")));
		}else{
			holder.tv_cata.setText("");
		}
		if(!TextUtils.isEmpty(String.valueOf(holder.data.get("company_cityaddress")))){
			holder.tv_address.setText(String.valueOf(holder.data.get("company_cityaddress")));
		}else{
			holder.tv_address.setText("");
		}
		
		// Each bind starts a load for the current row's logo, replacing whatever the reused view
		// showed.
		imageLoader.displayImage(String.valueOf(holder.data.get("company_logo")), holder.iv_photo, options);
		
		return convertView;
	}
	
	public class Holder{
		public TextView tv_title;
		public TextView tv_name;
		public TextView tv_cata;
		public TextView tv_address;
		public ImageView iv_photo;
		
		public Map<String, Object> data;
	}

	/**
	 * Reference swap only; no notify.
	 */
	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}
	
	/**
	 * Returns the same listener instance on every call.
	 */
	public AbsListView.OnScrollListener getScrollListener(){
		return scrollListener;
	}
}
