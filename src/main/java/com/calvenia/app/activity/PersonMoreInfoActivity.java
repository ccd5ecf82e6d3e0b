/*
 * Shows and edits a member's extra contact details: phone, area, address, email, QQ, WeChat and
 * Weibo. onCreate injects the views and fills them from the locally cached UserInfo row for the
 * current account. It then fetches the province tree from MemberService and, only once that
 * succeeds, builds the three-wheel area dialog that the area row opens. The wheel callbacks refill
 * the city and district lists as the province and city change, and the final pick writes the
 * chosen names into locationStrs and the area label. When the screen is destroyed, the form is
 * sent to the server and, on success, copied back into the cached row.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.adapter.WheelLocationAdapter;
import com.calvenia.app.applications.User;
import com.calvenia.app.applications.UserInfo;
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
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 更多信息
 *
 */

public class PersonMoreInfoActivity extends Activity implements WheelFirstCallback,WheelSecondCallback,WheelThirdCallback{

    /**
     * Context handed to Tools, the service and DbUtils, including from inside the anonymous
     * callbacks where this would be the callback object.
     */
    private Activity mActivity;
    @ViewInject(R.id.rl_area)
    private RelativeLayout rl_area;
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.tv_area)
    private TextView tv_area;
    @ViewInject(R.id.et_address)
    private EditText et_address;
    @ViewInject(R.id.et_email)
    private EditText et_email;
    @ViewInject(R.id.et_qq)
    private EditText et_qq;
    @ViewInject(R.id.et_wx)
    private EditText et_wx;
    @ViewInject(R.id.et_weibo)
    private EditText et_weibo;
    /**
     * Built only after the province list loads with code 1, and null otherwise, so until then
     * tapping the area row does nothing.
     */
    private Dialog locationDialog;
    private Dialog waitDialog;
    private MemberService memberService;
    /**
     * Comma-joined province, city and district names from the wheel dialog; it stays empty until a
     * pick is made and is passed to the server update.
     */
    private String locationStrs = "";//选择的省市区
    /**
     * Filled the same way as locationStrs, but from the entries' "id" values instead of their
     * names.
     */
    private String locationIds = "";
    /**
     * Creates the service on first use and returns the same instance afterwards.
     */
    private MemberService getMemberService(){
        if(memberService == null){
            memberService = new MemberService();
        }
        return this.memberService;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_person_more_info);
        // Injection has to come before initData, loadLocation and initEvents, since they use the
        // @ViewInject fields, which are null before it.
        ViewUtils.inject(this);
        initData();
        loadLocation();
        initEvents();
    }

    /**
     * Without a network only a toast is shown and the wheel dialog is never built. Otherwise a
     * loading dialog covers the request; code 1 stores the provinces in proList and builds the
     * dialog from them, and any other code shows the server message.
     */
    private void loadLocation() {
        if(!NetworkBroadcast.getNetState()){
            Tools.showToast(mActivity,"网络连接不给力哦！");
        }else{
            waitDialog = Tools.showVerticalLoadingDialog(mActivity,"加载中...");
            getMemberService().getZnProvince(mActivity, new ReturnCallbackForList() {
                @Override
                public void callback(int code, String msg, List<Map<String, Object>> list) {
                    Tools.closeWaitDialog(waitDialog);
                    if(code == 1){
                        proList = list;
                        initLocationDialog();
                    }else{
                        Tools.showToast(mActivity,msg);
                    }
                }
            });
        }


    }
    /**
     * proList holds province maps whose "city" entry is a list of city maps; cityList and couList
     * hold the cities and districts for the current wheel selection and are replaced by
     * updateSecond and updateThird.
     */
    private List<Map<String,Object>> proList = new ArrayList<>();
    private List<Map<String,Object>> cityList= new ArrayList<>();
    private List<Map<String,Object>> couList= new ArrayList<>();

    private void initEvents() {
        rl_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(locationDialog != null){
                    locationDialog.show();
                }
            }
        });
    }

    /**
     * Looks up the cached UserInfo row whose account matches the logged-in user and copies its
     * fields into the form. With no row the form stays blank, and a database error is only logged.
     */
    private void initData() {
        try {
            DbUtils db = DbUtils.create(mActivity);
            UserInfo user = db.findFirst(Selector.from(UserInfo.class).where("account","=", User.getInstance(mActivity).getAccount()));
            if(user !=null){
                et_address.setText(user.getAddress());
                et_email.setText(user.getEmail());
                et_phone.setText(user.getPhone());
                et_qq.setText(user.getQq());
                tv_area.setText(user.getArea());
                et_weibo.setText(user.getWeibo());
                et_wx.setText(user.getWeixin());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void back(View view){
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Submitting here means that leaving the screen through back sends whatever the form holds
        // at that moment.
        updateUserInfo();
    }

    /**
     * Sends the token, the form fields and locationStrs to MemberService, with blank strings in
     * the other slots; the result is handled in the callback below.
     */
    public void updateUserInfo(){
        String token = User.getInstance(mActivity).getToken();

        getMemberService().updateUserInfo(mActivity,
                token,
                "",
                "",
                et_phone.getText().toString(),
                "",
                "",
                locationStrs,
                et_address.getText().toString(),
                et_email.getText().toString(),
                et_qq.getText().toString(),
                et_wx.getText().toString(),
                et_weibo.getText().toString(),
                new ReturnCallback() {
                    @Override
                    public void callback(int code, String msg, Map<String, Object> map) {
                        // On success the cached row is brought in line with the form, the area too.
                        if(code == 1){
                            try {
                                DbUtils db = DbUtils.create(mActivity);
                                UserInfo user = db.findFirst(Selector.from(UserInfo.class).where("account","=", User.getInstance(mActivity).getAccount()));
                                // Only an existing cached row is updated; if none is found for the
                                // account, nothing is saved locally.
                                if(user !=null){
                                    user.setWeixin(et_wx.getText().toString());
                                    user.setWeibo(et_weibo.getText().toString());
                                    user.setQq(et_qq.getText().toString());
                                    user.setEmail(et_email.getText().toString());
                                    user.setAddress(et_address.getText().toString());
                                    user.setPhone(et_phone.getText().toString());
                                    user.setArea(tv_area.getText().toString());
                                    db.saveOrUpdate(user);
                                    finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else{
                            Tools.showToast(mActivity,msg);
                        }
                    }
                });
    }

    private void initLocationDialog() {
        // Passes this activity for the three wheel callback parameters, plus a separate callback
        // that receives the final province, city and district positions.
        locationDialog = Tools.showLocationDialog(mActivity,proList, this, this, this, new WheelLocationCallback() {
            @Override
            public void callback(int proPosition, int cityPostion, int couPosition) {
                // Positions must be valid for the lists last filled by updateSecond and
                // updateThird; an empty list gives an empty part. Ids are joined with commas, e.g.
                // 3, 31 and 310 give "3,31,310", and 3, 31 with no district give "3,31,".
                locationIds = proList.get(proPosition).get("id")+",";
                locationIds +=(cityList.isEmpty() ? "" : cityList.get(cityPostion).get("id"))+",";
                locationIds +=(couList.isEmpty() ? "" : couList.get(couPosition).get("id"))+"";

                locationStrs = proList.get(proPosition).get("name")+",";
                locationStrs +=(cityList.isEmpty() ? "" : cityList.get(cityPostion).get("name"))+",";
                locationStrs +=(couList.isEmpty() ? "" : couList.get(couPosition).get("name"))+"";
                tv_area.setText(locationStrs);
            }
        });
        
    }

    // Refills the city wheel for the selected province, then the district wheel
    @SuppressWarnings("unchecked")
    @Override
    public void updateSecond(WheelView wheelFirst, WheelView wheelSecond, WheelView wheelThird) {
        // Takes the current province's "city" list; a missing list becomes empty, so the adapter
        // and the final pick still work.
        int pCurrent = wheelFirst.getCurrentItem();

        cityList = (List<Map<String,Object>>) proList.get(pCurrent).get("city");
        if (cityList == null) {
            cityList = new ArrayList<Map<String,Object>>();
        }
        wheelSecond.setViewAdapter(new WheelLocationAdapter(mActivity,cityList));
        // Starts in the middle of the list: 5 cities select index 2, 4 cities select index 2, and
        // an empty list selects index 0.
        wheelSecond.setCurrentItem(cityList.size()/2);

        // The district wheel depends on the city just set, so it is refilled right after it.
        updateThird(wheelSecond, wheelThird);

    }

    @SuppressWarnings("unchecked")
    @Override
    public void updateThird(WheelView wheelSecond, WheelView wheelThird) {
        int pCurrent = wheelSecond.getCurrentItem();

        // The "country" entry of the selected city holds its districts. If it is missing, or the
        // province has no city, an empty list is used.
        couList = cityList.isEmpty() ? null : (List<Map<String,Object>>) cityList.get(pCurrent).get("country");
        if (couList == null) {
            couList = new ArrayList<Map<String,Object>>();
        }
        wheelThird.setViewAdapter(new WheelLocationAdapter(mActivity,couList));
        // Same centring as the city wheel, e.g. 3 districts select index 1.
        wheelThird.setCurrentItem(couList.size()/2);

    }


    /**
     * No further wheel depends on the district, so nothing is refilled here.
     */
    @Override
    public void chooseThird(WheelView wheelThird) {

    }
}
