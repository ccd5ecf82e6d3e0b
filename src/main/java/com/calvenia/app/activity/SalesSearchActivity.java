/*
 * Lets the user search sales people by name within their city, in a paged list of five rows with
 * pull-to-refresh and automatic load-more. After layout, a delayed task starts the refresh header
 * and loads page 1 with an empty name. Submitting from the keyboard or the search button stores
 * the typed name, shows a wait dialog and reloads page 1. Every later page request reuses that
 * name. Tapping a row opens the sales detail screen with the row id.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.adapter.FindSalesAdapter;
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

public class SalesSearchActivity extends Activity{
	
	@ViewInject(R.id.et_name)
	private EditText et_name;
	
	@ViewInject(R.id.tv_search)
	private TextView tv_search;

	@ViewInject(R.id.listView)
	private ListView listView;
	
	@ViewInject(R.id.store_house_ptr_frame)
	private PtrClassicFrameLayout ptrFrame;
	
	@ViewInject(R.id.load_more_list_view_container)
	private LoadMoreListViewContainer loadMoreListViewContainer;
	
	private Activity mActivity;
	
	private MemberService memberService;
	
	private int pageNum = 1;
	/**
	 * A page with fewer than 5 rows ends load-more.
	 */
	private int pageSize = 5;
	
	private List<Map<String, Object>> listData = new ArrayList<Map<String,Object>>();
	
	private FindSalesAdapter adapter;
	
	/**
	 * Starts empty and is only replaced when a search is submitted, so pull-down and load-more
	 * keep the last searched name.
	 */
	private String sales_name = "";
	
	/**
	 * Created only for explicit searches and null until the first one; each search closes the
	 * previous dialog before opening a new one.
	 */
	private Dialog waitDialog;
	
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
		setContentView(R.layout.activity_sales_search);
		ViewUtils.inject(this);
		
		loadMoreListViewContainer.useDefaultHeader();
		loadMoreListViewContainer.setAutoLoadMore(true);
		ptrFrame.setLastUpdateTimeRelateObject(this);
		adapter = new FindSalesAdapter(mActivity, listData);
		listView.setAdapter(adapter);
		// Posted with a 100 ms delay, so it runs after onCreate has returned and initEvents has
		// installed the handlers.
		ptrFrame.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ptrFrame.autoRefresh(true);
				listData(false);
			}
		}, 100);
		
		initEvents();
	}
	
	/**
	 * isUp true appends the next page, and false reloads page 1. Without network it closes any
	 * dialog and toasts. For load-more it also finishes the footer with hasMore true, so the user
	 * can try again; pageNum is left unchanged.
	 */
	private void listData(final boolean isUp) {
		 if (!NetworkBroadcast.getNetState()) {
	            Tools.showToast(mActivity, "网络连接不给力哦！");
	            ptrFrame.refreshComplete();
	            Tools.closeWaitDialog(waitDialog);
	            if (isUp) {
	            	loadMoreListViewContainer.loadMoreFinish(false, true);
	            }
	            return;
	        }
	        if (isUp) {
	        	pageNum ++;
	        }else {
	        	pageNum = 1;
	        }
	        // Sends the user's city id, the stored name, an empty third argument and the page as
	        // strings.
	        getMemberService().findSalesSearch(User.getInstance(mActivity).getCityId(), sales_name, "", pageNum + "", pageSize + "", new ReturnCallbackForList() {
				
				@Override
				public void callback(int resultCode, String resultString, List<Map<String, Object>> resultObjs) {
					ptrFrame.refreshComplete();
					// Pull-down and load-more never create a dialog, so this is null until a
					// search has run.
					if (waitDialog != null) {
						Tools.closeWaitDialog(waitDialog);
					}
		        	// Example with 5 per page: 3 rows end load-more, and 5 leave it open. An empty
		        	// page 1 marks the list empty, and an empty later page just stops.
		        	if (resultObjs != null && resultObjs.size() > 0) {
		        		if (resultObjs.size() < pageSize) {
		        			loadMoreListViewContainer.loadMoreFinish(false, false);
		        		}else {
		        			loadMoreListViewContainer.loadMoreFinish(false, true);
		        		}
					}else {
						if (pageNum == 1) {
		        			loadMoreListViewContainer.loadMoreFinish(true, false);
						}else {
							loadMoreListViewContainer.loadMoreFinish(false, false);
						}
					}
		        	// Only resultCode 1 changes the rows, and a page-1 load clears them first.
		        	// Other codes show resultString.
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
	
	private void initEvents() {
		ptrFrame.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(
                        frame, listView, header);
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
				// Each row's tag is the adapter's Holder, and its data map supplies the id passed
				// on.
				FindSalesAdapter.Holder holder = (FindSalesAdapter.Holder) view.getTag();
				Bundle data = new Bundle();
				data.putString("id", String.valueOf(holder.data.get("id")));
				Tools.gotoActivityAtParams(mActivity, SalesDetailActivity.class, data);
			}
		});
		
		et_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Handles every editor action the same way and returns true, so the keyboard
				// action is consumed.
				sales_name = et_name.getText().toString();
				Tools.closeWaitDialog(waitDialog);
				waitDialog = Tools.showVerticalLoadingDialog(mActivity, "加载中...");
				listData(false);
				Tools.hideSoftKeybord(mActivity);
				return true;
			}
		});
		
		tv_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same steps as the keyboard action, so both ways of searching behave alike.
				sales_name = et_name.getText().toString();
				Tools.closeWaitDialog(waitDialog);
				waitDialog = Tools.showVerticalLoadingDialog(mActivity, "加载中...");
				listData(false);
				Tools.hideSoftKeybord(mActivity);
			}
		});
	}
	
	/**
	 * Takes a View so it fits a click-handler signature; it only closes the screen.
	 */
	public void back(View view) {
		finish();
	}
}
