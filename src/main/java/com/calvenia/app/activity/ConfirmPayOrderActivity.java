/*
 * Shows an order confirmation screen for one goods item, built from Intent extras: the goods map,
 * an optional coupon map, an optional address map, a count and a mail flag. arrantValues fills the
 * views and works out unit price and totals by goods_type; it also shows only the payment rows
 * that type allows. Submit and pay both check for an address when mailing is needed, then open the
 * password screen for a result. The password result calls confirmPay, which sends the order
 * through MemberService.duihuanThree. The fields pay, addressMan, addressphone, addressInfo and
 * youhuiId carry the user's choices from the listeners to that call.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.applications.User;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.ReturnCallback;
import com.calvenia.app.service.MemberService;
import com.calvenia.app.utils.MyMap;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.Map;

/**
 * 确认订单界面
 *
 */
public class ConfirmPayOrderActivity extends Activity {

	/**
	 * These views are bound by ViewUtils.inject in onCreate and stay null until that call runs.
	 */
	@ViewInject(R.id.tv_address)
	private TextView tv_address;
	@ViewInject(R.id.ll_address)
	private LinearLayout ll_address;
	@ViewInject(R.id.ll_get_address)
	private LinearLayout ll_get_address;
	@ViewInject(R.id.tv_get_address)
	private TextView tv_get_address;
	@ViewInject(R.id.tv_get_name)
	private TextView tv_get_name;
	@ViewInject(R.id.tv_get_phone)
	private TextView tv_get_phone;
	@ViewInject(R.id.iv_photo)
	private ImageView iv_photo;
	@ViewInject(R.id.tv_company)
	private TextView tv_company;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_way)
	private TextView tv_way;
	/**
	 * Shown only when a coupon map came in the Intent.
	 */
	@ViewInject(R.id.rl_youhui)
	private RelativeLayout rl_youhui;
	@ViewInject(R.id.tv_danjia)
	private TextView tv_danjia;
	@ViewInject(R.id.tv_count)
	private TextView tv_count;
	@ViewInject(R.id.tv_youhui)
	private TextView tv_youhui;
	@ViewInject(R.id.tv_price)
	private TextView tv_price;
	@ViewInject(R.id.tv_total)
	private TextView tv_total;
	/**
	 * Which payment rows are visible is decided by goods_type in arrantValues.
	 */
	@ViewInject(R.id.rl_pay_xianjin)
	private RelativeLayout rl_pay_xianjin;
	@ViewInject(R.id.rl_pay_zhifubao)
	private RelativeLayout rl_pay_zhifubao;
	@ViewInject(R.id.rl_pay_wx)
	private RelativeLayout rl_pay_wx;
	@ViewInject(R.id.rl_pay_yb)
	private RelativeLayout rl_pay_yb;
	/**
	 * The check marks are switched by payTypeSelectListner so that exactly one row looks selected.
	 */
	@ViewInject(R.id.iv_xianjin_right)
	private ImageView iv_xianjin_right;
	@ViewInject(R.id.iv_zhifubao_right)
	private ImageView iv_zhifubao_right;
	@ViewInject(R.id.iv_wx_right)
	private ImageView iv_wx_right;
	/**
	 * Both buttons get the same confirm listener, and both lose their listener and are greyed out
	 * once an order goes through.
	 */
	@ViewInject(R.id.btn_pay)
	private Button btn_pay;
	@ViewInject(R.id.btn_submit)
	private Button btn_submit;

	private Activity mActivity;

	/**
	 * Must be in the Intent, since getMap is called on it with no null check.
	 */
	private Map<String, Object> goods;
	/**
	 * Null when the extra is missing, which hides the coupon row.
	 */
	private Map<String, Object> youhui;
	/**
	 * Null until an address comes from the Intent or from the address picker result.
	 */
	private Map<String, Object> address;

	/**
	 * Any other value, null included, is treated as on-site exchange with no address.
	 */
	private String goodsMail;//"1"表示支持邮寄
	/**
	 * Kept as text; it is parsed with Integer.valueOf for the totals and sent to the server
	 * unchanged.
	 */
	private String count;//数量
	
	/**
	 * "" means beans only, and "0", "1" and "2" match rows 1 to 3 of payTypeSelectListner. It is
	 * sent as rmbpayfortype, and "1" or "2" starts the external payment screen.
	 */
	private String pay = "";
	private String addressMan = "";
	private String addressphone = "";
	/**
	 * Stays empty until an address is known, and an empty value blocks confirmation when mailing
	 * is on.
	 */
	private String addressInfo = "";
	/**
	 * Stays "" when there is no coupon.
	 */
	private String youhuiId = "";
	
	private MemberService memberService;
	private Dialog waitDialog;
	
	/**
	 * The request and result codes are both 12, and the switch in onActivityResult needs all its
	 * case constants to be distinct.
	 */
	public static final int REQUEST_ADDRESS_CODE = 12;
	public static final int RESULT_ADDRESS_CODE = 12;
	public static final int REQUEST_CODE_PAYMENT = 1;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Created on first use and then reused for every later call.
	 */
	private MemberService getMemberService(){
		if(memberService == null){
			memberService = new MemberService();
		}
		return memberService;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept as the Context for the anonymous listeners and callbacks.
		mActivity = this;
		setContentView(R.layout.activity_confirm_pay_order);
		// Must run before getIntentContent, because arrantValues writes into the injected views.
		ViewUtils.inject(this);
		
		// Images are cached on disk but not in memory, and RGB_565 uses 2 bytes per pixel instead
		// of 4.
		options = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new SimpleBitmapDisplayer()).build();
		
		getIntentContent();
	}

	private void getIntentContent() {
		goodsMail = getIntent().getStringExtra("goods_mail");
		count = getIntent().getStringExtra("count");
		MyMap goodsMap = (MyMap) getIntent().getSerializableExtra("goods");
		MyMap youhuiMap = (MyMap) getIntent().getSerializableExtra("youhui");
		MyMap addressMap = (MyMap) getIntent().getSerializableExtra("address");
		// Coupon and address are optional, but goods is not.
		goods = goodsMap.getMap();
		if(youhuiMap != null && youhuiMap.getMap() != null){
			youhui = youhuiMap.getMap();
		}
		if(addressMap != null && addressMap.getMap() != null){
			address = addressMap.getMap();
		}
		arrantValues();
	}

	private void arrantValues() {
		tv_count.setText("x" + count);
		// String.valueOf turns a missing key into the text "null".
		imageLoader.displayImage(String.valueOf(goods.get("goods_picsmall")),
				iv_photo, options);
		tv_company.setText(String.valueOf(goods.get("company_name")));
		tv_name.setText(String.valueOf(goods.get("goods_name")));
		if("1".equals(goodsMail)){
			tv_way.setText("邮寄邮费:￥"+goods.get("goods_mailmoney")+"元");
			ll_address.setVisibility(View.VISIBLE);
			if(address == null){
				tv_address.setVisibility(View.VISIBLE);
				ll_get_address.setVisibility(View.GONE);
			}else{
				// City and street are joined with a space, and a missing part shows as "null".
				addressInfo = address.get("user_cityAddress")+" "+address.get("user_streetAddress");
				addressMan= String.valueOf(address.get("user_receiver"));
				addressphone = String.valueOf(address.get("user_phone"));
				tv_address.setVisibility(View.GONE);
				ll_get_address.setVisibility(View.VISIBLE);
				tv_get_address.setText(addressInfo);
				tv_get_name.setText(addressMan);
				tv_get_phone.setText(addressphone);
			}
			// Both address views open the picker with resultFlag "1", and the answer comes back
			// under REQUEST_ADDRESS_CODE.
			tv_address.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("resultFlag", "1");
					Tools.gotoActivityForResultAtParams(
							mActivity, RecieveAddressActivity.class,
							bundle, REQUEST_ADDRESS_CODE);
				}
			});
			ll_get_address.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("resultFlag", "1");
					Tools.gotoActivityForResultAtParams(
							mActivity, RecieveAddressActivity.class,
							bundle, REQUEST_ADDRESS_CODE);
				}
			});
		}else{
			tv_way.setText("现场兑换");
			ll_address.setVisibility(View.GONE);
		}
		
		if(youhui == null){
			rl_youhui.setVisibility(View.GONE);
		}else{
			rl_youhui.setVisibility(View.VISIBLE);
			// A missing id becomes "null", which is not empty, so "不使用" shows only when the id is
			// an empty string.
			if(TextUtils.isEmpty(String.valueOf(youhui.get("id")))){
				tv_youhui.setText("不使用");
			}else{
				tv_youhui.setText(youhui.get("coupon_money")+"元");
			}
			youhuiId = String.valueOf(youhui.get("id"));
		}
		// Each price stays 0.0 when its value is empty or the text "null".
		Double yb = 0.0;
		Double rmb = 0.0;
		if(!TextUtils.isEmpty(String.valueOf(goods.get("change_price_yb")))
				&&!"null".equals(String.valueOf(goods.get("change_price_yb")))){
			yb = Double.valueOf(String.valueOf(goods.get("change_price_yb")));
		}
		if(!TextUtils.isEmpty(String.valueOf(goods.get("change_price_rmb")))
				&&!"null".equals(String.valueOf(goods.get("change_price_rmb")))){
			rmb = Double.valueOf(String.valueOf(goods.get("change_price_rmb")));
		}
		
		// Type "0" is beans only, "1" is money only, and any other type is both. Example: count
		// "3" with a yb of 10 shows "30.0金豆".
		if("0".equals(String.valueOf(goods.get("goods_type")))){
			//只支持金豆
			tv_danjia.setText(""+yb+"金豆");
			tv_price.setText(""+Integer.valueOf(count)*yb+"金豆");
			tv_total.setText(""+Integer.valueOf(count)*yb+"金豆");
			rl_pay_yb.setVisibility(View.VISIBLE);
			rl_pay_xianjin.setVisibility(View.GONE);
			rl_pay_zhifubao.setVisibility(View.GONE);
			rl_pay_wx.setVisibility(View.GONE);
			// No money row is offered, so no payment method is sent.
			pay = "";
		}else if("1".equals(String.valueOf(goods.get("goods_type")))){
			tv_danjia.setText(""+rmb+"元");
			tv_price.setText(""+Integer.valueOf(count)*rmb+"元");
			tv_total.setText(""+Integer.valueOf(count)*rmb+"元");
			rl_pay_yb.setVisibility(View.GONE);
			rl_pay_xianjin.setVisibility(View.VISIBLE);
			rl_pay_zhifubao.setVisibility(View.VISIBLE);
			rl_pay_wx.setVisibility(View.VISIBLE);
			// Defaults to cash, the value row 1 sets.
			pay = "0";
			rl_pay_xianjin.setOnClickListener(payTypeSelectListner(1));
			rl_pay_zhifubao.setOnClickListener(payTypeSelectListner(2));
			rl_pay_wx.setOnClickListener(payTypeSelectListner(3));
		}else{
			// Example: count "2", yb 5 and rmb 1.5 give "10.0金豆 + 3.0元".
			tv_danjia.setText(""+yb+"金豆 + "+rmb+"元");
			tv_price.setText(""+Integer.valueOf(count)*yb+"金豆 + "+Integer.valueOf(count)*rmb+"元");
			tv_total.setText(""+Integer.valueOf(count)*yb+"金豆 + "+Integer.valueOf(count)*rmb+"元");
			rl_pay_yb.setVisibility(View.VISIBLE);
			rl_pay_xianjin.setVisibility(View.VISIBLE);
			rl_pay_zhifubao.setVisibility(View.VISIBLE);
			rl_pay_wx.setVisibility(View.VISIBLE);
			pay = "0";
			rl_pay_xianjin.setOnClickListener(payTypeSelectListner(1));
			rl_pay_zhifubao.setOnClickListener(payTypeSelectListner(2));
			rl_pay_wx.setOnClickListener(payTypeSelectListner(3));
		}
		
		btn_submit.setOnClickListener(confirmClickListner());
		btn_pay.setOnClickListener(confirmClickListner());
	}
	
	private View.OnClickListener confirmClickListner(){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The address is required only for mailed goods.
				if("1".equals(goodsMail)&&TextUtils.isEmpty(addressInfo)){
					Tools.showToast(mActivity, "请先填写收货人信息");
				}else{
					// The entered password comes back in onActivityResult under REQUEST_PASS_CODE.
					Tools.gotoActivityForResult(mActivity, PassConfirmPayActivity.class, PassConfirmPayActivity.REQUEST_PASS_CODE);
				}
			}
		};
	}
	
	
	/**
	 * 兑换商品接口三
	 * @param token
	 * @param payforpass
	 * @param company_id
	 * @param goods_id
	 * @param goods_type
	 * @param goods_count
	 * @param goods_price_rmb
	 * @param change_price_rmb
	 * @param change_price_yb
	 * @param goods_mail
	 * @param goods_mailmoney
	 * @param order_addressee
	 * @param order_uphone
	 * @param order_address
	 * @param rmbpayfortype
	 * @param user_coupon_id
	 */
	public void confirmPay(String token, String payforpass, String company_id,
			String goods_id, String goods_type, String goods_count,
			String goods_price_rmb, String change_price_rmb,String change_price_yb,
			String goods_mail, String goods_mailmoney, String order_addressee,
			String order_uphone, String order_address, String rmbpayfortype,
			String user_coupon_id) {
		// The token parameter is not passed on; the request reads the token from User again.
		if(!NetworkBroadcast.getNetState()){
			Tools.showToast(mActivity, "网络连接不给力哦！");
		}else{
			// Kept in a field so the async callback can close it.
			waitDialog = Tools.showVerticalLoadingDialog(mActivity, "加载中...");
			getMemberService()
					.duihuanThree(
							User.getInstance(mActivity).getToken(), payforpass, company_id,
							goods_id, goods_type, goods_count, goods_price_rmb,
							change_price_rmb,change_price_yb, goods_mail, goods_mailmoney,
							order_addressee, order_uphone, order_address,
							rmbpayfortype, user_coupon_id,
							new ReturnCallback() {
								@Override
								public void callback(int state, String msg,
										Map<String, Object> data) {
									// Closed before state is checked, so it goes away on both
									// success and failure.
									Tools.closeWaitDialog(waitDialog);
									if(state == 1){
										// Alipay or WeChat: the charge from data "object" is
										// passed to this package's wxapi.WXPayEntryActivity, and
										// its result returns under REQUEST_CODE_PAYMENT.
										if ("1".equals(pay) || "2".equals(pay)) {
											 Log.d("charge", String.valueOf(data.get("object")));
											 // 启动 Pingpp SDK
											 Intent intent = new Intent();
											 String packageName = getPackageName();
											 ComponentName componentName = new ComponentName(
											 packageName, packageName +
											 ".wxapi.WXPayEntryActivity");
											 intent.setComponent(componentName);
											 // 设置 charge
											 intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE",
											 String.valueOf(data.get("object")));
											 startActivityForResult(intent,
											 REQUEST_CODE_PAYMENT);
										} else {
											// Cash or beans need no further step, so both buttons
											// are disabled to stop a second submit.
											Tools.showToast(mActivity, msg);
											btn_pay.setOnClickListener(null);
											btn_pay.setBackgroundResource(R.drawable.btn_disable_style);
											btn_submit.setOnClickListener(null);
											btn_submit
													.setBackgroundResource(R.drawable.btn_disable_style);
										}
									}else{
										Tools.showToast(mActivity, msg);
									}
								}
							});	
		}
	}
	
	/**
	 * Type 1 sets "0", type 2 sets "1", and any other type falls through to "2".
	 */
	private View.OnClickListener payTypeSelectListner(final int type){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(type == 1){
					pay = "0";
					iv_xianjin_right.setImageResource(R.mipmap.icon_pay_checked);
					iv_zhifubao_right.setImageResource(R.mipmap.icon_pay_unchecked);
					iv_wx_right.setImageResource(R.mipmap.icon_pay_unchecked);
				}else if(type == 2){
					pay = "1";
					iv_xianjin_right.setImageResource(R.mipmap.icon_pay_unchecked);
					iv_zhifubao_right.setImageResource(R.mipmap.icon_pay_checked);
					iv_wx_right.setImageResource(R.mipmap.icon_pay_unchecked);
				}else{
					pay = "2";
					iv_xianjin_right.setImageResource(R.mipmap.icon_pay_unchecked);
					iv_zhifubao_right.setImageResource(R.mipmap.icon_pay_unchecked);
					iv_wx_right.setImageResource(R.mipmap.icon_pay_checked);
				}
			}
		};
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_PAYMENT:
			// Results other than RESULT_OK are ignored, and the buttons stay active.
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				data.getExtras().getString("extra_msg");

				// On success the buttons are disabled, the same way as the offline path in
				// confirmPay.
				if ("success".equals(result)) {
					Tools.showToast(mActivity, "支付成功");
					btn_pay.setOnClickListener(null);
					btn_pay.setBackgroundResource(R.drawable.btn_disable_style);
					btn_submit.setOnClickListener(null);
					btn_submit.setBackgroundResource(R.drawable.btn_disable_style);
				} else {
					Tools.showToast(mActivity, errorMsg);
				}
			}
			break;
		case REQUEST_ADDRESS_CODE:
			// The picker returns the chosen address as a MyMap in the "myMap" extra.
			if(resultCode == RESULT_ADDRESS_CODE){
				MyMap myMap = (MyMap) data.getSerializableExtra("myMap");
				// The address strings and views are rebuilt here the same way as in arrantValues.
				address = myMap.getMap();
				addressInfo = address.get("user_cityAddress")+" "+address.get("user_streetAddress");
				addressMan= String.valueOf(address.get("user_receiver"));
				addressphone = String.valueOf(address.get("user_phone"));
				tv_address.setVisibility(View.GONE);
				ll_get_address.setVisibility(View.VISIBLE);
				tv_get_address.setText(addressInfo);
				tv_get_name.setText(addressMan);
				tv_get_phone.setText(addressphone);
			}
			break;
		case PassConfirmPayActivity.REQUEST_PASS_CODE:
			if(resultCode == PassConfirmPayActivity.RESULT_PASS_CODE){
				//确认支付设置
				String pass = data.getStringExtra("pass");
				// When change_price_yb is empty, missing or null, "0" is sent in its place.
				String yb = "0";
				if(!TextUtils.isEmpty(String.valueOf(goods.get("change_price_yb")))
						&&!"null".equals(String.valueOf(goods.get("change_price_yb")))){
					yb = String.valueOf(goods.get("change_price_yb"));
				}
				// The order follows confirmPay's parameters; count, goodsMail, pay and youhuiId
				// are sent as held in the fields.
				confirmPay(
						User.getInstance(mActivity).getToken(),
						pass,
						String.valueOf(goods.get("company_id")),
						String.valueOf(goods.get("id")),
						String.valueOf(goods.get("goods_type")),
						count,
						String.valueOf(goods.get("goods_price_rmb")),
						String.valueOf(goods.get("change_price_rmb")),
						yb,
						goodsMail,
						String.valueOf(goods.get("goods_mailmoney")),
						addressMan, 
						addressphone,
						addressInfo,
						pay, 
						youhuiId);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Has the signature an XML onClick handler needs, and closes the screen without setting a
	 * result.
	 */
	public void back(View v) {
		finish();
	}
}
