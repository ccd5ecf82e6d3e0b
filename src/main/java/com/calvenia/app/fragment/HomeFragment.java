/*
 * Builds the user's personal page: name, account, balance, avatar, unread message badge and the
 * "thanks person" (recommender) phone, plus rows that open other screens or share an invite link.
 * Profile data comes from two places: initData reads the cached UserInfo row for the current
 * account from the local database, and getUserInfo fetches fresh data from MemberService, writes
 * it back to that database and redraws. Both paths end in arrantValues, which is the only method
 * that maps profile keys onto views. setThanks submits a recommender phone through the dialog
 * built in initDialog and updates both the screen and the cached row. onResume switches the header
 * between logged-in and logged-out states and reloads the data.
 */
package com.calvenia.app.fragment;

import com.calvenia.app.constant.URLConstants;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.calvenia.app.R;
import com.calvenia.app.activity.AboutMyselfActivity;
import com.calvenia.app.activity.GeneralSetActivity;
import com.calvenia.app.activity.MainActivity;
import com.calvenia.app.activity.MyCollectActivity;
import com.calvenia.app.activity.MyCouponsListActivity;
import com.calvenia.app.activity.MyDuihuanActivity;
import com.calvenia.app.activity.MyHongbaoActivity;
import com.calvenia.app.activity.MyLeftAmountActivity;
import com.calvenia.app.activity.MyMessageActivity;
import com.calvenia.app.activity.MyOrderActivity;
import com.calvenia.app.activity.PaiHangActivity;
import com.calvenia.app.activity.PaySetActivity;
import com.calvenia.app.activity.PersonInfoActivity;
import com.calvenia.app.activity.RecieveAddressActivity;
import com.calvenia.app.activity.SalesManageActivity;
import com.calvenia.app.applications.User;
import com.calvenia.app.applications.UserInfo;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.ReturnCallback;
import com.calvenia.app.service.MemberService;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.HashMap;
import java.util.Map;

public class HomeFragment extends BaseFragment implements View.OnClickListener{

	@ViewInject(R.id.rl_info)
	private RelativeLayout rl_info;
	@ViewInject(R.id.rl_address)
	private RelativeLayout rl_address;
	@ViewInject(R.id.rl_house)
	private RelativeLayout rl_house;
	@ViewInject(R.id.rl_secret)
	private RelativeLayout rl_secret;
	@ViewInject(R.id.rl_persopn)
	private RelativeLayout rl_persopn;
	@ViewInject(R.id.rl_amount)
	private RelativeLayout rl_amount;
	@ViewInject(R.id.rl_order)
	private RelativeLayout rl_order;
	@ViewInject(R.id.rl_duihuan)
	private RelativeLayout rl_duihuan;
	@ViewInject(R.id.rl_coupons)
	private RelativeLayout rl_coupons;
	@ViewInject(R.id.rl_hongbao)
	private RelativeLayout rl_hongbao;
	@ViewInject(R.id.rl_paihang)
	private RelativeLayout rl_paihang;
	@ViewInject(R.id.rl_set)
	private RelativeLayout rl_set;
	@ViewInject(R.id.rl_sales_manage)
	private RelativeLayout rl_sales_manage;
	@ViewInject(R.id.tv_phone)
	private TextView tv_phone;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_amount)
	private TextView tv_amount;
	@ViewInject(R.id.tv_count)
	private TextView tv_count;
	@ViewInject(R.id.tv_login)
	private TextView tv_login;
	@ViewInject(R.id.tv_call)
	private TextView tv_call;
	@ViewInject(R.id.tv_thanks)
	private TextView tv_thanks;
	@ViewInject(R.id.iv_message)
	private ImageView iv_message;
	@ViewInject(R.id.iv_share)
	private ImageView iv_share;
	@ViewInject(R.id.iv_head)
	private ImageView iv_head;
	@ViewInject(R.id.rl_thanks)
	private RelativeLayout rl_thanks;//设置感恩人
	private MemberService memberService;
	private Activity mActivity;
	private DisplayImageOptions options;  
	/**
	 * Latest profile map; replaced by a fresh map on each initData call and by the server map
	 * whenever getUserInfo succeeds.
	 */
	private Map<String, Object> personInfo;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Dialog thanksDialog;//设置感恩人的dialog
	private Dialog waitDialog;//等待

	/**
	 * Created lazily on first use and then reused for every request from this fragment.
	 */
	private MemberService getMemberService(){
		if(memberService==null){
			memberService = new MemberService();
		}
		return memberService;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_home, container, false);
		// The same placeholder head icon is used while loading, on failure and for an empty URI,
		// so the avatar view never shows blank.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.showImageForEmptyUri(R.mipmap.icon_demo_head)
		.showImageOnFail(R.mipmap.icon_demo_head)
		.showImageOnLoading(R.mipmap.icon_demo_head)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.displayer(new SimpleBitmapDisplayer())
		.build();
		ViewUtils.inject(this, v);//绑定控件
		// Every step below touches injected view fields, so the order after inject matters;
		// getUserInfo is asynchronous and redraws later through its callback.
		initDialog();
		initData();
		getUserInfo();
		initEvents();
		return v;
	}
	
	private void initDialog() {
		// The dialog is built once per view creation and reused; the rl_thanks click only calls
		// show on it.
		thanksDialog = new Dialog(getActivity());  
		Window window = thanksDialog.getWindow();  
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View view = inflater.inflate(R.layout.dialog_thanks, null);
		//去掉dialog的标题，必须在setContentView之前
		thanksDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		thanksDialog.setContentView(view);
		final EditText et_phone = (EditText) view.findViewById(R.id.et_phone);
		Button btn_submit = (Button) view.findViewById(R.id.btn_submit);
		// An empty BitmapDrawable replaces the default window background before the size is
		// applied.
		window.setBackgroundDrawable(new BitmapDrawable());
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.CENTER;
		WindowManager m = getActivity().getWindowManager();
		Display d = m.getDefaultDisplay();  //为获取屏幕宽、高  
		// For example, a display 1080 px wide gives a dialog 1026 px wide.
		wlp.width = (int) (d.getWidth() * 0.95); //宽度为屏幕的95%  
		window.setAttributes(wlp);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The checks run in order: network, then empty input, then mobile format; any
				// failure only shows a toast and sends no request.
				if (!NetworkBroadcast.getNetState()) {
					Tools.showToast(mActivity, "网络连接不给力哦！");
				} else {
					if(TextUtils.isEmpty(et_phone.getText().toString())){
						Tools.showToast(mActivity, "感恩人手机号不能为空");
						return;
					}
					if(!Tools.checkMobile(et_phone.getText().toString())){
						Tools.showToast(mActivity, "感恩人手机号格式不正确");
						return;
					}
					setThanks(et_phone.getText().toString());
				}
			}
		});
	}
	
	private void setThanks(final String phone){
		// The input dialog closes before the loading dialog opens and the keyboard is hidden, so
		// only the wait indicator is left on screen.
		thanksDialog.dismiss();
		waitDialog = Tools.showVerticalLoadingDialog(mActivity, "加载中...");
		Tools.hideSoftKeybord(getActivity());
		getMemberService().setThanks(User.getInstance(mActivity).getToken(), phone, new ReturnCallback() {
			@Override
			public void callback(int code, String msg, Map<String, Object> data) {
				// The wait dialog is closed and the server message shown whatever the result code.
				Tools.closeWaitDialog(waitDialog);
				Tools.showToast(mActivity, msg);
				// On code 1 the label shows the new phone, the row stops responding to clicks, and
				// the cached UserInfo gets the recommender so the next initData shows it too. Any
				// database error is printed and skipped.
				if(code==1){
					try {
						tv_thanks.setText(phone);
						rl_thanks.setOnClickListener(null);
						DbUtils db = DbUtils.create(mActivity);
						UserInfo user = db.findFirst(Selector.from(UserInfo.class).where("account", "=", User.getInstance(mActivity).getAccount()));
						if(user!=null){
							user.setRecommend(phone);
							db.saveOrUpdate(user);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Every row and icon sends its clicks to onClick in this class, which dispatches on the view
	 * id.
	 */
	private void initEvents() {
		rl_address.setOnClickListener(this);
		rl_amount.setOnClickListener(this);
		rl_duihuan.setOnClickListener(this);
		rl_house.setOnClickListener(this);
		rl_info.setOnClickListener(this);
		rl_persopn.setOnClickListener(this);
		rl_order.setOnClickListener(this);
		rl_set.setOnClickListener(this);
		tv_call.setOnClickListener(this);
		iv_message.setOnClickListener(this);
		rl_sales_manage.setOnClickListener(this);
		rl_coupons.setOnClickListener(this);
		rl_hongbao.setOnClickListener(this);
		rl_paihang.setOnClickListener(this);
		rl_thanks.setOnClickListener(this);
		rl_secret.setOnClickListener(this);
		iv_share.setOnClickListener(this);
	}

	private void initData() {
		// Casts the host to MainActivity, so this fragment has to be attached to that activity. A
		// count of 0 hides the badge.
		int msgCount = ((MainActivity) getActivity()).getMsgCount();
		if (msgCount == 0) {
			tv_count.setVisibility(View.GONE);
			tv_count.setText("");
		} else {
			tv_count.setVisibility(View.VISIBLE);
			tv_count.setText(String.valueOf(msgCount));
		}
		// If no cached row matches the account, the map stays empty and arrantValues is not
		// called, so the views keep whatever text they already had.
		personInfo = new HashMap<String, Object>();
		try {
			DbUtils db = DbUtils.create(mActivity);
			// The cached row is looked up by the account the User singleton currently holds.
			UserInfo user = db.findFirst(Selector.from(UserInfo.class).where("account", "=", User.getInstance(mActivity).getAccount()));
			if(user!=null){
				personInfo.put("user_name", user.getAccount());
				personInfo.put("user_icon", user.getUserIcon());
				personInfo.put("user_realname", user.getRealName());
				personInfo.put("user_rmb", user.getUserRmb());
				personInfo.put("id", user.getId());
				personInfo.put("user_income", user.getIncome());
				personInfo.put("user_sex", user.getGender());
				personInfo.put("user_birthday", user.getBirthday());
				personInfo.put("user_yb", user.getYb());
				personInfo.put("level_code", user.getLevelCode());
				personInfo.put("recommend", user.getRecommend());
				arrantValues(personInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getFragmentName() {
		return "HomeFragment";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_duihuan:
			Tools.gotoActivity(mActivity, MyDuihuanActivity.class);
			break;
		case R.id.rl_address:
			Tools.gotoActivity(mActivity, RecieveAddressActivity.class);
			break;
		case R.id.iv_message:
			Tools.gotoActivity(mActivity, MyMessageActivity.class);
			break;
		case R.id.iv_share:
			// The invite link points to share.jsp on the server, with the MD5 of the current
			// account passed as recommend_token.
			String url = URLConstants.NAMESPACE + "share.jsp?recommend_token="+  Tools.md5(User.getInstance(mActivity).getAccount());
			OnekeyShare oks = new OnekeyShare();
			//关闭sso授权
			oks.disableSSOWhenAuthorize();
			// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
			oks.setTitle("赚钱的app，每日送豪礼，天天送天天赚");
			// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
			oks.setTitleUrl(url);
			// text是分享文本，所有平台都需要这个字段
			oks.setText("豆赚是一款赚金豆兑换本地商品的手机应用，每查看一条信息还会获得相应金豆，用金豆兑换当地商家等价值的商品，无需邮寄，即兑既领。");
			oks.setImageUrl(URLConstants.NAMESPACE + "resources/images/share.png");
			// url在微信、微博，Facebook等平台中使用
			oks.setUrl(url);
			// comment是我对这条分享的评论，仅在人人网和QQ空间使用
			oks.setComment("");
			// site是分享此内容的网站名称，仅在QQ空间使用
			oks.setSite(getString(R.string.app_name));
			// siteUrl是分享此内容的网站地址，仅在QQ空间使用
			oks.setSiteUrl(url);
			// 启动分享GUI
			oks.show(getActivity());
			break;
		case R.id.rl_persopn:
			Tools.gotoActivityAtFadeIn(mActivity, PersonInfoActivity.class);
			break;
		case R.id.rl_sales_manage:
			Tools.gotoActivity(mActivity, SalesManageActivity.class);
			break;
		case R.id.rl_amount:
			Tools.gotoActivity(mActivity, MyLeftAmountActivity.class);
			break;
		case R.id.rl_order:
			Tools.gotoActivity(mActivity, MyOrderActivity.class);
			break;
		case R.id.rl_coupons:
			Tools.gotoActivity(mActivity, MyCouponsListActivity.class);
			break;
		case R.id.rl_hongbao:
			Tools.gotoActivity(mActivity, MyHongbaoActivity.class);
			break;
		case R.id.rl_paihang:
			Tools.gotoActivity(mActivity, PaiHangActivity.class);
			break;
		case R.id.rl_house:
			Tools.gotoActivity(mActivity, MyCollectActivity.class);
			break;
		case R.id.rl_secret:
			// Opens PaySetActivity with type "1" in the extras.
			Bundle b = new Bundle();
			b.putString("type", "1");
			Tools.gotoActivityAtParams(mActivity, PaySetActivity.class, b);
			break;
		case R.id.rl_set:
			Tools.gotoActivity(mActivity, GeneralSetActivity.class);
			break;
		case R.id.rl_thanks:
			// Shows the dialog prepared in initDialog; arrantValues removes this listener once a
			// recommender is set.
			thanksDialog.show();
			break;
		case R.id.rl_info:
			Tools.gotoActivity(mActivity, AboutMyselfActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Logged out: hide name and account, show the login prompt, and load only the cached data.
		// Logged in: show the account, draw the cache first, then ask the server for fresh data.
		if (!User.getInstance(mActivity).checkLogin()) {
			tv_name.setVisibility(View.GONE);
			tv_phone.setVisibility(View.GONE);
			tv_login.setVisibility(View.VISIBLE);
			initData();
		} else {
			tv_name.setVisibility(View.VISIBLE);
			tv_phone.setVisibility(View.VISIBLE);
			tv_login.setVisibility(View.GONE);
			tv_phone.setText("账号：" + User.getInstance(mActivity).getAccount());
			initData();
			getUserInfo();
		}
	}

	/**
	 * Without a network connection the method only shows a toast, and the cached values stay on
	 * screen.
	 */
	public void getUserInfo() {
		if (!NetworkBroadcast.getNetState()) {
			Tools.showToast(mActivity, "网络连接不给力哦！");
		} else {
			getMemberService().getUserInfo(mActivity, new ReturnCallback() {
				@Override
				public void callback(int code, String msg,
						Map<String, Object> data) {
					// On success the server map replaces personInfo and is copied into a new
					// UserInfo. The account comes from the User singleton, not from the response.
					// If "id" does not parse as an integer, the exception is caught, nothing is
					// saved and the views are not redrawn.
					if (code == 1) {
						personInfo = data;
						try {
							DbUtils db = DbUtils.create(mActivity);
							UserInfo user = new UserInfo();
							// String.valueOf turns a missing key into the text "null", which is
							// why arrantValues also tests for that string.
							user.setId(Integer.parseInt(String.valueOf(personInfo
									.get("id"))));
							user.setAccount(User.getInstance(mActivity)
									.getAccount());
							user.setUserRmb(String.valueOf(personInfo
									.get("user_rmb")));
							user.setUserIcon(String.valueOf(personInfo
									.get("user_icon")));
							user.setRealName(String.valueOf(personInfo
									.get("user_realname")));
							user.setIncome(String.valueOf(personInfo
									.get("user_income")));
							user.setBirthday(String.valueOf(personInfo
									.get("user_birthday")));
							user.setGender(String.valueOf(personInfo
									.get("user_sex")));
							user.setArea(String.valueOf(personInfo
									.get("user_area")));
							user.setAddress(String.valueOf(personInfo
									.get("user_address")));
							user.setPhone(String.valueOf(personInfo
									.get("user_phone")));
							user.setEmail(String.valueOf(personInfo
									.get("user_email")));
							user.setQq(String.valueOf(personInfo.get("user_qq")));
							user.setWeibo(String.valueOf(personInfo
									.get("user_wb")));
							user.setWeixin(String.valueOf(personInfo
									.get("user_wx")));
							user.setYb(String.valueOf(personInfo.get("user_yb")));
							user.setLevelCode(String.valueOf(personInfo
									.get("level_code")));
							user.setRecommend(String.valueOf(personInfo
									.get("recommend")));
							//设置银行卡信息
							user.setBank(String.valueOf(personInfo.get("company_bank")));
							user.setBankname(String.valueOf(personInfo.get("company_bankname")));
							user.setBankaccount(String.valueOf(personInfo.get("company_bankaccount")));
							// Writes the record keyed by its id, so the cached profile read by
							// initData is replaced with the server copy.
							db.saveOrUpdate(user);
							arrantValues(personInfo);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// Any non-1 code shows the server's message and leaves the screen
						// unchanged.
						Tools.showToast(mActivity, msg);
					}
				}
			});
		}
	}

	public void arrantValues(Map<String, Object> data) {
		// A name that is empty or the text "null" falls back to the "未编辑姓名" placeholder.
		if (!TextUtils.isEmpty(String.valueOf(data.get("user_realname"))) && !"null".equals(String.valueOf(data.get("user_realname")))) {
			tv_name.setText(String.valueOf(data.get("user_realname")));
		} else {
			tv_name.setText("未编辑姓名");
		}
		// COMPANY shows the sales management row and USER hides it; any other level leaves its
		// visibility as it was.
		if ("COMPANY".equals(String.valueOf(data.get("level_code")))) {
			rl_sales_manage.setVisibility(View.VISIBLE);
		} else if ("USER".equals(String.valueOf(data.get("level_code")))) {
			rl_sales_manage.setVisibility(View.GONE);
		}
		// When a recommender exists, the row shows it and stops taking clicks. Otherwise the click
		// opens the dialog again and the prompt text is shown.
		if(!TextUtils.isEmpty(String.valueOf(data.get("recommend"))) && !"null".equals(String.valueOf(data.get("recommend")))){
			rl_thanks.setOnClickListener(null);
			tv_thanks.setText(String.valueOf(data.get("recommend")));
		}else{
			rl_thanks.setOnClickListener(this);
			tv_thanks.setText("设置感恩人账号");
		}
		// An empty balance is shown as "0".
		if (!TextUtils.isEmpty(String.valueOf(data.get("user_rmb")))) {
			tv_amount.setText(String.valueOf(data.get("user_rmb")));
		} else {
			tv_amount.setText("0");
		}
		imageLoader.displayImage(String.valueOf(data.get("user_icon")),
				iv_head, options);
	}

	/**
	 * Public so the host can update the unread badge; 0 hides it, and any other value shows the
	 * count.
	 */
	public void setMsgCount(int msgCount) {
		if (msgCount == 0) {
			tv_count.setVisibility(View.GONE);
			tv_count.setText("0");
		} else {
			tv_count.setVisibility(View.VISIBLE);
			tv_count.setText("" + msgCount);
		}
	}

}
