/*
 * Renders a ranking list in which each row shows a user avatar loaded through Universal Image
 * Loader, the user name, a running total and a rank number, on alternating grey and white
 * backgrounds. Rows are inflated once and their views cached in a Holder kept as the tag. Every
 * later getView call rewrites all the fields from the map at that position. setList replaces the
 * backing list and must be followed by notifyDataSetChanged.
 */
package com.calvenia.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvenia.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;
import java.util.Map;

/**
 * 排行榜 adapter
 * */
public class PaiHangAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;

	private Context mContext;
	private LayoutInflater inflater;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * 
	 * @param context
	 *            context
	 * @param list
	 *            List<Map<String, Object>>
	 */
	public PaiHangAdapter(Context context, List<Map<String, Object>> list) {
		// This is the library's shared loader instance; it must already be initialised for
		// displayImage to work.
		imageLoader = ImageLoader.getInstance();

		this.mContext = context;
		this.list = list;

		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Avatars are cached on disk and not in memory, decoded as RGB_565 and scaled exactly to
		// the image view.
		options = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new SimpleBitmapDisplayer()).build();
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

		// Position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder = null;
		if (view == null) {
			holder = new Holder();
			view = inflater.inflate(R.layout.paihang_list_item, null);
			holder.iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
			holder.ll_root = (LinearLayout) view.findViewById(R.id.ll_root);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_num = (TextView) view.findViewById(R.id.tv_num);
			holder.tv_yb = (TextView) view.findViewById(R.id.tv_yb);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		holder.data = list.get(position);

		// 背景色设置
		if (position % 2 == 0) {
			holder.ll_root.setBackgroundColor(Color.parseColor("#dbd9d9"));
		} else {
			holder.ll_root.setBackgroundColor(Color.WHITE);
		}

		// 用户头像
		imageLoader.displayImage(
				String.valueOf(holder.data.get("user_icon")), holder.iv_photo,
				options);

		// 用户姓名
		if (!TextUtils.isEmpty(String.valueOf(holder.data.get("user_name")))) {
			holder.tv_name.setText(String.valueOf(holder.data.get("user_name")));
		} else {
			holder.tv_name.setText("");
		}

		// 累计获得金额
		if (!TextUtils.isEmpty(String.valueOf(holder.data
				.get("getmoney_total")))) {
			holder.tv_yb.setText(String.valueOf(holder.data
					.get("getmoney_total")));
		} else {
			holder.tv_yb.setText("");
		}

		// 排名
		if (!TextUtils.isEmpty(String.valueOf(holder.data.get("rownum")))) {
			holder.tv_num.setText(String.valueOf(holder.data.get("rownum")));
		} else {
			holder.tv_num.setText("");
		}
		return view;
	}

	/**
	 * This swaps the reference only; notifyDataSetChanged is needed to redraw.
	 */
	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}

	/**
	 * Holds the cached row views and the map last bound to them.
	 */
	public class Holder {
		public Map<String, Object> data;

		public ImageView iv_photo;
		public LinearLayout ll_root;
		public TextView tv_name;
		public TextView tv_num;
		public TextView tv_yb;
	}
}
