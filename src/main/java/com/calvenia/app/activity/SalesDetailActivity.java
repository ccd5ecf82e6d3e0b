/*
 * Shows a sales company's detail page and lets the user favorite the company, call it, or open its
 * goods. On create it sizes the banner, then loads everything through MemberService.salesDetail
 * using the user token and the "id" extra; pull-to-refresh reruns the same load. arrantValues
 * fills the header, favorite state, phone, badges, address, a looping photo carousel and three
 * lists from the reply. stateCollect decides whether the favorite view reacts to taps. The dots
 * list must hold one view per carousel photo, because the page listener indexes into it by photo
 * index.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.adapter.DuihuanAdapter;
import com.calvenia.app.adapter.YouhuiIndexAdapter;
import com.calvenia.app.adapter.ZhanshiAdapter;
import com.calvenia.app.applications.User;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.ConfirmResultCallback;
import com.calvenia.app.callback.ReturnCallback;
import com.calvenia.app.customerViews.MyListView;
import com.calvenia.app.customerViews.MyScrollView;
import com.calvenia.app.customerViews.autoscrollviewpager.AutoScrollViewPager;
import com.calvenia.app.fragment.ImageFragment;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 销售公司详情
 */
public class SalesDetailActivity extends FragmentActivity {
	private Activity mActivity; //当前activity对象句柄
	@ViewInject(R.id.iv_photo) //商家头像    
	private ImageView iv_photo;
	@ViewInject(R.id.tv_name) //商家名字
	private TextView tv_name;
	@ViewInject(R.id.iv_house) //收藏
	private TextView iv_house;
	@ViewInject(R.id.tv_intro) //商家简介
	private TextView tv_intro;
	@ViewInject(R.id.iv_phone) //拨打商家电话
	private ImageView iv_phone;
	@ViewInject(R.id.tv_phone) //商家电话
	private TextView tv_phone;
	@ViewInject(R.id.tv_renzheng) //认证
	private TextView tv_renzheng;
	@ViewInject(R.id.tv_chengxin) //诚信
	private TextView tv_chengxin;
	@ViewInject(R.id.tv_address) //地址显示
	private TextView tv_address;
	@ViewInject(R.id.myScrollView) //我的ScrollView对象
	private MyScrollView myScrollView;
	@ViewInject(R.id.store_house_ptr_frame) //下拉刷新控件
	private PtrClassicFrameLayout ptrFrame;
	@ViewInject(R.id.fl_advertise) //广告控件
	private FrameLayout fl_advertise;
	@ViewInject(R.id.ll_dots) //轮播图下方的黑点
	private LinearLayout ll_dots;
	@ViewInject(R.id.vp) //轮播图
	private AutoScrollViewPager viewPager;
	@ViewInject(R.id.rl_youhui_more) //更多优惠
	private RelativeLayout rl_youhui_more;
	@ViewInject(R.id.lv_youhui) //优惠
	private MyListView lv_youhui;
	@ViewInject(R.id.rl_duihuan_more) //更多兑换
	private RelativeLayout rl_duihuan_more;
	@ViewInject(R.id.lv_duihuan) //兑换
	private MyListView lv_duihuan;
	@ViewInject(R.id.rl_show_more) //更多展示
	private RelativeLayout rl_show_more;
	@ViewInject(R.id.lv_show) //展示
	private MyListView lv_show;
	private String id; //商家id
	/**
	 * Holds the server's "state" value; only the not-favorited value makes the favorite view
	 * clickable, and a successful add switches it to the favorited value.
	 */
	private String stateCollect = ""; //是否收藏
	private MemberService memberService; //成员服务对象句柄
	private DisplayImageOptions options; //图片加载配置
	/**
	 * One dot per carousel photo, with the same index as the photo; initLunbo rebuilds it on every
	 * load.
	 */
	private List<View> dots = new ArrayList<View>(); //黑点集合
	/**
	 * Holds the selected photo index (0 to photo count minus 1), not the raw pager position.
	 */
	private int currentItem = 0; //当前页码
	
	//图片加载器
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	private MemberService getMemberService() {
		if (this.memberService == null)
			this.memberService = new MemberService();
		return this.memberService;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_sales_detail);
		ViewUtils.inject(this);
		id = getIntent().getStringExtra("id");
		//图片加载配置
		options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		ptrFrame.setLastUpdateTimeRelateObject(this);
		// Keeps sideways swipes, such as those on the carousel, from being taken as a pull-down.
		ptrFrame.disableWhenHorizontalMove(true);
		// Runs before initData so the banner already has its 16:9 height when the photos arrive.
		measureImageHeight();
		initData();
		initEvents();
	}
	
	/**
	 * 初始化事件
	 */
	private void initEvents() {
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Tests myScrollView rather than the content view passed in, so a pull starts a
				// refresh only when that scroll view can scroll no further up.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, myScrollView, header);
			}
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// initData calls refreshComplete on every path (no network, and inside the
				// callback), so the refresh header always closes.
				initData();
			}
		});
		//兑换商品点击事件
		lv_duihuan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
				// The holder is the row's tag, set by the adapter; rows without a holder or data
				// are ignored. String.valueOf turns a missing id into the text "null".
				DuihuanAdapter.Holder holder = (DuihuanAdapter.Holder) view.getTag();
				if (holder != null && holder.data != null) {
					Bundle data = new Bundle();
					data.putString("id", String.valueOf(holder.data.get("id")));
					Tools.gotoActivityAtParams(mActivity, GoodsDetailActivity.class, data);
				}
			}
		});
		//展示商品点击事件
		lv_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
				ZhanshiAdapter.Holder holder = (ZhanshiAdapter.Holder) view.getTag();
				if (holder != null && holder.data != null) {
					Bundle data = new Bundle();
					data.putString("id", String.valueOf(holder.data.get("id")));
					Tools.gotoActivityAtParams(mActivity, GoodsDetailActivity.class, data);
				}
			}
		});
		//更多优惠事件
		rl_youhui_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each "more" entry opens only after a non-empty company id has arrived through
				// the intent.
				if (!TextUtils.isEmpty(id)) {
					Bundle bundle = new Bundle();
					bundle.putString("id", id);
					Tools.gotoActivityAtParams(mActivity, SalesMoreCouponsActivity.class, bundle);
				}
			}
		});
		//更多兑换
		rl_duihuan_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(id)) {
					Bundle bundle = new Bundle();
					bundle.putString("id", id);
					Tools.gotoActivityAtParams(mActivity, SalesMoreDuihuanActivity.class, bundle);
				}
			}
		});
		//更多展示
		rl_show_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(id)) {
					Bundle bundle = new Bundle();
					bundle.putString("id", id);
					Tools.gotoActivityAtParams(mActivity, SalesMoreShowActivity.class, bundle);
				}
			}
		});
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		if (!NetworkBroadcast.getNetState()) {
			Tools.showToast(mActivity, "网络连接不给力哦！");
			ptrFrame.refreshComplete();
		} else {
			// The reply map is handed to arrantValues only when code is 1; otherwise only the
			// message is shown and the current screen stays as it is.
			getMemberService().salesDetail(User.getInstance(mActivity).getToken(), id, new ReturnCallback() {
				@Override
				public void callback(int code, String msg, Map<String, Object> map) {
					ptrFrame.refreshComplete();
					if (code == 1)
						arrantValues(map);
					else
						Tools.showToast(mActivity, msg);
				}
			});
		}
	}
	
	/**
	 * 添加收藏
	 * @return
	 */
	public View.OnClickListener addCollectListner() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked again at tap time because addCollect never removes this listener; after
				// a successful add, later taps do nothing.
				if ("未收藏".equals(stateCollect))
					addCollect();
			}
		};
	}
	
	/**
	 * 保存收藏
	 */
	public void addCollect() {
		if (!NetworkBroadcast.getNetState())
			Tools.showToast(mActivity, "网络连接不给力哦！");
		else {
			// Passes the token, the company id, an empty string and "2"; the icon and state change
			// only after the server answers with code 1.
			getMemberService().insertUserCollect(User.getInstance(mActivity).getToken(), id, "", "2", new ReturnCallback() {
				@Override
				public void callback(int code, String msg, Map<String, Object> map) {
					Tools.showToast(mActivity, msg);
					if (code == 1) {
						stateCollect = "已收藏";
						// setCompoundDrawables uses the drawable's own bounds, so the bounds must
						// be set first or the icon does not show.
						Drawable nav_up = getResources().getDrawable(R.mipmap.icon_head_house);
						nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
						iv_house.setCompoundDrawables(nav_up, null, null, null);
					}
				}
			});
		}
	}
	
	/**
	 * 对界面赋值
	 * @param map
	 */
	@SuppressWarnings("deprecation")
	private void arrantValues(Map<String, Object> map) {
		Map<String, Object> companyInfo = (Map<String, Object>) map.get("companyInfo");
		List<Map<String, Object>> couponsList = (List<Map<String, Object>>) map.get("couponsList");
		List<Map<String, Object>> changegList = (List<Map<String, Object>>) map.get("changegList");
		List<Map<String, Object>> rmbList = (List<Map<String, Object>>) map.get("rmbList");
		if (companyInfo != null) {
			imageLoader.displayImage(String.valueOf(companyInfo.get("company_logo")), iv_photo, options);
			// String.valueOf turns a missing or null value into the text "null", so the name and
			// phone are also compared against "null" before being shown.
			if (!TextUtils.isEmpty(String.valueOf(companyInfo.get("company_name")))
					&& !"null".equals(String.valueOf(companyInfo.get("company_name"))))
				tv_name.setText(String.valueOf(companyInfo.get("company_name")));
			else
				tv_name.setText("");
			stateCollect = String.valueOf(companyInfo.get("state"));
			if ("未收藏".equals(stateCollect)) {		//是否收藏
				iv_house.setOnClickListener(addCollectListner());
				Drawable nav_up = getResources().getDrawable(R.mipmap.icon_head_unhouse);
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
				iv_house.setCompoundDrawables(nav_up, null, null, null);
			} else {
				// A company that is already favorited gets no click action on this view.
				iv_house.setOnClickListener(null);
				Drawable nav_up = getResources().getDrawable(R.mipmap.icon_head_house);
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
				iv_house.setCompoundDrawables(nav_up, null, null, null);
			}
			if (!TextUtils.isEmpty(String.valueOf(companyInfo.get("company_info"))))
				tv_intro.setText(String.valueOf(companyInfo.get("company_info")));
			else
				tv_intro.setText("");
			if (!TextUtils.isEmpty(String.valueOf(companyInfo.get("company_phone")))
					&& !"null".equals(String.valueOf(companyInfo.get("company_phone")))) {		//拨打商家电话
				tv_phone.setText(String.valueOf(companyInfo.get("company_phone")));
				iv_phone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Tools.showConfirmDialog(mActivity, "确定要拨打该号码么？", new ConfirmResultCallback() {
							@Override
							public void confirmCallback() {
								// Reads the number from the captured companyInfo map when the user
								// confirms, not when the listener was built.
								Tools.makePhoneCall(mActivity, String.valueOf(companyInfo.get("company_phone")));
							}
							@Override
							public void cancelCallback() {
							}
						});
					}
				});
			} else
				tv_phone.setText("");
			// Only the exact value "1" shows both badges; any other value, or a missing one, hides
			// both.
			if ("1".equals(String.valueOf(companyInfo.get("company_validation")))) {
				tv_renzheng.setVisibility(View.VISIBLE);
				tv_chengxin.setVisibility(View.VISIBLE);
			} else {
				tv_renzheng.setVisibility(View.GONE);
				tv_chengxin.setVisibility(View.GONE);
			}
			// Joins the city part and the street part with no separator; for example "CityA" +
			// "Road 5" gives "CityARoad 5".
			String address = "";
			if (!TextUtils.isEmpty(String.valueOf(companyInfo.get("company_cityaddress"))))
				address = String.valueOf(companyInfo.get("company_cityaddress"));
			if (!TextUtils.isEmpty(String.valueOf(companyInfo.get("company_address"))))
				address += companyInfo.get("company_address");
			tv_address.setText(address);
			// company_photo is a comma-separated list; for example "a.jpg,b.jpg" gives two photos
			// and two dots.
			initLunbo(String.valueOf(companyInfo.get("company_photo")).split(","));
		}
		// Each list gets a new adapter only when its data is non-empty; otherwise the list keeps
		// whatever adapter it already had.
		if (couponsList != null && couponsList.size() > 0)
			lv_youhui.setAdapter(new YouhuiIndexAdapter(mActivity, couponsList));
		if (changegList != null && changegList.size() > 0)
			lv_duihuan.setAdapter(new DuihuanAdapter(mActivity, changegList));
		if (rmbList != null && rmbList.size() > 0)
			lv_show.setAdapter(new ZhanshiAdapter(mActivity, rmbList));
	}
	
	/**
	 * 返回事件
	 * @param view
	 */
	public void back(View view) {
		finish();
	}
	
	/**
	 * 计算头广告的高度
	 */
	private void measureImageHeight() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) fl_advertise.getLayoutParams();
		// The height is the screen width times 9/16 with integer division; for example a width of
		// 1080 gives 9720 / 16 = 607.
		lp.height = mActivity.getWindow().getWindowManager().getDefaultDisplay().getWidth() * 9 / 16;
		fl_advertise.setLayoutParams(lp);
	}
	
	/**
	 * 轮播图赋值
	 * @param list
	 */
	private void initLunbo(String[] list) {
		// Clears the old dots and stops auto-scrolling before the adapter is swapped, so a refresh
		// does not pile up dots or run two scroll cycles.
		dots.clear();
		ll_dots.removeAllViews();
		viewPager.stopAutoScroll();
		for (int i = 0; i < list.length; i++) {
			// makeNewDot also adds each dot to ll_dots, so the dots list and the visible row stay
			// in the same order.
			View dot = makeNewDot(i);
			dots.add(dot);
		}
		viewPager.setAdapter(new IndexLunBoAdapter(getSupportFragmentManager(), list));
		viewPager.setOnPageChangeListener(new IndexLunBoPageChangeListener(list));
		viewPager.setAutoScrollDurationFactor(5);
		viewPager.setBorderAnimation(false);
		viewPager.setInterval(2000);
		viewPager.startAutoScroll();
		// Starts at position 250, the middle of 500 pages, so the user can swipe both ways;
		// position 250 maps to photo 250 % n, for example photo 1 when there are 3 photos.
		viewPager.setCurrentItem(250);
	}
	
	/**
	 * 制造一个黑点
	 * @param index
	 * @return
	 */
	private View makeNewDot(int index) {
		View view = new View(mActivity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Each dot is 5dp square with 8dp above and below; every dot except the first also gets a
		// 3dp left gap.
		lp.width = Tools.dip2px(mActivity, 5);
		lp.height = Tools.dip2px(mActivity, 5);
		lp.topMargin = Tools.dip2px(mActivity, 8);
		lp.bottomMargin = Tools.dip2px(mActivity, 8);
		// The first dot starts focused, matching the listener's starting oldPosition of 0.
		if (index == 0) 
			view.setBackgroundResource(R.drawable.dot_focused);
		else {
			view.setBackgroundResource(R.drawable.dot_normal);
			lp.leftMargin = Tools.dip2px(mActivity, 3);
		}
		view.setLayoutParams(lp);
		ll_dots.addView(view);
		return view;
	}
	
	/**
	 * 广告适配器
	 */
	private class IndexLunBoAdapter extends FragmentStatePagerAdapter {

		private String[] list;

		public IndexLunBoAdapter(FragmentManager fm, String[] list) {
			super(fm);
			this.list = list;
		}
		@Override
		public int getCount() {
			// A fixed 500 pages makes the carousel look endless; real photos repeat across them.
			return 500;
		}
		@Override
		public Fragment getItem(int position) {
			// Maps a pager position to a photo by remainder; for example position 7 with 3 photos
			// shows photo 1.
			int i = position % list.length;
			return ImageFragment.newInstance(list[i]);
		}
	}

	/**
	 * 改变黑点位置
	 */
	private class IndexLunBoPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * The photo index whose dot is currently focused, so only that dot is reset when the page
		 * changes.
		 */
		private int oldPosition = 0;
		private String[] list;
		boolean isAutoPlay = false;
		public IndexLunBoPageChangeListener(String[] list){
			this.list = list;
		}
		@Override
		public void onPageSelected(int position) {
			int i = position % list.length;
			// Java's % keeps the sign of the left operand, so a negative position would give a
			// negative remainder; adding the length brings it back into range, for example -1 with
			// 3 photos becomes 2.
			if (i < 0) {
				i = i + list.length;
			}
			currentItem = i;
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(i).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = i;
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	}
}
