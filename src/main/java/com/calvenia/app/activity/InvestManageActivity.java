/*
 * Shows a paged list of investment records fetched through MemberService. Pull-to-refresh reloads
 * the first page, and reaching the list bottom loads the next page. onCreate injects the views,
 * binds the adapter to listData, requests page one and then registers the listeners in initEvents.
 * loadData serves both paths: isUp false resets pageNum to 1 and replaces listData, while true
 * increments it and appends. Tapping a row opens a detail screen with that row's id, and coming
 * back from the add screen with RESULT_ADD_CODE reloads page one.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.adapter.SalesInvestInfoAdapter;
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

/**
 * @Description 自动加载数据
 */
public class InvestManageActivity extends Activity {
	@ViewInject(R.id.listView)
	private ListView listView;
	@ViewInject(R.id.ll_message)
	private LinearLayout ll_message;
	@ViewInject(R.id.tv_message)
	private TextView tv_message;
	@ViewInject(R.id.tv_add)
	private TextView tv_add;
	@ViewInject(R.id.store_house_ptr_frame)
	private PtrClassicFrameLayout ptrFrame;
	@ViewInject(R.id.load_more_list_view_container)
	private LoadMoreListViewContainer loadMoreListViewContainer;

	private SalesInvestInfoAdapter adapter;
	private Activity mActivity;
	private MemberService memberService;
	/**
	 * One-based page number sent to the service as a string. Each load-more increments it before
	 * the request, and each refresh sets it back to 1.
	 */
	private int pageNum = 1;
	/**
	 * Rows asked for per page. A response with fewer rows than this is taken as the last page.
	 */
	private int pageSize = 5;
	/**
	 * The same list object is handed to the adapter, so the callback can clear or append to it and
	 * then notify the adapter.
	 */
	private List<Map<String, Object>> listData = new ArrayList<>();

	private MemberService getMemberService() {
		if (null == memberService) {
			memberService = new MemberService();
		}
		return memberService;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_invest_manage);
		ViewUtils.inject(mActivity);

		loadMoreListViewContainer.useDefaultHeader();
		loadMoreListViewContainer.setAutoLoadMore(true);

		adapter = new SalesInvestInfoAdapter(mActivity, listData);
		listView.setAdapter(adapter);

		ptrFrame.setLastUpdateTimeRelateObject(this);

		loadData(false);

		initEvents();
	}

	// 加载数据的方法
	private void loadData(final boolean isUp) {
		// When offline, refreshComplete still has to run so the pull-to-refresh header stops, and
		// a load-more is finished so that a later one can start. pageNum is left unchanged.
		if (!NetworkBroadcast.getNetState()) {
			Tools.showToast(mActivity, "网络连接不给力哦！");
			ptrFrame.refreshComplete();
			if (isUp) {
				loadMoreListViewContainer.loadMoreFinish(false, true);
			}
			return;
		}
		// Example: after a refresh pageNum is 1, so two load-mores request pages 2 and 3, and the
		// next refresh goes back to page 1.
		if (isUp) {
			pageNum++;
		} else {
			pageNum = 1;
		}
		getMemberService().queryCompanyBusiness(User.getInstance(mActivity).getToken(), ""+pageNum, ""+pageSize, new ReturnCallbackForList() {
			@Override
			public void callback(int code, String msg, List<Map<String, Object>> list) {
				// The header is released before the result is checked, so it also stops when the
				// list is empty or the code reports a failure.
				ptrFrame.refreshComplete(); // 刷新完毕时调用此方法
				ll_message.setVisibility(View.GONE);
				if (null != list && list.size()>0) {
					// 加载更多数据....
					if (list.size() < pageSize) {
						loadMoreListViewContainer.loadMoreFinish(false,false);
					} else {
						loadMoreListViewContainer.loadMoreFinish(false,true);
					}
				} else { // 没有数据
					// An empty first page shows the message panel and reports an empty result. An
					// empty later page only ends load-more and keeps the rows already shown.
					if(pageNum==1){
						ll_message.setVisibility(View.VISIBLE);
						loadMoreListViewContainer.loadMoreFinish(true,false);
					}else{
						loadMoreListViewContainer.loadMoreFinish(false,false);
					}
				}
				
				// Code 1 is treated as success. A refresh clears the old pages first so they are
				// not shown twice, and a load-more appends to them.
				if (code == 1) {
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
		// 刷新监听
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Pulling is allowed only when listView itself is scrolled to its top, not
				// whatever content view the frame passes in.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadData( false);
			}
		});

		// 加载更多
		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				loadData( true);
			}
		});

		// item点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row's Holder comes from the view tag. String.valueOf turns an absent
				// id into the text "null" instead of throwing.
				SalesInvestInfoAdapter.Holder holder = (SalesInvestInfoAdapter.Holder) view.getTag();
				Bundle bundle = new Bundle();
				bundle.putString("id", String.valueOf(holder.data.get("id")));
				Tools.gotoActivityAtParams(mActivity, InvestInfoDetailActivity.class, bundle);
			}
		});

		tv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tools.gotoActivityForResult(mActivity, AddInvestInfoActivity.class, REQUEST_ADD_CODE);
			}
		});
	}

	/**
	 * Request code for the add screen. onActivityResult reloads only when it gets this request
	 * code together with RESULT_ADD_CODE as the result.
	 */
	public static final int REQUEST_ADD_CODE = 10;
	public static final int RESULT_ADD_CODE = 10;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_ADD_CODE:
			if (resultCode == RESULT_ADD_CODE) {
				// Also resets pageSize to 5, so the list restarts from page one with the newly
				// added record.
				pageNum = 1;
				pageSize = 5;
				loadData(false);
			}
			break;
		default:
			break;
		}
	}

	public void back(View view) {
		finish();
	}

}
