/*
 * Lists the member's coupons in a pull-to-refresh list. About 100 ms after creation the frame
 * starts a refresh and data is loaded; later pulls on the list load again through the refresh
 * handler. Each load first checks the network, then asks MemberService for the coupons. A result
 * with items replaces the list's adapter, an empty result shows a message panel, and a failed
 * request shows the server's message.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.adapter.MyCouponsAdapter;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.ReturnCallbackForList;
import com.calvenia.app.service.MemberService;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;
import java.util.Map;

public class MyCouponsListActivity extends Activity {

	private Activity mActivity;

	private MemberService memberService;

	/**
	 * Created on first use and reused for every later request.
	 */
	private MemberService getMemberService() {
		if (memberService == null) {
			memberService = new MemberService();
		}
		return memberService;
	}

	@ViewInject(R.id.listView)
	private ListView listView;

	@ViewInject(R.id.store_house_ptr_frame)
	private PtrClassicFrameLayout ptrFrame;

	private MyCouponsAdapter adapter;

	@ViewInject(R.id.ll_message)
	private LinearLayout ll_message;

	@ViewInject(R.id.tv_message)
	private TextView tv_message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_coupons_list);
		ViewUtils.inject(this);
		// Links the header's record of the last refresh time to this activity.
		ptrFrame.setLastUpdateTimeRelateObject(this);
		// Posted through the frame with a 100 ms delay, so the refresh and the first load start
		// after onCreate has finished setting up the views.
		ptrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptrFrame.autoRefresh();
				loadData();
			}
		}, 100);

		// Runs before the posted task, so the refresh handler is already installed when
		// autoRefresh fires.
		initEvents();
	}

	/**
	 * Description ： 事件监听 Description :
	 * 
	 */
	private void initEvents() {
		// 刷新事件
		ptrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// A pull is allowed only when the list itself can be pulled down, that is, when it
				// is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						listView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadData();
			}
		});
	}

	/**
	 * Description ： 加载数据 Description :
	 * 
	 */
	private void loadData() {

		// When offline the header is closed here; otherwise the refresh indicator would stay open
		// because no callback arrives.
		if (!NetworkBroadcast.getNetState()) {
			Tools.showToast(mActivity, "网络连接不给力哦！");
			ptrFrame.refreshComplete();
			return;
		}
		getMemberService().myCouponsList(mActivity,
				new ReturnCallbackForList() {

					@Override
					public void callback(int code, String msg,
							List<Map<String, Object>> list) {
						// Closes the refresh header whatever the result code is.
						ptrFrame.refreshComplete();
						if (code == 1) {
							// Each successful load builds a new adapter, so the list is replaced
							// rather than appended to. A null or empty list keeps the old rows and
							// shows the message panel.
							if(list != null && list.size() > 0){
								ll_message.setVisibility(View.GONE);
								adapter = new MyCouponsAdapter(mActivity, list);
								listView.setAdapter(adapter);
							}else{
								ll_message.setVisibility(View.VISIBLE);
								tv_message.setText("您还没有优惠券哦");
							}
						} else {
							// On a code other than 1, the current list and panel stay as they were
							// and the server's message is shown.
							Tools.showToast(mActivity, msg);
						}

					}
				});
	}

	/**
	 * Description ： 返回按钮 Description :
	 * 
	 * @param view
	 */
	public void back(View view) {
		finish();
	}
}
