/*
 * Loads the system sales categories into a grid inside a pull-to-refresh frame and returns the
 * tapped category to the caller. The first load shows a blocking wait dialog, while later loads
 * come from pulling down. Every path ends the refresh animation. A tap wraps the row's data map in
 * a MyMap, puts it in the result Intent under "myMap" and finishes with result code 13.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.calvenia.app.R;
import com.calvenia.app.adapter.SelectSalesCataAdapter;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.ReturnCallbackForList;
import com.calvenia.app.customerViews.MyGridView;
import com.calvenia.app.service.MemberService;
import com.calvenia.app.utils.MyMap;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;
import java.util.Map;

public class SelectSalesCataActivity extends Activity {

	@ViewInject(R.id.myGridView)private MyGridView myGridView;
	@ViewInject(R.id.store_house_ptr_frame)private PtrClassicFrameLayout ptrFrame;
	private SelectSalesCataAdapter adapter;
	private Activity mActivity;
	
	private MemberService memberService;
	private MemberService getMemberService(){
		if(memberService==null)memberService = new MemberService();
		return memberService;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_select_sales_cata);
		ViewUtils.inject(this);
		ptrFrame.setLastUpdateTimeRelateObject(this);
		loadData();
		initEvents();
	}
	
	/**
	 * True only until the first online load, so the wait dialog appears once and pull-to-refresh
	 * relies on the frame's own header.
	 */
	private boolean isFirst = true;
	private Dialog waitDialog;
	private void loadData() {
		if(!NetworkBroadcast.getNetState()){
			Tools.showToast(mActivity, "网络连接不给力哦！");
			// Ends a pull that started while offline, so the header does not stay in its
			// refreshing state.
			ptrFrame.refreshComplete();
		}
		else{
			if(isFirst){
				waitDialog = Tools.showVerticalLoadingDialog(mActivity, "加载中...");
				isFirst = false;
			}
			getMemberService().querySystemCategorys(new ReturnCallbackForList() {
				@Override
				public void callback(int rs, String msg, List<Map<String, Object>> result) {
					ptrFrame.refreshComplete();
					// Runs on every response, success or not; on refreshes waitDialog still holds
					// the dialog from the first load.
					Tools.closeWaitDialog(waitDialog);
					if(rs==1&&result!=null){
						// A fresh adapter per response replaces the grid's whole contents; a
						// failed or null result leaves the previous grid as it was.
						myGridView.setAdapter(new SelectSalesCataAdapter(mActivity,result));
					}
				}
			});
		}
	}
	
	private void initEvents() {
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Allows a pull only when the grid is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, myGridView, header);
			}
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadData();
			}
		});
		//myGridView的OnItemClickListener
		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Category data comes from the tag the adapter set on the row view; a row without
				// a holder or data is ignored.
				SelectSalesCataAdapter.Holder holder = (SelectSalesCataAdapter.Holder) view.getTag();
				if(holder!=null&&holder.data!=null){
					MyMap myMap = new MyMap();
					myMap.setMap(holder.data);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("myMap", myMap);
					intent.putExtras(bundle);
					setResult(13,intent);
					finish();
				}
			}
		});
	}

	public void back(View view){
		finish();
	}
}
