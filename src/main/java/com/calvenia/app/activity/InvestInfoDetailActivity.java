/*
 * Shows one investment listing, fetched by the "id" intent extra, in two switchable panes plus a
 * looping picture carousel. onCreate injects views, sizes the banner, builds the popup menu, then
 * calls initData, whose MemberService callback hands the response to arrantValues to fill the
 * listing and company fields. Pull-to-refresh reruns initData, and every path calls
 * refreshComplete so the header retracts. The selected pane index is saved, restored and reapplied
 * in onResume through gotoMenu. initLunbo builds parallel image and dot lists that the adapter and
 * page listener read by position modulo the picture count.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.ConfirmResultCallback;
import com.calvenia.app.callback.OnTopTabListener;
import com.calvenia.app.callback.ReturnCallback;
import com.calvenia.app.customerViews.InvestDetailTabWidget;
import com.calvenia.app.customerViews.autoscrollviewpager.AutoScrollViewPager;
import com.calvenia.app.service.MemberService;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 投资详情
 */
public class InvestInfoDetailActivity extends Activity implements OnTopTabListener {
	/**
	 * Set to this in onCreate and used as the Context for toasts, dialogs, dots and carousel image
	 * views.
	 */
	private Activity mActivity = null;
	/**
	 * Created on first use by getMemberService, so every request shares one instance.
	 */
	private MemberService memberService = null;
	@ViewInject(R.id.investDetailTabWidget)
	private InvestDetailTabWidget investDetailTabWidget;
	@ViewInject(R.id.ll_left)
	private LinearLayout ll_left;
	@ViewInject(R.id.ll_right)
	private LinearLayout ll_right;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.fl_advertise)
	private FrameLayout fl_advertise;

	@ViewInject(R.id.vp)
	private AutoScrollViewPager viewPager;
	@ViewInject(R.id.ll_dots)
	private LinearLayout ll_dots;
	@ViewInject(R.id.tv_update_date)
	private TextView tv_update_date;
	@ViewInject(R.id.tv_add_date)
	private TextView tv_add_date;
	@ViewInject(R.id.tv_cata)
	private TextView tv_cata;
	@ViewInject(R.id.tv_invest)
	private TextView tv_invest;
	@ViewInject(R.id.tv_net)
	private TextView tv_net;
	@ViewInject(R.id.tv_company)
	private TextView tv_company;
	@ViewInject(R.id.tv_phone)
	private TextView tv_phone;
	@ViewInject(R.id.tv_address)
	private TextView tv_address;
	@ViewInject(R.id.tv_intro)
	private TextView tv_intro;
	@ViewInject(R.id.iv_head_right)
	private ImageView iv_head_right;
	@ViewInject(R.id.tv_name_right)
	private TextView tv_name_right;
	@ViewInject(R.id.tv_property)
	private TextView tv_property;
	@ViewInject(R.id.tv_hangye)
	private TextView tv_hangye;
	@ViewInject(R.id.tv_dizhi)
	private TextView tv_dizhi;
	@ViewInject(R.id.tv_tese)
	private TextView tv_tese;
	@ViewInject(R.id.tv_jianjie)
	private TextView tv_jianjie;
	@ViewInject(R.id.tv_dianhua)
	private TextView tv_dianhua;
	@ViewInject(R.id.tv_more)
	private TextView tv_more;
	@ViewInject(R.id.myScrollView)
	private ScrollView myScrollView;
	@ViewInject(R.id.store_house_ptr_frame)
	private PtrClassicFrameLayout ptrFrame;
	@ViewInject(R.id.rl_head)
	private RelativeLayout rl_head;
	@ViewInject(R.id.tv_menue)
	private ImageView tv_menue;

	/**
	 * Built once by initMenue and only shown or dismissed afterwards by the tv_menue click
	 * handler.
	 */
	private PopupWindow menuePop;
	/**
	 * Selected pane, 0 for ll_left and 1 for ll_right; it survives recreation through the "index"
	 * key in the saved state.
	 */
	private int nowMenuIndex = 0;

	/**
	 * id comes from the intent; company_id is taken from the response and read by the tv_more
	 * handler.
	 */
	private String id, company_id;
	private DisplayImageOptions options;
	/**
	 * imageViews and dots are parallel: entry i of each belongs to the i-th picture URL, and both
	 * are rebuilt together in initLunbo.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<View> dots = new ArrayList<View>();
	/**
	 * Real picture index of the selected carousel page, always in 0..size-1 after onPageSelected.
	 */
	private int currentItem = 0;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private MemberService getMemberService() {
		if (null == memberService) {
			memberService = new MemberService();
		}
		return memberService;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		// setContentView must run before ViewUtils.inject, because injection looks the annotated
		// ids up in this layout.
		setContentView(R.layout.activity_invest_detail);
		ViewUtils.inject(this);
		options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		// Relating the last-update time to this activity lets the refresh header show when this
		// screen was last refreshed; horizontal drags are ignored so carousel swipes do not start
		// a pull.
		ptrFrame.setLastUpdateTimeRelateObject(this);
		ptrFrame.disableWhenHorizontalMove(true);
		id = getIntent().getStringExtra("id");

		// Sizing, menu and data loading need the injected views and mActivity, which is why they
		// come after inject.
		measureImageHeight();
		initMenue();
		initData();
		initEvents();
	}

	/**
	 * Creates the popup at half the screen width; the non-null background plus outside-touch and
	 * focus settings let a tap outside the popup dismiss it.
	 */
	private void initMenue() {
		if (null == menuePop) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.popuwindow_invest_detail_menue, null);
			int width = this.getWindowManager().getDefaultDisplay().getWidth();
			menuePop = new PopupWindow(view, width / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		menuePop.setBackgroundDrawable(new BitmapDrawable());
		menuePop.setOutsideTouchable(true);
		menuePop.setFocusable(true);
	}

	private void initData() {
		// Without a network no request is made, but refreshComplete still runs so a
		// pull-to-refresh started by the user does not stay spinning.
		if (!NetworkBroadcast.getNetState()) {// 没网络，直接return
			Tools.showToast(mActivity, "网络连接不给力哦！");
			ptrFrame.refreshComplete();
			return;
		}
		getMemberService().investInfoDetail(id, new ReturnCallback() {
			public void callback(int code, String msg, Map<String, Object> map) {
				// Called first so the refresh header stops on success and failure alike; only code
				// 1 is treated as success, and any other code shows the server message.
				ptrFrame.refreshComplete();
				if (code == 1) {
					// 处理返回结果
					arrantValues(map);
				} else {
					Tools.showToast(mActivity, msg);
				}
			}
		});
	}

	/**
	 * Expects the response to hold two nested maps, "business" for the listing pane and
	 * "companyInfo" for the company pane.
	 */
	private void arrantValues(Map<String, Object> map) {
		// 返回的一些信息
		Map<String, Object> business = (Map<String, Object>) map.get("business");
		// String.valueOf turns a null value into the text "null", which this check treats like an
		// empty title.
		if (!TextUtils.isEmpty(String.valueOf(business.get("business_title")))
				&& !"null".equals(String.valueOf(business.get("business_title")))) {
			tv_title.setText(String.valueOf(business.get("business_title")));
		} else {
			tv_title.setText("");
		}
		// 处理图片
		if (!TextUtils.isEmpty(String.valueOf(business.get("business_picurl")))) {
			// The field is a comma-separated URL list, so "a.jpg,b.jpg" becomes two carousel
			// pages; the carousel is rebuilt only when the field is non-empty.
			initLunbo(String.valueOf(business.get("business_picurl")).split(","));
		}
		// 修改时间格式
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Stored as the text "null" when the key is missing, which the tv_more handler checks for.
		company_id = String.valueOf(business.get("company_id"));
		// A date that does not start with yyyy-MM-dd throws here and skips the rest of the dates
		// only; the fields below them are still filled.
		try {
			if (!TextUtils.isEmpty(String.valueOf(business.get("business_updatetime")))) {
				tv_update_date.setText("该信息刷新于:"
						+ sdf.format(sdf.parse(String.valueOf(business.get("business_updatetime")))));
			} else {
				tv_update_date.setText("");
			}
			if (!TextUtils.isEmpty(String.valueOf(business.get("business_createtime")))) {
				tv_add_date.setText("发布时间:"
						+ sdf.format(sdf.parse(String.valueOf(business.get("business_createtime")))));
			} else {
				tv_add_date.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(String.valueOf(business.get("category_name")))) {
			tv_cata.setText(String.valueOf(business.get("category_name")));
		} else {
			tv_cata.setText("");
		}
		if (!TextUtils.isEmpty(String.valueOf(business.get("business_investment")))) {
			tv_invest.setText(String.valueOf(business.get("business_investment")));
		} else {
			tv_invest.setText("");
		}
		if (!TextUtils.isEmpty(String.valueOf(business.get("company_index")))) {
			tv_net.setText(String.valueOf(business.get("company_index")));
		} else {
			tv_net.setText("");
		}
		if (!TextUtils.isEmpty(String.valueOf(business.get("company_name")))) {
			tv_company.setText(String.valueOf(business.get("company_name")));
		} else {
			tv_company.setText("");
		}
		if (!TextUtils.isEmpty(String.valueOf(business.get("business_phone")))) {
			tv_phone.setText(String.valueOf(business.get("business_phone")));
			// The listener is attached only when a phone number exists, and the call is placed
			// only after the user confirms the dialog.
			tv_phone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Tools.showConfirmDialog(mActivity, "确定要拨打该号码么？", new ConfirmResultCallback() {
						@Override
						public void confirmCallback() {
							// The number is read again from business when the user confirms, which
							// is possible because the anonymous class captures the map.
							Tools.makePhoneCall(mActivity, String.valueOf(business.get("business_phone")));
						}

						@Override
						public void cancelCallback() {
						}
					});
				}
			});
		} else {
			tv_phone.setText("");
		}
		if (!TextUtils.isEmpty(String.valueOf(business.get("company_address")))) {
			tv_address.setText(String.valueOf(business.get("company_address")));
		} else {
			tv_address.setText("");
		}
		if (!TextUtils.isEmpty(String.valueOf(business.get("business_conteng")))) {
			tv_intro.setText(String.valueOf(business.get("business_conteng")));
		} else {
			tv_intro.setText("");
		}

		// 返回的一些公司信息
		Map<String, Object> companyInfo = (Map<String, Object>) map.get("companyInfo");
		// The logo loads asynchronously with the same disc-cached options as the carousel
		// pictures.
		imageLoader.displayImage(String.valueOf(companyInfo.get("company_logo")), iv_head_right, options);
		if (!TextUtils.isEmpty(String.valueOf(companyInfo.get("company_name")))) {
			tv_name_right.setText(String.valueOf(companyInfo.get("company_name")));
		} else {
			tv_name_right.setText("");
		}
		if (!TextUtils.isEmpty(String.valueOf(companyInfo.get("company_property")))) {
			tv_property.setText(String.valueOf(companyInfo.get("company_property")));
		} else {
			tv_property.setText("");
		}
		if (!TextUtils.isEmpty(String.valueOf(companyInfo.get("category_name")))) {
			tv_hangye.setText(String.valueOf(companyInfo.get("category_name")));
		} else {
			tv_hangye.setText("");
		}
		if (!TextUtils.isEmpty(String.valueOf(companyInfo.get("company_address")))) {
			tv_dizhi.setText(String.valueOf(companyInfo.get("company_address")));
		} else {
			tv_dizhi.setText("");
		}
		if (!TextUtils.isEmpty(String.valueOf(companyInfo.get("company_special")))) {
			tv_tese.setText(String.valueOf(companyInfo.get("company_special")));
		} else {
			tv_tese.setText("");
		}
		if (!TextUtils.isEmpty(String.valueOf(companyInfo.get("company_info")))) {
			tv_jianjie.setText(String.valueOf(companyInfo.get("company_info")));
		} else {
			tv_jianjie.setText("");
		}
		if (!TextUtils.isEmpty(String.valueOf(companyInfo.get("company_phone")))) {
			tv_dianhua.setText(String.valueOf(companyInfo.get("company_phone")));
		} else {
			tv_dianhua.setText("");
		}
	}

	private void initEvents() {
		investDetailTabWidget.setOnTopIndicatorListener(this);
		tv_more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 进入到项目详情（公司详情）
				if (!TextUtils.isEmpty(company_id) && !"null".equals(company_id)) {
					Bundle data = new Bundle();
					data.putString("id", company_id);
					Tools.gotoActivityAtParams(mActivity, SalesDetailActivity.class, data);
				}
			}
		});

		ptrFrame.setPtrHandler(new PtrHandler() {
			// 下拉刷新
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull starts a refresh only while myScrollView is scrolled to its top, so
				// ordinary upward scrolling is not taken as a pull.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, myScrollView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A refresh reuses the normal load path, so arrantValues overwrites every field
				// and rebuilds the carousel.
				initData();
			}
		});

		tv_menue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (null != menuePop) {
					if (menuePop.isShowing()) {
						menuePop.dismiss();
					} else {
						// The x offset of half the screen minus 10 px puts the half-width popup
						// against the right edge, for example 530 px on a 1080 px display, 10 px
						// below rl_head.
						menuePop.showAsDropDown(rl_head, InvestInfoDetailActivity.this.getWindowManager()
								.getDefaultDisplay().getWidth() / 2 - 10, 10);
					}
				}
			}
		});
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void back(View v) {
		finish();
	}

	@Override
	public void onTabSelected(int index) {
		// Both panes are hidden first, so an index other than 0 or 1 leaves neither pane visible.
		hideFragments();
		showFragment(index);
		nowMenuIndex = index;
	}

	private void showFragment(int index) {
		switch (index) {
		case 0:
			ll_left.setVisibility(View.VISIBLE);
			break;
		case 1:
			ll_right.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 隐藏所有的标签页内容
	 */
	private void hideFragments() {
		ll_left.setVisibility(View.GONE);
		ll_right.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on first start with index 0 and after recreation with the restored index, so
		// the shown pane and the tab indicator always match nowMenuIndex.
		gotoMenu(nowMenuIndex);
	}

	public void gotoMenu(int index) {
		onTabSelected(index);
		// onTabSelected alone only switches panes; this line also moves the tab widget's
		// indicator, which a tab tap in the widget itself already handles.
		investDetailTabWidget.setTabsDisplay(this, index);
	}

	protected void onSaveInstanceState(Bundle outState) {
		// Only the pane index is saved; the listing data is fetched again by onCreate after
		// recreation.
		outState.putInt("index", nowMenuIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Android calls this after onStart and before onResume, so the onResume call to gotoMenu
		// sees the restored index.
		nowMenuIndex = savedInstanceState.getInt("index");
	}

	private void measureImageHeight() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) fl_advertise.getLayoutParams();
		// 16:9 的广告图高度
		lp.height = mActivity.getWindow().getWindowManager().getDefaultDisplay().getWidth()
				* 9 / 16;
		fl_advertise.setLayoutParams(lp);
	}

	/**
	 * 初始化滚动图片
	 * 
	 * @param imgs
	 */
	private void initLunbo(String[] imgs) {
		// Clearing the old dots, views and lists first keeps a refresh from doubling the indicator
		// dots or mixing old pictures into the new list.
		dots.clear();
		ll_dots.removeAllViews();
		imageViews.clear();
		viewPager.stopAutoScroll();
		// 设置背景图片以及文字
		for (int i = 0; i < imgs.length; i++) {
			ImageView iv = new ImageView(mActivity);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageLoader.displayImage(imgs[i], iv, options);
			View dot = makeNewDot(i);
			dots.add(dot);
			imageViews.add(iv);
		}
		viewPager.setAdapter(new IndexLunBoAdapter());
		viewPager.setOnPageChangeListener(new IndexLunBoPageChangeListener());
		viewPager.setAutoScrollDurationFactor(5);
		viewPager.setBorderAnimation(false);
		viewPager.setInterval(2000);
		viewPager.startAutoScroll();
		// Starting at 250, the middle of the adapter's 500 pages, leaves room to swipe in both
		// directions; with three pictures 250 % 3 = 1, so the second picture and dot are selected
		// first.
		viewPager.setCurrentItem(250);
	}

	/**
	 * 生成一个新的点
	 */
	private View makeNewDot(int index) {
		// Each dot is a 5dp square with 8dp top and bottom margins; every dot after the first gets
		// a 3dp left gap and starts unfocused, matching oldPosition 0 in the page listener.
		View view = new View(mActivity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.width = Tools.dip2px(mActivity, 5);
		lp.height = Tools.dip2px(mActivity, 5);
		lp.topMargin = Tools.dip2px(mActivity, 8);
		lp.bottomMargin = Tools.dip2px(mActivity, 8);
		if (index == 0) {
			view.setBackgroundResource(R.drawable.dot_focused);
		} else {
			view.setBackgroundResource(R.drawable.dot_normal);
			lp.leftMargin = Tools.dip2px(mActivity, 3);
		}
		view.setLayoutParams(lp);
		// The dot is added to ll_dots here, so callers only keep the returned view for later focus
		// changes.
		ll_dots.addView(view);
		return view;
	}

	private class IndexLunBoAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// A fixed count of 500 pages fakes endless looping; each page maps back to a picture
			// by position modulo the list size.
			return 500;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// With three pictures, pages 4 and 7 both map to index 1 and reuse the same ImageView.
			position = position % imageViews.size();
			if (position < 0) {
				position = position + imageViews.size();
			}
			ImageView view = imageViews.get(position);
			ViewParent vp = view.getParent();
			// Because views are reused and destroyItem removes nothing, the view may still sit in
			// a container and must be detached before addView accepts it.
			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(view);
			}
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	private class IndexLunBoPageChangeListener implements ViewPager.OnPageChangeListener {

		boolean isAutoPlay = false;
		/**
		 * Index of the dot that currently shows as focused, so only that one is reset on the next
		 * page change.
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
			// Page 250 with three pictures gives 250 % 3 = 1: dot 0 goes back to normal and dot 1
			// becomes focused.
			currentItem = position % imageViews.size();
			if (currentItem < 0) {
				currentItem = currentItem + imageViews.size();
			}
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(currentItem).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = currentItem;
		}
	}

}
