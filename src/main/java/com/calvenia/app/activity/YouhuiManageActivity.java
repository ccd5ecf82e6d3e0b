/*
 * Shows the user's sales coupons as a paged list. Pages are fetched through MemberService using
 * the user's token, pageNum and pageSize. Pull-to-refresh reloads page one, and reaching the end
 * of the list loads the next page; both paths go through loadData, which moves pageNum and then
 * replaces or extends listData, the list SalesCouponsAdapter renders. A return from
 * AddYouhuiActivity with RESULT_ADD_CODE reloads from page one.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.adapter.SalesCouponsAdapter;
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

public class YouhuiManageActivity extends Activity {

	@ViewInject(R.id.tv_add) private TextView tv_add;
	@ViewInject(R.id.store_house_ptr_frame) private PtrClassicFrameLayout ptrFrame;
    @ViewInject(R.id.load_more_list_view_container) private LoadMoreListViewContainer loadMoreListViewContainer;
	@ViewInject(R.id.listView) private ListView listView;
	@ViewInject(R.id.ll_message) private LinearLayout ll_message;

	private Activity mActivity;
	/**
	 * Page requested from the server, starting at 1. Load-more raises it before the request, and a
	 * refresh resets it to 1.
	 */
	private int pageNum = 1;
	/**
	 * Rows asked for per page; a page returning fewer than 5 rows is taken as the last one.
	 */
	private int pageSize = 5;
	/**
	 * The one list the adapter shows, handed to it in init and again after each successful reply,
	 * so clearing or appending here changes what is displayed.
	 */
	private List<Map<String, Object>> listData = new ArrayList<Map<String,Object>>();
	private SalesCouponsAdapter adapter;
	private MemberService memberService;
	
	/**
	 * Request and result code share the value 13; onActivityResult checks the request code first,
	 * then the result code.
	 */
	public static final int RESULT_ADD_CODE = 13;
	public static final int REQUEST_ADD_CODE = 13;
	
	/**
	 * Creates the service on first use and reuses it for every later page request.
	 */
	private MemberService getMemberService(){
		if(memberService == null){
			memberService = new MemberService();
        }
        return memberService;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_youhui_manage);
		// Fills the @ViewInject fields from the layout just set, so it must follow setContentView
		// and come before init, which uses them.
		ViewUtils.inject(this);
		init();
		// Runs 100 ms later, by which time initEvents below has installed the refresh and
		// load-more handlers.
		ptrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
				ptrFrame.autoRefresh(true);
				loadData(false);
            }
        }, 100);
		initEvents();
	}
	
    // 加载数据
    private void loadData(final boolean isUp) {
    	// Offline: shows a toast and closes the refresh header, leaving pageNum and listData as
    	// they were.
    	if(!NetworkBroadcast.getNetState()){
    		Tools.showToast(mActivity, "网络连接不给力哦！");
    		ptrFrame.refreshComplete();
    		return;
    	}
    	
    	// Example: after two load-mores pageNum is 3; the next pull-to-refresh sets it back to 1.
    	if(isUp){
        	pageNum++;
        }else{
        	pageNum = 1;
        }
    	
    	getMemberService()
    		.getSalesCoupons(User.getInstance(mActivity).getToken(), pageNum+"", pageSize+"", new ReturnCallbackForList() {
    		
    		@Override
    		public void callback(int code, String msg, List<Map<String, Object>> list) {
    			// The header is closed and the empty message hidden on every reply, whatever its
    			// code.
    			ptrFrame.refreshComplete();
    			ll_message.setVisibility(View.GONE);
    			// With pageSize 5, a page of 3 rows stops further loading, while a full page of 5
    			// leaves load-more on.
    			if(list != null && list.size() > 0){
					if(list.size() < pageSize){
	                    loadMoreListViewContainer.loadMoreFinish(false, false);
					}else{
						loadMoreListViewContainer.loadMoreFinish(false, true);
					}
				}else{
					// An empty first page shows ll_message and reports an empty result. An empty
					// later page only stops loading, and pageNum stays on that empty page.
					if(pageNum == 1){
						ll_message.setVisibility(View.VISIBLE);
                        loadMoreListViewContainer.loadMoreFinish(true, false);
					}else{
                        loadMoreListViewContainer.loadMoreFinish(false, false);
					}
				}
    			// Only code 1 touches the list: a refresh clears it first, and a load-more
    			// appends. Any other code shows the server's msg and keeps the rows already shown.
    			if(code == 1){
	    			if(!isUp){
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
    
    /**
     * 初始化
     */
    private void init() {
    	// The adapter is built over listData so both refer to the same list.
    	loadMoreListViewContainer.useDefaultHeader();
    	loadMoreListViewContainer.setAutoLoadMore(true);
    	ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.disableWhenHorizontalMove(true);
    	adapter = new SalesCouponsAdapter(mActivity, listData);
        listView.setAdapter(adapter);
    }

    /**
     * 事件监听
     */
    private void initEvents() {
    	tv_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tools.gotoActivityForResult(mActivity, AddYouhuiActivity.class, REQUEST_ADD_CODE);
			}
		});
    	ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when listView is at its top; dragging down mid-list
                // scrolls instead.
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

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_ADD_CODE:
			// Any other result code, including a cancelled add, leaves the list untouched.
			if(resultCode == RESULT_ADD_CODE){
				pageNum = 1;
				loadData(false);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 返回
	 * @param v
	 */
	public void back(View v){
    	finish();
    }
}
