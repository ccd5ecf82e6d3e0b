/*
 * Shows a paged list of a merchant's adverts with pull-to-refresh and automatic load-more.
 * loadData(false) resets to page 1 and replaces listData. loadData(true) advances pageNum and
 * appends, and the page size of 5 decides whether more pages may follow. The first load runs 100
 * ms after onCreate. A RESULT_EDIT_CODE result for REQUEST_EDIT_CODE reloads from page 1. The
 * adapter shares the same listData list and is notified after each successful load.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calvenia.app.R;
import com.calvenia.app.adapter.SalesAdsAdapter;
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

public class SalesAdsListActivity extends Activity{
	
	/*标识符*/
	public static final int REQUEST_EDIT_CODE = 14;
	public static final int RESULT_EDIT_CODE = 14;
	/*组件*/
	@ViewInject(R.id.ll_message)
	private LinearLayout ll_message;
	@ViewInject(R.id.load_more_list_view_container)
	private LoadMoreListViewContainer loadMoreListViewContainer;
	@ViewInject(R.id.listView)
	private ListView listView;
	@ViewInject(R.id.store_house_ptr_frame)
	private PtrClassicFrameLayout ptrFrame;
	
	/*适配器*/
	private SalesAdsAdapter adapter;
	
	/*变量*/
	private int type = -1;
	private int pageNum = 1;
	private int pageSize = 5;
	private List<Map<String, Object>> listData = new ArrayList<>();
	
	private Activity mActivity;
	
	/*实例变量*/
	private MemberService memberService;
		
	private MemberService getMemberService() {
		if(memberService == null) {
			memberService = new MemberService();
		}
		return memberService;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_sales_list_ads);
		ViewUtils.inject(this);
		
		type = getIntent().getIntExtra("type", -1);
		init();
		// The runnable starts the refresh animation and the first page load once it runs, 100 ms
		// after posting.
		ptrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptrFrame.autoRefresh(true);
				loadData(false);
			}
		}, 100);
		initEvents();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_EDIT_CODE:
			// Only a RESULT_EDIT_CODE result reloads; any other result keeps the current list.
			if(resultCode==RESULT_EDIT_CODE) {
				pageNum = 1;
				loadData(false);
			}
			break;

		default:
			break;
		}
	}
	
	private void loadData(final boolean isUp) {
		// Offline, the indicators are still stopped, so neither the refresh header nor, on
		// load-more, the footer keeps spinning.
		if(!NetworkBroadcast.getNetState()) {
			Tools.showToast(mActivity, "网络连接不给力哦！");
			ptrFrame.refreshComplete();
			if(isUp) {
				loadMoreListViewContainer.loadMoreFinish(false, true);
			}
		}else {
			// pageNum changes before the request is sent, and the callback never resets it. After
			// a failed load-more, the page stays advanced.
			if(isUp) {
				pageNum ++;
			}else {
				pageNum = 1;
			}
			
			getMemberService().getSalesAdverts(User.getInstance(mActivity).getToken(), "" + type, "" + pageNum, "" + pageSize, new ReturnCallbackForList() {
				
				@Override
				public void callback(int state, String msg, List<Map<String, Object>> data) {
					ptrFrame.refreshComplete();
					ll_message.setVisibility(View.GONE);
					// A full page of 5 means more may exist; fewer, for example 3, marks the end.
					// An empty first page shows ll_message instead.
					if(data!=null && data.size()>0) {
						if(data.size() < pageSize) {
							loadMoreListViewContainer.loadMoreFinish(false, false);
						}else {
							loadMoreListViewContainer.loadMoreFinish(false, true);
						}
					}else {
						// pageNum is read when the reply arrives, so it reflects the most recent
						// request.
						if(pageNum == 1) {
							ll_message.setVisibility(View.VISIBLE);
							loadMoreListViewContainer.loadMoreFinish(true, false);
						}else {
							loadMoreListViewContainer.loadMoreFinish(false, false);
						}
					}
					
					if(state == 1) {
						// A refresh clears the list first, so page 1 replaces the list rather than
						// being appended.
						if(!isUp) {
							listData.clear();
						}
						listData.addAll(data);
						adapter.setList(listData);
						adapter.notifyDataSetChanged();
					}else {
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
				// Pull-down is allowed only while the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
			}
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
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
	
	/**
	 * 初始化
	 */
	private void init() {

		loadMoreListViewContainer.useDefaultHeader();
		// With auto load-more on, reaching the list end calls onLoadMore, which fetches the next
		// page.
		loadMoreListViewContainer.setAutoLoadMore(true);
		
		ptrFrame.setLastUpdateTimeRelateObject(this);
		ptrFrame.disableWhenHorizontalMove(true);

		// The adapter holds the same listData instance that loadData fills, and type is passed
		// through to it.
		adapter = new SalesAdsAdapter(mActivity, listData,type);
		listView.setAdapter(adapter);
	}
	
	public void back(View v) {
		finish();
	}
}
