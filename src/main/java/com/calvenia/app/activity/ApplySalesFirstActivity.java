/*
 * First step of an application: it collects a name, a phone number, a province/city/county region
 * and a detail address, then passes them in a Bundle to ApplySalesTwoActivity. Region data is
 * fetched once from getZnProvince in onCreate. On success that list becomes proList and the
 * three-wheel location dialog is built from it. The wheel callbacks updateSecond and updateThird
 * keep cityList and couList in step with the selected province and city. The dialog's confirm
 * callback turns the three positions into locationIds, locationStrs and cityId. Nothing is sent to
 * the server from this screen except the region request.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.adapter.WheelLocationAdapter;
import com.calvenia.app.broadcast.NetworkBroadcast;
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

public class ApplySalesFirstActivity extends Activity implements
		View.OnClickListener, WheelFirstCallback, WheelSecondCallback,
		WheelThirdCallback {
	// 变量
	@ViewInject(R.id.tv_next)
	private TextView tv_next;
	@ViewInject(R.id.et_name)
	private EditText et_name;
	@ViewInject(R.id.et_phone)
	private EditText et_phone;
	@ViewInject(R.id.tv_address)
	private TextView tv_address;
	@ViewInject(R.id.et_address)
	private EditText et_address;

	private Dialog locationDialog;

	private Activity mActivity;
	private Dialog waitDialog;

	// 服务
	private MemberService memberService;

	private MemberService getMemberService() {
		if (memberService == null) {
			memberService = new MemberService();
		}
		return memberService;
	}

	// 省市县
	private List<Map<String, Object>> proList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> cityList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> couList = new ArrayList<Map<String, Object>>();
	// 地区
	private String locationStrs = "";
	private String locationIds = "";
	private String cityId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_apply_sales_one);
		ViewUtils.inject(this);
		loadData();
		initEvents();
	}

	private void loadData() {
		// When offline the load is skipped and the dialog is never built, so tapping the address
		// does nothing for the life of this screen.
		if (!NetworkBroadcast.getNetState()) {
			Tools.showToast(mActivity, "网络连接不给力哦！");
			return;
		}
		waitDialog = Tools.showVerticalLoadingDialog(mActivity, "加载中...");
		getMemberService().getZnProvince(mActivity,
				new ReturnCallbackForList() {
					@Override
					public void callback(int returnCode, String message,
							List<Map<String, Object>> list) {
						Tools.closeWaitDialog(waitDialog);
						if (1 == returnCode) {
							proList = list;
							// The dialog is created from proList, so it is built only once the
							// server list has arrived.
							initLocationDialog();
						} else {
							Tools.showToast(mActivity, message);
						}
					}
				});
	}

	private void initLocationDialog() {
		// The activity is passed three times, once for each wheel callback interface it
		// implements.
		locationDialog = Tools.showLocationDialog(mActivity, proList,
				ApplySalesFirstActivity.this, ApplySalesFirstActivity.this,
				ApplySalesFirstActivity.this, new WheelLocationCallback() {
					@Override
					public void callback(int proPosition, int cityPostion,
							int couPosition) {
						// The positions index the current cityList and couList, which updateSecond
						// and updateThird keep in step with the wheels. The result has the form
						// "provinceId,cityId,countyId"; a city without counties leaves the county
						// part out, and a province without cities picks nothing.
						if (cityList.isEmpty()) {
							return;
						}
						// For example, province id 11, city id 1101 and county id 110101 give
						// "11,1101,110101". With no counties the result is "11,1101".
						locationIds = proList.get(proPosition).get("id") + ",";
						locationIds += "" + cityList.get(cityPostion).get("id");
						locationIds += couList.isEmpty() ? "" : "," + couList.get(couPosition).get("id");
						
						locationStrs = proList.get(proPosition).get("name")
								+ ",";
						locationStrs += "" + cityList.get(cityPostion).get("name");
						locationStrs += couList.isEmpty() ? "" : "," + couList.get(couPosition).get("name");
						
						// The city id is kept on its own because the second step needs it
						// separately from the combined string.
						cityId = "" + cityList.get(cityPostion).get("id");
						tv_address.setText(locationStrs);
					}
				});
	}

	private void initEvents() {
		tv_address.setOnClickListener(this);
		tv_next.setOnClickListener(this);
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_address:
			// null while the regions have not loaded (offline or a failed load)
			if (locationDialog != null) {
				locationDialog.show();
			}
			break;
		case R.id.tv_next:
			// The checks stop at the first empty value with a toast. A region counts as chosen
			// once locationIds is non-empty.
			if (TextUtils.isEmpty(et_name.getText().toString())) {
				Tools.showToast(mActivity, "商家名称不能为空");
				return;
			}
			if (TextUtils.isEmpty(et_phone.getText().toString())) {
				Tools.showToast(mActivity, "联系电话不能为空");
				return;
			}
			if (TextUtils.isEmpty(locationIds)) {
				Tools.showToast(mActivity, "商家地址不能为空");
				return;
			}
			if (TextUtils.isEmpty(et_address.getText().toString())) {
				Tools.showToast(mActivity, "详细地址不能为空");
				return;
			}
			// 跳转
			Bundle data = new Bundle();
			// These keys must match what ApplySalesTwoActivity.init reads. locationIds itself is
			// not forwarded.
			data.putString("name", et_name.getText().toString());
			data.putString("phone", et_phone.getText().toString());
			data.putString("address", locationStrs);
			data.putString("detail", et_address.getText().toString());
			data.putString("cityId", cityId);
			
			Tools.gotoActivityAtParams(mActivity, ApplySalesTwoActivity.class,
					data);
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void updateThird(WheelView wheelSecond, WheelView wheelThird) {
		// Indexes cityList with the second wheel's position, so updateSecond must already have
		// replaced cityList for the current province.
		int pCurrent = wheelSecond.getCurrentItem();
		// A province without cities has no city to read counties from.
		Map<String, Object> item = cityList.isEmpty() ? new HashMap<String, Object>() : cityList.get(pCurrent);
		// A city with no "country" entry gets an empty list, which leaves the third wheel empty.
		couList = (List<Map<String, Object>>) item.get("country");
		if (couList == null) {
			couList = new ArrayList<Map<String, Object>>();
		}
		wheelThird.setViewAdapter(new WheelLocationAdapter(mActivity, couList));
		// Starts the wheel at the middle item. For example, 7 counties give index 3, and an empty
		// list gives 0.
		wheelThird.setCurrentItem(couList.size() / 2);
	}

	@Override
	public void chooseThird(WheelView wheelThird) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void updateSecond(WheelView wheelFirst, WheelView wheelSecond,
			WheelView wheelThird) {
		// A province change replaces cityList, centres the second wheel and then rebuilds the
		// counties through updateThird. This way the third wheel never shows counties from another
		// province.
		int pCurrent = wheelFirst.getCurrentItem();
		Map<String, Object> item = proList.get(pCurrent);
		cityList = (List<Map<String, Object>>) item.get("city");
		if (cityList == null) {
			cityList = new ArrayList<Map<String, Object>>();
		}
		wheelSecond.setViewAdapter(new WheelLocationAdapter(mActivity, cityList));
		wheelSecond.setCurrentItem(cityList.size() / 2);
		updateThird(wheelSecond, wheelThird);
	}
}
