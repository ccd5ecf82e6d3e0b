/*
 * Shows a paged list of entries fetched through MemberService.listChangeAddress, all loaded by
 * loadData, which shares pageNum, pageSize and listData with the adapter. Pull-to-refresh reloads
 * page one and reaching the list end appends the next page. Long-pressing a row asks for
 * confirmation, deletes the entry on the server, then drops it from listData by position. The add
 * button opens AddDuihuanPlaceActivity for a result, and a matching result resets paging and
 * reloads page one.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.adapter.DuihuanPlaceAdapter;
import com.calvenia.app.applications.User;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.ConfirmResultCallback;
import com.calvenia.app.callback.ReturnCallback;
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
 * 收货地址设置
 *
 */
public class DuihuanPlaceSetActivity extends Activity {

	/**
	 * Request code for the add screen; onActivityResult reloads only when this request returns
	 * RESULT_ADD_CODE.
	 */
	public static final int REQUEST_ADD_CODE = 11;
	public static final int RESULT_ADD_CODE = 11;

	@ViewInject(R.id.tv_add)
	private TextView tv_add;

	@ViewInject(R.id.tv_message)
	private TextView tv_message;

	@ViewInject(R.id.listView)
	private ListView listView;

	@ViewInject(R.id.ll_message)
	private LinearLayout ll_message;

	@ViewInject(R.id.load_more_list_view_container)
	private LoadMoreListViewContainer loadMoreListViewContainer;

	@ViewInject(R.id.store_house_ptr_frame)
	private PtrClassicFrameLayout ptrFrame;

	private Dialog waitDialog;

	private MemberService memberService;

	/**
	 * 1-based page index: loadData increments it for load-more and resets it to 1 for a refresh
	 * before sending the request.
	 */
	private int pageNum = 1;
	/**
	 * A page shorter than this tells the footer that no more pages exist; for example, 3 rows with
	 * a size of 5 ends auto load-more.
	 */
	private int pageSize = 5;
	/**
	 * Backing rows, also handed to the adapter: a refresh clears them, load-more appends, and a
	 * delete removes by list position.
	 */
	private List<Map<String , Object>> listData = new ArrayList<Map<String,Object>>();
	private DuihuanPlaceAdapter adapter;
	private Activity mActivity;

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
		setContentView(R.layout.activity_duihuan_place_set);
		ViewUtils.inject(this);
		//脚布局初始化
		loadMoreListViewContainer.useDefaultHeader();
		loadMoreListViewContainer.setAutoLoadMore(true);
		//listView的Adapter初始化
		adapter = new DuihuanPlaceAdapter(mActivity, listData);
		listView.setAdapter(adapter);
		//设置ListView与顶布局的关系
		ptrFrame.setLastUpdateTimeRelateObject(this);
		// Initial fetch of page one, made after the adapter is attached so the callback can fill
		// listData.
		loadData(false);
		initEvents();
	}

	/**
	 * 加载数据
	 *
	 * @param isUp
	 */
	private void loadData(final boolean isUp) {
		// When offline, only the refresh indicator is stopped and pageNum is left as it was.
		if (!NetworkBroadcast.getNetState()) {
			Tools.showToast(mActivity, "网络连接不给力哦！");
			ptrFrame.refreshComplete();
		} else {
			if(isUp){
				pageNum++;
			} else {
				pageNum = 1;
			}
			getMemberService().listChangeAddress(User.getInstance(mActivity).getToken(), pageNum + "", pageSize + "", new ReturnCallbackForList() {
				@Override
				public void callback(int code, String msg, List<Map<String, Object>> list) {
					// The refresh indicator is stopped on every response, whatever the code.
					ptrFrame.refreshComplete();
					ll_message.setVisibility(View.GONE);
					if(list!=null && list.size()>0){
						// loadMoreFinish(empty, hasMore): a full page keeps load-more going, and a
						// short page ends it.
						if (list.size() < pageSize) {
							// 一共没有很多数据
							loadMoreListViewContainer.loadMoreFinish(false,false);
						} else {
							// 一共还有很多数据
							loadMoreListViewContainer.loadMoreFinish(false,true);
						}
					} else {
						// No rows on page one shows the ll_message empty panel; on later pages an
						// empty result only marks the end.
						if(pageNum == 1){//初次加载数据
							ll_message.setVisibility(View.VISIBLE);
							loadMoreListViewContainer.loadMoreFinish(true,false);
						} else {
							loadMoreListViewContainer.loadMoreFinish(false,false);
						}
					}
					if(code == 1){
						// A refresh replaces the rows, and load-more appends after them.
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
	}

	private void initEvents() {
		tv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tools.gotoActivityForResult(mActivity, AddDuihuanPlaceActivity.class, REQUEST_ADD_CODE);
			}
		});

		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
											 View content, View header) {
				// Pull-down refresh is allowed only while listView is scrolled to its top.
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
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// The row view's tag is cast to the adapter's Holder, whose data map supplies the
				// id sent for deletion.
				final DuihuanPlaceAdapter.Holder holder = (DuihuanPlaceAdapter.Holder) view.getTag();
				Tools.showConfirmDialog(mActivity, "确定删除该兑换点么？", new ConfirmResultCallback() {
					@Override
					public void confirmCallback() {
						delAddress(String.valueOf(holder.data.get("id")),position);
					}

					@Override
					public void cancelCallback() {

					}
				});
				return false;
			}
		});
	}

	/**
	 * 删除某条地址
	 * @param addressId
	 */
	private void delAddress(String addressId, final int position) {
		if (!NetworkBroadcast.getNetState()) {
			Tools.showToast(mActivity, "网络连接不给力哦！");
		} else {
			waitDialog = Tools.showVerticalLoadingDialog(mActivity, "加载中...");
			getMemberService().delChangeAddress(User.getInstance(mActivity).getToken(), addressId, new ReturnCallback() {
				@Override
				public void callback(int code, String msg, Map<String, Object> map) {
					Tools.closeWaitDialog(waitDialog);
					Tools.showToast(mActivity, msg);
					if(code == 1){
						// Removes the row at the position captured at long-press time, only after
						// the server answers with code 1.
						listData.remove(position);
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	public void back(View view) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_ADD_CODE:
				if(resultCode == RESULT_ADD_CODE){
					// Paging is reset so the new entry appears in a fresh first page.
					pageNum = 1;
					pageSize = 5;
					loadData(false);
				}
				break;
		}
	}
}
