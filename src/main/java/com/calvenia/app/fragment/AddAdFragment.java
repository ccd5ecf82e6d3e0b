/*
 * Shows the merchant's sales qualification status and links to the merchant management screens. On
 * view creation and on each pull-to-refresh, loadData checks connectivity. Offline, it shows the
 * no-network panel. Online, it asks MemberService.isSales with the user's token, and the callback
 * code chooses which of four status panels is visible. The text entries and the submit button only
 * navigate to other activities.
 */
package com.calvenia.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.activity.AdsManageActivity;
import com.calvenia.app.activity.GoodsManageActivity;
import com.calvenia.app.activity.InvestManageActivity;
import com.calvenia.app.activity.KnowAddAdsActivity;
import com.calvenia.app.activity.KnowenSalesActivity;
import com.calvenia.app.activity.OrdersManageActivity;
import com.calvenia.app.activity.SalesManagerActivity;
import com.calvenia.app.applications.User;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.ReturnCallback;
import com.calvenia.app.service.MemberService;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.Map;

public class AddAdFragment extends BaseFragment implements View.OnClickListener {

	private Activity mActivity;
	private MemberService memberService;

	/**
	 * Created lazily on first use, then reused for every later refresh.
	 */
	private MemberService getMemberService() {
		if (memberService == null) {
			memberService = new MemberService();
		}
		return memberService;
	}

	@ViewInject(R.id.store_house_ptr_frame)
	private PtrClassicFrameLayout ptrFrame;

	@ViewInject(R.id.tv_add_ads)
	private TextView tv_add_ads;// 投放广告
	@ViewInject(R.id.ll_wait)
	private LinearLayout ll_wait;// 等待审核
	@ViewInject(R.id.ll_shenhe)
	private LinearLayout ll_shenhe;// 实名认证
	@ViewInject(R.id.ll_ok)
	private LinearLayout ll_ok;// 成功
	@ViewInject(R.id.ll_refuse)
	private LinearLayout ll_refuse;// 被拒绝
	@ViewInject(R.id.ll_no_net)
	private LinearLayout ll_no_net;// 无网络
	@ViewInject(R.id.ll_no_view)
	private LinearLayout ll_no_view;

	@Override
	public String getFragmentName() {
		return null;
	}

	@ViewInject(R.id.tv_info)
	private TextView tv_info;// 信息管理
	@ViewInject(R.id.tv_sales)
	private TextView tv_sales;// 促销信息

	@ViewInject(R.id.tv_goods)
	private TextView tv_goods;// 商品信息
	@ViewInject(R.id.tv_invest)
	private TextView tv_invest;// 投资信息
	@ViewInject(R.id.tv_ads)
	private TextView tv_ads;// 广告信息
	@ViewInject(R.id.tv_orders)
	private TextView tv_orders;// 订单信息
	@ViewInject(R.id.btn_submit)
	private Button btn_submit;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_add_ads, container, false);
		// Injection fills the @ViewInject fields. It must come before ptrFrame or any panel is
		// used, because those fields are null until then.
		ViewUtils.inject(this, view);
		ptrFrame.setLastUpdateTimeRelateObject(this); // 设置上次刷新时间的tag
		// The first load runs before initEvents installs the refresh handler, so this load is
		// never a pull-to-refresh, yet it still calls refreshComplete.
		loadData();
		initEvents();
		return view;
	}

	private void loadData() {
		// When offline, only the no-network panel is shown and a running pull-to-refresh ends. The
		// four status panels keep whatever visibility they had.
		if (!NetworkBroadcast.getNetState()) {
			ll_no_net.setVisibility(View.VISIBLE);
			ll_no_view.setVisibility(View.GONE);
			ptrFrame.refreshComplete();
		} else {
			ll_no_net.setVisibility(View.GONE);
			// Callback codes map to panels: 0 shows msg as a toast and leaves the panels
			// unchanged, 1 shows ll_ok, 2 shows ll_wait, 3 shows ll_shenhe, and 4 shows ll_refuse.
			// Codes 1 to 4 hide the other three panels. Any other code changes no status panel.
			getMemberService().isSales(User.getInstance(mActivity).getToken(), new ReturnCallback() {

				@Override
				public void callback(int code, String msg, Map<String, Object> map) {
					// These two steps run before the code check, so the placeholder hides and the
					// pull header closes for every response.
					ll_no_view.setVisibility(View.GONE);
					ptrFrame.refreshComplete();
					if (code == 0) {
						Tools.showToast(mActivity, msg);
					} else if (code == 1) {
						ll_ok.setVisibility(View.VISIBLE);// 成功
						ll_wait.setVisibility(View.GONE);
						ll_refuse.setVisibility(View.GONE);
						ll_shenhe.setVisibility(View.GONE);
					} else if (code == 2) {
						ll_wait.setVisibility(View.VISIBLE);// 等待审核中
						ll_shenhe.setVisibility(View.GONE);
						ll_ok.setVisibility(View.GONE);
						ll_refuse.setVisibility(View.GONE);
					} else if (code == 3) {
						ll_wait.setVisibility(View.GONE);
						ll_shenhe.setVisibility(View.VISIBLE);
						ll_ok.setVisibility(View.GONE);
						ll_refuse.setVisibility(View.GONE);
					} else if (code == 4) {
						ll_wait.setVisibility(View.GONE);
						ll_shenhe.setVisibility(View.GONE);
						ll_ok.setVisibility(View.GONE);
						ll_refuse.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	private void initEvents() {
		// A pull starts a refresh only when the content is scrolled to its top, as
		// PtrDefaultHandler decides. Each refresh reruns the same loadData as the first load.
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadData();
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tools.gotoActivity(mActivity, KnowenSalesActivity.class);
			}
		});
		tv_add_ads.setOnClickListener(this);
		tv_info.setOnClickListener(this);
		tv_sales.setOnClickListener(this);
		tv_goods.setOnClickListener(this);
		tv_invest.setOnClickListener(this);
		tv_ads.setOnClickListener(this);
		tv_orders.setOnClickListener(this);
	}

	/**
	 * Only the value "1" has an effect: it swaps the waiting panel for ll_shenhe and leaves ll_ok
	 * and ll_refuse untouched. Calling equals on the literal means a null status is simply
	 * ignored.
	 */
	public void setSalesStatus(String salesStatus) {
		if ("1".equals(salesStatus)) {
			ll_wait.setVisibility(View.GONE);
			ll_shenhe.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// tv_info and tv_sales both open SalesManagerActivity. Ids without a case, such as
		// btn_submit, which has its own listener, do nothing here.
		switch (v.getId()) {
		case R.id.tv_sales:
			Tools.gotoActivity(mActivity, SalesManagerActivity.class);
			break;
		case R.id.tv_invest:
			Tools.gotoActivity(mActivity, InvestManageActivity.class);
			break;
		case R.id.tv_ads:
			Tools.gotoActivity(mActivity, AdsManageActivity.class);
			break;
		case R.id.tv_add_ads:
			Tools.gotoActivity(mActivity, KnowAddAdsActivity.class);
			break;
		case R.id.tv_info:
			Tools.gotoActivity(mActivity, SalesManagerActivity.class);
			break;
		case R.id.tv_goods:
			Tools.gotoActivity(mActivity, GoodsManageActivity.class);
			break;
		case R.id.tv_orders:
			Tools.gotoActivity(mActivity, OrdersManageActivity.class);
			break;
		}
	}
}
