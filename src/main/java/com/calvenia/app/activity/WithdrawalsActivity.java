/*
 * Withdrawal screen: the user enters an amount and submits it, and the screen lists withdrawal
 * records, page by page, for the type passed in the intent. loadData is the one loader for the
 * first load, pull-to-refresh (page reset to 1) and load-more (page incremented). It merges each
 * page into listdata, which WithdrawAdapter displays. A successful submission reloads page 1 and
 * adds the amount to totalAmount. When the user leaves by the back button or the back key after
 * any successful withdrawal, that total is returned as the activity result, with a result code
 * chosen by type.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calvenia.app.R;
import com.calvenia.app.adapter.WithdrawAdapter;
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

public class WithdrawalsActivity extends Activity {

    /**
     * Read from the intent's "type" extra, with -1 as the default. It is sent as a string to both
     * service calls and chooses the result code on leaving.
     */
    private int type = -1;

    /**
     * Becomes true after the first successful withdrawal; a result is set on leaving only when
     * this is true.
     */
    private boolean enableRefresh = false;

    /**
     * Running sum of successful withdrawal amounts in this session, e.g. 50 then 20.5 gives 70.5.
     */
    private Double totalAmount = 0d;

    private Activity mActivity;


    @ViewInject(R.id.et_amount)
    private EditText et_amount;

    @ViewInject(R.id.btn_withdrawals)
    private Button btn_withdrawals;

    @ViewInject(R.id.load_more_list_view_container)
    private LoadMoreListViewContainer loadMoreListViewContainer;

    @ViewInject(R.id.store_house_ptr_frame)
    private PtrClassicFrameLayout ptrFrame;

    @ViewInject(R.id.listView)
    private ListView listView;

    @ViewInject(R.id.ll_load)
    private LinearLayout loadLayout;

    @ViewInject(R.id.ll_no_data)
    private LinearLayout ll_no_data;

    private WithdrawAdapter adapter;
    /**
     * One-based page index, advanced by load-more and reset to 1 otherwise.
     */
    private int pageNum = 1;
    /**
     * Page size, also used as the threshold that decides whether more pages exist.
     */
    private int pageSize = 5;

    private Dialog waitDialog;
    private List<Map<String, Object>> listdata = new ArrayList<Map<String, Object>>();

    private MemberService memberService;

    private MemberService getMemberService() {
        if (memberService == null) {
            memberService = new MemberService();
        }
        return memberService;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = WithdrawalsActivity.this;
        setContentView(R.layout.activity_withdrawals);
        ViewUtils.inject(this);
        init();
        // The first load asks for page 1 and shows the loading layout.
        loadData(false, true);
        initEvents();
    }

    private void initEvents() {
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh starts only when listView is scrolled to its top.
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
        btn_withdrawals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkBroadcast.getNetState()) {
                    Tools.showToast(mActivity, "网络连接不给力哦！");
                } else {
                    // Only emptiness is checked here; the text is sent unchanged as the amount.
                    if (TextUtils.isEmpty(et_amount.getText().toString())) {
                        Tools.showToast(mActivity, "提现金额不能为空");
                    } else {
                        submit();
                    }
                }
            }
        });
    }

    private void submit() {
        // The dialog is kept in a field so the callback can close it.
        waitDialog = Tools.showVerticalLoadingDialog(mActivity, "加载中...");
        getMemberService().withdrawals(User.getInstance(mActivity).getToken(), "" + type
                , "" + et_amount.getText().toString(),
                new ReturnCallback() {
                    @Override
                    public void callback(int code, String msg, Map<String, Object> map) {
                        // The dialog closes and the message is toasted whatever the result code.
                        Tools.closeWaitDialog(waitDialog);
                        Tools.showToast(mActivity, msg);
                        if (code == 1) {
                            // Reloads page 1 so the new record appears, without the refresh
                            // gesture.
                            loadData(false, true);
                            enableRefresh = true;
                            // Parses the field text as it stands when the callback runs.
                            totalAmount = totalAmount + Double.valueOf(et_amount.getText().toString());
                        }
                    }
                });
    }

    private void loadData(final boolean isUp, boolean needWait) {
        if (!NetworkBroadcast.getNetState()) {
            Tools.showToast(mActivity, "网络连接不给力哦！");
            // Ends any pull-to-refresh animation even though no request is made; pageNum is left
            // as it was.
            ptrFrame.refreshComplete();
        } else {
            // For example, after page 1 has loaded, load-more asks for page 2, and a refresh asks
            // for page 1 again.
            if (isUp) {
                pageNum++;
            } else {
                pageNum = 1;
            }
            if (needWait) {
                showLoading();
            }
            getMemberService().withdrawRecords(User.getInstance(mActivity).getToken(),
                    "" + type,
                    "" + pageNum,
                    "" + pageSize,
                    new ReturnCallbackForList() {
                        @Override
                        public void callback(int code, String msg, List<Map<String, Object>> list) {
                            // Loading indicators are cleared before the result is inspected, so
                            // they end on success and on failure alike.
                            ptrFrame.refreshComplete();
                            showRefreshOk();
                            if (list != null && list.size() > 0) {
                                // With pageSize 5, a page of 1–4 items means this was the last
                                // page, so hasMore is false. A full page of 5 keeps hasMore true.
                                if (list.size() < pageSize) {
                                    loadMoreListViewContainer.loadMoreFinish(false, false);
                                } else {
                                    loadMoreListViewContainer.loadMoreFinish(false, true);
                                }
                            } else {
                                // An empty first page shows the no-data view and reports an empty
                                // result. An empty later page only stops further loading.
                                if (pageNum == 1) {
                                    showNoData();
                                    loadMoreListViewContainer.loadMoreFinish(true, false);
                                } else {
                                    loadMoreListViewContainer.loadMoreFinish(false, false);
                                }
                            }
                            if (code == 1) {
                                // A refresh or first load replaces the list; load-more appends to
                                // it.
                                if (isUp == false) {
                                    listdata.clear();
                                }
                                listdata.addAll(list);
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
        type = getIntent().getIntExtra("type", -1);
        loadMoreListViewContainer.useDefaultHeader();
        loadMoreListViewContainer.setAutoLoadMore(true);
        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.disableWhenHorizontalMove(true);
        // The adapter starts on the same listdata instance that loadData fills.
        adapter = new WithdrawAdapter(mActivity, listdata);
        listView.setAdapter(adapter);

    }

    //loading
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
        // The "amount" extra carries totalAmount as a Double. Type 0 answers with
        // MyLeftAmountActivity's code, and any other type answers with SalesManagerActivity's
        // code.
        if (enableRefresh) {
            Intent intent = new Intent();
            intent.putExtra("amount", totalAmount);
            if (type == 0) {
                setResult(MyLeftAmountActivity.RESULT_ADD_CODE, intent);
            } else {
                setResult(SalesManagerActivity.RESULT_ADD_CODE, intent);
            }
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Hides the keyboard, then applies the same result rule as back(View).
            Tools.hideSoftKeybord(mActivity);
            if (enableRefresh) {
                Intent intent = new Intent();
                intent.putExtra("amount", totalAmount);
                if (type == 0) {
                    setResult(MyLeftAmountActivity.RESULT_ADD_CODE, intent);
                } else {
                    setResult(SalesManagerActivity.RESULT_ADD_CODE, intent);
                }
            }
            finish();
            // Returning true consumes the back key, so the default handling does not run as well.
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
