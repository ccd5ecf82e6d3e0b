/*
 * Shows one order, fetched by the id passed in the intent, and lets the user confirm receipt or
 * cancel it. The intent's isDuihuan flag picks the layout in setVisibleByType and the request form
 * in loadData. Each pull-to-refresh, plus one automatic refresh shortly after creation, calls
 * loadData, which stores the server map in data and renders it through arrantValues.
 * setVisibleByStatus then sets the status text and panels, and it is the only place that attaches
 * listeners to the receive and close buttons, after data is loaded. confirmOrder and cancelOrder
 * post the change to MemberService and, on success, patch data and the views in place rather than
 * reloading.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.applications.User;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.ConfirmResultCallback;
import com.calvenia.app.callback.ReturnCallback;
import com.calvenia.app.customerViews.CustomViewPager;
import com.calvenia.app.customerViews.MyScrollView;
import com.calvenia.app.fragment.GoodsDetailDuiHuanPlaceFragemnt;
import com.calvenia.app.service.MemberService;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;
import java.util.Map;

public class OrderDetailActivity extends FragmentActivity implements View.OnClickListener {
	private Activity mActivity;
	@ViewInject(R.id.iv_photo)
	private ImageView iv_photo;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_count)
	private TextView tv_count;
	@ViewInject(R.id.tv_order_amount)
	private TextView tv_order_amount;
	@ViewInject(R.id.tv_company)
	private TextView tv_company;
	@ViewInject(R.id.tv_status)
	private TextView tv_status;
	@ViewInject(R.id.tv_date)
	private TextView tv_date;
	@ViewInject(R.id.tv_danjia)
	private TextView tv_danjia;
	@ViewInject(R.id.tv_amount)
	private TextView tv_amount;
	@ViewInject(R.id.tv_total)
	private TextView tv_total;
	@ViewInject(R.id.tv_recieve_man)
	private TextView tv_recieve_man;
	@ViewInject(R.id.tv_address)
	private TextView tv_address;
	@ViewInject(R.id.tv_phone)
	private TextView tv_phone;
	@ViewInject(R.id.tv_order_num)
	private TextView tv_order_num;
	@ViewInject(R.id.ll_recieve)
	private LinearLayout ll_recieve;
	@ViewInject(R.id.ll_close_action)
	private LinearLayout ll_close_action;
	@ViewInject(R.id.ll_close_info)
	private LinearLayout ll_close_info;
	@ViewInject(R.id.et_close_info)
	private EditText et_close_info;
	@ViewInject(R.id.btn_recieve)
	private Button btn_recieve;
	@ViewInject(R.id.btn_close)
	private Button btn_close;
	@ViewInject(R.id.store_house_ptr_frame)
	private PtrClassicFrameLayout ptrFrame;
	@ViewInject(R.id.myScrollView)
	private MyScrollView myScrollView;
	@ViewInject(R.id.tv_close_info)
	private TextView tv_close_info;
	@ViewInject(R.id.tv_youhui)
	private TextView tv_youhui;
	@ViewInject(R.id.tv_yunfei)
	private TextView tv_yunfei;
	@ViewInject(R.id.viewPager)
	private CustomViewPager viewPager;
	@ViewInject(R.id.tv_sales_phone)
	private TextView tv_sales_phone;
	@ViewInject(R.id.line_bottom)
	private View line_bottom;

	/**
	 * Order id from the intent; getStringExtra returns null when the extra is absent, replacing
	 * the empty default. cancelOrder sends this id to the server.
	 */
	private String id="";
	private Dialog waitDialog;
	private MemberService memberService;
	/**
	 * Order fields from the last successful load, null before then. In exchange mode it holds the
	 * "change" sub-map, not the whole response. confirmOrder and cancelOrder write the new status
	 * back into it.
	 */
	private Map<String, Object> data=null;
	private DisplayImageOptions options;
	private ImageLoader imageLoader=ImageLoader.getInstance();
	
	/**
	 * Creates the service on first use and reuses it for every later request.
	 */
	private MemberService getMemberService() {
		if (memberService == null) {
			memberService = new MemberService();
		}
		return memberService;
	}
	/**
	 * Read once from the intent in onCreate, false when absent; it fixes both which views are
	 * shown and which order form the server is asked for.
	 */
	private boolean isDuihuan;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_order_detail);
		ViewUtils.inject(this);
		
		id= getIntent().getStringExtra("id");
		isDuihuan=getIntent().getBooleanExtra("isDuihuan", false);
		setVisibleByType();
		// Ties the pull header's last-update time to this activity.
		ptrFrame.setLastUpdateTimeRelateObject(this);
		// Images are cached on disc only, not in memory, and decoded as RGB_565, which uses 2
		// bytes per pixel instead of the 4 of ARGB_8888.
		options =
				new DisplayImageOptions.Builder()
					.cacheInMemory(false)
					.cacheOnDisc(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY)
					.displayer(new SimpleBitmapDisplayer()).build();
		// The runnable runs 100 ms later on the main thread, after onCreate returns, so the
		// handler installed by initEvents below is already in place when the first load starts.
		ptrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptrFrame.autoRefresh();
				loadData();
			}
		}, 100);
		initEvents();
	}

	/**
	 * Every path ends the refresh animation: here when there is no network, otherwise in the
	 * callback whatever the result code.
	 */
	private void loadData() {
		if (!NetworkBroadcast.getNetState()) {
			Tools.showToast(mActivity, "网络连接不给力哦！");
			ptrFrame.refreshComplete();
			return;
		}
		getMemberService().orderDetail(isDuihuan,User.getInstance(mActivity).getToken(), id, new ReturnCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void callback(int code, String msg, Map<String, Object> map) {
				ptrFrame.refreshComplete();
				// Code 1 means success; any other code shows the server's message and leaves data
				// and the views as they were.
				if (code == 1) {
					if(!isDuihuan){
						data = map;
						arrantValues();
					}else{
						// Exchange responses nest the order under "change" and the pickup places
						// under "address".
						data=(Map<String, Object>) map.get("change");
						arrantValues();
						List<Map<String, Object>> addressList=(List<Map<String, Object>>) map.get("address");
						// With no addresses the pager gets no adapter and the divider stays
						// hidden, as setVisibleByType left it.
						if(addressList!=null && addressList.size()>0){
							line_bottom.setVisibility(View.VISIBLE);
							viewPager.setAdapter(new DuihuanAdapter(getSupportFragmentManager(), addressList));
						}
					}
				} else {
					Tools.showToast(mActivity, msg);
				}
			}
		});
	}

	/**
	 * Fills every view from data, so it is called only after data has been set.
	 */
	private void arrantValues() {
		// order_status must be a numeric string, since Integer.valueOf throws
		// NumberFormatException on anything else, including the "null" text String.valueOf gives
		// for a missing key.
		setVisibleByStatus(Integer.valueOf(String.valueOf(data.get("order_status"))));
		if(!isDuihuan){
			tv_order_num.setText("订单号："+data.get("order_code"));
			tv_recieve_man.setText(String.valueOf(data.get("order_addressee")));
			tv_address.setText(String.valueOf(data.get("order_address")));
			tv_phone.setText(String.valueOf(data.get("order_uphone")));
			tv_sales_phone.setText("卖家联系电话："+data.get("company_phone"));
			// The fallback applies only to an empty string; a missing key gives "null", which is
			// not empty.
			if(!TextUtils.isEmpty(String.valueOf(data.get("order_mailmoney")))){
				tv_yunfei.setText("运费：￥"+data.get("order_mailmoney"));
			}else{
				tv_yunfei.setText("运费：￥0.00");
			}
			// String.valueOf turns a missing or null value into the text "null", so both that and
			// an empty string count as no coupon and hide the row.
			if(TextUtils.isEmpty(String.valueOf(data.get("use_coupon"))) || "null".equals(String.valueOf(data.get("use_coupon")))){
				tv_youhui.setText("");
				tv_youhui.setVisibility(View.GONE);
			}else{
				tv_youhui.setText("使用优惠券：￥"+data.get("coupon_money"));
				tv_youhui.setVisibility(View.VISIBLE);
			}
		}else{
			// Exchange orders have no shipping fields, so these views are cleared;
			// setVisibleByType has already hidden the shipping block and the fee, coupon and
			// seller-phone rows.
			tv_order_num.setText("兑换号："+data.get("order_code"));
			tv_recieve_man.setText("");
			tv_address.setText("");
			tv_phone.setText("");
			tv_sales_phone.setText("");
			tv_yunfei.setText("");
			tv_youhui.setText("");
		}
		
		tv_date.setText("交易时间："+data.get("order_createtime"));
		tv_company.setText(String.valueOf(data.get("company_name")));
		tv_name.setText(String.valueOf(data.get("goods_name")));
		tv_count.setText("数量："+data.get("goods_count"));
		imageLoader.displayImage(String.valueOf(data.get("goods_picsmall")), iv_photo, options);
		// Each price stays 0.0 when its value is empty or "null"; Double prints as 0.0, not 0.00.
		Double duihuan_yb = 0.00,duihuan_rmb = 0.00;
		if(!TextUtils.isEmpty(String.valueOf(data.get("goods_price_yb"))) && !"null".equals(String.valueOf(data.get("goods_price_yb")))){
			duihuan_yb=Double.valueOf(String.valueOf(data.get("goods_price_yb")));
		}
		if(!TextUtils.isEmpty(String.valueOf(data.get("goods_price"))) && !"null".equals(String.valueOf(data.get("goods_price"))))
			duihuan_rmb=Double.valueOf(String.valueOf(data.get("goods_price")));
		
		// goods_count must parse as an int, because it multiplies both prices below.
		int count=Integer.parseInt(String.valueOf(data.get("goods_count")));
		// goods_type picks the unit: "0" shows only goods_price_yb, "1" only goods_price, anything
		// else both. For example goods_price_yb "12.5" and goods_count "3" under type "0" give a
		// unit price of 12.5 and totals of 37.5. Only type "0" leaves tv_order_amount visible.
		if("0".equals(String.valueOf(data.get("goods_type")))){
			tv_danjia.setText("单价："+duihuan_yb+"金豆");
			tv_amount.setText("订单金额："+duihuan_yb*count+"金豆");
			tv_total.setText("总价："+duihuan_yb*count+"金豆");
			tv_order_amount.setText("订单金额："+duihuan_yb*count+"金豆");
			tv_order_amount.setVisibility(View.VISIBLE);
		}else if("1".equals(String.valueOf(data.get("goods_type")))){
			tv_danjia.setText("单价："+duihuan_rmb+"元");
			tv_amount.setText("订单金额："+duihuan_rmb*count+"元");
			tv_total.setText("总价："+duihuan_rmb*count+"元");
			tv_order_amount.setText("订单金额："+duihuan_rmb*count+"元");
			tv_order_amount.setVisibility(View.GONE);
		}else{
			// Mixed pricing, e.g. goods_price_yb 10.0, goods_price 2.0 and count 2, shows totals
			// of 20.0 and 4.0 joined by a plus sign.
			tv_danjia.setText("单价："+duihuan_yb+"金豆 + "+duihuan_rmb+"元");
			tv_amount.setText("订单金额："+duihuan_yb*count+"金豆 + "+duihuan_rmb*count+"元");
			tv_total.setText("总价："+duihuan_yb*count+"金豆 + "+duihuan_rmb*count+"元");
			tv_order_amount.setText("订单金额："+duihuan_yb*count+"金豆"+duihuan_rmb*count+"元");
			tv_order_amount.setVisibility(View.GONE);
		}
	}

	/**
	 * The branch comes from data's order_status string, so data must be current before this call.
	 * Each branch sets the status label, both panels and both button listeners; only status "0"
	 * arms the close button and only "2" arms the receive button. A status outside "0" to "7"
	 * changes nothing, so the previous state stays on screen.
	 */
	private void setVisibleByStatus(int status) {
		if ("0".equals(String.valueOf(data.get("order_status")))) {
			tv_status.setText("待付款");
			ll_close_action.setVisibility(View.VISIBLE);
			ll_close_info.setVisibility(View.GONE);
			btn_recieve.setVisibility(View.GONE);
			btn_recieve.setOnClickListener(null);
			btn_close.setOnClickListener(this);
		} else if ("1".equals(String.valueOf(data.get("order_status")))) {
			tv_status.setText("待发货");
			ll_close_action.setVisibility(View.GONE);
			ll_close_info.setVisibility(View.GONE);
			btn_recieve.setVisibility(View.GONE);
			btn_recieve.setOnClickListener(null);
			btn_close.setOnClickListener(null);
		} else if ("2".equals(String.valueOf(data.get("order_status")))) {
			tv_status.setText("待收货");
			ll_close_action.setVisibility(View.GONE);
			ll_close_info.setVisibility(View.GONE);
			btn_recieve.setVisibility(View.VISIBLE);
			btn_recieve.setOnClickListener(this);
			btn_close.setOnClickListener(null);
		} else if ("3".equals(String.valueOf(data.get("order_status")))) {
			tv_status.setText("已完成");
			ll_close_action.setVisibility(View.GONE);
			ll_close_info.setVisibility(View.GONE);
			btn_recieve.setVisibility(View.GONE);
			btn_recieve.setOnClickListener(null);
			btn_close.setOnClickListener(null);
		} else if ("4".equals(String.valueOf(data.get("order_status")))) {
			tv_status.setText("等待兑换");
			ll_close_action.setVisibility(View.GONE);
			ll_close_info.setVisibility(View.GONE);
			btn_recieve.setVisibility(View.GONE);
			btn_recieve.setOnClickListener(null);
			btn_close.setOnClickListener(null);
		} else if ("5".equals(String.valueOf(data.get("order_status")))) {
			tv_status.setText("兑换成功");
			ll_close_action.setVisibility(View.GONE);
			ll_close_info.setVisibility(View.GONE);
			btn_recieve.setVisibility(View.GONE);
			btn_recieve.setOnClickListener(null);
			btn_close.setOnClickListener(null);
		} else if ("6".equals(String.valueOf(data.get("order_status")))) {
			tv_status.setText("兑换失败");
			ll_close_action.setVisibility(View.GONE);
			ll_close_info.setVisibility(View.GONE);
			btn_recieve.setVisibility(View.GONE);
			btn_recieve.setOnClickListener(null);
			btn_close.setOnClickListener(null);
		} else if ("7".equals(String.valueOf(data.get("order_status")))) {
			tv_status.setText("交易关闭");
			ll_close_action.setVisibility(View.GONE);
			ll_close_info.setVisibility(View.VISIBLE);
			btn_recieve.setVisibility(View.GONE);
			btn_recieve.setOnClickListener(null);
			btn_close.setOnClickListener(null);
			// Closed orders show the server's closing reason from data.
			tv_close_info.setText(String.valueOf(data.get("order_closeinfo")));
		}
	}
	
	/**
	 * Pulling down starts a refresh only when myScrollView is at its top; otherwise the gesture
	 * scrolls the content. Each refresh reloads the order through loadData.
	 */
	private void initEvents() {
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, myScrollView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadData();
			}
		});
	}
	
	
	/**
	 * Runs before any data arrives, so this layout depends only on the intent flag. The divider is
	 * hidden in both modes; loadData shows it later only when exchange addresses exist.
	 */
	private void setVisibleByType() {
		if(!isDuihuan){
			ll_recieve.setVisibility(View.VISIBLE);
			tv_yunfei.setVisibility(View.VISIBLE);
			tv_youhui.setVisibility(View.VISIBLE);
			tv_sales_phone.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.GONE);
			line_bottom.setVisibility(View.GONE);
		}else{
			ll_recieve.setVisibility(View.GONE);
			tv_yunfei.setVisibility(View.GONE);
			tv_youhui.setVisibility(View.GONE);
			tv_sales_phone.setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
			line_bottom.setVisibility(View.GONE);
		}
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Both actions ask for confirmation first; cancelling the dialog does nothing.
		switch (v.getId()) {
		case R.id.btn_recieve:
			Tools.showConfirmDialog(mActivity, "确定要收货么？", new ConfirmResultCallback() {
				@Override
				public void confirmCallback() {
					confirmOrder();
				}
				@Override
				public void cancelCallback() {
					
				}
			});
			break;
		case R.id.btn_close:
			Tools.showConfirmDialog(mActivity, "确定要取消该订单么？", new ConfirmResultCallback() {
				@Override
				public void confirmCallback() {
					cancelOrder();
				}
				@Override
				public void cancelCallback() {
					
				}
			});
			break;

		default:
			break;
		}
	}
	
	/**
	 * Reachable through the receive button, which setVisibleByStatus arms only for status "2".
	 */
	public void confirmOrder(){
		if (!NetworkBroadcast.getNetState()) {
			Tools.showToast(mActivity, "网络连接不给力哦！");
			return;
		}
		waitDialog = Tools.showVerticalLoadingDialog(mActivity, "加载中...");
		// Identifies the order by data's order_code, whereas cancelOrder sends the intent id.
		getMemberService().setOverForMail(String.valueOf(data.get("order_code")),"0",new ReturnCallback() {
			@Override
			public void callback(int code, String msg, Map<String, Object> map) {
				Tools.closeWaitDialog(waitDialog);
				// The server message is shown whatever the result code.
				Tools.showToast(mActivity, msg);
				if (code == 1) {
					// setVisibleByStatus reads the status from data, so update it first
					data.put("order_status","3");
					setVisibleByStatus(3);
				}
			}
		});
	}
	
	/**
	 * The reason typed in et_close_info is required; without network or without text this returns
	 * with a toast, before any dialog or request.
	 */
	public void cancelOrder(){
		if (!NetworkBroadcast.getNetState()) {
			Tools.showToast(mActivity, "网络连接不给力哦！");
			return;
		}
		if(TextUtils.isEmpty(et_close_info.getText().toString())){
			Tools.showToast(mActivity, "请输入交易关闭原因");
			return;
		}
		waitDialog = Tools.showVerticalLoadingDialog(mActivity, "处理中...");
		getMemberService().setClose(id,et_close_info.getText().toString(),"0",new ReturnCallback() {
			@Override
			public void callback(int code, String msg, Map<String, Object> map) {
				Tools.closeWaitDialog(waitDialog);
				Tools.showToast(mActivity, msg);
				if (code == 1) {
					// Applies the status "7" layout by hand, showing the reason just typed instead
					// of order_closeinfo.
					data.put("order_status","7");
					tv_status.setText("交易关闭");
					ll_close_action.setVisibility(View.GONE);
					btn_close.setOnClickListener(null);
					ll_close_info.setVisibility(View.VISIBLE);
					tv_close_info.setText(et_close_info.getText().toString());
				}
			}
		});
	}
	
	/**
	 * One page per exchange address map, each built by
	 * GoodsDetailDuiHuanPlaceFragemnt.newInstance. FragmentStatePagerAdapter may destroy
	 * off-screen pages and rebuild them through getItem, so getItem creates a fresh fragment on
	 * each call.
	 */
	private class DuihuanAdapter extends FragmentStatePagerAdapter {
		/**
		 * Holds the list reference passed to the constructor, so getCount and getItem read that
		 * same list.
		 */
		private List<Map<String, Object>> addresses;

		public DuihuanAdapter(FragmentManager fm, List<Map<String, Object>> addresses) {
			super(fm);
			this.addresses = addresses;
		}
		@Override
		public Fragment getItem(int position) {
			return GoodsDetailDuiHuanPlaceFragemnt.newInstance(addresses.get(position));
		}
		@Override
		public int getCount() {
			return addresses.size();
		}
	}
}
