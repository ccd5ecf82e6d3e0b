/*
 * Shows the user's orders as a paged list with pull-to-refresh and automatic load-more. The
 * constructor stores type and isDuihuan in the arguments Bundle, and onAttach reads them back.
 * They are sent with the user token, page number and page size to MemberService.getUserOrderInfos.
 * listData is the one list the adapter shows: a refresh resets pageNum to 1 and replaces the
 * contents, while a load-more raises pageNum and appends. Tapping a row opens OrderDetailActivity
 * with that row's id and the isDuihuan flag.
 */
package com.calvenia.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calvenia.app.R;
import com.calvenia.app.activity.OrderDetailActivity;
import com.calvenia.app.adapter.MyOrderAdapter;
import com.calvenia.app.applications.User;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.ReturnCallbackForList;
import com.calvenia.app.service.MemberService;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderFragment extends BaseFragment {
	private Activity mActivity;
	
	private MemberService memberService;
	/**
	 * Order filter sent to the server as-is; reset from the arguments in onAttach.
	 */
	private String type = "";
	private boolean isDuihuan;
	
	@ViewInject(R.id.listView)
	private ListView listView;
	@ViewInject(R.id.store_house_ptr_frame)
	private PtrClassicFrameLayout ptrFrame;
	@ViewInject(R.id.load_more_list_view_container)
	private LoadMoreListViewContainer loadMoreListViewContainer;
	@ViewInject(R.id.ll_message)
	private LinearLayout ll_message;
	
	/**
	 * Page last requested, 1-based; changed only in listData before each request.
	 */
	private int pageNum = 1;
	/**
	 * Rows per page; a reply shorter than this means there are no more pages.
	 */
	private int pageSize = 5;
	
	private MyOrderAdapter adapter;
	/**
	 * The same list object is handed to the adapter and changed in place by the request callback.
	 */
	private List<Map<String,Object>> listData = new ArrayList<Map<String,Object>>();

	/**
	 * Values also go into the arguments so onAttach can restore them when the fragment is
	 * re-created through the no-argument constructor.
	 */
	public OrderFragment(String type, boolean isDuihuan) {
		this.type = type;
		this.isDuihuan = isDuihuan;
		Bundle args = new Bundle();
		args.putString("type", type);
		args.putBoolean("isDuihuan", isDuihuan);
		setArguments(args);
	}

	public OrderFragment() {
	}
	
	/**
	 * MemberService is created lazily on first use and reused for every later page request.
	 */
	private MemberService getMemberService() {
		if (null == this.memberService) {
			this.memberService = new MemberService();
		}
		return memberService;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		// Overwrites the fields set by the constructor with the argument values, so both creation
		// paths end with the same state.
		type = getArguments().getString("type");
		isDuihuan = getArguments().getBoolean("isDuihuan");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_order, container, false);
		ViewUtils.inject(this, view);
		initViews(view);
		// Runs 100 ms after the view is built: shows the refresh header and requests page 1.
		ptrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptrFrame.autoRefresh(true);
				listData(false);
			}
		}, 100);
		
		initEvents();
		return view;
	}
	
	private void initViews(View view) {
		loadMoreListViewContainer.useDefaultHeader();
		// 启用自动加载更多，滑动到页面底部自动加载更多
		loadMoreListViewContainer.setAutoLoadMore(true);
		
		// Keys the header's "last updated" time to this fragment instance.
		ptrFrame.setLastUpdateTimeRelateObject(this);
		ptrFrame.disableWhenHorizontalMove(true);
		
		adapter = new MyOrderAdapter(mActivity, listData);
		listView.setAdapter(adapter);
	}

	/**
	 * isUp true loads the next page and appends it; false reloads page 1 and replaces the list.
	 */
	private void listData(final boolean isUp) {
		if (!NetworkBroadcast.getNetState()) {
			Tools.showToast(mActivity, "网络连接不给力哦！");
			// Ends the pull header and the load-more here too, otherwise they keep spinning when no
			// request is sent.
			ptrFrame.refreshComplete();
			if (isUp) {
				loadMoreListViewContainer.loadMoreFinish(false, true);
			}
			return ;
		}
		
		// pageNum is bumped before the request, e.g. after page 1 a load-more asks for page 2.
		if (isUp) {
			pageNum ++;
		} else {
			pageNum = 1;
		}
		getMemberService().getUserOrderInfos(isDuihuan, User.getInstance(mActivity).getToken(), type, pageNum + "", pageSize + "", new ReturnCallbackForList() {
			@Override
			public void callback(int code, String msg, List<Map<String, Object>> list) {
				ptrFrame.refreshComplete();
				ll_message.setVisibility(View.GONE);
				// Uses loadMoreFinish(emptyResult, hasMore): with pageSize 5, 3 rows ends paging,
				// 5 rows keeps it open.
				if (null != list && list.size() > 0) {
					if (list.size() < pageSize) {
						loadMoreListViewContainer.loadMoreFinish(false, false);
					} else {
						loadMoreListViewContainer.loadMoreFinish(false, true);
					}
				} else {
					// An empty first page shows the empty-message view; an empty later page just
					// ends paging.
					if (pageNum == 1) {
						// 显示空view
						ll_message.setVisibility(View.VISIBLE);
						loadMoreListViewContainer.loadMoreFinish(true, false);
					} else {
						loadMoreListViewContainer.loadMoreFinish(false, false);
					}
				}
				
				if (code == 1) {
					// A refresh clears old rows only after a successful reply, so a failed refresh
					// keeps the current list.
					if (!isUp) {
						listData.clear();
					}
					listData.addAll(list);
					adapter.setList(listData);
					adapter.notifyDataSetChanged();
				} else {
					Tools.showToast(mActivity, msg);
				}
			}
		});
	}
	
	private void initEvents() {
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Allows a pull only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				listData(false);
			}
		});
		
		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				listData(true);
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyOrderAdapter.Holder holder = (MyOrderAdapter.Holder) view.getTag();
				// Rows whose tag holder or data is missing are ignored, so they open nothing.
				if (null != holder && null != holder.data) {
					Bundle data = new Bundle();
					data.putString("id", String.valueOf(holder.data.get("id")));
					data.putBoolean("isDuihuan", isDuihuan);
					Tools.gotoActivityAtParams(mActivity, OrderDetailActivity.class, data);
				}
			}
		});
	}

	@Override
	public String getFragmentName() {
		return "OrderFragment";
	}
}
