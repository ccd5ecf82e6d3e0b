/*
 * Binds a list of maps, one per goods item, to the rows of a list view: each row shows a name, a ￥
 * price, a combined exchange price and a thumbnail fetched through Universal Image Loader. getView
 * inflates a row only once, keeps its views in a Holder stored as the view's tag, and then refills
 * every view from the map at that position on each call. setList swaps in a new list, and the rows
 * only show it after notifyDataSetChanged.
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
 * 秒兑界面 adapter
 * 
 * */
public class MiaoDuiAdapter extends BaseAdapter {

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
	public MiaoDuiAdapter(Context context, List<Map<String, Object>> list) {
		// getInstance returns the library's shared loader, which has to be set up with init before
		// displayImage can load anything.
		imageLoader = ImageLoader.getInstance();

		this.mContext = context;
		this.list = list;

		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Images are cached on disk but not in memory, decoded as RGB_565 (two bytes per pixel, no
		// alpha), and scaled to the exact size of the target view.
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

		// The id is just the position, so it does not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder = null;
		if (view == null) {
			holder = new Holder();
			// With a null root, the layout parameters of the item layout's top element are not
			// applied against a parent.
			view = inflater.inflate(R.layout.miaodui_list_item, null);
			holder.iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_rmb = (TextView) view.findViewById(R.id.tv_rmb);
			holder.tv_yb = (TextView) view.findViewById(R.id.tv_yb);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		holder.data = list.get(position);

		// 商品名称
		if (!TextUtils.isEmpty(String.valueOf(holder.data.get("goods_name")))) {
			holder.tv_name.setText(String.valueOf(holder.data
					.get("goods_name")));
		} else {
			holder.tv_name.setText("");
		}

		// 人民币价格
		if (!TextUtils.isEmpty(String.valueOf(holder.data
				.get("goods_price_rmb")))) {
			holder.tv_rmb.setText("￥" + holder.data.get("goods_price_rmb"));
		} else {
			holder.tv_rmb.setText("");
		}

		// 兑换价格（人民币 + 金豆）
		String price = "";
		// The exchange price is built from up to two parts. change_price_rmb 10 with
		// change_price_yb 500 gives ￥10 + 500金豆, only 500 gives 500金豆, and two empty values leave
		// the text empty.
		if (!TextUtils.isEmpty(String.valueOf(holder.data
				.get("change_price_rmb")))) {
			price = "￥" + holder.data.get("change_price_rmb");
		}
		if (!TextUtils.isEmpty(String.valueOf(holder.data
				.get("change_price_yb")))) {
			if (!TextUtils.isEmpty(price)) {
				price = price + " + " + holder.data.get("change_price_yb")
						+ "金豆";
			} else {
				price = price + holder.data.get("change_price_yb") + "金豆";
			}
		} else {
			price = "" + price;
		}
		// The text is set on every call, so a recycled row never keeps the previous item's price.
		holder.tv_yb.setText(price);

		// 商品缩略图
		imageLoader.displayImage(
				String.valueOf(holder.data.get("goods_picsmall")),
				holder.iv_photo, options);

		return view;
	}

	/**
	 * This only replaces the reference; call notifyDataSetChanged afterwards so the rows show the
	 * new data.
	 */
	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}

	/**
	 * Holds the row views, found once per inflated row, together with the map last bound to them.
	 */
	public class Holder {
		public Map<String, Object> data;

		public ImageView iv_photo;
		public TextView tv_name;
		public TextView tv_yb;
		public TextView tv_rmb;
	}
}
