/*
 * Binds the merchant's goods still under review to rows of sales_goods_wait_shenhe_list_item: a
 * small picture through the shared ImageLoader, plus name, price and time text. Rows are recycled
 * through a Holder on the view's tag, and each bind resets its map and all fields. The price label
 * is assembled from an RMB part and a gold-bean part, either of which may be empty, and the time
 * is prefixed with 提交于.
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
 * 审核中的商品: picture, name, price and submission time of each of the merchant's goods still
 * under review.
 */
public class SalesGoodsWaitShenheAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private LayoutInflater inflater;
	private Context mContext;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public SalesGoodsWaitShenheAdapter(Context context, List<Map<String, Object>> list) {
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
		// Position is the id, so it shifts when goods above are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView == null){
			holder = new Holder();
			convertView = inflater.inflate(R.layout.sales_goods_wait_shenhe_list_item, null);
			holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		// Reassigned on every bind because a recycled row still holds the goods map of its
		// previous position.
		holder.data = list.get(position);
		
		// Only an empty name falls back to ""; a null value is shown as the text "null".
		if(!TextUtils.isEmpty(String.valueOf(holder.data.get("goods_name")))){
			holder.tv_name.setText(String.valueOf(holder.data.get("goods_name")));
		}else{
			holder.tv_name.setText("");
		}
		// Same label as the other goods rows: "￥10 + 200金豆", "200金豆" or "￥10".
		String price = "";
		// The RMB part comes first. price stays "" when change_price_rmb is empty, and the check
		// below relies on that to decide whether a " + " joiner is needed.
		if(!TextUtils.isEmpty(String.valueOf(holder.data.get("change_price_rmb")))){
			price = "￥"+holder.data.get("change_price_rmb");
		}
		if(!TextUtils.isEmpty(String.valueOf(holder.data.get("change_price_yb")))){
			// Trace: with rmb "10" and yb "200", price is "￥10" here and becomes "￥10 + 200金豆".
			// With rmb "" and yb "200", price is still "" and becomes "200金豆". With both empty,
			// the label stays empty.
			if(!TextUtils.isEmpty(price)){
				price = price+" + "+holder.data.get("change_price_yb")+"金豆";
			}else{
				price = holder.data.get("change_price_yb")+"金豆";
			}
		}
		// Set even when empty, so a recycled row never shows the previous goods' price.
		holder.tv_price.setText(price);
		if(!TextUtils.isEmpty(String.valueOf(holder.data.get("goods_createtime")))){
			// The creation time follows the 提交于 prefix exactly as the server sent it.
			holder.tv_time.setText("提交于"+holder.data.get("goods_createtime"));
		}else{
			holder.tv_time.setText("");
		}
		
		// Uses the small picture field; rebinding every time keeps recycled rows from showing the
		// old image.
		imageLoader.displayImage(String.valueOf(holder.data.get("goods_picsmall")), holder.iv_photo, options);
		
		return convertView;
	}
	
	public class Holder{
		public ImageView iv_photo;
		public TextView tv_name;
		public TextView tv_price;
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
