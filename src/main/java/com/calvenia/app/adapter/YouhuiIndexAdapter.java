/*
 * Lists coupons and lets the user claim one. getView fills each row from its map and picks the
 * button's look from the row's state value, and a tap on an unclaimed row calls adaptCoupon.
 * adaptCoupon sends the claim through MemberService with the stored user token. On success it
 * rewrites that row's state in place and refreshes the list, so getView redraws the button as
 * disabled.
 */
package com.calvenia.app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.applications.User;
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

public class YouhuiIndexAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> list;
	/**
	 * Replaces the backing list without notifying, so the owner must refresh the view.
	 */
	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}
	private LayoutInflater inflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private Dialog waitDialog;
	private MemberService memberService;
	/**
	 * Creates the service on first use and reuses it for later claims.
	 */
	private MemberService getMemberService(){
		if (memberService == null) {
			memberService = new MemberService();
		}
		return memberService;
	}
	public YouhuiIndexAdapter(Context mContext, List<Map<String, Object>> list) {
		this.mContext = mContext;
		this.list = list;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisc(true).showImageForEmptyUri(R.mipmap.icon_demo_head)
				.bitmapConfig(Bitmap.Config.RGB_565)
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(
					R.layout.youhui_index_list_item, null);
			holder.btn_get = (Button) convertView.findViewById(R.id.btn_get);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_limit = (TextView) convertView.findViewById(R.id.tv_limit);
			holder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.data = list.get(position);
		if (!TextUtils.isEmpty(String.valueOf(holder.data.get("coupon_title")))) {
			holder.tv_name.setText(String.valueOf(holder.data.get("coupon_title")));
		}else{
			holder.tv_name.setText("");
		}
		if (!TextUtils.isEmpty(String.valueOf(holder.data.get("coupon_money")))) {
			holder.tv_amount.setText(String.valueOf(holder.data.get("coupon_money")));
		}else{
			holder.tv_amount.setText("");
		}
		if (!TextUtils.isEmpty(String.valueOf(holder.data.get("coupon_starttime")))) {
			// Shows a label plus the start and end times joined by a dash, in two colours. Only
			// the start time decides whether anything is shown, and the end time is printed as it
			// comes.
			holder.tv_limit.setText(Html.fromHtml("<font color=\"#181818\">有效期限："+"</font><font color=\"#A1A1A1\">"+holder.data.get("coupon_starttime")+"-"+holder.data.get("coupon_endtime")+"</font>"));
		}else{
			holder.tv_limit.setText("");
		}
		// Each of the three finished states shows its own label, uses the disabled background and
		// drops the click listener, which a recycled view may still carry from an unclaimed row.
		if ("已领取".equals(String.valueOf(holder.data.get("state")))) {
			holder.btn_get.setText("已领取");
			holder.btn_get.setBackgroundResource(R.drawable.btn_disable_style);
			holder.btn_get.setOnClickListener(null);
		}else if ("已使用".equals(String.valueOf(holder.data.get("state")))) {
			holder.btn_get.setText("已使用");
			holder.btn_get.setBackgroundResource(R.drawable.btn_disable_style);
			holder.btn_get.setOnClickListener(null);
		}else if ("已失效".equals(String.valueOf(holder.data.get("state")))) {
			holder.btn_get.setText("已失效");
			holder.btn_get.setBackgroundResource(R.drawable.btn_disable_style);
			holder.btn_get.setOnClickListener(null);
		}else{
			holder.btn_get.setText("未领取");
			holder.btn_get.setBackgroundResource(R.drawable.btn_main_submit_selector);
			// holder is assigned in two branches and so cannot be captured by the listener, but
			// this final copy can. The listener reads the row map at click time and passes
			// company_id as the sales id and id as the coupon id.
			final Holder rowHolder = holder;
			holder.btn_get.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					adaptCoupon(String.valueOf(rowHolder.data.get("company_id")), String.valueOf(rowHolder.data.get("id")), position);
				}
			});
		}
		return convertView;
	}
	public void adaptCoupon(String salesId, String id, final int position){
		// Without a connection the claim stops with a toast, and no dialog is shown.
		if (!NetworkBroadcast.getNetState()) {
			Tools.showToast(mContext, "网络连接不给力哦！");
			return;
		}
		waitDialog=Tools.showVerticalLoadingDialog(mContext, "加载中...");
		getMemberService().adaptCoupon(User.getInstance(mContext).getToken(), id, salesId, new ReturnCallback() {
			@Override
			public void callback(int code, String msg, Map<String, Object> map) {
				// The dialog closes and the server message is shown whatever the code. Only code 1
				// marks the row claimed, using the same state value that the first branch of
				// getView tests, so the redraw disables its button.
				Tools.closeWaitDialog(waitDialog);
				Tools.showToast(mContext, msg);
				if (code==1) {
					list.get(position).put("state", "已领取");
					notifyDataSetChanged();
				}
			}

	});
	
	
	}
	public class Holder {
		public Map<String, Object> data;
		public Button btn_get;
		public TextView tv_amount;
		public TextView tv_limit;
		public TextView tv_name;
	}
}
