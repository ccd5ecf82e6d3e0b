/*
 * Top-up screen. The user picks a payment channel and enters an amount; submit asks MemberService
 * for a charge object and passes it to a payment activity in this app's package. Below, a paged
 * list of past top-up records supports pull-to-refresh and automatic load-more. Refresh, load-more
 * and the reload after a successful payment all go through loadData, which shares pageNum and
 * listdata; the adapter holds that same list. The payment outcome comes back in onActivityResult,
 * keyed by REQUEST_CODE_PAYMENT.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.calvenia.app.R;
import com.calvenia.app.adapter.ChongzhiAdapter;
import com.calvenia.app.applications.User;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.ReturnCallback;
import com.calvenia.app.callback.ReturnCallbackForList;
import com.calvenia.app.service.MemberService;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChongzhiActivity extends Activity {
    @ViewInject(R.id.iv_zhifubao_right)
    private ImageView iv_zhifubao_right;
    @ViewInject(R.id.iv_wx_right)
    private ImageView iv_wx_right;
    @ViewInject(R.id.rl_pay_zhifubao)
    private RelativeLayout rl_pay_zhifubao;
    @ViewInject(R.id.rl_pay_wx)
    private RelativeLayout rl_pay_wx;
    @ViewInject(R.id.et_amount)
    private EditText et_amount;
    @ViewInject(R.id.btn_chongzhi)
    private Button btn_chongzhi;

    @ViewInject(R.id.ll_load)
    private LinearLayout loadLayout;
    @ViewInject(R.id.ll_no_data)
    private LinearLayout ll_no_data;
    @ViewInject(R.id.store_house_ptr_frame)
    private PtrClassicFrameLayout ptrFrame; //刷新
    @ViewInject(R.id.listView)
    private ListView listView;
    @ViewInject(R.id.load_more_list_view_container)
    private LoadMoreListViewContainer loadMoreListViewContainer; //加载更多

    private Activity mActivity;
    private MemberService memberService;
    private Dialog waitDialog;
    private ChongzhiAdapter adapter;

    /**
     * The page last requested. Refresh and reload reset it to 1, and load-more increments it
     * before sending, so after page 1 the next scroll to the end asks for page 2.
     */
    private int pageNum = 1; // 页号
    /**
     * Sent to the server as the page size and also used to detect the last page: a response with
     * fewer than 5 rows stops load-more.
     */
    private int pageSize = 5; // 每页大小
    /**
     * Sent as-is with the top-up request; only payTypeCheckListner changes it.
     */
    private String payType = "1"; //1,支付宝，2,微信
    public static final int REQUEST_CODE_PAYMENT = 1;
    /**
     * Owned by this activity and handed to the adapter. Non-append loads clear it first, and
     * load-more appends to it.
     */
    private List<Map<String, Object>> listdata = new ArrayList<>();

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
        setContentView(R.layout.activity_chongzhi);
        ViewUtils.inject(this);
        init();
        // The first load runs before the refresh and load-more handlers are installed. isFirst
        // shows the loading overlay only here and after a paid top-up.
        loadData(false, true);
        initEvents();
    }

    private void initEvents() {
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only while the list is scrolled to its top, so a downward drag in
                // the middle scrolls the list instead.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData(false, false);
            }
        });

        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                loadData(true, false);
            }
        });

        // Each row sets both check icons and payType together, keeping the icons and the sent
        // value in step.
        rl_pay_zhifubao.setOnClickListener(payTypeCheckListner(true));
        rl_pay_wx.setOnClickListener(payTypeCheckListner(false));
        btn_chongzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkBroadcast.getNetState()) {
                    Tools.showToast(mActivity, "网络连接不给力哦！");
                } else if (TextUtils.isEmpty(et_amount.getText().toString())) {
                    Tools.showToast(mActivity, "充值金额不能为空");
                } else {
                    submit();
                }
            }
        });
    }

    public View.OnClickListener payTypeCheckListner(final boolean isAlipay) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAlipay) {
                    iv_zhifubao_right.setImageResource(R.mipmap.icon_pay_checked);
                    iv_wx_right.setImageResource(R.mipmap.icon_pay_unchecked);
                    payType = "1";
                } else {
                    iv_zhifubao_right.setImageResource(R.mipmap.icon_pay_unchecked);
                    iv_wx_right.setImageResource(R.mipmap.icon_pay_checked);
                    payType = "2";
                }
            }
        };
    }

    private void submit() {
        waitDialog = Tools.showVerticalLoadingDialog(mActivity, "加载中...");
        // The current payType and the raw amount text are sent together with the user's token.
        getMemberService().chongzhi(User.getInstance(mActivity).getToken(), et_amount.getText().toString(), payType, new ReturnCallback() {
            @Override
            public void callback(int code, String msg, Map<String, Object> data) {
                Tools.closeWaitDialog(waitDialog);
                Tools.showToast(mActivity, msg);
                if (code == 1) {
                    Log.d("charge", data.get("object") + "");
                    Intent intent = new Intent();
                    String packageName = getPackageName();
                    // The target is an explicit component built from this app's own package name,
                    // so the activity it names must be declared in this app.
                    ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                    intent.setComponent(componentName);
                    // The charge object is turned into a string by concatenation and passed under
                    // the extra key the payment activity reads.
                    intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data.get("object") + "");
                    startActivityForResult(intent, REQUEST_CODE_PAYMENT);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //支付页面返回处理
        switch (requestCode) {
            case REQUEST_CODE_PAYMENT:
                // Only RESULT_OK is handled; any other result code leaves the screen unchanged
                // without a message.
                if (resultCode == Activity.RESULT_OK) {
                    String result = data.getExtras().getString("pay_result");
                    String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                    String extraMsg = data.getExtras().getString("extra_msg");
                    if ("success".equals(result)) {
                        Tools.showToast(mActivity, "支付成功");
                        // Reloads page 1 with the overlay so the new record appears at the top of
                        // the list.
                        loadData(false, true);
                    } else {
                        Tools.showToast(mActivity, errorMsg);
                    }
                }
                break;
        }
    }

    /**
     * isUp appends the next page; otherwise page 1 replaces the list. isFirst only decides whether
     * the loading overlay is shown.
     */
    private void loadData(final boolean isUp, boolean isFirst) {
        if (!NetworkBroadcast.getNetState()) {
            Tools.showToast(mActivity, "网络连接不给力哦！");
            // Offline, the pull spinner and a load-more in progress are stopped. pageNum is left
            // unchanged.
            ptrFrame.refreshComplete();
            if (isUp) {
                loadMoreListViewContainer.loadMoreFinish(false, true);
            }
        } else {
            if (isUp) {
                pageNum += 1;
            } else {
                pageNum = 1;
            }
            if (isFirst) {
                showLoading();
            }
            getMemberService().chongzhiRecord(User.getInstance(mActivity).getToken(), pageNum + "", pageSize + "", new ReturnCallbackForList() {
                @Override
                public void callback(int code, String msg, List<Map<String, Object>> data) {
                    // Both the pull spinner and the overlay are cleared for every response,
                    // success or not.
                    ptrFrame.refreshComplete();
                    showRefreshOk();
                    // loadMoreFinish takes (emptyResult, hasMore). A full page of 5 gives (false,
                    // true) so more may load; 3 rows give (false, false) and stop load-more.
                    if (data != null && data.size() > 0) {
                        // 这里的数字如果和服务器端返回的每页大小不同，则不正确,应该从服务器获取每次分页的记录数
                        if (data.size() < pageSize) {
                            loadMoreListViewContainer.loadMoreFinish(false, false);
                        } else {
                            loadMoreListViewContainer.loadMoreFinish(false, true);
                        }
                    } else {
                        // An empty first page shows the no-data view; an empty later page keeps
                        // the rows already loaded and only stops load-more.
                        if (pageNum == 1) {
                            showNoData();
                            loadMoreListViewContainer.loadMoreFinish(true, false);
                        } else {
                            loadMoreListViewContainer.loadMoreFinish(false, false);
                        }
                    }
                    if (code == 1) {
                        if (!isUp) {
                            // Refresh and reload drop the old rows before adding page 1, so the
                            // list never shows duplicate pages.
                            listdata.clear();
                        }
                        listdata.addAll(data);
                        // The adapter receives the same list object each time;
                        // notifyDataSetChanged redraws it.
                        adapter.setList(listdata);
                        adapter.notifyDataSetChanged();
                    } else {
                        Tools.showToast(mActivity, msg);
                    }
                }
            });
        }
    }

    private void init() {
        loadMoreListViewContainer.useDefaultHeader();
        // Auto load-more calls onLoadMore when the list is scrolled to its end, with no tap
        // needed.
        loadMoreListViewContainer.setAutoLoadMore(true);

        ptrFrame.setLastUpdateTimeRelateObject(this);
        // Stops horizontal swipes from starting a pull-to-refresh.
        ptrFrame.disableWhenHorizontalMove(true);

        adapter = new ChongzhiAdapter(mActivity, listdata);
        listView.setAdapter(adapter);
    }

    /**
     * showLoading, showNoData and showRefreshOk switch the two overlays so at most one is visible
     * at a time.
     */
    public void showLoading() {
        loadLayout.setVisibility(View.VISIBLE);
        ll_no_data.setVisibility(View.GONE);
    }

    public void showNoData() {
        loadLayout.setVisibility(View.GONE);
        ll_no_data.setVisibility(View.VISIBLE);
    }

    public void showRefreshOk() {
        loadLayout.setVisibility(View.GONE);
        ll_no_data.setVisibility(View.GONE);
    }

    public void back(View view) {
        finish();
    }
}
