/*
 * Shows one order fetched through MemberService and lets the user act on it according to its
 * status. onCreate runs init, which reads the intent extras, picks the purchase or exchange layout
 * and builds the image options. loadData then requests the order, and its callback stores the
 * response in data and calls arrantValues. arrantValues fills the views and calls
 * setVisibleByStatus, which shows the action buttons and binds them to onClick. Pull-to-refresh
 * reruns loadData. A successful close, send or exchange edits data locally and sets enalleRefresh,
 * so leaving the screen returns RESULT_REFRESH_CODE to the list screen.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvenia.app.R;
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

/**
 * Extends FragmentActivity because the exchange address pager needs getSupportFragmentManager. It
 * implements OnClickListener so setVisibleByStatus can bind this activity to whichever buttons the
 * status allows.
 */
public class SalesOrderDetailActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Holds the same object as this, so the anonymous callbacks below can reach the activity,
	 * where this would mean the callback itself.
	 */
	private Activity mActivity;
	@ViewInject(R.id.store_house_ptr_frame)
	private PtrClassicFrameLayout ptrFrame;
	@ViewInject(R.id.myScrollView)
	private MyScrollView myScrollView;
	@ViewInject(R.id.tv_order_num)
	private TextView tv_order_num;
	@ViewInject(R.id.tv_recieve_man)
	private TextView tv_recieve_man;
	@ViewInject(R.id.tv_phone)
	private TextView tv_phone;
	@ViewInject(R.id.tv_address)
	private TextView tv_address;
	@ViewInject(R.id.tv_date)
	private TextView tv_date;
	@ViewInject(R.id.tv_yunfei)
	private TextView tv_yunfei;
	@ViewInject(R.id.tv_count)
	private TextView tv_count;
	@ViewInject(R.id.tv_status)
	private TextView tv_status;
	@ViewInject(R.id.tv_amount)
	private TextView tv_amount;
	@ViewInject(R.id.tv_company)
	private TextView tv_company;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_danjia)
	private TextView tv_danjia;
	@ViewInject(R.id.iv_photo)
	private ImageView iv_photo;
	@ViewInject(R.id.ll_recieve)
	private LinearLayout ll_recieve;
	@ViewInject(R.id.ll_close_action)
	private LinearLayout ll_close_action;
	@ViewInject(R.id.ll_close_info)
	private LinearLayout ll_close_info;
	@ViewInject(R.id.tv_total)
	private TextView tv_total;
	@ViewInject(R.id.btn_send)
	private Button btn_send;
	@ViewInject(R.id.btn_duihuan)
	private Button btn_duihuan;
	@ViewInject(R.id.btn_close)
	private Button btn_close;
	@ViewInject(R.id.tv_close_info)
	private TextView tv_close_info;
	@ViewInject(R.id.et_close_info)
	private EditText et_close_info;
	@ViewInject(R.id.tv_order_amount)
	private TextView tv_order_amount;
	@ViewInject(R.id.tv_sales_phone)
	private TextView tv_sales_phone;
	@ViewInject(R.id.tv_youhui)
	private TextView tv_youhui;
	@ViewInject(R.id.viewPager)
	private CustomViewPager viewPager;
	@ViewInject(R.id.line_bottom)
	private View line_bottom;
	
	/**
	 * Null until the first successful loadData response. setVisibleByStatus, arrantValues and the
	 * action methods read it. The action callbacks overwrite its order_status so later reads match
	 * the server.
	 */
	private Map<String, Object> data=null;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private MemberService memberService;
	private Dialog waitDialog;
	/**
	 * Becomes true only after a close, send or exchange call succeeds. back and onKeyDown read it
	 * to decide whether the list must reload.
	 */
	private boolean enalleRefresh=false;
	
	/**
	 * Both come from intent extras. Only order_payfortype "1" selects the purchase layout; any
	 * other value, including null, selects the exchange layout.
	 */
	private String id,order_payfortype;
	/**
	 * Built in init, before loadData can deliver a response, so arrantValues always has it.
	 */
	private DisplayImageOptions options;
	
	/**
	 * Creates the service on first use and reuses that instance for every later request.
	 */
	private MemberService getMemberService() {
		if (memberService == null) {
			memberService = new MemberService();
		}
		return memberService;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_sales_order_detail);
		// Must run before init, because init and setVisibleByType touch the injected views.
		ViewUtils.inject(this);
		
		// The order matters: init sets id and order_payfortype, which loadData sends with the
		// request.
		init();
		loadData();
		initEvents();
	}

	/**
	 * 加载订单信息
	 */
	private void loadData() {
		// When offline, refreshComplete is still called so a pull that triggered this load stops
		// its indicator.
		if (!NetworkBroadcast.getNetState()) {
			Tools.showToast(mActivity, "网络连接不给力哦！");
			ptrFrame.refreshComplete();
		} else {
			 getMemberService().salesOrderDetail(id,order_payfortype,new ReturnCallback() {
				
				@Override
				public void callback(int code, String msg, Map<String, Object> map) {
					// Called before the result code is checked, so the refresh indicator ends on
					// failure as well as on success.
					ptrFrame.refreshComplete();
					if (code==1) {
						// A purchase response is the order map itself. An exchange response nests
						// the order under "change" and the pickup addresses under "address".
						if ("1".equals(order_payfortype)) {
							data=map;
							arrantValues();
						}else {
							data=(Map<String, Object>) map.get("change");
							arrantValues();
							List<Map<String, Object>> addressList=(List<Map<String, Object>>) map.get("address");
							// The pager and its divider appear only when at least one address came
							// back; otherwise both stay as setVisibleByType left them.
							if (addressList!=null && addressList.size()>0) {
								line_bottom.setVisibility(View.VISIBLE);
								viewPager.setAdapter(new DuihuanAdapter(getSupportFragmentManager(), addressList));
							}
						}
					}else{
						Tools.showToast(mActivity, msg);
					}
				}
			});
		}
	}
	
	/**
	 * Pages one GoodsDetailDuiHuanPlaceFragemnt per address map, in list order. The state adapter
	 * lets off-screen pages release their fragments.
	 */
	private class DuihuanAdapter extends FragmentStatePagerAdapter{
		private List<Map<String, Object>> addresses;
	
		public DuihuanAdapter(FragmentManager fragmentManager,List<Map<String, Object>> addresses) {
			super(fragmentManager);
			this.addresses=addresses;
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

	/**
	 * Requires data to be set. Because String.valueOf turns a missing key into the text "null",
	 * only an empty-string value counts as empty in the checks below.
	 */
	private void arrantValues() {
		
		// order_status must be numeric text, or Integer.valueOf throws. setVisibleByStatus
		// compares the same value as a string.
		setVisibleByStatus(Integer.valueOf(String.valueOf(data.get("order_status"))));
		if ("1".equals(order_payfortype)) {
			tv_order_num.setText("订单号："+data.get("order_code"));
			tv_recieve_man.setText(String.valueOf(data.get("order_addressee")));
			tv_address.setText(String.valueOf(data.get("order_address")));
			tv_phone.setText(String.valueOf(data.get("order_uphone")));
			tv_sales_phone.setText("卖家联系电话："+data.get("company_phone"));
			
			// A missing order_mailmoney is not empty here, so the line shows "null" after the
			// currency sign. Only an empty string falls back to the 0.00 text.
			if (!TextUtils.isEmpty(String.valueOf(data.get("order_mailmoney")))) {
				tv_yunfei.setText("运费：￥"+data.get("order_mailmoney"));	
			}else{
				tv_yunfei.setText("运费：￥0.00");
			}
			
			// The coupon line is shown only when use_coupon has a non-empty value. Its amount
			// comes from coupon_money.
			if (TextUtils.isEmpty(String.valueOf(data.get("use_coupon")))) {
				tv_youhui.setText("");
				tv_youhui.setVisibility(View.GONE);
			}else{
				tv_youhui.setText("使用优惠券：￥"+data.get("coupon_money"));
				tv_youhui.setVisibility(View.VISIBLE);
			}
			
		}else{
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
		
		imageLoader.displayImage(String.valueOf(data.get("goods_picsmall")), iv_photo,options);
		
		// Both prices default to 0.0 and are parsed only when present, non-empty and not the text
		// "null".
		Double duihuan_yb=0.00,duihuan_rmb=0.00;
		
		if (!TextUtils.isEmpty(String.valueOf(data.get("goods_price_yb")))&&!"null".equals(String.valueOf(data.get("goods_price_yb")))) {
			duihuan_yb=Double.valueOf(String.valueOf(data.get("goods_price_yb")));
		}
		
		if (!TextUtils.isEmpty(String.valueOf(data.get("goods_price")))&&!"null".equals(String.valueOf(data.get("goods_price")))) {
			duihuan_rmb=Double.valueOf(String.valueOf(data.get("goods_price")));
		}
		
		// goods_count must parse as an integer. It multiplies both unit prices below.
		int count=Integer.parseInt(String.valueOf(data.get("goods_count")));
		// goods_type "0" prices in the first unit only, "1" in the second only, and any other
		// value shows both. Example: goods_price_yb 50 and count 3 give "150.0", since a Double
		// concatenates with one decimal.
		if ("0".equals(String.valueOf(data.get("goods_type")))) {
			tv_danjia.setText("单价："+duihuan_yb+"金豆");
			tv_amount.setText("订单金额："+(duihuan_yb*count)+"金豆");
			tv_total.setText("总价："+(duihuan_yb*count)+"金豆");
			tv_order_amount.setText("订单金额："+(duihuan_yb*count)+"金豆");
			tv_order_amount.setVisibility(View.VISIBLE);
		}else if ("1".equals(String.valueOf(data.get("goods_type")))){
			tv_danjia.setText("单价："+(duihuan_rmb)+"元");
			tv_amount.setText("订单金额："+(duihuan_rmb*count)+"元");
			tv_total.setText("总价："+(duihuan_rmb*count)+"元");
			// For type "1" this view is filled from the first-unit product but is hidden on the
			// next line, so the figure never shows.
			tv_order_amount.setText("订单金额："+(duihuan_yb*count)+"元");
			tv_order_amount.setVisibility(View.GONE);
		}else{
			tv_danjia.setText("单价："+duihuan_yb+"金豆 + "+duihuan_rmb+"元");
			tv_amount.setText("订单金额："+(duihuan_yb*count)+"金豆 + "+(duihuan_rmb*count)+"元");
			tv_total.setText("总价："+(duihuan_yb*count)+"金豆 + "+(duihuan_rmb*count)+"元");
			tv_order_amount.setText("订单金额："+(duihuan_yb*count)+"金豆"+(duihuan_rmb*count)+"元");
			tv_order_amount.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Each branch sets the status label, shows or hides the close input area, close-reason area,
	 * send button and exchange button, and binds this only to the buttons it allows. Status "0"
	 * allows closing, "1" sending and "4" exchanging; "7" shows the stored close reason. Any
	 * status outside "0" to "7" leaves every view unchanged.
	 */
	private void setVisibleByStatus(int status) {
		
		if ("0".equals(String.valueOf(data.get("order_status")))) {
			tv_status.setText("待付款");
			ll_close_action.setVisibility(View.VISIBLE);
			ll_close_info.setVisibility(View.GONE);
			btn_send.setVisibility(View.GONE);
			btn_send.setOnClickListener(null);
			btn_duihuan.setVisibility(View.GONE);
			btn_duihuan.setOnClickListener(null);
			btn_close.setOnClickListener(this);
		}else if ("1".equals(String.valueOf(data.get("order_status")))) {
			tv_status.setText("待发货");
			ll_close_action.setVisibility(View.GONE);
			ll_close_info.setVisibility(View.GONE);
			btn_send.setVisibility(View.VISIBLE);
			btn_send.setOnClickListener(this);
			btn_duihuan.setVisibility(View.GONE);
			btn_duihuan.setOnClickListener(null);
			btn_close.setOnClickListener(null);
		}else if ("2".equals(String.valueOf(data.get("order_status")))) {
			tv_status.setText("待收货");
			ll_close_action.setVisibility(View.GONE);
			ll_close_info.setVisibility(View.GONE);
			btn_send.setVisibility(View.GONE);
			btn_send.setOnClickListener(null);
			btn_duihuan.setVisibility(View.GONE);
			btn_duihuan.setOnClickListener(null);
			btn_close.setOnClickListener(null);
		}else if ("3".equals(String.valueOf(data.get("order_status")))) {
			tv_status.setText("已完成");
			ll_close_action.setVisibility(View.GONE);
			ll_close_info.setVisibility(View.GONE);
			btn_send.setVisibility(View.GONE);
			btn_send.setOnClickListener(null);
			btn_duihuan.setVisibility(View.GONE);
			btn_duihuan.setOnClickListener(null);
			btn_close.setOnClickListener(null);
		}else if ("4".equals(String.valueOf(data.get("order_status")))) {
			tv_status.setText("等待兑换");
			ll_close_action.setVisibility(View.GONE);
			ll_close_info.setVisibility(View.GONE);
			btn_send.setVisibility(View.GONE);
			btn_send.setOnClickListener(null);
			btn_duihuan.setVisibility(View.VISIBLE);
			btn_duihuan.setOnClickListener(this);
			btn_close.setOnClickListener(null);
		}else if ("5".equals(String.valueOf(data.get("order_status")))) {
			tv_status.setText("兑换成功");
			ll_close_action.setVisibility(View.GONE);
			ll_close_info.setVisibility(View.GONE);
			btn_send.setVisibility(View.GONE);
			btn_send.setOnClickListener(null);
			btn_duihuan.setVisibility(View.GONE);
			btn_duihuan.setOnClickListener(null);
			btn_close.setOnClickListener(null);
		}else if ("6".equals(String.valueOf(data.get("order_status")))) {
			tv_status.setText("兑换失败");
			ll_close_action.setVisibility(View.GONE);
			ll_close_info.setVisibility(View.GONE);
			btn_send.setVisibility(View.GONE);
			btn_send.setOnClickListener(null);
			btn_duihuan.setVisibility(View.GONE);
			btn_duihuan.setOnClickListener(null);
			btn_close.setOnClickListener(null);
		}else if ("7".equals(String.valueOf(data.get("order_status")))) {
			tv_status.setText("交易关闭");
			ll_close_action.setVisibility(View.GONE);
			ll_close_info.setVisibility(View.VISIBLE);
			btn_send.setVisibility(View.GONE);
			btn_send.setOnClickListener(null);
			btn_duihuan.setVisibility(View.GONE);
			btn_duihuan.setOnClickListener(null);
			btn_close.setOnClickListener(null);
			tv_close_info.setText(String.valueOf(data.get("order_closeinfo")));
		}
	
	}

	private void init() {
		
		// Both extras may be absent. A null id is passed on to the request unchanged.
		id=getIntent().getStringExtra("id");
		order_payfortype=getIntent().getStringExtra("order_payfortype");
		setVisibleByType();
		
		// Keys the header's last-update time to this activity. Horizontal moves are ignored so
		// swiping the address pager does not start a pull.
		ptrFrame.setLastUpdateTimeRelateObject(this);
		ptrFrame.disableWhenHorizontalMove(true);
		
		// Images are cached on disk only, decoded as RGB_565 and scaled exactly to the target
		// view.
		options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).displayer(new SimpleBitmapDisplayer()).build();
	}


	/**
	 * Runs before any data arrives. line_bottom is hidden in both layouts; loadData shows it later
	 * if there are exchange addresses.
	 */
	private void setVisibleByType() {
		if ("1".equals(order_payfortype)) {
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

	private void initEvents() {
		//ptrFrame的下拉事件
		ptrFrame.setPtrHandler(new PtrHandler() {
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// Pulling is allowed only when myScrollView is scrolled to its top. It is checked
				// in place of the content view the frame supplies.
				return  PtrDefaultHandler.checkContentCanBePulledDown(frame, myScrollView, header);
			}
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadData();
			}
		});
	}

	
	/****
	 * 返回事件
	 * ***/
	public void back(View view) {
		// The refresh result is set only after a successful action; otherwise the activity
		// finishes with the default result.
		if (enalleRefresh) {
			setResult(SalesOrderListActivity.RESULT_REFRESH_CODE);
		}
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A repeat count of 0 ignores auto-repeat from a held key, so finish runs once. Returning
		// true consumes the event so the default back handling does not run too.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
			if (enalleRefresh) {
				setResult(SalesOrderListActivity.RESULT_REFRESH_CODE);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onClick(View v) {
		// Every button first shows a confirm dialog. Only confirm starts the network action, and
		// cancel does nothing. Buttons only get this listener after data has loaded.
		switch (v.getId()) {
		case R.id.btn_duihuan:
			
			Tools.showConfirmDialog(mActivity, "确定要兑换么？", new ConfirmResultCallback() {
				
				@Override
				public void confirmCallback() {
					duihuanSuccess();
				}

				@Override
				public void cancelCallback() {
						
				}
			});
			
			break;
		case R.id.btn_close:
			
			Tools.showConfirmDialog(mActivity, "确定要关闭该交易么？", new ConfirmResultCallback() {
				
				@Override
				public void confirmCallback() {
					setClose();
				}

				@Override
				public void cancelCallback() {
						
				}
			});
			
			break;
		case R.id.btn_send:
			
			Tools.showConfirmDialog(mActivity, "确定要发货么？", new ConfirmResultCallback() {
				
				@Override
				public void confirmCallback() {
					sendGoods();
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
	 * 设置交易关闭
	 */
	private void setClose() {
		
		if (!NetworkBroadcast.getNetState()) {
			Tools.showToast(mActivity, "网络连接不给力哦！");
		} else {
		
			// The reason is checked only once the network check passes. An empty field stops the
			// request before the loading dialog opens.
			if (TextUtils.isEmpty(et_close_info.getText().toString())) {
				Tools.showToast(mActivity, "请输入交易关闭原因");
				return;
			}
			
			// waitDialog is one shared field, closed again in the callback whatever the result.
			waitDialog = Tools.showVerticalLoadingDialog(mActivity, "加载中...");
			getMemberService().setClose(id,et_close_info.getText().toString(), "1", new ReturnCallback() {
				
				@Override
				public void callback(int code, String msg, Map<String, Object> map) {
					Tools.closeWaitDialog(waitDialog);
					Tools.showToast(mActivity, msg);
					
					if (code==1) {
						// Repeats what the status "7" branch of setVisibleByStatus does, without a
						// reload. The reason is taken from the edit field instead of
						// order_closeinfo.
						data.put("order_status", "7");
						tv_status.setText("交易关闭");
						ll_close_action.setVisibility(View.GONE);
						btn_close.setOnClickListener(null);
						ll_close_info.setVisibility(View.VISIBLE);
						tv_close_info.setText(et_close_info.getText().toString());
						enalleRefresh=true;
					}
				}
			});
		}
	}

	/**
	 * 确认兑换成功
	 */
	private void duihuanSuccess() {
		if (!NetworkBroadcast.getNetState()) {
			Tools.showToast(mActivity, "网络连接不给力哦！");
		} else {
			waitDialog = Tools.showVerticalLoadingDialog(mActivity, "加载中...");
			// Identifies the order by its order_code from data, not by the id extra.
			getMemberService().duihuanSuccess(String.valueOf(data.get("order_code")),new ReturnCallback() {

				@Override
				public void callback(int code, String msg,
						Map<String, Object> map) {
					Tools.closeWaitDialog(waitDialog);
					Tools.showToast(mActivity, msg);
					
					if (code==1) 
					{
						// Moves the order to status "5" locally and hides the exchange button so
						// it cannot be sent twice.
						data.put("order_status", "5");
						tv_status.setText("兑换成功");
						btn_duihuan.setVisibility(View.GONE);
						btn_duihuan.setOnClickListener(null);
						enalleRefresh=true;
					}
				}

			});
		}
	}

	/**
	 * 按钮发货
	 */
	private void sendGoods() {
		if (!NetworkBroadcast.getNetState()) {
			Tools.showToast(mActivity, "网络连接不给力哦！");
		} else {
			waitDialog = Tools.showVerticalLoadingDialog(mActivity, "加载中...");
			getMemberService().sendGoods(String.valueOf(data.get("order_code")), new ReturnCallback() {
				
				@Override
				public void callback(int code, String msg, Map<String, Object> map) {
					Tools.closeWaitDialog(waitDialog);
					Tools.showToast(mActivity, msg);
					
					if (code==1) {
						
						// Moves the order to status "2" locally. The send button is hidden and
						// unbound, matching that branch of setVisibleByStatus.
						data.put("order_status", "2");
						tv_status.setText("待收货");
						btn_send.setVisibility(View.GONE);
						btn_send.setOnClickListener(null);
						enalleRefresh=true;
					}
				}
			});
		}
	}
	
}
