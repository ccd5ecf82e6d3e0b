/*
 * Shows a paged list of goods fetched through MemberService for the id passed in the launching
 * Intent, with pull-to-refresh and automatic load-more. onCreate sets the layout and injects the
 * annotated views. init then binds the adapter to the shared listData, and initEvents attaches the
 * refresh, load-more and row-click listeners. Both gestures go through loadData, which tracks the
 * page in pageNum: a refresh resets to page 1 and replaces listData, while a load-more advances
 * the page and appends. Tapping a row opens GoodsDetailActivity with that row's id.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.adapter.DuihuanAdapter;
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

public class SalesMoreDuihuanActivity extends Activity {
	
	/**
	 * Set in onCreate and used as the context for toasts, the adapter and navigation, including
	 * inside callbacks.
	 */
	private Activity mActivity;
	@ViewInject(R.id.tv_title)private TextView tv_title;
	@ViewInject(R.id.store_house_ptr_frame) private PtrClassicFrameLayout ptrFrame;
	@ViewInject(R.id.load_more_list_view_container) private LoadMoreListViewContainer loadMoreListViewContainer;
	@ViewInject(R.id.listView) private ListView listView;
	private MemberService memberService;
	/**
	 * 1-based number of the page last requested; loadData moves it before each request.
	 */
	private int pageNum = 1;
	/**
	 * Rows asked for per request, and also the threshold that decides whether another page may
	 * exist.
	 */
	private int pageSize = 5;
	/**
	 * The single list handed to the adapter; loadData clears or extends it in place rather than
	 * replacing it.
	 */
	private List<Map<String, Object>> listData = new ArrayList<Map<String,Object>>();
	private DuihuanAdapter adapter;
	private String id;
	
	/**
	 * Creates the service on first use and reuses the same instance afterwards.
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
		mActivity=SalesMoreDuihuanActivity.this;
		setContentView(R.layout.activity_sales_more_coupons);
		// Fills the @ViewInject fields, so it must run before init or initEvents touch any view.
		ViewUtils.inject(this);
		init();
		
		// Delayed by 100 ms so the layout is in place before the refresh header is shown and the
		// first page is requested.
		ptrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptrFrame.autoRefresh(true);
				loadData(false);
			}
		}, 100);
		
		//initEvents
		initEvents();
		
	}
	
	
	/**
	 * isUp true means load the next page and append to it; false means reload page 1 and replace
	 * the list.
	 */
	private void loadData(final boolean isUp) {
		if (!NetworkBroadcast.getNetState()) {
			Tools.showToast(mActivity, "网络连接不给力哦！");
			ptrFrame.refreshComplete();
			// When offline, both indicators are stopped and the list counts as empty only if
			// nothing was loaded yet. Load-more stays open so a later scroll can retry.
			loadMoreListViewContainer.loadMoreFinish(listData.isEmpty(), true);
		}else{
			if (isUp) {
	            pageNum++;
	        } else {
	            pageNum = 1;
	        }
			// The second argument is fixed at "0"; page number and size travel as strings, for
			// example "2" and "5".
			this.getMemberService().queryMoreGoods(id,"0",pageNum+"",pageSize+"",new ReturnCallbackForList() {

				@Override
				public void callback(int code, String msg,
						List<Map<String, Object>> list) {
					ptrFrame.refreshComplete();
					// Paging flags are set from the list size before code is checked. With
					// pageSize 5, an empty page 1 shows the empty state, 3 rows end paging, and 5
					// rows keep load-more enabled.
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
					// Only code 1 changes the rows; any other code just shows msg.
					if(code==1){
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
                // Refresh is allowed only while the list is scrolled to its top.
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
    			// Rows whose tag has no holder or no data are ignored; otherwise the row map's
    			// "id" is passed on as text.
    			DuihuanAdapter.Holder holder = (DuihuanAdapter.Holder) view.getTag();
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
		this.tv_title.setText("兑换商品");
		//加载更多
		loadMoreListViewContainer.useDefaultHeader();
		loadMoreListViewContainer.setAutoLoadMore(true);
		//初始化适配器
		this.adapter = new DuihuanAdapter(mActivity,listData);
		listView.setAdapter(adapter);
		// Ties the header's last-update time to this activity.
		ptrFrame.setLastUpdateTimeRelateObject(this);
	}
	
	public void back(View v){
		this.finish();
	}
	
}
