/*
 * Binds goods records to list rows with name, creation date, thumbnail and a toggle button, and
 * runs that button's request to the member service. The isUp flag picks the mode: rows either call
 * shelvesGoods, with the edit view hidden, or shangjiaGoods, with it shown. Both requests show a
 * loading dialog, post the goods id and, on a success state, drop the row from the shared list,
 * refresh this adapter and pass the same list to one fragment of the hosting
 * SalesGoodsSuccessListActivity. Without a network connection they only show a toast.
 */
package com.calvenia.app.adapter;

import android.app.Dialog;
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
import com.calvenia.app.activity.SalesGoodsSucessListActivity;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.ReturnCallback;
import com.calvenia.app.service.MemberService;
import com.calvenia.app.utils.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;
import java.util.Map;

public class SalesGoodsSuccessAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Thumbnails are cached on disk but not in memory, decoded as RGB_565 and scaled to the exact
	 * view size.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private MemberService memberService;
	/**
	 * Held in a field so the service callback can close the dialog opened before the request.
	 */
	private Dialog waitDialog;
	/**
	 * Fixed at construction; it sets the button label, which request the button sends, and whether
	 * the edit view shows.
	 */
	private boolean isUp;
	/**
	 * Creates the MemberService on first use and reuses that one instance for all later requests.
	 */
	private MemberService getMemberService() {
		if (memberService == null) {
			memberService = new MemberService();
		}

		return memberService;
	}
	public SalesGoodsSuccessAdapter(Context context, List<Map<String, Object>> list,boolean isUp) {
		this.list = list;
		this.mContext = context;
		this.isUp = isUp;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.sales_goods_success_list_item, null);

			holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			holder.tv_down = (TextView) convertView.findViewById(R.id.tv_down);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_edit = (TextView) convertView.findViewById(R.id.tv_edit);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Click listeners read holder.data and the captured position, so each rebind must replace
		// both before the next click.
		holder.data = list.get(position);
		
		if (!TextUtils.isEmpty(String.valueOf(holder.data.get("goods_name")))) {
			holder.tv_name.setText(String.valueOf(holder.data.get("goods_name")));
		} else {
			holder.tv_name.setText("");
		}
		
		if (!TextUtils.isEmpty(String.valueOf(holder.data.get("goods_name")))) {
			holder.tv_name.setText(String.valueOf(holder.data.get("goods_name")));
		} else {
			holder.tv_name.setText("");
		}
		
		// Both branches set the date the same way; they differ in button label, handler and edit
		// view visibility.
		if (isUp) {
			if (!TextUtils.isEmpty(String.valueOf(holder.data.get("goods_createtime")))) {
				holder.tv_date.setText(String.valueOf(holder.data.get("goods_createtime")));
			} else {
				holder.tv_date.setText("");
			}
			holder.tv_down.setText("下架");
			holder.tv_down.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The id is sent as its string form, so a missing id is sent as "null".
					shelvesGoods(String.valueOf(holder.data.get("id")), position);
				}
			});
			
			
			holder.tv_edit.setVisibility(View.GONE);
			holder.tv_edit.setOnClickListener(null);
			
		} else {
			if (!TextUtils.isEmpty(String.valueOf(holder.data.get("goods_createtime")))) {
				holder.tv_date.setText(String.valueOf(holder.data.get("goods_createtime")));
			} else {
				holder.tv_date.setText("");
			}
			holder.tv_down.setText("上架");
			holder.tv_down.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					shangjiaGoods(String.valueOf(holder.data.get("id")), position);
				}
			});
			
			holder.tv_edit.setVisibility(View.VISIBLE);
			holder.tv_edit.setOnClickListener(null);
			
		}

		// The thumbnail URL is also run through String.valueOf, so a missing key loads from the
		// text "null".
		imageLoader.displayImage(String.valueOf(holder.data.get("goods_picsmall")), holder.iv_photo, options);
		return convertView;
	}

	/**
	 * Asks the member service to act on one goods id; position is the row index at the time the
	 * row was bound.
	 */
	private void shangjiaGoods(String id,final int postion) {
		if (!NetworkBroadcast.getNetState()) {
			Tools.showToast(mContext, "网络连接不给力哦！");
		} else {
			waitDialog = Tools.showVerticalLoadingDialog(mContext, "加载中");
			getMemberService().shangjiaGoods(id, new ReturnCallback() {

				@Override
				public void callback(int state, String message,
						Map<String, Object> data) {
					Tools.showToast(mContext, message);
					Tools.closeWaitDialog(waitDialog);
					// Only state 1 removes the row. The cast requires the context to be
					// SalesGoodsSucessListActivity, whose rightFragment then gets the same
					// shortened list.
					if (state == 1) {
						// The list is removed by index, so the row index at bind time must still
						// match the record when the callback arrives.
						list.remove(postion);
						notifyDataSetChanged();
						((SalesGoodsSucessListActivity)mContext).rightFragment.setListData(list);
					}
				}
			});
		}
	}
	
	/**
	 * Works like shangjiaGoods with the other service call, and on success it updates the left
	 * fragment instead of the right.
	 */
	private void shelvesGoods(String id,final int postion) {
		if (!NetworkBroadcast.getNetState()) {
			Tools.showToast(mContext, "网络连接不给力哦！");
		} else {
			waitDialog = Tools.showVerticalLoadingDialog(mContext, "加载中");
			getMemberService().shelvesGoods(id, new ReturnCallback() {

				@Override
				public void callback(int state, String message,
						Map<String, Object> data) {
					Tools.showToast(mContext, message);
					Tools.closeWaitDialog(waitDialog);
					if (state == 1) {
						list.remove(postion);
						// The adapter and the left fragment share one list instance, so the
						// fragment gets the list with the row already removed.
						notifyDataSetChanged();
						((SalesGoodsSucessListActivity)mContext).leftFragment.setListData(list);
					}
				}
			});
		}
	}

	public class Holder {
		public ImageView iv_photo;
		public TextView tv_name;
		public TextView tv_date;
		public TextView tv_down;
		public TextView tv_edit;
		public Map<String, Object> data;
	}

	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}

}
