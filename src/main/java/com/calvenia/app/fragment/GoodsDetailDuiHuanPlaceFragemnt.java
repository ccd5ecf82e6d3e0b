/*
 * Shows the address, phone number and date of the place where an exchange is redeemed, and offers
 * to call that phone after a confirmation. The data arrives as a map given to newInstance, which
 * wraps it in a serializable MyMap inside the fragment arguments. onCreate unwraps it into the
 * data field, and onCreateView injects the views and only then fills them, so the map must be
 * present before the view is built.
 */
package com.calvenia.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.callback.ConfirmResultCallback;
import com.calvenia.app.utils.MyMap;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Map;

public class GoodsDetailDuiHuanPlaceFragemnt extends BaseFragment{

	private Activity mActivity;
	@ViewInject(R.id.tv_address)
	private TextView tv_address;//兑换地址
	@ViewInject(R.id.tv_phone)
	private TextView tv_phone;//兑换店铺电话
	@ViewInject(R.id.tv_duihuan_date)
	private TextView tv_duihuan_date;//兑换日期
	@ViewInject(R.id.iv_phone)
	private ImageView iv_phone;
	@ViewInject(R.id.iv_address)
	private ImageView iv_address;
	private Map<String, Object> data;
	
	/**
	 * Fragments are rebuilt from their arguments, so the map travels in the Bundle rather than in
	 * a field.
	 */
	public static GoodsDetailDuiHuanPlaceFragemnt newInstance(Map<String, Object> data) {// 返回个实例,固定写法
		GoodsDetailDuiHuanPlaceFragemnt fragment = new GoodsDetailDuiHuanPlaceFragemnt();
		Bundle bundle = new Bundle();
		MyMap myMap = new MyMap();
		myMap.setMap(data);
		bundle.putSerializable("myMap", myMap);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on the fragment having been created through newInstance; without arguments there
		// is no Bundle to read from.
		MyMap myMap = (MyMap) getArguments().getSerializable("myMap");
		data = myMap.getMap();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_goods_detail_duihuan_place,
				container, false);
		// Injection must come first because the annotated view fields are null until ViewUtils
		// binds them, and initData writes to them.
		ViewUtils.inject(this, v);
		initData();
		return v;
	}

	private void initData() {
		if(data!=null){		
			if(!TextUtils.isEmpty(String.valueOf(data.get("change_address")))){
				tv_address.setText(String.valueOf(data.get("change_address")));
			}else{
				tv_address.setText("");
			}
			if(!TextUtils.isEmpty(String.valueOf(data.get("change_phone")))){
				tv_phone.setText(String.valueOf(data.get("change_phone")));
			}else{
				tv_phone.setText("");			
			}
			if(!TextUtils.isEmpty(String.valueOf(data.get("change_time")))){
				tv_duihuan_date.setText(String.valueOf(data.get("change_time")));
			}else{
				tv_duihuan_date.setText("");
			}
			// The listener reads the phone from data again at click time and only asks for
			// confirmation when that value is non-empty.
			iv_phone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!TextUtils.isEmpty(String.valueOf(data.get("change_phone")))){
						Tools.showConfirmDialog(mActivity, "确定要拨打该号码么？", new ConfirmResultCallback() {
							@Override
							public void confirmCallback() {
								Tools.makePhoneCall(getActivity(), String.valueOf(data.get("change_phone")));
							}
							@Override
							public void cancelCallback() {
							}
						});
					}
				}
			});
		}
	}


	@Override
	public String getFragmentName() {
		return "GoodsDetailDuiHuanPlaceFragemnt";
	}

}
