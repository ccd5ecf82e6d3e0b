/*
 * Shows one exchangeable goods item and drives its exchange flow. On create, the activity injects
 * views, sizes the banner, builds the menu popup and wires listeners, then loads the item with
 * goodsDetail; the reply fills the `data` field and, through arrantValues, every detail widget,
 * the image carousel and the place pager. The exchange button is ignored until `data` is set. It
 * then calls pressDuihuan for coupons and balances, opens the exchange dialog, and sends its
 * confirm button through duihuanTwo to ConfirmDuihuan and on to the payment screen. The tab index
 * in nowMenuIndex is kept across resume and saved state.
 */
package com.calvenia.app.activity;

import com.calvenia.app.constant.URLConstants;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.calvenia.app.R;
import com.calvenia.app.adapter.WheelDuihuaYouhuiAdapter;
import com.calvenia.app.applications.User;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.OnTopTabListener;
import com.calvenia.app.callback.ReturnCallback;
import com.calvenia.app.customerViews.CustomViewPager;
import com.calvenia.app.customerViews.GoodsRemarkTabWidget;
import com.calvenia.app.customerViews.autoscrollviewpager.AutoScrollViewPager;
import com.calvenia.app.customerViews.wheels.widget.WheelView;
import com.calvenia.app.fragment.GoodsDetailDuiHuanPlaceFragemnt;
import com.calvenia.app.fragment.ImageFragment;
import com.calvenia.app.service.MemberService;
import com.calvenia.app.utils.MyMap;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsDetailActivity extends FragmentActivity implements
		OnTopTabListener {
	/**
	 * Set to this in onCreate, so anonymous listeners and callbacks can pass the activity as a
	 * context.
	 */
	private Activity mActivity;
	/**
	 * Goods id from the launching intent's "id" extra; every server call and the share link use
	 * it.
	 */
	private String id;
	/**
	 * Set from the goods map's company_id in arrantValues; the supplier link stays inert while it
	 * is empty.
	 */
	private String salesId;
	@ViewInject(R.id.viewPager)
	private CustomViewPager customViewPager;
	@ViewInject(R.id.store_house_ptr_frame)
	private PtrClassicFrameLayout ptrFrame;
	private Dialog waitDialog;
	@ViewInject(R.id.myScrollView)
	private ScrollView myScrollView;
	/**
	 * Whole goodsDetail reply, holding a "goods" map and an "address" list. It stays null until
	 * the first successful load, and the share and exchange actions check it before use.
	 */
	private Map<String, Object> data;
	/**
	 * "1" once the goods is collected, "0" otherwise, as set by arrantValues or addCollect.
	 */
	private String stateCollect = "";
	/**
	 * Type code sent to insertUserCollect, mapped from goods_type in arrantValues.
	 */
	private String goodsType = "";
	/**
	 * Delivery choice for the dialog: "1" means mailed, "0" means picked up on site. Each dialog
	 * opening resets it to "0".
	 */
	private String goods_mail = "";
	@ViewInject(R.id.fl_advertise)
	private FrameLayout fl_advertise;
	@ViewInject(R.id.vp)
	private AutoScrollViewPager viewPager;
	@ViewInject(R.id.ll_dots)
	private LinearLayout ll_dots;

	/**
	 * Carousel indicator views, one per image and in image order; onPageSelected indexes into it.
	 */
	private List<View> dots = new ArrayList<View>();
	private int currentItem = 0;
	private MemberService memberService;

	/**
	 * Creates the service on first use and reuses that one instance for all later requests.
	 */
	private MemberService getMemberService() {
		if (memberService == null) {
			memberService = new MemberService();
		}
		return memberService;
	}

	@ViewInject(R.id.tv_company)
	private TextView tv_company;

	@ViewInject(R.id.tv_house)
	private TextView tv_house;

	@ViewInject(R.id.tv_menue)
	private ImageView tv_menue;

	@ViewInject(R.id.tv_name)
	private TextView tv_name;

	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	@ViewInject(R.id.tv_desp)
	private TextView tv_desp;

	@ViewInject(R.id.tv_ke_duihuan)
	private TextView tv_ke_duihuan;

	@ViewInject(R.id.tv_yi_duihuan)
	private TextView tv_yi_duihuan;

	@ViewInject(R.id.tv_sales)
	private TextView tv_sales;

	@ViewInject(R.id.tv_yb)
	private TextView tv_yb;

	@ViewInject(R.id.tv_yb_left)
	private TextView tv_yb_left_info;

	@ViewInject(R.id.tv_price)
	private TextView tv_price;

	@ViewInject(R.id.btn_duihuan)
	private Button btn_duihuan;

	@ViewInject(R.id.iv_sales)
	private ImageView iv_sales;

	@ViewInject(R.id.iv_promise)
	private ImageView iv_promise;

	@ViewInject(R.id.tv_provide_sales)
	private TextView tv_provide_sales;
	@ViewInject(R.id.goodsRemarkTabWidget)
	private GoodsRemarkTabWidget goodsRemarkTabWidget;

	/**
	 * Found inside the exchange dialog layout, not injected, so it is null until initDuihuanDialog
	 * first runs.
	 */
	private TextView tv_yb_left;
	private PopupWindow menuePop;
	/**
	 * Fade-in, disk-cached display options used for the change_book image.
	 */
	private DisplayImageOptions options;
	/**
	 * Same options as above, plus a placeholder head icon for an empty or failed URL; used for the
	 * company logo.
	 */
	private DisplayImageOptions options2;

	// 兑换对话框
	private Dialog duihuanDialog;
	private RelativeLayout rl_youji;
	private RelativeLayout rl_xianchang;
	private RelativeLayout rl_jia;
	private RelativeLayout rl_jian;
	private ImageView iv_youji;
	private TextView tv_youji;
	private ImageView iv_xianchang;
	private TextView tv_xianchang;
	private EditText tv_count;
	private TextView tv_count_limit;
	private TextView tv_goods_price;
	private TextView tv_youfei;
	private TextView tv_amount;
	private TextView tv_support;
	private TextView tv_youhui_head;
	private WheelView wheel;
	private Button btn_confirm;

	// 用户余额
	private String user_rmb;
	private String user_yb;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Tab chosen in the remark widget; onResume re-applies it and the saved state stores it.
	 */
	private int nowMenuIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_goods_detail);
		// Must run before any injected field is used. ptrFrame, on the next lines, would be null
		// without it.
		ViewUtils.inject(this);
		id = getIntent().getStringExtra("id");
		ShareSDK.initSDK(mActivity);
		ptrFrame.setLastUpdateTimeRelateObject(this);
		// Neither options set caches in memory, and both decode as RGB_565, which halves the bytes
		// per pixel compared with ARGB_8888.
		options = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		options2 = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.icon_demo_head)
				.showImageOnFail(R.mipmap.icon_demo_head).cacheInMemory(false)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		// initData is asynchronous, so the listeners set in initEvents are already in place when
		// its reply arrives.
		initViews();
		initData();
		initEvents();

	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		measureImageHeight();
		initMenue();
		// Lets horizontal swipes on the carousel and pagers through without starting a
		// pull-to-refresh.
		ptrFrame.disableWhenHorizontalMove(true);
	}

	// 优惠券列表
	private List<Map<String, Object>> listYouhui = null;

	/**
	 * 初始化兑换界面
	 */
	private void initDuihuanDialog(final Map<String, Object> goods) {
		// The dialog, its views and its plus, minus and delivery listeners are created only on the
		// first call. The plus listener therefore reads change_useramount from the goods map of
		// that first call. Everything after this block is refreshed on each call.
		if (duihuanDialog == null) {
			duihuanDialog = new Dialog(mActivity);
			Window window = duihuanDialog.getWindow();
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);// 布局
			View dialogView = inflater.inflate(R.layout.dialog_goods_duihuan,
					null);
			duihuanDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			duihuanDialog.setContentView(dialogView);
			window.setBackgroundDrawable(new BitmapDrawable());
			WindowManager.LayoutParams wlp = window.getAttributes();
			wlp.gravity = Gravity.CENTER;
			int width = getWindowManager().getDefaultDisplay().getWidth();
			// Example: a 1080 px wide display gives a dialog 1026 px wide.
			wlp.width = (int) (width * 0.95);// 设置宽度，这里0.95表示，宽度适应手机的0.95，不同分辨率手机是适应的
			window.setAttributes(wlp);
			// 组件
			rl_youji = (RelativeLayout) dialogView.findViewById(R.id.rl_youji);
			rl_xianchang = (RelativeLayout) dialogView
					.findViewById(R.id.rl_xianchang);
			rl_jia = (RelativeLayout) dialogView.findViewById(R.id.rl_jia);
			rl_jian = (RelativeLayout) dialogView.findViewById(R.id.rl_jian);
			tv_youji = (TextView) dialogView.findViewById(R.id.tv_youji);
			iv_youji = (ImageView) dialogView.findViewById(R.id.iv_youji);
			tv_xianchang = (TextView) dialogView.findViewById(R.id.tv_xianchang);
			iv_xianchang = (ImageView) dialogView
					.findViewById(R.id.iv_xianchang);
			tv_count = (EditText) dialogView.findViewById(R.id.tv_count);
			tv_count_limit = (TextView) dialogView
					.findViewById(R.id.tv_count_limit);
			tv_goods_price = (TextView) dialogView
					.findViewById(R.id.tv_goods_price);
			tv_youfei = (TextView) dialogView.findViewById(R.id.tv_youfei);
			tv_yb_left = (TextView) dialogView.findViewById(R.id.tv_yb_left);
			tv_amount = (TextView) dialogView.findViewById(R.id.tv_amount);
			tv_support = (TextView) dialogView.findViewById(R.id.tv_support);
			tv_youhui_head = (TextView) dialogView
					.findViewById(R.id.tv_youhui_head);
			btn_confirm = (Button) dialogView.findViewById(R.id.btn_confirm);
			wheel = (WheelView) dialogView.findViewById(R.id.wheel);
			// 选择邮寄
			rl_youji.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setChecked(tv_youji, iv_youji, true);
					setChecked(tv_xianchang, iv_xianchang, false);
					tv_youfei.setVisibility(View.VISIBLE);
					goods_mail = "1";
				}
			});
			rl_xianchang.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setChecked(tv_youji, iv_youji, false);
					setChecked(tv_xianchang, iv_xianchang, true);
					tv_youfei.setVisibility(View.GONE);
					goods_mail = "0";
				}
			});

			// 数量
			rl_jia.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// An empty entry counts as 0, so a press makes it 1; otherwise tv_count holds
					// digits only (its input type is a number).
					int count = TextUtils.isEmpty(tv_count.getText()) ? 0 : Integer.valueOf(tv_count.getText().toString());
					// Per-user limit; with a limit of 5 and a count of 5, a press shows the limit
					// toast and leaves 5.
					int maxCount = Integer.valueOf(String.valueOf(goods
							.get("change_useramount")));
					count++;
					if (count > maxCount) {
						Tools.showToast(mActivity, "最多可兑换"
								+ maxCount + "个");
					} else {
						tv_count.setText(count + "");
					}
				}
			});
			rl_jian.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int count = TextUtils.isEmpty(tv_count.getText()) ? 0 : Integer.valueOf(tv_count.getText().toString());
					// The count never goes below 1. At 1 or empty the press only shows the toast.
					if (count < 2) {
						Tools.showToast(mActivity, "兑换数量不能小于1");
					} else {
						count--;
						tv_count.setText(count + "");
					}
				}
			});

		}
		// 获取邮寄信息
		if ("1".equals(String.valueOf(goods.get("goods_mail")))) {
			rl_youji.setVisibility(View.VISIBLE);
			tv_youfei.setVisibility(View.VISIBLE);
		} else {
			rl_youji.setVisibility(View.GONE);
			tv_youfei.setVisibility(View.GONE);
		}
		setChecked(tv_youji, iv_youji, false);
		setChecked(tv_xianchang, iv_xianchang, true);
		goods_mail = "0";
		tv_youfei.setVisibility(View.GONE);
		// 优惠劵
		if ("1".equals(String.valueOf(goods.get("goods_coupon")))) {
			tv_support.setText("该商品支持使用优惠券");
			tv_youhui_head.setVisibility(View.VISIBLE);
			wheel.setVisibility(View.VISIBLE);
			// The list is replaced on every successful pressDuihuan, so the blank head entry is
			// added once per fetched list. With no coupons the wheel is hidden even though coupons
			// are supported.
			if (listYouhui != null && listYouhui.size() > 0) {
				wheel.setVisibility(View.VISIBLE);
				Map<String, Object> temp = new HashMap<String, Object>();
				temp.put("id", "");
				temp.put("coupon_money", "");
				listYouhui.add(0, temp);
				WheelDuihuaYouhuiAdapter adapter = new WheelDuihuaYouhuiAdapter(
						mActivity, listYouhui);
				wheel.setViewAdapter(adapter);
			} else {
				wheel.setVisibility(View.GONE);
			}
		} else {
			tv_support.setText("该商品不支持使用优惠券");
			tv_youhui_head.setVisibility(View.GONE);
			wheel.setVisibility(View.GONE);
		}
		// Balances come as strings from the pressDuihuan reply; null or empty is shown as zero.
		if (TextUtils.isEmpty(user_yb)) {
			tv_yb_left.setText("金豆余额:  0");
		} else {
			tv_yb_left.setText("金豆余额: " + user_yb);
		}
		if (TextUtils.isEmpty(user_rmb)) {
			tv_amount.setText("现金余额: ￥0");
		} else {
			tv_amount.setText("现金余额: ￥" + user_rmb);
		}
		// 商品价格
		String duihuan_yb;
		// String.valueOf turns a missing value into the text "null", which passes this check. Only
		// an empty string falls back to 0 here, and the same holds for the other String.valueOf
		// checks in this class.
		if (!TextUtils.isEmpty(String.valueOf(goods.get("change_price_yb")))) {
			duihuan_yb = goods.get("change_price_yb") + "金豆";
		} else {
			duihuan_yb = "0金豆";
		}
		String duihuan_rmb;
		if (!TextUtils.isEmpty(String.valueOf(goods.get("change_price_rmb")))) {
			duihuan_rmb = "￥" + goods.get("change_price_rmb");
		} else {
			duihuan_rmb = "￥0";
		}
		// goods_type "0" prices in yb only and "1" in rmb only. Any other value shows both; for
		// example yb 100 and rmb 9.9 give "100金豆 + ￥9.9".
		if ("0".equals(String.valueOf(goods.get("goods_type")))) {
			tv_goods_price
					.setText(Html
							.fromHtml("<font color=\"#B5B5B5\">商品价格:</font>&nbsp;&nbsp;<font color=\"#DC143C\">"
									+ duihuan_yb + "</font>"));
		} else if ("1".equals(String.valueOf(goods.get("goods_type")))) {
			tv_goods_price
					.setText(Html
							.fromHtml("<font color=\"#B5B5B5\">商品价格:</font>&nbsp;&nbsp;<font color=\"#DC143C\">"
									+ duihuan_rmb + "</font>"));
		} else {
			tv_goods_price
					.setText(Html
							.fromHtml("<font color=\"#B5B5B5\">商品价格:</font>&nbsp;&nbsp;<font color=\"#DC143C\">"
									+ duihuan_yb
									+ " + "
									+ duihuan_rmb
									+ "</font>"));
		}
		// 商品邮费
		String youfei;
		if (TextUtils.isEmpty(String.valueOf(goods.get("goods_mailmoney")))) {
			youfei = "￥0";
		} else {
			youfei = "￥" + goods.get("goods_mailmoney");
		}
		tv_youfei
				.setText(Html
						.fromHtml("<font color=\"#B5B5B5\">邮费价格:</font>&nbsp;&nbsp;<font color=\"#DC143C\">"
								+ youfei + "</font>"));
		tv_count_limit.setText("每个用户最多可兑" + goods.get("change_useramount")
				+ "个");
		// Set again on every call, so the confirm button always uses the current goods map.
		btn_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, Object> youhui = null;
				// The wheel position indexes the list directly, which works because of the blank
				// entry at index 0. With no list, the coupon passed on is null.
				if (listYouhui != null && listYouhui.size() > 0) {
					youhui = listYouhui.get(wheel.getCurrentItem());
				}
				duihuanTwo(tv_count.getText().toString(),
						String.valueOf(goods.get("change_useramount")),
						goods_mail, goods, youhui);
			}
		});
		duihuanDialog.show();
	}

	/**
	 * 确认兑换
	 */
	public void duihuanTwo(final String count, String maxCount,
			final String goods_mail, final Map<String, Object> goods,
			final Map<String, Object> youhui) {
		// Checks run in order: empty entry, below 1, over the limit, then network. Each failure
		// shows one toast and leaves the dialog open. Example: count "3" with limit "5" passes to
		// the request.
		if ("".equals(count)) {
			Tools.showToast(mActivity, "您还未输入兑换商品数量");
		} else if (Integer.valueOf(count) < 1) {
			Tools.showToast(mActivity, "兑换数量不能小于1");
		} else {
			if (Integer.valueOf(count) > Integer.valueOf(maxCount)) {
				Tools.showToast(mActivity, "最多可兑换" + maxCount + "个");
			} else {
				if (!NetworkBroadcast.getNetState()) {
					Tools.showToast(mActivity, "网络连接不给力哦！");
				} else {
					// The dialog is dismissed only once every check has passed, so the user can
					// correct an entry without reopening it.
					duihuanDialog.dismiss();
					waitDialog = Tools.showVerticalLoadingDialog(mActivity,
							"加载中...");
					getMemberService().ConfirmDuihuan(
							User.getInstance(mActivity).getToken(), id, count,
							maxCount, goods_mail, new ReturnCallback() {
								@Override
								public void callback(int code, String msg,
										Map<String, Object> map) {
									Tools.closeWaitDialog(waitDialog);
									if (code == 1) {
										Bundle data = new Bundle();
										// An address is packed only for mailed orders; the reply
										// map is taken to hold it.
										if ("1".equals(goods_mail)) {
											MyMap address = new MyMap();
											address.setMap(map);
											data.putSerializable("address",
													address);
										}
										MyMap goodsMap = new MyMap();
										goodsMap.setMap(goods);
										data.putSerializable("goods", goodsMap);
										// Wrapped even when youhui is null, so the next screen
										// always finds a "youhui" entry.
										MyMap youhuiMap = new MyMap();
										youhuiMap.setMap(youhui);
										data.putSerializable("youhui", youhuiMap);
										data.putString("count", count);
										data.putString("goods_mail", goods_mail);
										Tools.gotoActivityAtParams(mActivity,
												ConfirmPayOrderActivity.class,
												data);
									} else {
										Tools.showToast(mActivity, msg);
									}
								}
							});
				}
			}
		}
	}

	/**
	 * 初始化兑换方式
	 */
	private void setChecked(TextView textView, ImageView imageView, boolean checked) {
		// Marks one delivery option: a selected background with its tick visible, or an unselected
		// background with the tick gone.
		if (checked) {
			textView.setBackgroundResource(R.drawable.bg_duihuan_way_select);
			imageView.setVisibility(View.VISIBLE);
		} else {
			textView.setBackgroundResource(R.drawable.bg_duihuan_way_unselect);
			imageView.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化菜单
	 */
	private void initMenue() {
		if (menuePop == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);// 布局
			View popView = inflater.inflate(
					R.layout.popuwindow_goods_detail_menue, null);
			// 设置宽度
			int width = getWindowManager().getDefaultDisplay().getWidth();// 屏幕宽度
			// Popup is half the screen wide; for example 540 px on a 1080 px display.
			menuePop = new PopupWindow(popView, width / 2,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// 组件
			RelativeLayout rl_index = (RelativeLayout) popView
					.findViewById(R.id.rl_index);
			RelativeLayout layout = (RelativeLayout) popView
					.findViewById(R.id.rl_goods_index);
			RelativeLayout rl_share = (RelativeLayout) popView
					.findViewById(R.id.rl_share);
			// 事件
			rl_index.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissed before navigating so the popup does not stay attached to this
					// window. Position 0 asks MainActivity for its first page.
					menuePop.dismiss();
					Bundle bundle = new Bundle();
					bundle.putInt("position", 0);
					Tools.gotoActivityAtParams(mActivity, MainActivity.class,
							bundle);
				}
			});
			rl_share.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Before the first load there is no goods data to share, so the tap only
					// closes the popup.
					if (data == null) {
						menuePop.dismiss();
					} else {
						Map<String, Object> goods = (Map<String, Object>) data
								.get("goods");
						menuePop.dismiss();
						String url = URLConstants.NAMESPACE + "views/lookGoodsInfo.jsp?goodsid="
								+ id;
						OnekeyShare oks = new OnekeyShare();
						// 关闭sso授权
						oks.disableSSOWhenAuthorize();
						// Names longer than 20 characters are cut to their first 19 plus "...".
						// For example, a 25-character name becomes 22 characters.
						if (String.valueOf(goods.get("goods_name")).length() <= 20) {
							oks.setTitle(String.valueOf(goods
									.get("goods_name")));
						} else {
							oks.setTitle(String
									.valueOf(goods.get("goods_name"))
									.substring(0, 19) + "...");
						}
						oks.setTitleUrl(url);
						// Remarks follow the same rule, cut to 39 characters plus "..." when
						// longer than 40.
						if (String.valueOf(goods.get("goods_remark")).length() <= 40) {
							oks.setText(String.valueOf(goods.get("goods_remark")));
						} else {
							oks.setText(String.valueOf(goods.get("goods_remark"))
									.substring(0, 39)
									+ "...");
						}
						oks.setImageUrl(String.valueOf(goods
								.get("goods_picsmall")));
						oks.setUrl(url);
						oks.setComment("");
						oks.setSite(getString(R.string.app_name));
						oks.setSiteUrl(url);
						// 启动分享窗口
						oks.show(mActivity);
					}
				}
			});
		}
		// A background drawable together with outside-touchable lets a touch outside close the
		// popup. Focusable lets it take the back key. These lines run on every call, not only the
		// first.
		menuePop.setBackgroundDrawable(new BitmapDrawable());
		menuePop.setOutsideTouchable(true);
		menuePop.setFocusable(true);
	}

	/**
	 * 处理事件
	 */
	private void initEvents() {
		// 供应商
		tv_sales.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// salesId is empty until arrantValues runs, so taps before the first load do
				// nothing.
				if (!TextUtils.isEmpty(salesId)) {
					Bundle data = new Bundle();
					data.putString("id", salesId);
					Tools.gotoActivityAtParams(mActivity,
							SalesDetailActivity.class, data);
				}
			}
		});
		// 标签切换监听
		goodsRemarkTabWidget.setOnTopIndicatorListener(this);
		// 下拉刷新
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// A pull starts a refresh only when the scroll view is already at its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						myScrollView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Reloads the whole page; initData ends the refresh indicator in every branch.
				initData();
			}
		});
		// 菜单
		tv_menue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menuePop != null) {
					if (menuePop.isShowing()) {
						menuePop.dismiss();
					} else {
						// Drops the popup 8 dp below the menu icon.
						menuePop.showAsDropDown(tv_menue, 0,
								Tools.dip2px(mActivity, 8));
					}
				}
			}
		});
		// 兑换一
		btn_duihuan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores taps until goodsDetail has filled data, because duihuanOne reads the
				// goods map from it.
				if (data != null) {
					duihuanOne();
				}
			}
		});
	}

	/**
	 * 兑换一
	 */
	public void duihuanOne() {
		if (!NetworkBroadcast.getNetState()) {
			Tools.showToast(mActivity, "网络连接不给力哦！");
		} else {
			final Map<String, Object> goods = (Map<String, Object>) data
					.get("goods");
			waitDialog = Tools.showVerticalLoadingDialog(mActivity, "加载中...");
			// Fetches coupons and balances for this goods, and only on success builds or refreshes
			// the dialog. A failure shows the server message instead.
			getMemberService().pressDuihuan(
					User.getInstance(mActivity).getToken(), id,
					String.valueOf(goods.get("change_useramount")),
					String.valueOf(goods.get("goods_coupon")),
					String.valueOf(goods.get("company_id")),
					new ReturnCallback() {
						@Override
						public void callback(int code, String msg,
								Map<String, Object> map) {
							Tools.closeWaitDialog(waitDialog);
							if (code == 1) {
								// These three fields must be set before initDuihuanDialog, which
								// reads them to fill the dialog.
								listYouhui = (List<Map<String, Object>>) map
										.get("coupons");
								user_rmb = (String) map.get("user_rmb");
								user_yb = (String) map.get("user_yb");
								initDuihuanDialog(goods);
							} else {
								Tools.showToast(mActivity, msg);
							}
						}
					});
		}
	}

	/**
	 * 加载数据
	 */
	private void initData() {
		if (!NetworkBroadcast.getNetState()) {
			// Ends the refresh indicator here too, otherwise a pull while offline would leave it
			// spinning.
			ptrFrame.refreshComplete();
			Tools.showToast(mActivity, "网络连接不给力哦！");
		} else {
			getMemberService().goodsDetail(
					User.getInstance(mActivity).getToken(), id,
					new ReturnCallback() {
						@Override
						public void callback(int code, String msg,
								Map<String, Object> map) {
							ptrFrame.refreshComplete();
							if (code == 1) {
								// The reply replaces the previous data on each successful refresh,
								// then every widget is refilled from it.
								data = map;
								arrantValues(map);
							} else {
								Tools.showToast(mActivity, msg);
							}
						}
					});
		}
	}

	/**
	 * 添加收藏
	 */
	public OnClickListener addCollectListner() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skips the request once the goods is collected, so repeated taps send nothing
				// more.
				if (!"1".equals(stateCollect)) {
					addCollect();
				}
			}
		};
	}

	public void addCollect() {
		if (!NetworkBroadcast.getNetState()) {
			Tools.showToast(mActivity, "网络连接不给力哦！");
		} else {
			getMemberService().insertUserCollect(
					User.getInstance(mActivity).getToken(), id, goodsType, "1",
					new ReturnCallback() {
						@Override
						public void callback(int code, String msg,
								Map<String, Object> map) {
							// The server message is shown whatever the result; only code 1
							// switches the icon and marks the goods collected.
							Tools.showToast(mActivity, msg);
							if (code == 1) {
								stateCollect = "1";
								Drawable drawable = getResources().getDrawable(
										R.mipmap.icon_head_house);
								drawable.setBounds(0, 0,
										drawable.getIntrinsicWidth(),
										drawable.getIntrinsicHeight());
								tv_house.setCompoundDrawables(null, drawable,
										null, null);
							}
						}
					});
		}
	}

	/**
	 * 给组件赋值
	 */
	private void arrantValues(Map<String, Object> map) {
		// 商品信息
		Map<String, Object> goods = (Map<String, Object>) map.get("goods");
		tv_name.setText(String.valueOf(goods.get("goods_name")));
		tv_title.setText(String.valueOf(goods.get("goods_name")));
		// The picture list is comma-separated. An empty value still splits into one empty element,
		// so the carousel always gets at least one entry.
		String[] images = String.valueOf(goods.get("goods_picsrc")).split(",");
		initLunbo(images);
		salesId = String.valueOf(goods.get("company_id"));
		// 商品兑换金豆
		String duihuan_yb;
		if (!TextUtils.isEmpty(String.valueOf(goods.get("change_price_yb")))) {
			duihuan_yb = goods.get("change_price_yb") + "金豆";
		} else {
			duihuan_yb = "0金豆";
		}
		// An already-collected goods gets the filled icon and no click listener; otherwise taps go
		// to addCollect.
		if ("1".equals(String.valueOf(goods.get("isCollect")))) {
			// 已经收藏
			Drawable drawable = getResources().getDrawable(
					R.mipmap.icon_head_house);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			tv_house.setCompoundDrawables(null, drawable, null, null);
			stateCollect = "1";
			tv_house.setOnClickListener(null);
		} else {
			Drawable drawable = getResources().getDrawable(
					R.mipmap.icon_detail_unhouse);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			tv_house.setCompoundDrawables(null, drawable, null, null);
			stateCollect = "0";
			tv_house.setOnClickListener(addCollectListner());
		}
		// 商品类型
		if ("0".equals(String.valueOf(goods.get("goods_type")))) {
			goodsType = "2";
			// 兑换一需要金豆
			tv_yb_left_info.setText("所需金豆");
		} else if ("1".equals(String.valueOf(goods.get("goods_type")))) {
			goodsType = "3";
			// 兑换一需要现金
			tv_yb_left_info.setText("价    格");
		} else if ("2".equals(String.valueOf(goods.get("goods_type")))) {
			goodsType = "1";
			// 两者都需要
			tv_yb_left_info.setText("价    格");
		}
		// 商品兑换现金
		String duihuan_rmb;
		if (!TextUtils.isEmpty(String.valueOf(goods.get("change_price_rmb")))) {
			duihuan_rmb = "￥" + goods.get("change_price_rmb");
		} else {
			duihuan_rmb = "￥0";
		}
		if ("0".equals(String.valueOf(goods.get("goods_type")))) {
			tv_yb.setText(duihuan_yb);
		} else if ("1".equals(String.valueOf(goods.get("goods_type")))) {
			tv_yb.setText(duihuan_rmb);
		} else {
			tv_yb.setText(duihuan_yb + " + " + duihuan_rmb);
		}
		// 商品定价
		if (!TextUtils.isEmpty(String.valueOf(goods.get("goods_price_rmb")))) {
			tv_price.setText("商品定价 ￥" + goods.get("goods_price_rmb"));
		} else {
			tv_price.setText("商品定价 暂无定价");
		}
		// 可兑换数量
		if (!TextUtils.isEmpty(String.valueOf(goods.get("change_amount")))) {
			tv_ke_duihuan.setText(String.valueOf(goods.get("change_amount")));
		} else {
			tv_ke_duihuan.setText("0");
		}
		// 已兑换数量
		if (!TextUtils.isEmpty(String.valueOf(goods.get("change_sellamount")))) {
			tv_yi_duihuan.setText(String.valueOf(goods.get("change_sellamount")));
		} else {
			tv_yi_duihuan.setText("0");
		}
		// 提供商
		if (!TextUtils.isEmpty(String.valueOf(goods.get("company_name")))) {
			tv_provide_sales.setText("本商品提供商 " + goods.get("company_name"));
			tv_company.setText(String.valueOf(goods.get("company_name")));
		} else {
			tv_provide_sales.setText("本商品提供商 暂无商家");
			tv_company.setText("暂无商家");
		}
		imageLoader.displayImage(String.valueOf(goods.get("company_logo")),
				iv_sales, options2);
		// 商品简介
		if (!TextUtils.isEmpty(String.valueOf(goods.get("goods_remark")))) {
			tv_desp.setText(String.valueOf(goods.get("goods_remark")));
		} else {
			tv_desp.setText("暂无简介！");
		}
		// 商品资料
		imageLoader.displayImage(String.valueOf(goods.get("change_book")),
				iv_promise, options);
		// 配送点
		List<Map<String, Object>> addressList = (List<Map<String, Object>>) map
				.get("address");
		// With no address entries the pager keeps whatever adapter it had before.
		if (addressList != null && addressList.size() > 0) {
			customViewPager.setAdapter(new DuihuanAdapter(
					getSupportFragmentManager(), addressList));
		}
	}

	/**
	 * Pages the delivery places, one fragment per address map, in list order.
	 */
	private class DuihuanAdapter extends FragmentStatePagerAdapter {
		private List<Map<String, Object>> addresses;

		public DuihuanAdapter(FragmentManager fragmentManager,
				List<Map<String, Object>> addresses) {
			super(fragmentManager);
			this.addresses = addresses;
		}

		@Override
		public Fragment getItem(int position) {
			return GoodsDetailDuiHuanPlaceFragemnt.newInstance(addresses
					.get(position));
		}

		@Override
		public int getCount() {
			return addresses.size();
		}
	}

	/**
	 * 返回
	 */
	public void back(View view) {
		finish();
	}

	/**
	 * 测量图片高度
	 *
	 */
	private void measureImageHeight() {
		// 测量图片高度
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) fl_advertise
				.getLayoutParams(); // 取控件当前的布局参数
		// Keeps the banner at 16:9 of the screen width; for example 1080 px wide gives 607 px
		// high, since integer division drops the .5.
		lp.height = mActivity.getWindow().getWindowManager()
				.getDefaultDisplay().getWidth()
				* 9 / 16;
		fl_advertise.setLayoutParams(lp);
	}

	/**
	 * 初始化轮播和滚动视图
	 */
	private void initLunbo(String[] list) {
		// Clears the old dots and stops scrolling first, so a refresh does not leave indicators or
		// a running timer from the last image list.
		dots.clear();
		ll_dots.removeAllViews();
		viewPager.stopAutoScroll();
		for (int i = 0; i < list.length; ++i) {
			View dot = makeNewDot(i);
			dots.add(dot);
		}
		viewPager.setAdapter(new IndexLunBoAdapter(getSupportFragmentManager(),
				list));
		viewPager.setOnPageChangeListener(new IndexLunBoPageChangeListener(list));
		viewPager.setAutoScrollDurationFactor(5);
		viewPager.setBorderAnimation(false);
		viewPager.setInterval(2000);
		viewPager.startAutoScroll();
		// Starts in the middle of the 500 virtual pages so the user can swipe backward as well.
		// With 3 images, page 250 shows image 250 % 3 = 1.
		viewPager.setCurrentItem(500 / 2);
	}

	/**
	 * Adds the dot to ll_dots itself and returns it for the dots list. The first dot starts
	 * focused; every later dot gets a 3 dp left gap.
	 */
	private View makeNewDot(int i) {
		View view = new View(mActivity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.width = Tools.dip2px(mActivity, 5);
		lp.height = Tools.dip2px(mActivity, 5);
		lp.topMargin = Tools.dip2px(mActivity, 8);
		lp.bottomMargin = Tools.dip2px(mActivity, 8);
		if (i == 0) {
			view.setBackgroundResource(R.drawable.dot_focused);
		} else {
			view.setBackgroundResource(R.drawable.dot_normal);
			lp.leftMargin = Tools.dip2px(mActivity, 3);
		}
		view.setLayoutParams(lp);
		ll_dots.addView(view);
		return view;
	}

	private class IndexLunBoAdapter extends FragmentStatePagerAdapter {
		private String[] list;

		public IndexLunBoAdapter(FragmentManager fm, String[] list) {
			super(fm);
			this.list = list;
		}

		/**
		 * A fixed 500 pages make the carousel look endless; getItem wraps them back onto the real
		 * images.
		 */
		@Override
		public int getCount() {
			return 500;
		}

		@Override
		public android.support.v4.app.Fragment getItem(int position) {
			int i = position % list.length;
			return ImageFragment.newInstance(list[i]);
		}
	}

	/**
	 * 轮播Page变换监听类
	 */
	private class IndexLunBoPageChangeListener implements ViewPager.OnPageChangeListener {

		private String[] list;

		public IndexLunBoPageChangeListener(String[] list) {
			this.list = list;
		}

		/**
		 * Index of the dot that is lit now. It starts at 0 because makeNewDot lights dot 0, and a
		 * new listener is made with each new dot list.
		 */
		private int oldPosition = 0;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Maps the virtual page to an image index; the negative case only matters for a
			// negative position.
			int newPosition = position % list.length;
			if (newPosition < 0) {
				newPosition = newPosition + list.length;
			}
			currentItem = newPosition;
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(newPosition).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = newPosition;
		}
	}

	@Override
	public void onTabSelected(int tab) {
		// Only index 0, the description, and index 1, the promise image, show anything. Any other
		// index leaves both hidden.
		hideFragments();
		showFragment(tab);
		nowMenuIndex = tab;
	}

	/**
	 * 显示某个界面内容
	 */
	private void showFragment(int index) {
		switch (index) {
			case 0:
				tv_desp.setVisibility(View.VISIBLE);
				break;
			case 1:
				iv_promise.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}

	/**
	 * 隐藏所有的界面内容
	 *
	 */
	private void hideFragments() {
		tv_desp.setVisibility(View.GONE);
		iv_promise.setVisibility(View.GONE);
	}

	/**
	 * 下一次回到当前界面时，重新展开到用户未关闭界面的位置
	 *
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onRestoreInstanceState, so a restored tab index is applied here, along with
		// the widget's own tab display.
		gotoMenu(nowMenuIndex);
	}

	/**
	 * 跳到某个菜单界面
	 */
	public void gotoMenu(int index) {
		onTabSelected(index);
		goodsRemarkTabWidget.setTabsDisplay(this, index);
	}

	/**
	 * 保存打开界面的位置，用于杀死程序重启时，使其默认跳转到相应界面
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("index", nowMenuIndex);
	}

	/**
	 * 杀死程序后，重启时，默认跳到对应菜单界面的方法
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		nowMenuIndex = savedInstanceState.getInt("index");
	}

	/**
	 * 退出时停止分享SDK
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the initSDK call in onCreate.
		ShareSDK.stopSDK();
	}


}
