/*
 * Shows a paged sales order list, filtered by payment type, status, order code and search type
 * read from the launching Intent, with pull-to-refresh and automatic load-more. onCreate injects
 * the views and runs init to read the filters and bind the adapter to listData. It then does a
 * first load with the loading panel shown, and installs the handlers. Pull-down and load-more both
 * go through loadData, which moves pageNum and either replaces or appends rows in listData.
 * Tapping a row opens the order detail for a result, and a matching result code reloads the list
 * from page 1.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calvenia.app.R;
import com.calvenia.app.adapter.SalesOrderAdapter;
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

public class SalesOrderListActivity extends Activity{
	
	@ViewInject(R.id.listView)
	private ListView listView;
	
	@ViewInject(R.id.store_house_ptr_frame)
	private PtrClassicFrameLayout ptrFrame;
	
	@ViewInject(R.id.load_more_list_view_container)
	private LoadMoreListViewContainer loadMoreListViewContainer;
	
	@ViewInject(R.id.ll_load)
    private LinearLayout loadLayout;
    @ViewInject(R.id.ll_no_data)
    private LinearLayout ll_no_data;
	
	private Activity mActivity;
	
	private MemberService memberService;
	
	/**
	 * Last page requested; loadData resets it to 1 or increments it before each request.
	 */
	private int pageNum = 1;
	/**
	 * Also the end-of-data test: a page with fewer than 10 rows is treated as the last one.
	 */
	private int pageSize = 10;
	
	/**
	 * Shared with the adapter, so it is changed in place and the adapter is then notified.
	 */
	private List<Map<String, Object>> listData = new ArrayList<Map<String,Object>>();
	
	private SalesOrderAdapter adapter;
	
	/**
	 * Read once in init from Intent extras and passed unchanged with every page request; an absent
	 * extra stays null.
	 */
	private String order_payfortype, order_status, order_code, searchType;
	
	/**
	 * The detail screen is started with request code 12, and onActivityResult reloads only when it
	 * also returns 12.
	 */
	public static final int RESULT_REFRESH_CODE = 12;
	public static final int REQUEST_REFRESH_CODE = 12;
	
	/**
	 * Created lazily on first request and reused after that.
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
		mActivity = this;
		setContentView(R.layout.activity_sales_order_list);
		// Must follow setContentView so the annotated view fields resolve before init and loadData
		// use them.
		ViewUtils.inject(this);
		
		// init runs first because the load callback needs the adapter and the filters it sets up.
		init();
		
		loadData(false, true);
		
		initEvents();
	}
	
	/**
	 * isUp true fetches the next page and appends it, while false reloads page 1; needWait shows
	 * the full loading panel. Without network it toasts and ends the refresh before pageNum
	 * changes.
	 */
	private void loadData(final boolean isUp, boolean needWait) {
		if (!NetworkBroadcast.getNetState()) {
            Tools.showToast(mActivity, "网络连接不给力哦！");
            ptrFrame.refreshComplete();
            return;
        }
		if (needWait) {
        	showLoading();
		}
        // Example: after page 2 has loaded, load-more requests page 3, and any refresh goes back
        // to page 1.
        if (isUp) {
        	pageNum ++;
        }else {
        	pageNum = 1;
        }
        
        getMemberService().salesOrderSearch(User.getInstance(mActivity).getToken() , order_payfortype, order_status, order_code, searchType, pageNum + "", pageSize + "", new ReturnCallbackForList() {
			
			@Override
			public void callback(int resultCode, String resultString, List<Map<String, Object>> resultObjs) {
				// The refresh header and both panels are cleared first, whatever the result.
				ptrFrame.refreshComplete();
	        	showRefreshOk();
	        	// With 10 rows the footer offers more, and with 7 it stops. No rows on page 1
	        	// marks the list empty and shows the no-data panel; no rows on a later page just
	        	// stops load-more.
	        	if (resultObjs != null && resultObjs.size() > 0) {
	        		if (resultObjs.size() < pageSize) {
	        			loadMoreListViewContainer.loadMoreFinish(false, false);
	        		}else {
	        			loadMoreListViewContainer.loadMoreFinish(false, true);
	        		}
				}else {
					if (pageNum == 1) {
	        			loadMoreListViewContainer.loadMoreFinish(true, false);
	        			showNoData();
					}else {
						loadMoreListViewContainer.loadMoreFinish(false, false);
					}
				}
	        	// Only resultCode 1 touches the list, and a refresh clears it before adding rows.
	        	// Any other code shows resultString and keeps the current rows.
	        	if (resultCode == 1) {
	        		if (!isUp) {
	        			listData.clear();
	        		}
	        		listData.addAll(resultObjs);
	        		adapter.setList(listData);
	        		adapter.notifyDataSetChanged();
				}else {
					Tools.showToast(mActivity, resultString);
				}
			}
		});
	}
	
	private void init() {
		
		order_payfortype = getIntent().getStringExtra("order_payfortype");
		order_status = getIntent().getStringExtra("order_status");
		order_code = getIntent().getStringExtra("order_code");
		searchType = getIntent().getStringExtra("searchType");
		
		loadMoreListViewContainer.useDefaultHeader();
		loadMoreListViewContainer.setAutoLoadMore(true);
		adapter = new SalesOrderAdapter(mActivity, listData);
		listView.setAdapter(adapter);
		ptrFrame.setLastUpdateTimeRelateObject(this);
	}
	
	private void initEvents() {
		ptrFrame.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                // A pull starts a refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(
                        frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            	// The pull header shows progress, so the loading panel is skipped.
            	loadData(false, false);
            }
        });
		
		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {

            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                loadData(true, false);
            }
        });
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter keeps a Holder in each row's tag, and holder.data is that row's map.
				// String.valueOf turns a missing key into the text "null".
				SalesOrderAdapter.Holder holder = (SalesOrderAdapter.Holder) view.getTag();
				Bundle bundle = new Bundle();
				bundle.putString("order_payfortype", String.valueOf(holder.data.get("order_payfortype")));
				bundle.putString("id", String.valueOf(holder.data.get("id")));
				// Started for a result so the detail screen can ask this list to reload.
				Tools.gotoActivityForResultAtParams(mActivity, SalesOrderDetailActivity.class, bundle, REQUEST_REFRESH_CODE);
			}
		});
	}
	
	/**
	 * Each of these three methods sets both panels, so only one state shows at a time.
	 */
	public void showLoading() {
        loadLayout.setVisibility(View.VISIBLE);
        ll_no_data.setVisibility(View.GONE);
    }

    public void showNoData() {
        loadLayout.setVisibility(View.GONE);
        ll_no_data.setVisibility(View.VISIBLE);
    }

    public void showRefreshOk() {
        loadLayout.setVisibility(View.GONE);
        ll_no_data.setVisibility(View.GONE);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// A refresh needs both the request code and the result code to match; other results are
    	// ignored.
    	switch (requestCode) {
    	case REQUEST_REFRESH_CODE:
    		if (resultCode == RESULT_REFRESH_CODE) {
				loadData(false, true);
			}
			break;
    	}
    }
	
	/**
	 * Takes a View so it fits a click-handler signature; it only closes the screen.
	 */
	public void back(View view) {
		finish();
	}
}
