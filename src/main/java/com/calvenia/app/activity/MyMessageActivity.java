/*
 * Shows the member's messages as a paged list with pull-to-refresh and automatic load-more. A
 * refresh resets the page to 1 and replaces the rows in listData; load-more moves to the next page
 * and appends its rows. One adapter is built once over listData and notified after each successful
 * load. Tapping a row passes that row's data, wrapped in MyMap, to MessageDetailActivity.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calvenia.app.R;
import com.calvenia.app.adapter.MyMessageAdapter;
import com.calvenia.app.applications.User;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.ReturnCallbackForList;
import com.calvenia.app.service.MemberService;
import com.calvenia.app.utils.MyMap;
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

public class MyMessageActivity extends Activity {

	private Activity mActivity;

	private MemberService memberService;

	private MemberService getMemberService() {
		if (memberService == null) {
			memberService = new MemberService();
		}
		return memberService;
	}

	@ViewInject(R.id.listView)
	private ListView listView;

	@ViewInject(R.id.store_house_ptr_frame)
	private PtrClassicFrameLayout ptrFrame;

	@ViewInject(R.id.load_more_list_view_container)
	private LoadMoreListViewContainer loadMoreListViewContainer;

	private MyMessageAdapter mAdapter;

	/**
	 * Page number starting at 1. It is reset to 1 on refresh and increased before each load-more
	 * request.
	 */
	private int pageNum = 1;
	/**
	 * A page returning fewer than this many rows means there is nothing more to load.
	 */
	private int pageSize = 10;

	/**
	 * The one list given to the adapter. It is cleared on refresh and appended to on load-more.
	 */
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_my_message);
		ViewUtils.inject(this);

		loadMoreListViewContainer.useDefaultHeader();
		// Load-more starts automatically when the list reaches its end, which calls onLoadMore.
		loadMoreListViewContainer.setAutoLoadMore(true);
		ptrFrame.setLastUpdateTimeRelateObject(this);
		mAdapter = new MyMessageAdapter(mActivity, listData);
		listView.setAdapter(mAdapter);

		// Delayed through the frame, as in the coupons screen, so the first refresh runs after
		// set-up has finished.
		ptrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptrFrame.autoRefresh();
				loadData(false);
			}
		}, 100);

		initEvents();
	}

	/**
	 * Description ： 事件监听 Description :
	 * 
	 */
	private void initEvents() {
		// 刷新事件
		ptrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						listView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadData(false);
			}
		});

		// 加载更多
		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {

			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				loadData(true);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's data comes from the holder in the view's tag, not from listData by
				// position. A row without a holder or data does nothing.
				MyMessageAdapter.Holder holder = (MyMessageAdapter.Holder) view
						.getTag();
				if (holder == null || holder.data == null) {
					return;
				}
				Bundle bData = new Bundle();
				// The map is wrapped in MyMap so it can go into the Bundle as a Serializable.
				MyMap myMap = new MyMap();
				myMap.setMap(holder.data);
				bData.putSerializable("myMap", myMap);
				Tools.gotoActivityAtParams(mActivity,
						MessageDetailActivity.class, bData);
			}
		});

	}

	/**
	 * Description ： 加载数据 Description :
	 * 
	 * @param isload
	 */
	private void loadData(final boolean isload) {

		if (!NetworkBroadcast.getNetState()) {
			Tools.showToast(mActivity, "网络连接不给力哦！");
			ptrFrame.refreshComplete();
			// For load-more, the footer is told the result was not empty and more data exists, so
			// it can try again. pageNum is left as it was because the return comes before the
			// increment.
			if (isload) {
				loadMoreListViewContainer.loadMoreFinish(false, true);
			}
			return;
		}
		// Example: the first refresh asks for page 1; two load-mores ask for pages 2 and 3; a
		// later pull asks for page 1 again.
		if (isload) {
			pageNum++;
		} else {
			pageNum = 1;
		}
		String token = User.getInstance(mActivity).getToken();
		getMemberService().getMyMessageList(token, "" + pageNum,
				"" + pageSize, new ReturnCallbackForList() {

					@Override
					public void callback(int code, String msg,
							List<Map<String, Object>> list) {
						ptrFrame.refreshComplete();
						// The footer state depends only on the rows returned, before the code is
						// checked. Ten rows means more may follow; seven means the end was
						// reached; none on page 1 is an empty result; none on a later page is the
						// end.
						if (list != null && list.size() > 0) {
							if (list.size() < pageSize) {
								loadMoreListViewContainer.loadMoreFinish(false,
										false);
							} else {
								loadMoreListViewContainer.loadMoreFinish(false,
										true);
							}
						} else {
							if (pageNum == 1) {
								loadMoreListViewContainer.loadMoreFinish(true,
										false);
							} else {
								loadMoreListViewContainer.loadMoreFinish(false,
										false);
							}
						}
						if (code == 1) {
							// A refresh clears the old rows first, so page 1 replaces them;
							// load-more appends after the existing rows.
							if (!isload) {
								listData.clear();
							}
							listData.addAll(list);
							// The same list is set on the adapter again before the notify, which
							// redraws the rows.
							mAdapter.setList(listData);
							mAdapter.notifyDataSetChanged();
						} else {
							Tools.showToast(mActivity, msg);
						}

					}
				});
	}

	/**
	 * Description ： 返回按钮 Description :
	 * 
	 * @param view
	 */
	public void back(View view) {
		finish();
	}
}
