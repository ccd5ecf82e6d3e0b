/*
 * Shows one delivery address, chosen by the "id" extra, and lets the user set it as default, edit
 * it or delete it. initData loads the address through MemberService, keeps the map in data and
 * fills the views with arrantValues. Editing passes that map to the add screen in type "2" mode.
 * When the edit returns, the screen shows the returned map and asks the list screen to reload.
 * Delete and set-default each call the server and, on success, finish with the list's detail
 * result code, so the list reloads.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.applications.User;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.ConfirmResultCallback;
import com.calvenia.app.callback.ReturnCallback;
import com.calvenia.app.service.MemberService;
import com.calvenia.app.utils.MyMap;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Map;

/**
 * 修改收货地址信息
 */
public class RecieveAddressDetailActivity extends Activity implements View.OnClickListener{
    private Activity mActivity;
    @ViewInject(R.id.tv_address)
    private TextView tv_address;
    @ViewInject(R.id.tv_street)
    private TextView tv_street;
    @ViewInject(R.id.tv_person)
    private TextView tv_person;
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;
    @ViewInject(R.id.btn_submit)
    private Button btn_submit;
    @ViewInject(R.id.tv_edit)
    private TextView tv_edit;
    @ViewInject(R.id.rl_delete)
    private RelativeLayout rl_delete;
    /**
     * Address id from the intent, used by the load, delete and set-default requests.
     */
    private String id;

    private Dialog waitDialog;
    private MemberService memberService;
    private MemberService getMemberService(){
        if(memberService == null){
            memberService = new MemberService();
        }
        return memberService;
    }
    /**
     * Last loaded or edited address map. It is null until initData succeeds, and while null a tap
     * on edit does nothing.
     */
    private Map<String,Object> data;
    /**
     * Edit request/result pair: the add screen must answer with 10 for the edited values to be
     * taken over.
     */
    public static final int REQUEST_EDIT_CODE=10;
    public static final int RESULT_EDIT_CODE=10;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_recieve_detail);
        ViewUtils.inject(this);
        id = getIntent().getStringExtra("id");
        initData();
        initEvents();

    }

    private void initEvents() {
        rl_delete.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
    }

    /**
     * Without a network only a toast is shown, and data stays null.
     */
    private void initData() {
        if(!NetworkBroadcast.getNetState()){
            Tools.showToast(mActivity,"网络连接不给力哦！");
        }else{
            waitDialog = Tools.showVerticalLoadingDialog(mActivity,"加载中...");
            getMemberService().addressDetail(id, new ReturnCallback() {
                @Override
                public void callback(int code, String msg, Map<String, Object> map) {
                    Tools.closeWaitDialog(waitDialog);
                    if(code == 1){
                        data = map;
                        arrantValues(map);
                    }else{
                        Tools.showToast(mActivity,msg);
                    }
                }
            });
        }
    }
    /**
     * Each label shows its field only when the value is present and not blank, otherwise an empty
     * string. The null check comes first because String.valueOf(null) would give "null". The
     * set-default button is hidden when isdefault reads "1", e.g. 1 or "1", and shown for any
     * other value, including a missing one.
     */
    private void arrantValues(Map<String,Object> map){
        if(map.get("user_cityAddress") != null && !TextUtils.isEmpty(String.valueOf(map.get("user_cityAddress")))){
            tv_address.setText(String.valueOf(map.get("user_cityAddress")));
        }else{
            tv_address.setText("");
        }
        if(map.get("user_streetAddress") != null && !TextUtils.isEmpty(String.valueOf(map.get("user_streetAddress")))){
            tv_street.setText(String.valueOf(map.get("user_streetAddress")));
        }else{
            tv_street.setText("");
        }
        if(map.get("user_receiver") != null && !TextUtils.isEmpty(String.valueOf(map.get("user_receiver")))){
            tv_person.setText(String.valueOf(map.get("user_receiver")));
        }else{
            tv_person.setText("");
        }
        if(map.get("user_phone") != null && !TextUtils.isEmpty(String.valueOf(map.get("user_phone")))){
            tv_phone.setText(String.valueOf(map.get("user_phone")));
        }else{
            tv_phone.setText("");
        }
        // The delete row appears only once an address has been shown.
        rl_delete.setVisibility(View.VISIBLE);
        if("1".equals(String.valueOf(map.get("isdefault")))){
            btn_submit.setVisibility(View.GONE);
        }else{
            btn_submit.setVisibility(View.VISIBLE);
        }
    }
    public void back(View view){
        finish();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_submit:
                setDefault();
                break;
            case R.id.tv_edit:
                if(data!=null){
                    Bundle bundle = new Bundle();
                    MyMap myMap = new MyMap();
                    myMap.setMap(data);
                    bundle.putSerializable("myMap",myMap);
                    bundle.putString("type","2");
                    Tools.gotoActivityForResultAtParams(mActivity,AddRecieveAddressActivity.class,bundle,REQUEST_EDIT_CODE);
                }
                break;
            case R.id.rl_delete:
                // Deletion waits for the user to confirm, and cancelling does nothing.
                Tools.showConfirmDialog(mActivity, "确定要删除该收货地址么", new ConfirmResultCallback() {
                    @Override
                    public void confirmCallback() {
                        deleteAddress();
                    }

                    @Override
                    public void cancelCallback() {

                    }
                });
                break;
            default:break;
        }
    }
    /**
     * 结果方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_EDIT_CODE:
                if(RESULT_EDIT_CODE == resultCode) {
                   // The add screen returns the edited address as a MyMap under "myMap", and it
                   // replaces data so a later edit starts from the new values. The list screen is
                   // then reloaded through its static mActivity, which must still refer to that
                   // screen.
                   MyMap myMap = (MyMap) data.getSerializableExtra("myMap");
                    this.data = myMap.getMap();
                    arrantValues(myMap.getMap());
                    ((RecieveAddressActivity)RecieveAddressActivity.mActivity).validateData();
                }

                break;
            default:break;
        }
    }

    /**
     * The server message is shown whether or not the delete worked. Only code 1 closes the screen
     * with RESULT_DETAIL_CODE (9), which the list screen turns into a reload.
     */
    public void deleteAddress(){
        if(!NetworkBroadcast.getNetState()){
            Tools.showToast(mActivity,"网络连接不给力哦！");
        }else{
            waitDialog = Tools.showVerticalLoadingDialog(mActivity,"处理中...");
            getMemberService().delAddress(id, new ReturnCallback() {
                @Override
                public void callback(int code, String msg, Map<String, Object> map) {
                    Tools.showToast(mActivity,msg);
                    Tools.closeWaitDialog(waitDialog);
                    if(code == 1){
                        setResult(RecieveAddressActivity.RESULT_DETAIL_CODE);
                        finish();
                    }
                }
            });
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Follows the same path as deleteAddress, but sends the user's token with the id, so on
     * success the list reloads showing the new default.
     */
    public void setDefault(){
        if(!NetworkBroadcast.getNetState()){
            Tools.showToast(mActivity,"网络连接不给力哦！");
        }else{
            waitDialog = Tools.showVerticalLoadingDialog(mActivity,"处理中...");
            getMemberService().setAddressDefault(User.getInstance(mActivity).getToken(), id, new ReturnCallback() {
                @Override
                public void callback(int code, String msg, Map<String, Object> map) {
                    Tools.showToast(mActivity,msg);
                    Tools.closeWaitDialog(waitDialog);
                    if(code == 1){
                        setResult(RecieveAddressActivity.RESULT_DETAIL_CODE);
                        finish();
                    }
                }
            });
        }
    }
}
