/*
 * Presents the goods list for the id passed in the launching Intent, loaded page by page through
 * MemberService. It supports pull-to-refresh and automatic load-more. onCreate injects the
 * annotated views, init binds ZhanshiAdapter to the shared listData, and initEvents attaches the
 * gesture and click listeners. Each gesture calls loadData, which resets or advances pageNum and
 * either replaces or extends listData. Tapping a row opens GoodsDetailActivity with that row's id.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.adapter.ZhanshiAdapter;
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

public class SalesMoreShowActivity extends Activity {

	/**
	 * Context for toasts, the adapter and navigation; assigned in onCreate before anything uses
	 * it.
	 */
	private Activity mActivity;
	@ViewInject(R.id.tv_title)private TextView tv_title;
	@ViewInject(R.id.store_house_ptr_frame) private PtrClassicFrameLayout ptrFrame;
	@ViewInject(R.id.load_more_list_view_container) private LoadMoreListViewContainer loadMoreListViewContainer;
	@ViewInject(R.id.listView) private ListView listView;
	private MemberService memberService;
	/**
	 * 1-based page counter: reset to 1 on refresh and incremented on load-more.
	 */
	private int pageNum = 1;
	/**
	 * Page size sent with each query; a shorter reply marks the last page.
	 */
	private int pageSize = 5;
	/**
	 * Shared with the adapter and mutated in place, so the adapter always sees the current rows.
	 */
	private List<Map<String, Object>> listData = new ArrayList<Map<String,Object>>();
	private ZhanshiAdapter adapter;
	/**
	 * Taken from the Intent extra "id" in init and sent unchanged with every query.
	 */
	private String id;
	
	/**
	 * Lazily builds one MemberService and returns it on later calls.
	 */
	private MemberService getMemberService() {
        if (memberService == null) {
           memberService = new MemberService();
        }
        return memberService;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mActivity=SalesMoreShowActivity.this;
		setContentView(R.layout.activity_sales_more_coupons);
		// The injected views are needed by init, so injection has to come first.
		ViewUtils.inject(this);
		this.init();
		
		// Runs once the view has had 100 ms to lay out: it shows the refresh header and requests
		// page 1.
		ptrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptrFrame.autoRefresh(true);
				loadData(false);
			}
		}, 100);
		
		//initEvents
		
		this.initEvents();
	}
	
	
	/**
	 * Shared by refresh (isUp false) and load-more (isUp true); the callback settles both
	 * indicators and the list contents.
	 */
	private void loadData(final boolean isUp) {
		if (!NetworkBroadcast.getNetState()) {
			Tools.showToast(mActivity, "网络连接不给力哦！");
			ptrFrame.refreshComplete();
			// Offline: the toast explains it, spinners stop, and load-more stays possible so the
			// user can try again.
			loadMoreListViewContainer.loadMoreFinish(listData.isEmpty(), true);
		}else{
			if (isUp) {
	            pageNum++;
	        } else {
	            pageNum = 1;
	        }
			// The second argument is fixed at "1", and paging values are sent as strings.
			this.getMemberService().queryMoreGoods(id,"1",pageNum+"",pageSize+"",new ReturnCallbackForList() {

				@Override
				public void callback(int code, String msg,
						List<Map<String, Object>> list) {
					ptrFrame.refreshComplete();
					// Worked example with pageSize 5: no rows on page 1 shows the empty state, no
					// rows on page 3 just stops paging, 4 rows stop paging, and 5 rows leave
					// load-more on. This happens before code is checked.
					if(list == null|| list.size()<=0){
						if (pageNum == 1) {
							loadMoreListViewContainer.loadMoreFinish(true, false);
		                } else {
		                	loadMoreListViewContainer.loadMoreFinish(false, false);
		                }
					}else{
						 if(list.size() < pageSize){
							 loadMoreListViewContainer.loadMoreFinish(false, false);
						 }else {
			                 loadMoreListViewContainer.loadMoreFinish(false, true);
			             }
					}
					// Any code other than 1 leaves listData untouched and shows msg.
					if(code == 1){
						if (!isUp) {
							listData.clear();
		                }
			            listData.addAll(list);
			            adapter.setList(listData);
			            adapter.notifyDataSetChanged();
					}else{
						Tools.showToast(mActivity, msg);
					}
				}
				
			});
		}
	}

	private void initEvents(){
    	ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down refresh is enabled only when listView cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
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
    	//列表的单击事件
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view,
    				int position, long id) {
    			// The holder comes from the clicked row's tag; a missing holder or data map means
    			// nothing happens.
    			ZhanshiAdapter.Holder holder = (ZhanshiAdapter.Holder) view.getTag();
    			if(holder != null && holder.data != null){
    				Bundle data = new Bundle();
    				data.putString("id", String.valueOf(holder.data.get("id")));
    				Tools.gotoActivityAtParams(mActivity, GoodsDetailActivity.class, data);
    			}
    		}
    	});
	}
	
	private void init(){
		this.id = getIntent().getStringExtra("id");
		// Title shown in the shared header view.
		this.tv_title.setText("商品选购");
		//加载更多
		loadMoreListViewContainer.useDefaultHeader();
		loadMoreListViewContainer.setAutoLoadMore(true);
		//初始化适配器
		this.adapter = new ZhanshiAdapter(mActivity,listData);
		listView.setAdapter(adapter);
		// Associates the header's last-update time with this activity.
		ptrFrame.setLastUpdateTimeRelateObject(this);
	}
	
	public void back(View v){
		this.finish();
	}
}
