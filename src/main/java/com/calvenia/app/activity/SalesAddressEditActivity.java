/*
 * Lets the user pick a province, city and county for a merchant address from a three-wheel dialog,
 * then saves the address via MemberService.updateSalesInfo. onCreate reads the "type", "original"
 * and "id" extras and loads the province list. The dialog is built, and the click listeners
 * attached, only after that list arrives. As the upper wheels move, updateSecond and updateThird
 * refill cityList and couList, and the dialog's result callback builds locationStrs from those
 * lists. On success, the text and type are returned to the caller with
 * SalesEditActivity.RESULT_COMMON_CODE.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.adapter.WheelLocationAdapter;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.ReturnCallback;
import com.calvenia.app.callback.ReturnCallbackForList;
import com.calvenia.app.callback.WheelFirstCallback;
import com.calvenia.app.callback.WheelLocationCallback;
import com.calvenia.app.callback.WheelSecondCallback;
import com.calvenia.app.callback.WheelThirdCallback;
import com.calvenia.app.customerViews.wheels.widget.WheelView;
import com.calvenia.app.service.MemberService;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SalesAddressEditActivity extends Activity implements View.OnClickListener, WheelFirstCallback, WheelSecondCallback, WheelThirdCallback{

	/*组件*/
	@ViewInject(R.id.tv_address)
	private TextView tv_address;
	@ViewInject(R.id.tv_finish)
	private TextView tv_finish;
	
	/*变量*/
	private int type = -1;
	/**
	 * Company id, sent as company_id when saving.
	 */
	private String id = "";
	/**
	 * Province maps; updateSecond reads each one's cities under the key "city".
	 */
	private List<Map<String, Object>> proList = new ArrayList<>();
	private List<Map<String, Object>> cityList = new ArrayList<>();
	private List<Map<String, Object>> couList = new ArrayList<>();
	private Dialog waitDialog;
	private Dialog locationDialog;
	/**
	 * Current address text. It starts as the "original" extra and is replaced whenever the wheel
	 * dialog reports a selection.
	 */
	private String locationStrs = "";
	
	private Activity mActivity;
	
	/*实例变量*/
	private MemberService memberService;
		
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
		setContentView(R.layout.activity_salse_address_edit);
		ViewUtils.inject(this);
		/*获取意图传值*/
		type = getIntent().getIntExtra("type", -1);
		locationStrs = getIntent().getStringExtra("original");
		id = getIntent().getStringExtra("id");
		// TextUtils.isEmpty treats a missing extra (null) like an empty string and shows the
		// placeholder text.
		if(!TextUtils.isEmpty(locationStrs)) {
			tv_address.setText(locationStrs);
		}else {
			tv_address.setText("请选择商家地址");
		}
		
		loadData();
	}
	
	private void loadData() {
		// Offline, nothing is loaded and no listeners are attached, so taps on the address and
		// finish views do nothing.
		if(!NetworkBroadcast.getNetState()) {
			Tools.showToast(mActivity, "网络连接不给力哦！");
		}else {
			getMemberService().getZnProvince(mActivity, new ReturnCallbackForList() {
				
				@Override
				public void callback(int state, String msg, List<Map<String, Object>> data) {
					if(state == 1) {
						proList = data;
						// Before this point locationDialog is null. That is why the click
						// listeners are attached inside initLocationDialog rather than in
						// onCreate.
						initLocationDialog();
					}else {
						Tools.showToast(mActivity, msg);
					}
				}
			});
		}
	}

	private void initLocationDialog() {
		// this is passed three times, as the first-, second- and third-wheel callback.
		locationDialog = Tools.showLocationDialog(mActivity, proList, this, this, this, new WheelLocationCallback() {
			
			@Override
			public void callback(int proPosition, int cityPostion, int couPosition) {
				// Joined as "province city county" with single spaces, e.g. A, B, C gives "A B C".
				// Uses cityList and couList as last filled by updateSecond/updateThird for the
				// current wheel positions. A city without counties leaves the county out, and a
				// province without cities picks nothing.
				if (cityList.isEmpty()) {
					return;
				}
				locationStrs = proList.get(proPosition).get("name") + " ";
				locationStrs += "" + cityList.get(cityPostion).get("name");
				locationStrs += couList.isEmpty() ? "" : " " + couList.get(couPosition).get("name");
				tv_address.setText(locationStrs);
			}
		});
		tv_address.setOnClickListener(this);
		tv_finish.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_address:
			/*  选择商家地址 */
			locationDialog.show();
			break;
		case R.id.tv_finish:
			/*  完成 */
			if(!NetworkBroadcast.getNetState()) {
				Tools.showToast(mActivity, "网络连接不给力哦！");
			}else if(TextUtils.isEmpty(locationStrs)){
				Tools.showToast(mActivity, "商家地址不能为空");
			}else {
				waitDialog = Tools.showVerticalLoadingDialog(mActivity, "加载中...");
				Map<String, Object> params = new HashMap<>();
				params.put("company_id", id);
				params.put("company_cityaddress", locationStrs);
				getMemberService().updateSalesInfo(params, new ReturnCallback() {
					
					@Override
					public void callback(int state, String msg, Map<String, Object> data) {
						Tools.closeWaitDialog(waitDialog);
						Tools.showToast(mActivity, msg);
						if(state == 1) {
							Bundle bundle = new Bundle();
							bundle.putInt("type", type);
							bundle.putString("result", locationStrs);
							Intent intent = new Intent();
							intent.putExtras(bundle);
							// type is echoed back so the caller can tell which field this result
							// belongs to.
							setResult(SalesEditActivity.RESULT_COMMON_CODE, intent);
							finish();
						}
					}
				});
				
			}
			break;

		default:
			break;
		}
	}
	
	public void back(View v) {
		finish();
	}
	@Override
	public void updateSecond(WheelView wheelFirst, WheelView wheelSecond, WheelView wheelThird) {
		int pCurrent = wheelFirst.getCurrentItem();
		// The cast expects the "city" value to be a list of maps. A missing key becomes an empty
		// list, so the size and get calls below stay valid.
		cityList = (List<Map<String, Object>>) proList.get(pCurrent).get("city");
		if(cityList == null) {
			cityList = new ArrayList<>();
		}
		wheelSecond.setViewAdapter(new WheelLocationAdapter(mActivity, cityList));
		// Centres the wheel: with 5 cities, 5 / 2 = 2 selects the third one; with none, it selects
		// 0.
		wheelSecond.setCurrentItem(cityList.size() / 2);
		// Cascades so the county wheel and couList always match the city just selected.
		updateThird(wheelSecond,wheelThird);
	}

	@Override
	public void updateThird(WheelView wheelSecond, WheelView wheelThird) {
		int pCurrent = wheelSecond.getCurrentItem();
		// Each city map holds its counties under "country"; a province without cities has none.
		couList = cityList.isEmpty() ? null : (List<Map<String, Object>>) cityList.get(pCurrent).get("country");
		if(couList == null) {
			couList = new ArrayList<>();
		}
		wheelThird.setViewAdapter(new WheelLocationAdapter(mActivity, couList));
		// Same centring as for cities; for example, 7 counties give 7 / 2 = 3, the fourth entry.
		wheelThird.setCurrentItem(couList.size() / 2);
	}

	/**
	 * Left empty because choosing a county needs no further cascade; the final choice is read in
	 * the location callback.
	 */
	@Override
	public void chooseThird(WheelView wheelThird) {
		
	}
}
