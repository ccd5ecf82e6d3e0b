/*
 * Lists the member's delivery addresses inside a pull-to-refresh frame and serves two roles,
 * chosen by the "resultFlag" extra. With "1", a tapped address is returned to the caller;
 * otherwise the tap opens the detail screen, and the add link opens the add screen. Every load
 * goes through initData, which asks MemberService for the addresses using the user's token.
 * validateData triggers that load after a short delay with the refresh header showing. Results
 * from the add and detail screens reload the list, and the detail screen also reaches validateData
 * through the static mActivity.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.adapter.RecieveAddressAdapter;
import com.calvenia.app.applications.User;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.ReturnCallbackForList;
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

public class RecieveAddressActivity extends Activity {
    /**
     * Static so that RecieveAddressDetailActivity can call validateData on this screen after an
     * edit; it holds the most recently created instance.
     */
    public static Activity mActivity;
    @ViewInject(R.id.listView)
    private ListView listView;
    @ViewInject(R.id.tv_add)
    private TextView tv_add;
    @ViewInject(R.id.store_house_ptr_frame)
    private PtrClassicFrameLayout ptrFrame; //下拉刷新控件
    private RecieveAddressAdapter adapter;
    private MemberService memberService;
    @ViewInject(R.id.ll_message)
    private LinearLayout ll_message;
    @ViewInject(R.id.tv_message)
    private TextView tv_message;
    /**
     * Read from the intent, where only "1" switches item taps to pick-and-return mode; a missing
     * extra leaves it null, which counts as not "1".
     */
    private String resultFlag="";
    /**
     * Request and result codes for the add and detail screens; onActivityResult reloads only when
     * the result code equals the request code it was sent with, e.g. 8 with 8.
     */
    public static final int REQUEST_ADD_CODE=8;
    public static final int RESULT_ADD_CODE=8;
    public static final int REQUEST_DETAIL_CODE=9;
    public static final int RESULT_DETAIL_CODE=9;
    private MemberService getMemberService(){
        if(memberService ==null){
            memberService = new MemberService();
        }
        return memberService;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;

        setContentView(R.layout.activity_recieve_address);
        ViewUtils.inject(mActivity);
        ptrFrame.setLastUpdateTimeRelateObject(this);
        resultFlag = getIntent().getStringExtra("resultFlag");
        validateData();
        initEvents();

    }

    private void initEvents() {
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                // Type "1" opens the add screen for a new address, while the detail screen sends
                // type "2" for an edit.
                data.putString("type","1");
                Tools.gotoActivityForResultAtParams(mActivity,AddRecieveAddressActivity.class,data,REQUEST_ADD_CODE);
            }
        });

        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull-down refresh may start only when the list itself cannot scroll further
                // up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,listView,header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                initData();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row view's tag is the adapter's holder, and its data map is the address
                // shown in that row.
                RecieveAddressAdapter.Holder holder = (RecieveAddressAdapter.Holder)view.getTag();
                Bundle data = new Bundle();
                if("1".equals(resultFlag)){
                    // MyMap wraps the address so it can travel as a Serializable extra; the caller
                    // receives it under "myMap" with result code 12.
                    MyMap myMap = new MyMap();
                    myMap.setMap(holder.data);
                    Intent intent = new Intent();
                    data.putSerializable("myMap",myMap);
                    intent.putExtras(data);
                    setResult(12,intent);
                    finish();
                }else{
                    // The detail screen loads the address itself from this id.
                    data.putString("id",String.valueOf(holder.data.get("id")));
                    Tools.gotoActivityForResultAtParams(mActivity,RecieveAddressDetailActivity.class,data,REQUEST_DETAIL_CODE);
                }

            }
        });
    }
    /**
     * 结果方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_ADD_CODE:
                if(resultCode == RESULT_ADD_CODE) {
                    validateData();
                }
                break;
            case REQUEST_DETAIL_CODE:
                if(resultCode == RESULT_DETAIL_CODE){
                    validateData();
                }
                break;
            default:break;
        }
    }

    /**
     * After 100 ms the refresh header is shown with autoRefresh and the addresses are requested.
     */
    public void validateData(){
        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrFrame.autoRefresh();
                initData();
            }
        },100);
    }
    public void initData(){
        // refreshComplete runs on the offline path and at the top of the callback, so the header
        // closes whatever the outcome.
        if(!NetworkBroadcast.getNetState()){
            Tools.showToast(mActivity,"网络连接不给力哦！");
            ptrFrame.refreshComplete();
        }else{
            getMemberService().GetUserReceiving(mActivity, User.getInstance(mActivity).getToken(), new ReturnCallbackForList() {
                @Override
                public void callback(int code, String msg, List<Map<String, Object>> list) {
                    ptrFrame.refreshComplete();
                    if(code == 1){
                        // A null or empty list shows the empty message in place of the list, and
                        // the previous adapter is left as it was.
                        if(list!=null && list.size()>0){
                            ll_message.setVisibility(View.GONE);
                            adapter = new RecieveAddressAdapter(mActivity,list);
                            listView.setAdapter(adapter);
                        }else{
                            ll_message.setVisibility(View.VISIBLE);
                            tv_message.setText("您还没有地址");
                        }

                    }else{
                        Tools.showToast(mActivity,msg);
                    }
                }
            });
        }
    }
    public void back(View view){
        finish();
    }
}
