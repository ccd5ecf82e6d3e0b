/*
 * Shows a paged list of sale goods, chosen by an int type and status, with pull-to-refresh and
 * automatic load-more. type and status travel through the arguments Bundle into
 * MemberService.getSalesGoodsList along with the token, page number and page size. Results fill
 * listData, which the adapter shares. A refresh replaces the list and a load-more appends to it.
 * Tapping a row opens SalesGoodsDetailActivity with the row map. When status is not 1, a
 * long-press asks for confirmation and then deletes the goods on the server, removing that row
 * locally on success.
 */
package com.calvenia.app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calvenia.app.R;
import com.calvenia.app.activity.SalesGoodsDetailActivity;
import com.calvenia.app.adapter.SalesGoodsSuccessAdapter;
import com.calvenia.app.applications.User;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.ConfirmResultCallback;
import com.calvenia.app.callback.ReturnCallback;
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

public class SalesGoodsFragment extends BaseFragment {
	private Activity mActivity;
	/**
	 * Loading dialog shown while a delete request is running and closed in its callback.
	 */
	private Dialog waitDialog;
	
	private MemberService memberService;
	@ViewInject(R.id.listView)
	private ListView listView;
	@ViewInject(R.id.store_house_ptr_frame)
	private PtrClassicFrameLayout ptrFrame;
	@ViewInject(R.id.load_more_list_view_container)
	private LoadMoreListViewContainer loadMoreListViewContainer;
	@ViewInject(R.id.ll_message)
	private LinearLayout ll_message;
	private boolean isUp = false;
	
	/**
	 * Page last requested, 1-based; changed only in loadData.
	 */
	private int pageNum = 1;
	/**
	 * Rows per page; a shorter reply ends load-more.
	 */
	private int pageSize = 5;
	private SalesGoodsSuccessAdapter adapter;
	/**
	 * Shared by reference with the adapter; loadData and delGoods change it in place.
	 */
	private List<Map<String,Object>> listData = new ArrayList<Map<String,Object>>();
	private int type;
	private int status;

	/**
	 * Stores type and status in the arguments too, so onAttach can restore them after a
	 * re-creation through the no-argument constructor.
	 */
	public SalesGoodsFragment(int type, int status) {
		this.type = type;
		this.status = status;
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putInt("status", status);
		setArguments(args);
	}

	public SalesGoodsFragment() {
	}
	
	private MemberService getMemberService() {
		if (null == this.memberService) {
			this.memberService = new MemberService();
		}
		return memberService;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		// Arguments override the constructor fields, so both creation paths agree.
		type = getArguments().getInt("type");
		status = getArguments().getInt("status");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sales_success_goods_list, container, false);
		ViewUtils.inject(this, view);
		init(view);
		
		// Runs 100 ms after the view is built: shows the refresh header and loads page 1.
		ptrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptrFrame.autoRefresh(true);
				loadData(false);
			}
		}, 100);
		
		initEvents();
		return view;
	}
	
	private void initEvents() {
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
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
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Wraps the row's map in MyMap so it can be passed through the Bundle with
				// putSerializable.
				SalesGoodsSuccessAdapter.Holder holder = (SalesGoodsSuccessAdapter.Holder) view.getTag();
				Bundle data = new Bundle();
				data.putInt("type", type);
				MyMap myMap = new MyMap();
				myMap.setMap(holder.data);
				data.putSerializable("myMap", myMap);
				Tools.gotoActivityAtParams(mActivity, SalesGoodsDetailActivity.class, data);
			}
		});
		// Long-press delete is wired only when status is not 1; status 1 also builds the adapter
		// with true in init.
		if (1 != status) {
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					// Captured as final so the confirm callback can read the row's id and position
					// later.
					final SalesGoodsSuccessAdapter.Holder holder = (SalesGoodsSuccessAdapter.Holder) view.getTag();
					Tools.showConfirmDialog(mActivity, "确定要删除该商品么?", new ConfirmResultCallback() {
						@Override
						public void confirmCallback() {
							delGoods(String.valueOf(holder.data.get("id")), position);
						}
						@Override
						public void cancelCallback() {
							
						}
					});
					// Returning true marks the long press as handled, so the row's click listener
					// does not also fire.
					return true;
				}
			});
		}
	}
	
	/**
	 * position is the list index taken at the long-press; the row is removed only after the server
	 * reports code 1.
	 */
	private void delGoods(String id, final int position) {
		if (!NetworkBroadcast.getNetState()) {
			Tools.showToast(mActivity, "网络连接不给力哦！");
			return ;
		}

		waitDialog = Tools.showVerticalLoadingDialog(mActivity, "加载中...");
		getMemberService().delGoods(id, new ReturnCallback() {
			@Override
			public void callback(int code, String msg, Map<String, Object> map) {
				Tools.closeWaitDialog(waitDialog);
				Tools.showToast(mActivity, msg);
				if (code == 1) {
					// Integer argument selects remove-by-index, dropping exactly the long-pressed
					// row.
					listData.remove(position);
					adapter.setList(listData);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * isUp true fetches the next page and appends it; false resets to page 1 and replaces the
	 * list.
	 */
	private void loadData(final boolean isUp) {
		if (!NetworkBroadcast.getNetState()) {
			Tools.showToast(mActivity, "网络连接不给力哦！");
			// Ends the pull header and the load-more so they do not keep spinning when no request
			// is sent.
			ptrFrame.refreshComplete();
			if (isUp) {
				loadMoreListViewContainer.loadMoreFinish(false, true);
			}
			return ;
		}

		// Example: after page 2 a load-more asks for page 3, while any refresh asks for page 1
		// again.
		if (isUp) {
			pageNum ++;
		} else {
			pageNum = 1;
		}
		
		getMemberService().getSalesGoodsList(User.getInstance(mActivity).getToken(), type + "", status + "", pageNum + "", pageSize + "", new ReturnCallbackForList() {
			@Override
			public void callback(int code, String msg, List<Map<String, Object>> list) {
				ptrFrame.refreshComplete();
				ll_message.setVisibility(View.GONE);
				// loadMoreFinish(emptyResult, hasMore): a full page of 5 keeps paging open, and
				// fewer rows close it.
				if (null != list && list.size() > 0) {
					if (list.size() < pageSize) {
						loadMoreListViewContainer.loadMoreFinish(false, false);
					} else {
						loadMoreListViewContainer.loadMoreFinish(false, true);
					}
				} else {
					// Empty reply on page 1 shows the empty-message view; on later pages it only
					// stops paging.
					if (pageNum == 1) {
						// 显示空view
						ll_message.setVisibility(View.VISIBLE);
						loadMoreListViewContainer.loadMoreFinish(true, false);
					} else {
						loadMoreListViewContainer.loadMoreFinish(false, false);
					}
				}
				
				if (code == 1) {
					// Old rows are cleared only on a successful refresh reply, not before the
					// request.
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
	
	/**
	 * The adapter's last argument is true only for status 1, the same case in which long-press
	 * delete is not wired.
	 */
	private void init(View view){
		loadMoreListViewContainer.useDefaultHeader();
		// 启用自动加载更多，滑动到页面底部自动加载更多
		loadMoreListViewContainer.setAutoLoadMore(true);
		
		ptrFrame.setLastUpdateTimeRelateObject(this);
		ptrFrame.disableWhenHorizontalMove(true);
		
		if (status == 1) {
			adapter = new SalesGoodsSuccessAdapter(mActivity, listData, true);
		} else {
			adapter = new SalesGoodsSuccessAdapter(mActivity, listData, false);
		}
		listView.setAdapter(adapter);
	}
	
	@Override
	public String getFragmentName() {
		return "SalesGoodsFragment";
	}

	/**
	 * Replaces the field only; the adapter gets the new list at the next setList call in a
	 * callback.
	 */
	public void setListData(List<Map<String, Object>> listData) {
		this.listData = listData;
	}

}
