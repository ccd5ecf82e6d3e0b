/*
 * Paged ranking list with pull-to-refresh and automatic load-more. loadData(false) restarts at
 * page 1 and replaces the rows, while loadData(true) asks for the next page and appends it. Both
 * paths share pageNum and listData, and listData is the same list the adapter holds, so it is
 * changed in place and the adapter is then told to redraw. Each successful reply also fills two
 * summary fields above the list. The first page is requested in onCreate, before the pull and
 * load-more handlers are registered.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.adapter.PaiHangAdapter;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.ReturnCallback;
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

/**
 * 排行榜
 */
public class PaiHangActivity extends Activity{
	
	private Activity mActivity;
	@ViewInject(R.id.tv_yb)
	private TextView tv_yb;
	@ViewInject(R.id.tv_order)
	private TextView tv_order;
	@ViewInject(R.id.ll_message)
	private LinearLayout ll_message;
	@ViewInject(R.id.tv_message)
	private TextView tv_message;
	@ViewInject(R.id.store_house_ptr_frame)
	private PtrClassicFrameLayout ptrFrame;
	@ViewInject(R.id.listView)
	private ListView listView;
	@ViewInject(R.id.load_more_list_view_container)
	private LoadMoreListViewContainer loadMoreListViewContainer;
	
	private PaiHangAdapter adapter;
	private MemberService memberService;

	/**
	 * One-based page index, raised before a next-page request and lowered again if that request
	 * fails, so after a failure it again names the last page that loaded.
	 */
	private int pageNum = 1;
	private int pageSize = 10;
	/**
	 * Handed to the adapter once in init; every later change goes through this same instance.
	 */
	private List<Map<String, Object>> listData = new ArrayList<>();
	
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
		setContentView(R.layout.activity_paihangbang);
		ViewUtils.inject(this);
		init();
		loadData(false);
		initEvents();
	}

	private void init() {
		loadMoreListViewContainer.useDefaultHeader();
		loadMoreListViewContainer.setAutoLoadMore(true);
		ptrFrame.setLastUpdateTimeRelateObject(this);
		ptrFrame.disableWhenHorizontalMove(true);
		
		adapter = new PaiHangAdapter(mActivity, listData);
		listView.setAdapter(adapter);
	}

	private void loadData(final boolean isUp) {
		// With no network the pull header and a load-more in progress are still closed, so they do
		// not keep spinning with no request behind them.
		if (!NetworkBroadcast.getNetState()) {
			Tools.showToast(mActivity, "网络连接不给力哦！");
			ptrFrame.refreshComplete();
			if (isUp) {
				loadMoreListViewContainer.loadMoreFinish(false, true);
			}
		} else {
			if (isUp) {
				pageNum++;
			} else {
				pageNum = 1;
			}
			getMemberService().paihangList(mActivity, pageNum + "", pageSize + "", new ReturnCallback() {
				@Override
				public void callback(int code, String msg, Map<String, Object> map) {
					ptrFrame.refreshComplete();
					ll_message.setVisibility(View.GONE);
					if( code == 1){
						// The reply map carries the page rows under "list" next to the two summary
						// values shown above the list.
						List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("list");
						if(!TextUtils.isEmpty(String.valueOf(map.get("mygetmoneytotal")))){
							tv_yb.setText(String.valueOf(map.get("mygetmoneytotal")));
						}else{
							tv_yb.setText("0");
						}
						if(!TextUtils.isEmpty(String.valueOf(map.get("myorder")))){
							tv_order.setText(String.valueOf(map.get("myorder")));
						}else{
							tv_order.setText("未知");
						}
						
						// loadMoreFinish takes (emptyResult, hasMore). With pageSize 10, a page of
						// 7 rows gives hasMore false and ends paging, while exactly 10 rows leave
						// it true, so one more request may come back empty and only then end
						// paging.
						if (list != null && list.size() > 0) {
							if (list.size() < pageSize) {
								loadMoreListViewContainer.loadMoreFinish(false, false);
							} else {
								loadMoreListViewContainer.loadMoreFinish(false, true);
							}
						} else {
							// An empty first page shows the placeholder message and marks the
							// result empty; an empty later page only ends paging and keeps the
							// rows already shown.
							if (pageNum == 1) {
								ll_message.setVisibility(View.VISIBLE);
								tv_message.setText("暂无排行");
								loadMoreListViewContainer.loadMoreFinish(true, false);
							} else {
								loadMoreListViewContainer.loadMoreFinish(false, false);
							}
						}
						// Clearing waits for the reply, so a refresh keeps showing the old rows
						// until the new ones replace them.
						if( !isUp ){
							listData.clear();
						}
						if (list != null) {
							listData.addAll(list);
						}
						adapter.setList(listData);
						adapter.notifyDataSetChanged();		
					}else{
						// A failed next page is asked for again when the list end is reached again.
						if (isUp) {
							pageNum--;
							loadMoreListViewContainer.loadMoreFinish(false, true);
						}
						Tools.showToast(mActivity, msg);
					}
							
				}
			});
		}
	}
	
	private void initEvents() {
		ptrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A refresh starts only when the list is scrolled to its top, so pulling down
				// elsewhere scrolls the list instead.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Every path through loadData calls refreshComplete, so the pull header always
				// closes.
				loadData(false);
			}
		});
		
		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				loadData(true);
			}

		});
		
	}

	public void back(View view) {
		finish();
	}
}
