/*
 * Shows a grid of images, one cell per URL string in the list, each loaded through the shared
 * ImageLoader into the cell's ImageView. Cells are recycled through a Holder kept on the view's
 * tag. The Holder also records the URL the cell currently shows.
 */
package com.calvenia.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calvenia.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

/**
 * 商家照片: one picture cell per URL. Cell position is the list index (a long press removes
 * list.get(position)), so there is no extra cell.
 */
public class PhotoesAdapter extends BaseAdapter {
	private List<String> list;
	private LayoutInflater inflater;
	private Context mContext;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public PhotoesAdapter(Context context, List<String> list) {
		super();
		this.mContext = context;
		this.list = list;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Disk caching only, RGB_565 decoding and EXACTLY scaling keep each decoded photo close to
		// the cell's size in memory.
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
		// One cell per URL, so grid positions map straight onto list indices.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position serves as the id, so ids are not stable across removals.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView == null){
			holder = new Holder();
			convertView = inflater.inflate(R.layout.photoes_grid_item, null);
			holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		// Reset each bind because a reused cell still holds the URL of its previous position.
		holder.url = list.get(position);
		
		// String.valueOf turns a null entry into the text "null" instead of passing null to the
		// loader.
		imageLoader.displayImage(String.valueOf(holder.url), holder.iv_photo, options);
		
		return convertView;
	}
	
	public class Holder{
		public ImageView iv_photo;
		
		public String url;
	}

	/**
	 * Swaps the backing list without notifying; call notifyDataSetChanged afterwards.
	 */
	public void setList(List<String> list) {
		this.list = list;
	}
}
