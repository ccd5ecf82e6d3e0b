/*
 * Account screen that loads company info once in onCreate, keeps the returned map in data and
 * shows two balances from it. The withdrawal, edit and bank entries start other activities for a
 * result. onActivityResult merges what those activities send back into data, so later launches
 * pass the updated map. The edit and bank entries do nothing until data has loaded, because they
 * forward that map wrapped in a MyMap.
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
import com.calvenia.app.applications.User;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.ReturnCallback;
import com.calvenia.app.service.MemberService;
import com.calvenia.app.utils.MyMap;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Map;

/**
 * 商家后台管理
 */
public class SalesManagerActivity extends Activity implements View.OnClickListener
{
    private Activity mActivity;
    @ViewInject(R.id.tv_yb)
    private TextView tv_yb;
    @ViewInject(R.id.tv_xianjin)
    private TextView tv_xianjin;
    @ViewInject(R.id.tv_tixian)
    private TextView tv_tixian;
    @ViewInject(R.id.tv_bank)
    private TextView tv_bank;
    @ViewInject(R.id.tv_edit)
    private TextView tv_edit;
    private MemberService memberService;
    private Dialog waitDialog;
    /**
     * Each request code is paired with a result code of the same value, and onActivityResult
     * applies a result only when both match. For example, a bank request of 12 needs a result of
     * 12.
     */
    public static final int REQUEST_BANK_CODE = 12;
    public static final int RESULT_BANK_CODE = 12;
    public static final int REQUEST_INFO_CODE = 13;
    public static final int RESULT_INFO_CODE = 13;
    public static final int REQUEST_ADD_CODE = 26;
    public static final int RESULT_ADD_CODE = 26;
    /**
     * Info returned by getSalesInfo. It stays null until a call returns code 1, and
     * onActivityResult later replaces or patches it.
     */
    private Map<String, Object> data;

    private MemberService getMemberService()
    {
        if (memberService == null)
        {
            memberService = new MemberService();
        }
        return memberService;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_sales_manage);
        ViewUtils.inject(this);
        loadData(true);
        initEvents();
    }

    private void loadData(boolean showDialog)
    {
        if (!NetworkBroadcast.getNetState())
        {
            Tools.showToast(mActivity, "网络连接不给力哦！");
        }
        else
        {
            // onCreate passes true, so a loading dialog is shown. The callback closes it whenever
            // one was created, whatever the code.
            if (showDialog)
            {
                waitDialog = Tools.showVerticalLoadingDialog(mActivity, "加载中...");
            }
            getMemberService().getSalesInfo(User.getInstance(mActivity).getToken(),
                    new ReturnCallback()
                    {
                        @Override
                        public void callback(int code, String msg, Map<String, Object> map)
                        {
                            if (waitDialog != null)
                            {
                                Tools.closeWaitDialog(waitDialog);
                            }
                            // On any other code the callback leaves data and the labels unchanged
                            // and shows no message.
                            if (code == 1)
                            {
                                data = map;
                                arrantValues();
                            }
                        }
                    }
            );
        }
    }

    /**
     * Copies the two balances into the labels. When a value converts to an empty string, the first
     * falls back to "0" and the cash balance to "0.00".
     */
    private void arrantValues()
    {
        if (!TextUtils.isEmpty(String.valueOf(data.get("company_balance_yb"))))
        {
            tv_yb.setText(String.valueOf(data.get("company_balance_yb")));
        }
        else
        {
            tv_yb.setText("0");
        }
        if (!TextUtils.isEmpty(String.valueOf(data.get("company_balance_rmb"))))
        {
            tv_xianjin.setText(String.valueOf(data.get("company_balance_rmb")));
        }
        else
        {
            tv_xianjin.setText("0.00");
        }
    }

    private void initEvents()
    {
        tv_bank.setOnClickListener(this);
        tv_tixian.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
    }

    public void back(View view)
    {
        finish();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_tixian:
                // Opens the withdrawal screen with type 1; this entry does not wait for data.
                Bundle bundleTixian = new Bundle();
                bundleTixian.putInt("type", 1);
                Tools.gotoActivityForResultAtParams(mActivity, WithdrawalsActivity.class, bundleTixian, REQUEST_ADD_CODE);
                break;
            case R.id.tv_edit:
                if (data != null)
                {
                    Bundle bundle = new Bundle();
                    // Wraps the map in a MyMap so it can travel through the Bundle as a
                    // Serializable.
                    MyMap myMap = new MyMap();
                    myMap.setMap(data);
                    bundle.putSerializable("myMap", myMap);
                    Tools.gotoActivityForResultAtParams(mActivity, SalesEditActivity.class, bundle, REQUEST_INFO_CODE);
                }
                break;
            case R.id.tv_bank:
                if (data != null)
                {
                    Bundle bundle = new Bundle();
                    MyMap myMap = new MyMap();
                    myMap.setMap(data);
                    bundle.putSerializable("myMap", myMap);
                    bundle.putInt("type", 1);
                    Tools.gotoActivityForResultAtParams(mActivity, CardsetActivity.class, bundle, REQUEST_BANK_CODE);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case REQUEST_BANK_CODE:
                if (resultCode == RESULT_BANK_CODE)
                {
                    // Patches only the three bank keys in place. No label here shows them; they
                    // are used by the next tv_edit or tv_bank launch.
                    this.data.put("company_bank", data.getStringExtra("company_bank"));
                    this.data.put("company_bankname", data.getStringExtra("company_bankname"));
                    this.data.put("company_bankaccount", data.getStringExtra("company_bankaccount"));
                }
                break;
            case REQUEST_INFO_CODE:
                if (resultCode == RESULT_INFO_CODE)
                {
                    MyMap myMap = (MyMap) data.getSerializableExtra("myMap");
                    // Replaces the whole map with the edited one but does not refresh the balance
                    // labels.
                    this.data = myMap.getMap();
                }
                break;
            case REQUEST_ADD_CODE:
                if (resultCode == RESULT_ADD_CODE)
                {
                    // the withdrawal screen can be opened before the sales info has loaded
                    if (this.data != null && !TextUtils.isEmpty(String.valueOf(this.data.get("company_balance_rmb"))))
                    {
                        // Subtracts the withdrawn amount from the cash balance, which is kept as a
                        // string. For example, a balance of "100.5" and an amount of 20.0 give
                        // 80.5, which is stored back and shown as "80.5". An Intent without
                        // "amount" subtracts 0.
                        double amount = data.getDoubleExtra("amount", 0);
                        double total = Double.valueOf(String.valueOf(this.data.get("company_balance_rmb")));
                        this.data.put("company_balance_rmb", (total - amount) + "");
                        tv_xianjin.setText((total - amount) + "");
                    }
                }
                break;
        }
    }
}
