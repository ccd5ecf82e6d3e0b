/*
 * Shows the user's orders as rows with goods name, count, company, thumbnail, order code, status
 * text and unit price, plus a pay area that appears only for unpaid orders. getView binds each row
 * from its map and gives the pay button a fresh listener that carries that row's order_code. When
 * the button is clicked and the network is up, the listener shows a wait dialog and asks
 * MemberService for the pay data using the user's token. The callback closes the dialog, then
 * either opens ConfirmPayBtnActivity with the returned data or shows the returned message.
 */
package com.calvenia.app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.activity.ConfirmPayBtnActivity;
import com.calvenia.app.applications.User;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.ReturnCallback;
import com.calvenia.app.service.MemberService;
import com.calvenia.app.utils.MyMap;
import com.calvenia.app.utils.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;
import java.util.Map;

/**
 * 我的订单
 * */
public class MyOrderAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;

	private Context mContext;

	private LayoutInflater inflater;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private MemberService memberService;
	/**
	 * Holds the dialog from the latest pay click so the callback can close it; a second click
	 * before the answer arrives replaces it.
	 */
	private Dialog waitDialog;

	/**
	 * 
	 * @param context
	 * @param list
	 *            List<Map<String,Object>>
	 */
	public MyOrderAdapter(Context context, List<Map<String, Object>> list) {

		imageLoader = ImageLoader.getInstance();

		this.mContext = context;
		this.list = list;

		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Thumbnails are cached on disk only, decoded as RGB_565 and scaled exactly to the image
		// view.
		options = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new SimpleBitmapDisplayer()).build();

	}

	/**
	 * The service is created on the first pay click and reused for the rest of the adapter's life.
	 */
	private MemberService getMemberService() {
		if (memberService == null) {
			memberService = new MemberService();
		}
		return memberService;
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
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder = null;
		if (view == null) {
			holder = new Holder();
			view = inflater.inflate(R.layout.order_list_item, null);
			holder.btn_to_pay = (Button) view.findViewById(R.id.btn_to_pay);
			holder.tv_company = (TextView) view.findViewById(R.id.tv_company);
			holder.tv_count = (TextView) view.findViewById(R.id.tv_count);
			holder.tv_danjia = (TextView) view.findViewById(R.id.tv_danjia);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_order_num = (TextView) view
					.findViewById(R.id.tv_order_num);
			holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
			holder.iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
			holder.rl_action = (RelativeLayout) view
					.findViewById(R.id.rl_action);
			holder.et_info = (EditText) view.findViewById(R.id.et_info);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		holder.data = list.get(position);

		// 商品名称
		if (!TextUtils.isEmpty(String.valueOf(holder.data.get("goods_name")))
				&& !"null".equals(String.valueOf(holder.data.get("goods_name")))) {
			holder.tv_name.setText(String.valueOf(holder.data
					.get("goods_name")));
		} else {
			holder.tv_name.setText("");
		}

		// 数量
		if (!TextUtils.isEmpty(String.valueOf(holder.data.get("goods_count")))) {
			holder.tv_count.setText("x" + holder.data.get("goods_count"));
		} else {
			holder.tv_count.setText("");
		}

		// 公司
		if (!TextUtils.isEmpty(String
				.valueOf(holder.data.get("company_name")))) {
			holder.tv_company.setText(String.valueOf(holder.data
					.get("company_name")));
		} else {
			holder.tv_company.setText("");
		}

		// 商品缩略图
		imageLoader.displayImage(
				String.valueOf(holder.data.get("goods_picsmall")),
				holder.iv_photo, options);

		// 单号
		if (!TextUtils.isEmpty(String.valueOf(holder.data.get("order_code")))) {
			holder.tv_order_num.setText("订单编号：" + holder.data.get("order_code"));
		} else {
			holder.tv_order_num.setText("");
		}

		// 订单状态 0=待付款, 1=待发货, 2=待收货, 3=已完成, 4=等待兑换 5=兑换成功，6=兑换失败. 7:交易关闭
		holder.rl_action.setVisibility(View.GONE);
		if ("0".equals(String.valueOf(holder.data.get("order_status")))) {
			holder.tv_status.setText("待付款");
			holder.rl_action.setVisibility(View.VISIBLE);
		} else if ("1".equals(String.valueOf(holder.data.get("order_status")))) {
			holder.tv_status.setText("待发货");
		} else if ("2".equals(String.valueOf(holder.data.get("order_status")))) {
			holder.tv_status.setText("待收货");
		} else if ("3".equals(String.valueOf(holder.data.get("order_status")))) {
			holder.tv_status.setText("已完成");
		} else if ("4".equals(String.valueOf(holder.data.get("order_status")))) {
			holder.tv_status.setText("等待兑换");
		} else if ("5".equals(String.valueOf(holder.data.get("order_status")))) {
			holder.tv_status.setText("兑换成功");
		} else if ("6".equals(String.valueOf(holder.data.get("order_status")))) {
			holder.tv_status.setText("兑换失败");
		} else if ("7".equals(String.valueOf(holder.data.get("order_status")))) {
			holder.tv_status.setText("交易关闭");
		}

		// 换算单价
		Double duihuan_rmb = 0.00, duihuan_yb = 0.00;
		if ((!TextUtils.isEmpty(String.valueOf(holder.data
				.get("goods_price_yb")))) && (!"null".equals(String.valueOf(
				holder.data.get("goods_price_yb"))))) {
			duihuan_yb = Double.valueOf(String.valueOf(holder.data
					.get("goods_price_yb")));
		}
		if ((!TextUtils.isEmpty(String.valueOf(holder.data.get("goods_price"))))
				&& (!"null".equals(String
						.valueOf(holder.data.get("goods_price"))))) {
			duihuan_rmb = Double.valueOf(String.valueOf(holder.data
					.get("goods_price")));
		}

		// goods_type 0 shows beans only, 1 shows yuan only, and anything else shows both: yb 500
		// and price 12.5 give 500.0金豆 + 12.5元. Doubles print in Java's default format, so zero
		// shows as 0.0.
		if ("0".equals(String.valueOf(holder.data.get("goods_type")))) {
			holder.tv_danjia.setText(duihuan_yb + "金豆");
		} else if ("1".equals(String.valueOf(holder.data.get("goods_type")))) {
			holder.tv_danjia.setText(duihuan_rmb + "元");
		} else {
			holder.tv_danjia.setText(duihuan_yb + "金豆" + " + " + duihuan_rmb
					+ "元");
		}

		// 付款
		holder.btn_to_pay.setOnClickListener(payListner(String
				.valueOf(holder.data.get("order_code"))));

		return view;
	}

	/**
	 * 付款
	 * */
	private View.OnClickListener payListner(final String order_code) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The network state is read at click time; when it is false, the click stops here
				// with a toast and sends no request.
				if (!NetworkBroadcast.getNetState()) {
					Tools.showToast(mContext, "网络连接不给力哦！");
				} else {
					waitDialog = Tools.showVerticalLoadingDialog(mContext,
							"加载中...");
					getMemberService().getPayFpr(
							User.getInstance(mContext).getToken(), order_code,
							new ReturnCallback() {

								@Override
								public void callback(int code, String msg,
										Map<String, Object> data) {
									// The dialog is closed before the result is checked, so it
									// goes away on both success and failure.
									Tools.closeWaitDialog(waitDialog);
									// Result code 1 means success. The data is wrapped in MyMap so
									// it can go into the Bundle as a Serializable under the key
									// order, which is handed to ConfirmPayBtnActivity.
									if (code == 1) {
										MyMap map = new MyMap();
										map.setMap(data);
										Bundle b = new Bundle();
										b.putSerializable("order", map);
										Tools.gotoActivityAtParams(mContext,
												ConfirmPayBtnActivity.class, b);
									} else {
										// Any other code shows the service's message as a toast.
										Tools.showToast(mContext, msg);
									}
								}
							});
				}
			}
		};

	}

	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}

	/**
	 * Holds the row views cached at inflation and the map last bound to them.
	 */
	public class Holder {
		public Map<String, Object> data;

		public ImageView iv_photo;
		public TextView tv_count;
		public TextView tv_name;
		public TextView tv_order_num;
		public TextView tv_company;
		public TextView tv_status;
		public TextView tv_danjia;

		public Button btn_to_pay;
		public RelativeLayout rl_action;
		public EditText et_info;
	}
}
