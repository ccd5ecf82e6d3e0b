/*
 * Shows an order confirmation screen built from a MyMap passed under the intent extra "order", and
 * drives payment for it. onCreate injects the views, and arrantValues fills them according to
 * order_payfortype (1 means mailing with an address, 2 means on-site exchange) and goods_type (0
 * means beans only, 1 means cash only, anything else means both). The fields data, pay and the
 * three address strings carry state between the click handlers, the activity results and
 * confirmPayOrder. Either confirm button opens the password screen, and its result calls
 * confirmPayOrder. A successful server reply either opens the payment screen or disables both
 * buttons.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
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

import java.util.Map;

public class ConfirmPayBtnActivity extends Activity {
	/**
	 * Holds this activity so the anonymous listeners and the server callback can use it as a
	 * context.
	 */
	private Activity mActivity;
	@ViewInject(R.id.iv_photo)
	private ImageView iv_photo;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_danjia)
	private TextView tv_danjia;
	@ViewInject(R.id.tv_count)
	private TextView tv_count;
	@ViewInject(R.id.tv_company)
	private TextView tv_company;
	@ViewInject(R.id.tv_way)
	private TextView tv_way;
	@ViewInject(R.id.tv_youhui)
	private TextView tv_youhui;
	@ViewInject(R.id.tv_price)
	private TextView tv_price;
	@ViewInject(R.id.tv_total)
	private TextView tv_total;
	@ViewInject(R.id.tv_address)
	private TextView tv_address;
	@ViewInject(R.id.tv_get_address)
	private TextView tv_get_address;
	@ViewInject(R.id.tv_get_name)
	private TextView tv_get_name;
	@ViewInject(R.id.tv_get_phone)
	private TextView tv_get_phone;
	@ViewInject(R.id.ll_address)
	private LinearLayout ll_address;
	@ViewInject(R.id.ll_get_address)
	private LinearLayout ll_get_address;
	@ViewInject(R.id.btn_pay)
	private Button btn_pay;
	@ViewInject(R.id.btn_submit)
	private Button btn_submit;
	@ViewInject(R.id.rl_youhui)
	private RelativeLayout rl_youhui;
	@ViewInject(R.id.rl_pay_xianjin)
	private RelativeLayout rl_pay_xianjin;
	@ViewInject(R.id.rl_pay_zhifubao)
	private RelativeLayout rl_pay_zhifubao;
	@ViewInject(R.id.rl_pay_wx)
	private RelativeLayout rl_pay_wx;
	@ViewInject(R.id.rl_pay_yb)
	private RelativeLayout rl_pay_yb;
	@ViewInject(R.id.iv_xianjin_right)
	private ImageView iv_xianjin_right;
	@ViewInject(R.id.iv_zhifubao_right)
	private ImageView iv_zhifubao_right;
	@ViewInject(R.id.iv_wx_right)
	private ImageView iv_wx_right;
	private Dialog waitDialog;
	private MemberService memberService;
	/**
	 * addressInfo, addressphone and addressMan start empty and are filled from the order or from
	 * the address picker. They are sent with the order, and an empty addressInfo blocks
	 * confirmation of a mail order.
	 */
	private String addressInfo = "";
	private String addressphone = "";
	private String addressMan = "";

	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The request and result codes share the value 12, and onActivityResult compares the picker's
	 * result code with RESULT_ADDRESS_CODE rather than RESULT_OK.
	 */
	public static final int REQUEST_ADDRESS_CODE = 12;
	public static final int RESULT_ADDRESS_CODE = 12;
	/**
	 * Creates the service on first use and reuses that one instance for later calls.
	 */
	private MemberService getMemberService() {
		if (memberService == null) {
			memberService = new MemberService();
		}
		return memberService;
	}
	private Map<String, Object> data;
	/**
	 * pay is "" for bean-only goods and "0" by default for cash goods. It becomes "1" or "2"
	 * through payTypeSelectListner, and only those two values lead to the external payment screen.
	 */
	private String pay="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_confirm_pay_order);
		// Injection must come after setContentView so the annotated ids resolve against the
		// inflated layout, and getIntentContent needs those views already bound.
		ViewUtils.inject(this);

		getIntentContent();
	}

	private void getIntentContent() {
		// The caller must supply a MyMap under "order"; otherwise getMap is called on null.
		MyMap myMap = (MyMap) getIntent().getSerializableExtra("order");
		data = myMap.getMap();

		arrantValues();
	}

	private void arrantValues() {


		// Any payfortype other than "1" or "2" leaves the address area and tv_way as the layout
		// defines them.
		if("1".equals(String.valueOf(data.get("order_payfortype")))){
			ll_address.setVisibility(View.VISIBLE);
			tv_way.setText("邮寄邮费:￥"+data.get("order_mailmoney")+"元");
			addressInfo = String.valueOf(data.get("order_address"));
			// String.valueOf turns a missing or null value into the text "null", which counts as
			// no address, as an empty value does.
			if (TextUtils.isEmpty(addressInfo) || "null".equals(addressInfo)) {
				addressInfo = "";
				tv_address.setVisibility(View.VISIBLE);
				ll_get_address.setVisibility(View.GONE);
			} else {
				addressInfo = String.valueOf(data.get("order_address"));
				addressMan = String.valueOf(data.get("order_addressee"));
				addressphone = String.valueOf(data.get("order_uphone"));
				tv_address.setVisibility(View.GONE);
				ll_get_address.setVisibility(View.VISIBLE);
				tv_get_address.setText(addressInfo);
				tv_get_name.setText(addressMan);
				tv_get_phone.setText(addressphone);
			}
			// Both the empty-address prompt and the filled address block open the picker with
			// resultFlag "1" under REQUEST_ADDRESS_CODE. The chosen address comes back in
			// onActivityResult.
			tv_address.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle data = new Bundle();
					data.putString("resultFlag", "1");
					Tools.gotoActivityForResultAtParams(mActivity,
							RecieveAddressActivity.class, data, REQUEST_ADDRESS_CODE);
				}
			});
			ll_get_address.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle data = new Bundle();
					data.putString("resultFlag", "1");
					Tools.gotoActivityForResultAtParams(mActivity,
							RecieveAddressActivity.class, data, REQUEST_ADDRESS_CODE);
				}
			});
		}else if("2".equals(String.valueOf(data.get("order_payfortype")))){
			ll_address.setVisibility(View.GONE);
			tv_way.setText("现场兑换");
		}


		tv_count.setText("x" + data.get("goods_count"));
		tv_company.setText(String.valueOf(data.get("company_name")));
		// A missing coupon becomes the text "null" through String.valueOf, so it is treated the
		// same as an empty one.
		if(TextUtils.isEmpty(String.valueOf(data.get("use_coupon"))) || "null".equals(String.valueOf(data.get("use_coupon")))){
			rl_youhui.setVisibility(View.GONE);
			tv_youhui.setText("不使用");
		}else{
			rl_youhui.setVisibility(View.VISIBLE);
			tv_youhui.setText(data.get("coupon_money")+"元");
		}
		tv_name.setText(String.valueOf(data.get("goods_name")));

		imageLoader
		.displayImage(String.valueOf(data.get("goods_picsmall")), iv_photo, options);


		// Both prices stay 0.0 when missing or "null". Text that is present but not numeric makes
		// Double.valueOf throw.
		Double duihuan_yb = 0.0;
		Double duihuan_rmb = 0.0;
		if (TextUtils.isEmpty(String.valueOf(data.get("goods_price_yb")))
				|| "null".equals(String.valueOf(data.get("goods_price_yb")))) {

		} else {
			duihuan_yb = Double.valueOf(String.valueOf(data
					.get("goods_price_yb")));
		}
		if (TextUtils.isEmpty(String.valueOf(data.get("goods_price")))
				|| "null".equals(String.valueOf(data.get("goods_price")))) {

		} else {
			duihuan_rmb = Double.valueOf(String.valueOf(data
					.get("goods_price")));
		}

		// count must be integer text for the Integer.valueOf calls below. For example, count "3"
		// with goods_price_yb "10" shows a unit price of "10.0金豆" and a total of "30.0金豆".
		String count = String.valueOf(data.get("goods_count"));


		// Bean-only goods hide the cash options and attach no pay-type listeners, so pay stays "".
		if ("0".equals(String.valueOf(data.get("goods_type")))) {
			tv_danjia.setText(duihuan_yb + "金豆");
			tv_price.setText(Integer.valueOf(count) * duihuan_yb+"金豆");
			tv_total.setText(Integer.valueOf(count) * duihuan_yb+"金豆");
			rl_pay_yb.setVisibility(View.VISIBLE);

			rl_pay_xianjin.setVisibility(View.GONE);
			rl_pay_zhifubao.setVisibility(View.GONE);
			pay = "";
		} else if ("1".equals(String.valueOf(data.get("goods_type")))) {
			tv_danjia.setText(duihuan_rmb + "元");
			tv_price.setText(Integer.valueOf(count) * duihuan_rmb+"元");
			tv_total.setText(Integer.valueOf(count) * duihuan_rmb+"元");
			rl_pay_yb.setVisibility(View.GONE);
			rl_pay_xianjin.setVisibility(View.VISIBLE);
			rl_pay_zhifubao.setVisibility(View.VISIBLE);
			pay="0";
			rl_pay_xianjin.setOnClickListener(payTypeSelectListner(1));
			rl_pay_zhifubao.setOnClickListener(payTypeSelectListner(2));
			rl_pay_wx.setOnClickListener(payTypeSelectListner(3));
		} else {
			tv_danjia.setText(duihuan_yb + "金豆 + " + duihuan_rmb + "元");
			tv_price.setText(Integer.valueOf(count) * duihuan_yb+"金豆 + "+Integer.valueOf(count) * duihuan_rmb + "元");
			tv_total.setText(Integer.valueOf(count) * duihuan_yb+"金豆 + "+Integer.valueOf(count) * duihuan_rmb + "元");
			rl_pay_yb.setVisibility(View.VISIBLE);
			rl_pay_xianjin.setVisibility(View.VISIBLE);
			rl_pay_zhifubao.setVisibility(View.VISIBLE);
			pay="0";
			rl_pay_xianjin.setOnClickListener(payTypeSelectListner(1));
			rl_pay_zhifubao.setOnClickListener(payTypeSelectListner(2));
			rl_pay_wx.setOnClickListener(payTypeSelectListner(3));
		}
		// Both buttons share this handler, which opens the password screen under request code 20.
		OnClickListener confirmClickListner = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A mail order needs an address before the password step. Otherwise a toast is
				// shown and nothing is opened.
				if("1".equals(String.valueOf(data.get("order_payfortype")))&&TextUtils.isEmpty(addressInfo)){
					Tools.showToast(mActivity, "请先填写收货人信息");
				}else{
					Tools.gotoActivityForResult(mActivity,
							PassConfirmPayActivity.class,PassConfirmPayActivity.REQUEST_PASS_CODE);
				}

			}
		};
		btn_pay.setOnClickListener(confirmClickListner);
		btn_submit.setOnClickListener(confirmClickListner);
	}
	/**
	 * Reached only from the password result. It checks the network, shows a wait dialog, and sends
	 * the order fields, with missing map entries sent as the text "null". The callback always
	 * closes the dialog. When code is 1 and pay is "1" or "2", it starts the payment screen; when
	 * code is 1 with any other pay value, it disables both buttons.
	 */
	public void confirmPayOrder(String pass) {

			if (!NetworkBroadcast.getNetState()) {
				Tools.showToast(mActivity, "网络连接不给力哦！");
			} else {
				waitDialog = Tools.showVerticalLoadingDialog(mActivity, "加载中...");
				getMemberService().confirmPayOrder2(
						User.getInstance(mActivity).getToken(),
						pass,
						String.valueOf(data.get("order_code")),
						String.valueOf(data.get("user_id")), 
						String.valueOf(data.get("order_payfortype")),
						String.valueOf(data.get("goods_count")),
						String.valueOf(data.get("goods_price")),
						String.valueOf(data.get("order_mailmoney")),
						addressMan,
						addressphone,
						addressInfo,
						pay,
						new ReturnCallback() {

							@Override
							public void callback(int code, String msg, Map<String, Object> map) {
								Tools.closeWaitDialog(waitDialog);
								Tools.showToast(mActivity,msg);
								if (code == 1) {
									if("1".equals(pay)||"2".equals(pay)){
										Intent intent = new Intent();
                                        String packageName = getPackageName();
                                        // The target activity is named from this app's package
                                        // plus ".wxapi.WXPayEntryActivity", and the charge string
                                        // comes from the "object" entry in the reply map.
                                        ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                                        intent.setComponent(componentName);
                                        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", String.valueOf(map.get("object")));
                                        startActivityForResult(intent, REQUEST_CODE_PAYMENT);
									}else {
										Tools.showToast(mActivity,msg);
										// Each button is disabled by removing its listener and
										// switching its background, so the same order cannot be
										// submitted again.
										btn_pay.setOnClickListener(null);
										btn_pay.setBackgroundResource(R.drawable.btn_disable_style);
										
										btn_submit.setOnClickListener(null);
										btn_submit.setBackgroundResource(R.drawable.btn_disable_style);
									}
								}else{
									Tools.showToast(mActivity,msg);
								}
							}
						});
			}
			
	}
	/**
	 * Must differ from the other request codes, because all of them are case labels in one switch.
	 */
	public static final int REQUEST_CODE_PAYMENT = 1;

	/**
	 * Maps the tapped option to pay: type 1 gives "0", type 2 gives "1", and any other type gives
	 * "2". Every call sets all three check icons so exactly one shows as checked.
	 */
	private OnClickListener payTypeSelectListner(final int type) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(type==1){
					pay="0";
					iv_xianjin_right.setImageResource(R.mipmap.icon_pay_checked);
					iv_zhifubao_right.setImageResource(R.mipmap.icon_pay_unchecked);
					iv_wx_right.setImageResource(R.mipmap.icon_pay_unchecked);
				}else if(type==2){
					pay="1";
					iv_xianjin_right.setImageResource(R.mipmap.icon_pay_unchecked);
					iv_zhifubao_right.setImageResource(R.mipmap.icon_pay_checked);
					iv_wx_right.setImageResource(R.mipmap.icon_pay_unchecked);
				}else {
					pay="2";
					iv_xianjin_right.setImageResource(R.mipmap.icon_pay_unchecked);
					iv_zhifubao_right.setImageResource(R.mipmap.icon_pay_unchecked);
					iv_wx_right.setImageResource(R.mipmap.icon_pay_checked);
				}
			}
		};
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
			case REQUEST_CODE_PAYMENT:
				if (resultCode == Activity.RESULT_OK) {
                   String result = data.getExtras().getString("pay_result");
                   String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                   data.getExtras().getString("extra_msg");
					// Only the exact text "success" counts as paid; any other result shows
					// error_msg.
					if("success".equals(result)){
						Tools.showToast(mActivity,"支付成功");
						btn_pay.setOnClickListener(null);
						btn_pay.setBackgroundResource(R.drawable.btn_disable_style);
						
						btn_submit.setOnClickListener(null);
						btn_submit.setBackgroundResource(R.drawable.btn_disable_style);
					}else{
						Tools.showToast(mActivity,errorMsg);
					}
               }
				break;
			case REQUEST_ADDRESS_CODE:
				if(resultCode == RESULT_ADDRESS_CODE){
					MyMap myMap = (MyMap) data.getSerializableExtra("myMap");
					Map<String, Object> address = myMap.getMap();
					// The address joins city and street with a space, for example "CityA" and
					// "Road 5" give "CityA Road 5". Missing parts still leave text such as "null
					// null", so the confirm guard passes.
					addressInfo = address.get("user_cityAddress")+" "+address.get("user_streetAddress");
					addressMan = String.valueOf(address.get("user_receiver"));
					addressphone = String.valueOf(address.get("user_phone"));
					tv_address.setVisibility(View.GONE);
					ll_get_address.setVisibility(View.VISIBLE);
					tv_get_address.setText(addressInfo);
					tv_get_name.setText(addressMan);
					tv_get_phone.setText(addressphone);
				}
				break;
				// The password comes back only with RESULT_PASS_CODE, and it is passed straight to
				// confirmPayOrder.
				case PassConfirmPayActivity.REQUEST_PASS_CODE:
					if(resultCode == PassConfirmPayActivity.RESULT_PASS_CODE){
						String pass = data.getStringExtra("pass");
						confirmPayOrder(pass);
					}
					break;

		}

	}

	/**
	 * Takes a View so it matches the onClick handler signature; it only closes the screen.
	 */
	public void back(View view) {
		finish();
	}

}
