/*
 * Adds or edits a delivery address, depending on the "type" intent extra: "1" adds, "2" edits an
 * address passed in as a MyMap. On start it fetches the provinces and builds a three-wheel
 * location dialog. The activity itself acts as that dialog's wheel callbacks and cascades the
 * province, city and county lists through the nested "city" and "country" entries. Confirming a
 * choice writes comma-joined names and ids. Save checks the fields in order, then calls addAddress
 * or updateAddress. An edit sends the updated map back with RESULT_EDIT_CODE, and an add returns
 * RESULT_ADD_CODE.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.adapter.WheelLocationAdapter;
import com.calvenia.app.applications.User;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.ReturnCallback;
import com.calvenia.app.callback.ReturnCallbackForList;
import com.calvenia.app.callback.WheelFirstCallback;
import com.calvenia.app.callback.WheelLocationCallback;
import com.calvenia.app.callback.WheelSecondCallback;
import com.calvenia.app.callback.WheelThirdCallback;
import com.calvenia.app.customerViews.wheels.widget.WheelView;
import com.calvenia.app.service.MemberService;
import com.calvenia.app.utils.MyMap;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The three wheel interfaces are implemented here so the dialog built in initLocationDialog can
 * ask this activity to refill the lower wheels.
 */
public class AddRecieveAddressActivity extends Activity implements View.OnClickListener, WheelFirstCallback, WheelSecondCallback, WheelThirdCallback {
    @ViewInject(R.id.tv_address)
    private TextView tv_address;
    @ViewInject(R.id.et_street)
    private EditText et_street;
    @ViewInject(R.id.et_person)
    private EditText et_person;
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.tv_save)
    private TextView tv_save;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    private Dialog locationDialog;
    private Dialog waitDialog;
    private Activity mActivity;
    private MemberService memberService;
    /**
     * Replaced by the server list on a successful fetch, and empty until then.
     */
    private List<Map<String, Object>> proList = new ArrayList<>();
    /**
     * cityList and couList are rebuilt by updateSecond and updateThird each time the wheels move;
     * the selection callback indexes into them, so they must match the wheels currently shown.
     */
    private List<Map<String, Object>> cityList = new ArrayList<>();
    private List<Map<String, Object>> couList = new ArrayList<>();
    private String locationStrs = "";
    /**
     * Comma-separated province, city and county ids; empty means no area has been chosen, and save
     * is refused.
     */
    private String locationIds = "";
    private String type;
    /**
     * Only set in edit mode, from the map's "id" entry; updateAddress sends it to identify the
     * record.
     */
    private String id;
    /**
     * The map received for editing; updateAddress writes the new values back into it and returns
     * it.
     */
    private Map<String, Object> data;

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
        setContentView(R.layout.activity_add_address);
        ViewUtils.inject(this);
        // A type other than "1" or "2" leaves the title as is, and save then passes validation
        // without calling either request.
        type = getIntent().getStringExtra("type");
        if ("1".equals(type)) {
            tv_title.setText("新增地址");
        } else if ("2".equals(type)) {
            tv_title.setText("编辑地址");
            // Edit mode requires a "myMap" extra.
            MyMap myMap = (MyMap) getIntent().getSerializableExtra("myMap");
            Map<String, Object> data = myMap.getMap();
            this.data = data;
            arrantValues(data);
        }
        initData();
        initEvents();
    }

    /**
     * Fills the form from an address map, and clears each field whose value is empty. A blank city
     * address also resets both location strings, so the user must pick the area again before
     * saving.
     */
    private void arrantValues(Map<String, Object> map) {
        if (!TextUtils.isEmpty(String.valueOf(map.get("user_cityAddress")))) {
            tv_address.setText(String.valueOf(map.get("user_cityAddress")));
            locationStrs = String.valueOf(map.get("user_cityAddress"));
            locationIds = String.valueOf(map.get("user_cityAddress_code"));
        } else {
            tv_address.setText("");
            locationStrs = "";
            locationIds = "";
        }

        if (!TextUtils.isEmpty(String.valueOf(map.get("user_streetAddress")))) {
            et_street.setText(String.valueOf(map.get("user_streetAddress")));
        } else {
            et_street.setText("");
        }

        if (!TextUtils.isEmpty(String.valueOf(map.get("user_receiver")))) {
            et_person.setText(String.valueOf(map.get("user_receiver")));
        } else {
            et_person.setText("");
        }

        if (!TextUtils.isEmpty(String.valueOf(map.get("user_phone")))) {
            et_phone.setText(String.valueOf(map.get("user_phone")));
        } else {
            et_phone.setText("");
        }
        id = String.valueOf(map.get("id"));
    }

    private void initEvents() {
        tv_address.setOnClickListener(this);
        tv_save.setOnClickListener(this);
    }

    /**
     * The location dialog is only created once the provinces load, so with no network or a failed
     * fetch, tapping the address has no effect.
     */
    private void initData() {
        if (!NetworkBroadcast.getNetState()) {
            Tools.showToast(mActivity, "网络连接不给力哦！");
        } else {
            getMemberService().getZnProvince(mActivity, new ReturnCallbackForList() {
                @Override
                public void callback(int code, String msg, List<Map<String, Object>> list) {
                    if (code == 1) {
                        proList = list;
                        initLocationDialog();
                    } else {
                        Tools.showToast(mActivity, msg);
                    }
                }
            });
        }
    }

    private void initLocationDialog() {
        // this is passed three times, as the first-, second- and third-wheel callbacks.
        locationDialog = Tools.showLocationDialog(mActivity, proList, this, this, this, new WheelLocationCallback() {
            @Override
            public void callback(int proPosition, int cityPostion, int couPosition) {
                // The ids for province 3, city 7 and county 9 build "3,7,9". A province with no
                // cities gives "3,," because the empty segments still get their commas.
                locationIds = proList.get(proPosition).get("id") + ",";
                locationIds += (cityList.isEmpty() ? "" : cityList.get(cityPostion).get("id")) + ",";
                locationIds += couList.isEmpty() ? "" : couList.get(couPosition).get("id") + "";
                // Names are joined the same way as the ids, so both strings have matching
                // segments.
                locationStrs = proList.get(proPosition).get("name") + ",";
                locationStrs += (cityList.isEmpty() ? "" : cityList.get(cityPostion).get("name")) + ",";
                locationStrs += couList.isEmpty() ? "" : couList.get(couPosition).get("name") + "";
                tv_address.setText(locationStrs);
            }
        });
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                // Checks run in order, and only the first missing item is reported.
                if (TextUtils.isEmpty(locationIds)) {
                    Tools.showToast(mActivity, "请先选择省市区");
                } else if (TextUtils.isEmpty(et_street.getText().toString())) {
                    Tools.showToast(mActivity, "请输入详细街道地址");
                } else if (TextUtils.isEmpty(et_person.getText().toString())) {
                    Tools.showToast(mActivity, "请输入联系人姓名");
                } else if (TextUtils.isEmpty(et_phone.getText().toString())) {
                    Tools.showToast(mActivity, "请输入联系电话");
                } else {
                    if ("1".equals(type)) {
                        addAddress();
                    }else if ("2".equals(type)) {
                        updateAddress();
                    }
                }
                break;
            case R.id.tv_address:
                // 省市区数据加载完成前对话框尚未创建
                if (locationDialog != null) {
                    locationDialog.show();
                }
                break;
        }
    }

    /**
     * 修改地址
     */
    public void updateAddress() {
        if (!NetworkBroadcast.getNetState()) {
            Tools.showToast(mActivity, "网络连接不给力哦！");
        } else {
            Tools.hideSoftKeybord(mActivity);
            // The keyboard is hidden first so the loading dialog is not covered.
            waitDialog = Tools.showHorizalLoadingDialog(mActivity, "处理中...");
            getMemberService().updateAddress(id,
                    locationStrs,
                    locationIds,
                    et_street.getText().toString(),
                    et_person.getText().toString(),
                    et_phone.getText().toString(),
                    new ReturnCallback() {
                        @Override
                        public void callback(int code, String msg, Map<String, Object> map) {
                            // The message is shown for every code; the screen closes only on code
                            // 1.
                            Tools.showToast(mActivity, msg);
                            Tools.closeWaitDialog(waitDialog);
                            if (code == 1) {
                                // Writes the same keys that arrantValues reads, so the caller gets
                                // a map in the format it passed in.
                                data.put("user_cityAddress", locationStrs);
                                data.put("user_cityAddress_code", locationIds);
                                data.put("user_streetAddress", et_street.getText().toString());
                                data.put("user_receiver", et_person.getText().toString());
                                data.put("user_phone", et_phone.getText().toString());
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                MyMap myMap = new MyMap();
                                myMap.setMap(data);
                                bundle.putSerializable("myMap", myMap);
                                intent.putExtras(bundle);
                                // The map goes back wrapped in MyMap under "myMap", the same form
                                // it arrived in.
                                setResult(RecieveAddressDetailActivity.RESULT_EDIT_CODE, intent);
                                finish();
                            }
                        }
                    });
        }
    }

    /**
     * 新增地址
     */
    public void addAddress() {
        if (!NetworkBroadcast.getNetState()) {
            Tools.showToast(mActivity, "网络连接不给力哦！");
        } else {
            Tools.hideSoftKeybord(mActivity);
            waitDialog = Tools.showHorizalLoadingDialog(mActivity, "处理中...");
            // Sends the user's token rather than an address id; a new record gets its id from the
            // server.
            getMemberService().addRecieveAddress(mActivity, User.getInstance(mActivity).getToken(),
                    locationStrs, locationIds, et_street.getText().toString(),
                    et_person.getText().toString(),
                    et_phone.getText().toString(),
                    new ReturnCallback() {
                        @Override
                        public void callback(int code, String msg, Map<String, Object> map) {
                            Tools.closeWaitDialog(waitDialog);
                            Tools.showToast(mActivity, msg);
                            if (code == 1) {
                                // Finishes without returning data, so the caller has to reload its
                                // list to see the new address.
                                setResult(RecieveAddressActivity.RESULT_ADD_CODE);
                                finish();
                            }
                        }
                    });
        }
    }

    @Override
    public void updateSecond(WheelView wheelFirst, WheelView wheelSecond, WheelView wheelThird) {
        int pCurrent = wheelFirst.getCurrentItem();
        cityList = (List<Map<String, Object>>) proList.get(pCurrent).get("city");
        if (cityList == null) {
            cityList = new ArrayList<>();
        }
        wheelSecond.setViewAdapter(new WheelLocationAdapter(mActivity, cityList));
        wheelSecond.setCurrentItem(cityList.size() / 2);
        updateThird(wheelSecond, wheelThird);
    }

    @Override
    public void updateThird(WheelView wheelSecond, WheelView wheelThird) {
        int pCurrent = wheelSecond.getCurrentItem();
        // An empty city list skips the lookup, which avoids an index error, and leaves an empty
        // county list.
        couList = cityList.isEmpty() ? null : (List<Map<String, Object>>) cityList.get(pCurrent).get("country");
        if (couList == null) {
            couList = new ArrayList<>();
        }
        wheelThird.setViewAdapter(new WheelLocationAdapter(mActivity, couList));
        // With no counties the index is 0 / 2 = 0.
        wheelThird.setCurrentItem(couList.size() / 2);
    }

    @Override
    public void chooseThird(WheelView wheelThird) {

    }
}
