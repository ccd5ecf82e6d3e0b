/*
 * Builds and refreshes the home screen for the user's city from one server answer. onAttach keeps
 * the Activity, and onCreateView inflates the layout, fills the annotated fields, sets up adapters
 * and listeners, shows the city and starts the first load. initData asks MemberService for the
 * index data. Its callback ends the pull-to-refresh and passes the map to arrantValues, which
 * fills each section and hides any section that came back empty. The banner dots list links the
 * carousel's page listener with onHiddenChanged. onDestroyView nulls ptrFrame and tv_city, which
 * marks the view as gone.
 */
package com.calvenia.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.activity.AdsDetailActivity;
import com.calvenia.app.activity.FindSalesActivity;
import com.calvenia.app.activity.GoodsDetailActivity;
import com.calvenia.app.activity.InvestInfoActivity;
import com.calvenia.app.activity.MainActivity;
import com.calvenia.app.activity.MarketActivity;
import com.calvenia.app.activity.SalesDetailActivity;
import com.calvenia.app.activity.SalesYouhuiActivity;
import com.calvenia.app.activity.SelectCityActivity;
import com.calvenia.app.activity.WatchAdsActivity;
import com.calvenia.app.adapter.GoodsIndexAdapter;
import com.calvenia.app.adapter.YouhuiIndexAdapter;
import com.calvenia.app.applications.User;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.ReturnCallback;
import com.calvenia.app.customerViews.MyGridView;
import com.calvenia.app.customerViews.MyListView;
import com.calvenia.app.customerViews.autoscrollviewpager.AutoScrollViewPager;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页 (tab 0 of MainActivity): the home page of the user's city (header banners, middle adverts,
 * recommended goods, merchants and coupons) and the entries to the market, the ads, the merchants,
 * the investment listings and the city's coupons. The unread message count goes to the listener.
 * initData and setCity may be called by the host before the view exists or after it is gone, so
 * both cope with null views.
 */
public class WatchAdFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Receives the unread message count (newnums) after each load of the home page.
	 */
	public interface MsgCountListner {
		/**
		 * Called with 0 when the answer has no usable count, so a listener also hears about zero.
		 */
		void getMsgCount(int msgCount);
	}

	@ViewInject(R.id.tv_city)
	private TextView tv_city;
	@ViewInject(R.id.store_house_ptr_frame)
	private PtrClassicFrameLayout ptrFrame;
	@ViewInject(R.id.sv_content)
	private ScrollView sv_content;
	@ViewInject(R.id.vp)
	private AutoScrollViewPager viewPager;
	@ViewInject(R.id.ll_dots)
	private LinearLayout ll_dots;
	@ViewInject(R.id.tv_watch_ads)
	private TextView tv_watch_ads;
	@ViewInject(R.id.tv_miaodui)
	private TextView tv_miaodui;
	@ViewInject(R.id.tv_duihuan)
	private TextView tv_duihuan;
	@ViewInject(R.id.tv_show)
	private TextView tv_show;
	@ViewInject(R.id.tv_find_sales)
	private TextView tv_find_sales;
	@ViewInject(R.id.tv_invest)
	private TextView tv_invest;
	@ViewInject(R.id.tv_youhui)
	private TextView tv_youhui;
	@ViewInject(R.id.ll_mads)
	private LinearLayout ll_mads;
	@ViewInject(R.id.ll_goods)
	private LinearLayout ll_goods;
	@ViewInject(R.id.tv_more_goods)
	private TextView tv_more_goods;
	@ViewInject(R.id.gv_goods)
	private MyGridView gv_goods;
	@ViewInject(R.id.ll_sales)
	private LinearLayout ll_sales;
	@ViewInject(R.id.tv_more_sales)
	private TextView tv_more_sales;
	@ViewInject(R.id.ll_sales_list)
	private LinearLayout ll_sales_list;
	@ViewInject(R.id.ll_youhui)
	private LinearLayout ll_youhui;
	@ViewInject(R.id.tv_more_youhui)
	private TextView tv_more_youhui;
	@ViewInject(R.id.lv_youhui)
	private MyListView lv_youhui;

	/**
	 * Set in onAttach and used as the Context for views, toasts and screen launches. onDestroyView
	 * does not clear it.
	 */
	private Activity mActivity;
	/**
	 * Created lazily by getMemberService on the first load.
	 */
	private MemberService memberService;
	private MsgCountListner msgCountListner;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * One dot per banner picture, rebuilt by initLunbo. Its size also tells onHiddenChanged
	 * whether auto-scroll was started.
	 */
	private List<ImageView> dots = new ArrayList<ImageView>();
	/**
	 * Replaced with a new adapter on each load, while youhuiAdapter keeps its instance and only
	 * gets a new list.
	 */
	private GoodsIndexAdapter goodsAdapter;
	private YouhuiIndexAdapter youhuiAdapter;

	private MemberService getMemberService() {
		if (memberService == null) {
			memberService = new MemberService();
		}
		return memberService;
	}

	/**
	 * Only stores the listener: the host calls this before its transaction commits, when the view
	 * does not exist yet.
	 */
	public void setMsgCountListner(MsgCountListner msgCountListner) {
		this.msgCountListner = msgCountListner;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_watch_ad, container, false);
		// Must run before initViews and initEvents, which use the injected fields.
		ViewUtils.inject(this, view);
		// Built before initData, because every image that the sections load uses these options.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(false)
		.cacheOnDisc(true)
		.showImageForEmptyUri(R.drawable.image_placeholder)
		.showImageOnFail(R.drawable.image_placeholder)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.displayer(new SimpleBitmapDisplayer())
		.build();
		initViews();
		initEvents();
		setCity();
		initData();
		return view;
	}

	private void initViews() {
		ptrFrame.setLastUpdateTimeRelateObject(this);
		// Horizontal swipes on the banner pager do not start a pull-down refresh.
		ptrFrame.disableWhenHorizontalMove(true);
		// Both lists start empty, so the grid and list have adapters before any data arrives.
		goodsAdapter = new GoodsIndexAdapter(mActivity, new ArrayList<Map<String, Object>>());
		gv_goods.setAdapter(goodsAdapter);
		youhuiAdapter = new YouhuiIndexAdapter(mActivity, new ArrayList<Map<String, Object>>());
		lv_youhui.setAdapter(youhuiAdapter);
	}

	private void initEvents() {
		tv_city.setOnClickListener(this);
		tv_watch_ads.setOnClickListener(this);
		tv_miaodui.setOnClickListener(this);
		tv_duihuan.setOnClickListener(this);
		tv_show.setOnClickListener(this);
		tv_find_sales.setOnClickListener(this);
		tv_invest.setOnClickListener(this);
		tv_youhui.setOnClickListener(this);
		tv_more_goods.setOnClickListener(this);
		tv_more_sales.setOnClickListener(this);
		tv_more_youhui.setOnClickListener(this);
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Tests sv_content instead of the passed content view, so a pull counts only when
				// the scroll view is at its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, sv_content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A pull reloads the whole page. initData ends the refresh both when offline and
				// on every answer.
				initData();
			}
		});
		gv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's tag is the adapter's Holder, and holder.data is that row's map. A
				// missing id is sent as the string "null", because String.valueOf turns null into
				// "null".
				GoodsIndexAdapter.Holder holder = (GoodsIndexAdapter.Holder) view.getTag();
				if (holder == null || holder.data == null) {
					return;
				}
				Bundle data = new Bundle();
				data.putString("id", String.valueOf(holder.data.get("id")));
				Tools.gotoActivityAtParams(mActivity, GoodsDetailActivity.class, data);
			}
		});
		lv_youhui.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A coupon row opens the merchant that issued it; its button claims it.
				YouhuiIndexAdapter.Holder holder = (YouhuiIndexAdapter.Holder) view.getTag();
				if (holder == null || holder.data == null) {
					return;
				}
				Bundle data = new Bundle();
				// A coupon row sends the issuer's company_id under the key "id", the same key that
				// merchant rows use for their own id.
				data.putString("id", String.valueOf(holder.data.get("company_id")));
				Tools.gotoActivityAtParams(mActivity, SalesDetailActivity.class, data);
			}
		});
	}

	/**
	 * Shows the city stored in User (set by SelectCityActivity).
	 */
	public void setCity() {
		// tv_city is null both before onCreateView and after onDestroyView, so calls from the host
		// at those times do nothing.
		if (tv_city == null || mActivity == null) {
			return;
		}
		String cityName = User.getInstance(mActivity).getCityName();
		if (!TextUtils.isEmpty(cityName)) {
			tv_city.setText(cityName);
		} else {
			tv_city.setText("选择城市");
		}
	}

	/**
	 * Loads the home page of the user's city. Before the view exists it does nothing, since
	 * onCreateView loads it then.
	 */
	public void initData() {
		if (ptrFrame == null || mActivity == null) {
			return;
		}
		// When offline, the refresh header is still closed, so a pull-down started here does not
		// stay open.
		if (!NetworkBroadcast.getNetState()) {
			Tools.showToast(mActivity, "网络连接不给力哦！");
			ptrFrame.refreshComplete();
			return;
		}
		User user = User.getInstance(mActivity);
		// Sends the stored city id and login token. The callback may arrive on a later frame,
		// after the view is gone.
		getMemberService().getIndexData(user.getCityId(), user.getToken(), new ReturnCallback() {
			@Override
			public void callback(int code, String msg, Map<String, Object> map) {
				// The answer may come after the view is gone.
				if (ptrFrame == null || getActivity() == null) {
					return;
				}
				// Runs before the result code is checked, so the header closes on both success and
				// failure.
				ptrFrame.refreshComplete();
				// Only code 1 with a non-null map counts as success. Otherwise the server's msg is
				// shown.
				if (code == 1 && map != null) {
					arrantValues(map);
				} else {
					Tools.showToast(mActivity, msg);
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void arrantValues(Map<String, Object> map) {
		// If "newnums" is missing, String.valueOf gives "null", parseInt throws, and the count
		// stays 0.
		int count = 0;
		try {
			count = Integer.parseInt(String.valueOf(map.get("newnums")));
		} catch (NumberFormatException e) {
			count = 0;
		}
		if (msgCountListner != null) {
			msgCountListner.getMsgCount(count);
		}
		// Each key is expected to hold a list of maps. A missing key gives null, and each section
		// treats null as empty.
		initLunbo((List<Map<String, Object>>) map.get("ads"));
		initMiddleAds((List<Map<String, Object>>) map.get("mAds"));

		List<Map<String, Object>> goods = (List<Map<String, Object>>) map.get("goods");
		if (goods == null) {
			goods = new ArrayList<Map<String, Object>>();
		}
		// The goods section is hidden when the list is empty, but the grid still gets a new, empty
		// adapter.
		ll_goods.setVisibility(goods.size() > 0 ? View.VISIBLE : View.GONE);
		goodsAdapter = new GoodsIndexAdapter(mActivity, goods);
		gv_goods.setAdapter(goodsAdapter);

		initSales((List<Map<String, Object>>) map.get("sales"));

		List<Map<String, Object>> coupons = (List<Map<String, Object>>) map.get("coupons");
		if (coupons == null) {
			coupons = new ArrayList<Map<String, Object>>();
		}
		ll_youhui.setVisibility(coupons.size() > 0 ? View.VISIBLE : View.GONE);
		youhuiAdapter.setList(coupons);
		youhuiAdapter.notifyDataSetChanged();
	}

	/**
	 * Header banners: an endless carousel (500 pages mapped onto the pictures) with one dot each.
	 */
	private void initLunbo(final List<Map<String, Object>> list) {
		// Stops the old timer and drops the old dots before the new list is read, so neither keeps
		// pointing at the previous banners.
		viewPager.stopAutoScroll();
		ll_dots.removeAllViews();
		dots.clear();
		// With no pictures the pager is hidden and dots stays empty, so onHiddenChanged will not
		// restart auto-scroll.
		if (list == null || list.size() == 0) {
			viewPager.setVisibility(View.GONE);
			return;
		}
		viewPager.setVisibility(View.VISIBLE);
		for (int i = 0; i < list.size(); i++) {
			ImageView dot = new ImageView(mActivity);
			// Each dot is 6 dp square with 3 dp on each side.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Tools.dip2px(mActivity, 6), Tools.dip2px(mActivity, 6));
			lp.leftMargin = Tools.dip2px(mActivity, 3);
			lp.rightMargin = Tools.dip2px(mActivity, 3);
			dot.setLayoutParams(lp);
			// The first dot starts focused, matching the start page, which shows picture 0.
			dot.setBackgroundResource(i == 0 ? R.drawable.dot_focused : R.drawable.dot_normal);
			ll_dots.addView(dot);
			dots.add(dot);
		}
		viewPager.setAdapter(new LunboAdapter(list));
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Maps the endless page back to a picture. With 3 pictures, page 251 gives 251 % 3
				// = 2, which focuses the third dot.
				int i = position % list.size();
				for (int j = 0; j < dots.size(); j++) {
					dots.get(j).setBackgroundResource(j == i ? R.drawable.dot_focused : R.drawable.dot_normal);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// A single picture gets one page, no start offset and no auto-scroll. With 4 pictures the
		// pager starts at 250 - 2 = 248, and 248 % 4 = 0.
		if (list.size() > 1) {
			viewPager.setAutoScrollDurationFactor(5.0);
			viewPager.setBorderAnimation(false);
			viewPager.setInterval(3000);
			// Starts half-way, on a page that shows picture 0, so both directions can be swiped.
			viewPager.setCurrentItem(250 - 250 % list.size());
			viewPager.startAutoScroll();
		}
	}

	/**
	 * Middle adverts: one full-width picture each, opening the advert.
	 */
	private void initMiddleAds(List<Map<String, Object>> list) {
		// Old pictures are removed first, so each reload replaces them instead of adding more.
		ll_mads.removeAllViews();
		if (list == null || list.size() == 0) {
			ll_mads.setVisibility(View.GONE);
			return;
		}
		ll_mads.setVisibility(View.VISIBLE);
		for (final Map<String, Object> item : list) {
			ImageView iv = new ImageView(mActivity);
			// Each advert is full width and 90 dp tall, with an 8 dp top margin.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Tools.dip2px(mActivity, 90));
			lp.topMargin = Tools.dip2px(mActivity, 8);
			iv.setLayoutParams(lp);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openAds(item);
				}
			});
			imageLoader.displayImage(String.valueOf(item.get("src_url")), iv, options);
			ll_mads.addView(iv);
		}
	}

	/**
	 * Recommended merchants: logo and name side by side, opening the merchant's page.
	 */
	private void initSales(List<Map<String, Object>> list) {
		// Old rows are cleared on every load, so repeated refreshes do not pile up merchants.
		ll_sales_list.removeAllViews();
		if (list == null || list.size() == 0) {
			ll_sales.setVisibility(View.GONE);
			return;
		}
		ll_sales.setVisibility(View.VISIBLE);
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		for (final Map<String, Object> item : list) {
			// Inflating against ll_sales_list without attaching gives the row that parent's layout
			// params. addView attaches it below.
			View view = inflater.inflate(R.layout.watch_ad_sales_item, ll_sales_list, false);
			ImageView iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			if (!TextUtils.isEmpty(String.valueOf(item.get("company_name")))) {
				tv_name.setText(String.valueOf(item.get("company_name")));
			} else {
				tv_name.setText("");
			}
			imageLoader.displayImage(String.valueOf(item.get("company_logo")), iv_photo, options);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle data = new Bundle();
					// Merchant rows send their own "id", whereas coupon rows send company_id.
					data.putString("id", String.valueOf(item.get("id")));
					Tools.gotoActivityAtParams(mActivity, SalesDetailActivity.class, data);
				}
			});
			ll_sales_list.addView(view);
		}
	}

	private void openAds(Map<String, Object> item) {
		Bundle data = new Bundle();
		// Shared by the header banners and the middle adverts. Both send the advert's "id".
		data.putString("id", String.valueOf(item.get("id")));
		Tools.gotoActivityAtParams(mActivity, AdsDetailActivity.class, data);
	}

	/**
	 * MarketActivity reads "type" as its tab index: 0 豆兑特区, 1 兑换商城, 2 商城选购.
	 */
	private void openMarket(String type) {
		Bundle data = new Bundle();
		data.putString("type", type);
		Tools.gotoActivityAtParams(mActivity, MarketActivity.class, data);
	}

	@Override
	public void onClick(View v) {
		// Several ids share one target: tv_duihuan and tv_more_goods both open market tab "1", the
		// two merchant entries open FindSalesActivity, and the two coupon entries open
		// SalesYouhuiActivity.
		switch (v.getId()) {
		case R.id.tv_city:
			// Started through the Activity so that MainActivity receives request code 8 as it is.
			getActivity().startActivityForResult(new Intent(getActivity(), SelectCityActivity.class),
					MainActivity.REQUEST_CITY_CODE);
			break;
		case R.id.tv_watch_ads:
			Tools.gotoActivity(mActivity, WatchAdsActivity.class);
			break;
		case R.id.tv_miaodui:
			openMarket("0");
			break;
		case R.id.tv_duihuan:
		case R.id.tv_more_goods:
			openMarket("1");
			break;
		case R.id.tv_show:
			openMarket("2");
			break;
		case R.id.tv_find_sales:
		case R.id.tv_more_sales:
			Tools.gotoActivity(mActivity, FindSalesActivity.class);
			break;
		case R.id.tv_invest:
			Tools.gotoActivity(mActivity, InvestInfoActivity.class);
			break;
		case R.id.tv_youhui:
		case R.id.tv_more_youhui:
			Tools.gotoActivity(mActivity, SalesYouhuiActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The carousel only runs while the home tab is shown.
		if (viewPager == null || dots.size() <= 1) {
			return;
		}
		// One dot or none means initLunbo never started auto-scroll, so showing the tab must not
		// start it either.
		if (hidden) {
			viewPager.stopAutoScroll();
		} else {
			viewPager.startAutoScroll();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The pager's view is going away, so its auto-scroll timer is stopped here as well.
		if (viewPager != null) {
			viewPager.stopAutoScroll();
		}
		// initData and setCity test these to know whether the view exists.
		ptrFrame = null;
		// setCity tests this field, so nulling it makes later host calls return early.
		tv_city = null;
	}

	@Override
	public String getFragmentName() {
		return "WatchAdFragment";
	}

	/**
	 * Header banner pages: position modulo the list size picks the picture; a tap opens the
	 * advert.
	 */
	private class LunboAdapter extends PagerAdapter {
		private List<Map<String, Object>> list;

		public LunboAdapter(List<Map<String, Object>> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// With 2 or more pictures there are 500 pages. With 1 picture there is 1 page, and
			// with none there are 0.
			return list.size() > 1 ? 500 : list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so the identity test
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// With 3 pictures, page 248 shows picture 248 % 3 = 2.
			final Map<String, Object> item = list.get(position % list.size());
			ImageView iv = new ImageView(mActivity);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openAds(item);
				}
			});
			imageLoader.displayImage(String.valueOf(item.get("src_url")), iv, options);
			container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The key is the page's ImageView, so removing it takes the page out of the pager.
			container.removeView((View) object);
		}
	}
}
