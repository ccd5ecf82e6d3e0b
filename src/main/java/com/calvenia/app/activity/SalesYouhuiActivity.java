/*
 * Shows a paged list of youhui entries for the user's city, five rows at a time, with
 * pull-to-refresh, load-more and a category filter. onCreate asks for the category list and, after
 * a short delay, loads page 1. A successful category fetch builds locationAdapter, and the type
 * row opens a picker only once that adapter exists. The chosen category is kept in selectCata; its
 * id goes with every page request, and picking one reloads page 1.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.adapter.LocationAdapter;
import com.calvenia.app.adapter.YouhuiIndexAdapter;
import com.calvenia.app.applications.User;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.LocationCallback;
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

public class SalesYouhuiActivity extends Activity{
	
	@ViewInject(R.id.rl_type)
	private RelativeLayout rl_type;
	@ViewInject(R.id.tv_type)
	private TextView tv_type;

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
	
	private YouhuiIndexAdapter adapter;
	
	/**
	 * Null until a category fetch succeeds with a list.
	 */
	private List<Map<String, Object>> cataList;
	
	/**
	 * Non-null only after a successful fetch, and the type row relies on this to decide whether it
	 * can open the picker.
	 */
	private LocationAdapter locationAdapter;
	/**
	 * The picked category map; while null, requests send an empty category.
	 */
	private Map<String, Object> selectCata;
	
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
		setContentView(R.layout.activity_sales_youhui);
		ViewUtils.inject(this);
		
		loadMoreListViewContainer.useDefaultHeader();
		loadMoreListViewContainer.setAutoLoadMore(true);
		adapter = new YouhuiIndexAdapter(mActivity, listData);
		listView.setAdapter(adapter);
		ptrFrame.setLastUpdateTimeRelateObject(this);
		// Categories are requested here, and again when the picker is opened without them.
		getCataData();
		// Posted so it runs after onCreate has returned and initEvents has installed the refresh
		// handler.
		ptrFrame.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ptrFrame.autoRefresh(true);
				loadData(false);
			}
		}, 100);
		
		initEvents();
	}
		
	/**
	 * Without network it only toasts. Only resultCode 1 with a non-null list builds the adapter;
	 * any other outcome leaves it null, so the next tap on the type row retries.
	 */
	private void getCataData() {
		if (!NetworkBroadcast.getNetState()) {
            Tools.showToast(mActivity, "网络连接不给力哦！");
            return;
        }
		getMemberService().querySystemCategorys(new ReturnCallbackForList() {
			
			@Override
			public void callback(int resultCode, String resultString, List<Map<String, Object>> resultObjs) {
				if (resultCode == 1) {
					cataList = resultObjs;
					if (cataList != null) {
						locationAdapter = new LocationAdapter(mActivity, cataList);
					}
				}
			}
		});
	}
	
	/**
	 * isUp true appends the next page, and false reloads page 1. Without network, load-more
	 * finishes with hasMore true so it can be retried, and pageNum is left unchanged.
	 */
	private void loadData(final boolean isUp) {
		if (!NetworkBroadcast.getNetState()) {
            Tools.showToast(mActivity, "网络连接不给力哦！");
            ptrFrame.refreshComplete();
            if (isUp) {
            	loadMoreListViewContainer.loadMoreFinish(false, true);
            }
            return;
        }
		// Example: a picked category whose id is 7 sends "7"; with nothing picked, "" is sent.
		String cata = "";
		if (selectCata != null) {
			cata = String.valueOf(selectCata.get("id"));
		}
        if (isUp) {
        	pageNum ++;
        }else {
        	pageNum = 1;
        }
        
        // Sends an empty first argument, then the user token, city id, category and page as
        // strings.
        getMemberService().youhuiList("", User.getInstance(mActivity).getToken(), User.getInstance(mActivity).getCityId(), cata, pageNum + "", pageSize + "", new ReturnCallbackForList() {
			
			@Override
			public void callback(int resultCode, String resultString, List<Map<String, Object>> resultObjs) {
				ptrFrame.refreshComplete();
	        	// Example with 5 per page: 2 rows end load-more. An empty page 1 marks the list
	        	// empty, and an empty later page just stops.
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
	        	// Only resultCode 1 changes the rows, and a reload clears them first. Other codes
	        	// show resultString.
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
            	loadData(false);
            }
        });
		
		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {

            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                loadData(true);
            }
        });
		
		rl_type.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap before the categories have loaded only retries the fetch, so the user has
				// to tap again to see the picker.
				if (locationAdapter == null) {
					getCataData();
					return;
				}
				Tools.selectCityDialog(mActivity, locationAdapter, "选择行业分类", new LocationCallback() {
					
					@Override
					public void onCallback(Map<String, Object> map) {
						// A null pick still clears selectCata, but the label and the list stay as
						// they were until the next load.
						selectCata = map;
						if (selectCata != null) {
							tv_type.setText(String.valueOf(selectCata.get("name")));
							loadData(false);
						}
					}
				});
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
