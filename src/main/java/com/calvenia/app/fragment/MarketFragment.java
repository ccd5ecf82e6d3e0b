/*
 * Shows a paged, pull-to-refresh list of goods for one of three goods types. Above the list is a
 * header with an auto-scrolling picture banner and pickers for category and price range.
 * onCreateView builds the header and adapter, fetches the banner pictures and filter options, and
 * wires the events. Goods are not fetched until firstLoad opens the canLoadData gate. After that,
 * pulls, filter choices and searches all call loadData. pageNum and isDown are shared by these
 * callers. isDown tells the callback whether to replace the rows or append to them, and it also
 * decides whether a failed page-up request is rolled back.
 */
package com.calvenia.app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvenia.app.R;
import com.calvenia.app.activity.GoodsDetailActivity;
import com.calvenia.app.adapter.DuihuanAdapter;
import com.calvenia.app.adapter.LocationAdapter;
import com.calvenia.app.adapter.MiaoDuiAdapter;
import com.calvenia.app.adapter.ZhanshiAdapter;
import com.calvenia.app.applications.User;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.LocationCallback;
import com.calvenia.app.callback.ReturnCallback;
import com.calvenia.app.callback.ReturnCallbackForList;
import com.calvenia.app.customerViews.autoscrollviewpager.AutoScrollViewPager;
import com.calvenia.app.service.MemberService;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MarketFragment extends BaseFragment {
	
	@ViewInject(R.id.pull_refresh_list)
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Mode of the pull in progress. It is set in onRefresh and tells a pull-down apart from a
	 * pull-up.
	 */
	private Mode CurrentMode;
	private Dialog waitDialog;
	private View headView;
	private LinearLayout ll_cata;
	private LinearLayout ll_price;
	private TextView tv_cata;
	private TextView tv_price;
	private DuihuanAdapter duihuanAdapter;
	private ZhanshiAdapter zhanshiAdapter;
	private MiaoDuiAdapter miaoDuiAdapter;
	/**
	 * Filter chosen in the picker; null means no filter, and loadData then sends an empty string
	 * for it.
	 */
	private Map<String, Object> selectCata;
	private Map<String, Object> selectPrice;
	private List<Map<String, Object>> listCata;
	private List<Map<String, Object>> listRange;
	private List<Map<String, Object>> listPictures;
	private LocationAdapter cataAdapter;
	private LocationAdapter priceAdapter;
	
	/**
	 * False until firstLoad runs. While false, searchGoodsByName only stores the name.
	 */
	private boolean canLoadData = false;
	
	private String goodsName = "";
	/**
	 * pageNum is 1-based. pageSize 5 is both the request size and the threshold that decides
	 * whether pull-up stays enabled.
	 */
	private int pageNum = 1;
	private int pageSize = 5;
	private List<Map<String, Object>> listData = new ArrayList<>();
	/**
	 * True for a reload from page 1, which clears listData; false for a pull-up, which appends to
	 * it.
	 */
	private boolean isDown = true;
	
	/**
	 * Chooses which of the three adapters is created (0, 1 or 2). It is also sent to the server as
	 * the goods type.
	 */
	private int type;
	private MemberService memberService;
	private MemberService getMemberService(){
		if(memberService == null){
			memberService = new MemberService();
		}
		return memberService;
	}
	
	private Activity mActivity;
	
	public MarketFragment(int type){
		this.type = type;
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}
	
	public MarketFragment(){
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
		type = getArguments().getInt("type");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_market, container, false);
		ViewUtils.inject(this, view);
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(false)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		init();
		getCataData();
		initEvents();
		return view;
	}
	
	private void init(){
		// The header is inflated without a parent. Its views are looked up here because they live
		// outside the injected layout.
		headView = ((LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.market_list_head, null);
		ll_dots = (LinearLayout) headView.findViewById(R.id.ll_dots);
		fl_advertise = (FrameLayout) headView.findViewById(R.id.fl_advertise);
		viewPager = (AutoScrollViewPager) headView.findViewById(R.id.vp);
		ll_cata = (LinearLayout) headView.findViewById(R.id.ll_cata);
		ll_price = (LinearLayout) headView.findViewById(R.id.ll_price);
		tv_cata = (TextView) headView.findViewById(R.id.tv_cata);
		tv_price = (TextView) headView.findViewById(R.id.tv_price);
		measureImageHeight();
		
		// The header is added as not selectable, so tapping it does not reach the item click
		// listener.
		mPullRefreshListView.getRefreshableView().addHeaderView(headView, null, false);
		// Pull-up starts disabled and is enabled only when a full page arrives in loadData.
		mPullRefreshListView.setMode(Mode.PULL_FROM_START);
		// For any other type no adapter is set, and loadData then leaves the list unchanged.
		if(type==0){
			duihuanAdapter = new DuihuanAdapter(mActivity, listData);
			mPullRefreshListView.setAdapter(duihuanAdapter);
		}else if(type==1){
			zhanshiAdapter = new ZhanshiAdapter(mActivity, listData);
			mPullRefreshListView.setAdapter(zhanshiAdapter);
		}else if(type==2){
			miaoDuiAdapter = new MiaoDuiAdapter(mActivity, listData);
			mPullRefreshListView.setAdapter(miaoDuiAdapter);
		}
	}
	
	/**
	 * Each filter adapter is built only when its list is non-empty. Otherwise it stays null and
	 * its picker click does nothing. The banner is built only when pictures arrive.
	 */
	private void getCataData(){
		if(!NetworkBroadcast.getNetState()){
			Tools.showToast(mActivity, "网络连接不给力哦！");
		}else{
			getMemberService().getCategoryRecommendedHead(""+type, User.getInstance(mActivity).getCityId(), new ReturnCallback() {
				@SuppressWarnings("unchecked")
				public void callback(int code, String msg,
						Map<String, Object> map) {
					if(code==1){
						listCata = (List<Map<String, Object>>) map.get("categories");
						listRange = (List<Map<String, Object>>) map.get("priceranges");
						listPictures = (List<Map<String, Object>>) map.get("featureds");
						if(listPictures!=null&&listPictures.size()>0){
							initLunbo(listPictures);
						}
						if(listCata!=null&&listCata.size()>0){
							cataAdapter = new LocationAdapter(mActivity, listCata);
						}
						if(listRange!=null&&listRange.size()>0){
							priceAdapter = new LocationAdapter(mActivity, listRange);
						}
					}else{
						Tools.showToast(mActivity, msg);
					}
				}
			});
		}
	}
	
	private void initEvents(){
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				int flags = DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL;
				String label = DateUtils.formatDateTime(mActivity.getApplicationContext(), System.currentTimeMillis(), flags);
				CurrentMode = refreshView.getCurrentMode();
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// compareTo returns 0 only for the same enum constant, so this branch is a pull
				// from the top.
				if(CurrentMode.compareTo(Mode.PULL_FROM_START)==0){
					pageNum = 1;
					isDown = true;
					// Resumes the banner on pull-down; initLunbo also stops and restarts it.
					viewPager.startAutoScroll();
				}else{
					pageNum++;
					isDown = false;
				}
				loadData(false);
				if(!NetworkBroadcast.getNetState()){
					mPullRefreshListView.onRefreshComplete();
				}
			}
		});
		
		ll_cata.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Null until getCataData has returned categories, so a tap before then is ignored.
				if(cataAdapter!=null){
					Tools.selectCityDialog(mActivity, cataAdapter, "选择行业分类", new LocationCallback() {
						@Override
						public void onCallback(Map<String, Object> location) {
							// Choosing a category reloads from page 1, replacing the rows.
							selectCata = location;
							tv_cata.setText(String.valueOf(selectCata.get("name")));
							pageNum = 1; isDown = true;
							loadData(false);
						}
					});
				}
			}
		});
		ll_price.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(priceAdapter!=null){
					Tools.selectCityDialog(mActivity, priceAdapter, "选择价格范围", new LocationCallback() {
						@Override
						public void onCallback(Map<String, Object> location) {
							selectPrice = location;
							tv_price.setText(String.valueOf(selectPrice.get("name")));
							pageNum = 1; isDown = true;
							loadData(false);
						}
					});
				}
			}
		});
		
		// The goods id comes from the holder the adapter stores as the row tag. A row without a
		// holder or without data opens nothing.
		mPullRefreshListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle data = new Bundle();
				if(type==0){
					DuihuanAdapter.Holder holder = (DuihuanAdapter.Holder) view.getTag();
					if(holder==null||holder.data==null){
						return;
					}
					data.putString("id", String.valueOf(holder.data.get("id")));
				}else if(type==1){
					ZhanshiAdapter.Holder holder = (ZhanshiAdapter.Holder) view.getTag();
					if(holder==null||holder.data==null){
						return;
					}
					data.putString("id", String.valueOf(holder.data.get("id")));
				}else if(type==2){
					MiaoDuiAdapter.Holder holder = (MiaoDuiAdapter.Holder) view.getTag();
					if(holder==null||holder.data==null){
						return;
					}
					data.putString("id", String.valueOf(holder.data.get("id")));
				}
				Tools.gotoActivityAtParams(mActivity, GoodsDetailActivity.class, data);
			}
		});
	}
	
	/**
	 * needWait shows a blocking loading dialog; pulls and picker choices pass false because the
	 * pull header or list already shows progress.
	 */
	public void loadData(boolean needWait){
		if(!NetworkBroadcast.getNetState()){
			Tools.showToast(mActivity, "网络连接不给力哦！");
			mPullRefreshListView.onRefreshComplete();
			// A pull-up that sends nothing asks for the same page next time.
			if(!isDown){
				pageNum--;
			}
		}else{
			String cata = "";
			String range = "";
			if(selectCata!=null){
				cata = String.valueOf(selectCata.get("id"));
			}
			if(selectPrice!=null){
				// The price filter is sent as the range's range_code, while the category is sent
				// as its id.
				range = String.valueOf(selectPrice.get("range_code"));
			}
			if(needWait){
				waitDialog = Tools.showVerticalLoadingDialog(mActivity, "加载中...");
			}
			getMemberService().queryGoods(goodsName, cata, range, ""+type
					, User.getInstance(mActivity).getCityId(), ""+pageNum, ""+pageSize
					, new ReturnCallbackForList() {
				public void callback(int code, String msg, List<Map<String, Object>> list) {
					if(waitDialog!=null){
						Tools.closeWaitDialog(waitDialog);
					}
					mPullRefreshListView.onRefreshComplete();
					if(code==1){
						// Rows are cleared only for a page-1 reload, after a successful response,
						// so a failed reload keeps the old rows on screen.
						if(isDown){
							listData.clear();
						}
						listData.addAll(list);
						// With pageSize 5: 3 rows returned means no more pages, so pull-up is
						// turned off; 5 rows turns on both directions.
						if(list!=null&&list.size()>0){
							if(list.size()<pageSize){
								mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}else{
								mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
							}
						}else{
							mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						if(type==0){
							duihuanAdapter.setList(listData);
							duihuanAdapter.notifyDataSetChanged();
						}else if(type==1){
							zhanshiAdapter.setList(listData);
							zhanshiAdapter.notifyDataSetChanged();
						}else if(type==2){
							miaoDuiAdapter.setList(listData);
							miaoDuiAdapter.notifyDataSetChanged();
						}
					}else if(!isDown){
						// A failed pull-up asks for the same page next time.
						pageNum--;
					}
				}
			});
		}
	}
	
	/**
	 * Only the first call fetches; later calls do nothing because the flag stays true.
	 */
	public void firstLoad(){
		if(!canLoadData){
			canLoadData = true;
			loadData(false);
		}
	}
	
	/**
	 * The name is kept even before firstLoad, so the first load already uses it. After firstLoad,
	 * a search restarts from page 1 with the wait dialog.
	 */
	public void searchGoodsByName(String name){
		goodsName = name;
		if(canLoadData){
			pageNum = 1; isDown = true;
			loadData(true);
		}
	}
	
	/** 广告条 begin **/
	private AutoScrollViewPager viewPager;
	private LinearLayout ll_dots;
	private FrameLayout fl_advertise;
	private DisplayImageOptions options;
	private List<View> dots = new ArrayList<View>();
	private int currentItem = 0;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/** 测量图片高度与手机宽高比例一致 */
	private void measureImageHeight() {
		LayoutParams lp3 = (LayoutParams) fl_advertise.getLayoutParams();
		// Banner height is the screen width times 9/16 in integer arithmetic; a width of 1080
		// gives 607.
		lp3.height = (mActivity.getWindow().getWindowManager().getDefaultDisplay().getWidth() * 9/16);
		fl_advertise.setLayoutParams(lp3);
	}

	/** 初始化轮播功能 */
	private void initLunbo(List<Map<String, Object>> list) {
		// Dots and their views are cleared first, so calling this again for new pictures does not
		// stack old dots.
		dots.clear();
		ll_dots.removeAllViews();
		viewPager.stopAutoScroll();
		// One dot per picture; makeNewDot both adds each dot to ll_dots and returns it for the
		// dots list.
		for (int i = 0; i < list.size(); i++) {
			View view = makeNewDot(i);
			dots.add(view);
		}
		viewPager.setAdapter(new IndexLunBoAdapter(((FragmentActivity)mActivity).getSupportFragmentManager(), list));
		viewPager.setOnPageChangeListener(new IndexLunBoPageChangeListener(list));
		viewPager.setAutoScrollDurationFactor(5.0); // 设置切换动画的时长倍数
		viewPager.setBorderAnimation(false); // 去除边界效果
		viewPager.setInterval(2000); // 设置自动滚动的时间间隔(滚动一次的时间)
		viewPager.startAutoScroll(); // 开始滚动
		// Starts in the middle of the 500 virtual pages so the user can swipe both ways. With 3
		// pictures, page 250 maps to picture 250 % 3 = 1, and onPageSelected moves the focus from
		// dot 0 to dot 1.
		viewPager.setCurrentItem(250); // 设置当页
	}

	/**
	 * Each dot is a 5dp square with 8dp above and below. Only the first starts focused, and every
	 * dot after it gets a 3dp left gap.
	 */
	private View makeNewDot(int index) {
		View view = new View(mActivity);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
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
		ll_dots.addView(view);
		return view;
	}

	/**
	 * Presents a fixed 500 pages that cycle through the pictures, so the banner appears to loop.
	 * The list must be non-empty, since getItem divides by its size.
	 */
	private class IndexLunBoAdapter extends FragmentStatePagerAdapter {
		private List<Map<String, Object>> list;
		public IndexLunBoAdapter(FragmentManager fm, List<Map<String, Object>> list) {
			super(fm);
			this.list = list;
		}
		@Override
		public int getCount() {
			return 500;
		}
		@Override
		public Fragment getItem(int position) {
			// Page index wraps onto the pictures: with 3 pictures, page 7 shows picture 7 % 3 = 1.
			int i = position % list.size();
			return ImageFragment.newInstance(String.valueOf(list.get(i).get("show_picture")));
		}
	}

	private class IndexLunBoPageChangeListener implements OnPageChangeListener {
		private List<Map<String, Object>> list;
		boolean isAutoPlay = false;
		private int oldPosition = 0;
		public IndexLunBoPageChangeListener(List<Map<String, Object>> list) {
			this.list = list;
		}
		@Override
		public void onPageSelected(int position) {
			// Java's % keeps the sign of the dividend, so a negative remainder is shifted up into
			// 0..size-1.
			int i = position % list.size();
			if (i < 0) {
				i = i + list.size();
			}
			currentItem = i;

			// oldPosition holds the focused dot, so only two dots change per page. It starts at 0
			// to match the dot makeNewDot focuses first.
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

	@Override
	public String getFragmentName() {
		// Fixed name returned for this fragment whatever its type.
		return "MarketFragmentLeft";
	}
}
