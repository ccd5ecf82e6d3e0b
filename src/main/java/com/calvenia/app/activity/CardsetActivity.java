/*
 * Edits three bank fields (et_name, et_account, et_bank) for one of two targets chosen by the
 * intent's "type" extra: a company record passed in as a MyMap (type 1) or the signed-in user's
 * locally stored UserInfo row (type 2). onCreate prefills the fields from that source and then
 * attaches a TextWatcher to each field, so the submit button is enabled only while all three are
 * non-empty. On submit the same type picks the service call. When the call returns code 1, type 1
 * hands the new values back to the caller through setResult, and type 2 writes them into the local
 * UserInfo row; both then finish.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calvenia.app.R;
import com.calvenia.app.applications.User;
import com.calvenia.app.applications.UserInfo;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.ReturnCallback;
import com.calvenia.app.service.MemberService;
import com.calvenia.app.utils.MyMap;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Map;

/**
 * 银行卡设置
 */
public class CardsetActivity extends Activity {
    @ViewInject(R.id.et_name)
    private EditText et_name;
    @ViewInject(R.id.et_account)
    private EditText et_account;
    @ViewInject(R.id.et_bank)
    private EditText et_bank;

    @ViewInject(R.id.btn_submit)
    private Button btn_submit;


    /**
     * Read once from the intent in onCreate. Any value other than 1 or 2, including the default
     * -1, prefills nothing, and the submit listener then does nothing on click.
     */
    private int type = -1;//1公司银行卡 2个人银行卡

    private Activity mActivity;
    private Dialog waitDialog;
    private MemberService memberService;
    /**
     * Only set when type is 1. arrantValues reads its "company_*" keys and saveData reads its "id"
     * key from it.
     */
    private Map<String, Object> originalData;

    /**
     * Created on first use and reused for every later save on this screen.
     */
    private MemberService getMemberService() {
        if (memberService == null) {
            memberService = new MemberService();
        }
        return memberService;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = CardsetActivity.this;
        setContentView(R.layout.activity_card_set);
        ViewUtils.inject(this);
        type = this.getIntent().getIntExtra("type",-1);
        if (type == 1) {
            // For type 1 the intent must carry a MyMap under "myMap"; without it getMap is called
            // on null and onCreate throws.
            MyMap myMap = (MyMap) this.getIntent().getSerializableExtra("myMap");
            originalData = myMap.getMap();
            arrantValues();
        } else if (type ==2){
            arrantValuesUser();
        }
        // The watchers are added after the prefill, so the setText calls above do not fire them.
        // Until the user types, the button state depends only on whether the first field was
        // prefilled.
        initEvents();
    }

    /**
     * Looks up the first UserInfo row whose account equals the current user's account. If there is
     * no row, the fields stay empty and the button is left in its layout state. Only a non-empty
     * bank name enables the button; the other two fields are filled when present but do not affect
     * it.
     */
    private void arrantValuesUser() {
        DbUtils db = DbUtils.create(mActivity);
        try {
            UserInfo userInfo = db.findFirst(Selector.from(UserInfo.class).where("account", "=", User.getInstance(mActivity).getAccount()));
            if (userInfo != null) {
                if (!TextUtils.isEmpty(userInfo.getBankname())){
                    et_name.setText(userInfo.getBankname() + "");
                    btn_submit.setBackgroundResource(R.drawable.btn_main_submit_selector);
                    btn_submit.setOnClickListener(saveListner());
                }else {
                    btn_submit.setBackgroundResource(R.drawable.btn_disable_style);
                    btn_submit.setOnClickListener(null);
                }

                if (!TextUtils.isEmpty(userInfo.getBankaccount())) {
                    et_account.setText(userInfo.getBankaccount());
                }
                if (!TextUtils.isEmpty(userInfo.getBank())) {
                    et_bank.setText(userInfo.getBank());
                }
            }
        } catch (DbException e) {
            // A database error is only logged, so the form stays partly filled or empty and the
            // user can still type values in.
            e.printStackTrace();
        }
    }

    private void initEvents() {
        et_name.addTextChangedListener(getTextWatcher());
        et_account.addTextChangedListener(getTextWatcher());
        et_bank.addTextChangedListener(getTextWatcher());
    }

    private void arrantValues() {
        // Map.get returns Object, so String.valueOf turns a missing key into the text "null". That
        // text counts as non-empty, so it is shown in the field and enables the button.
        if (!TextUtils.isEmpty(String.valueOf(originalData.get("company_bankname")))) {
            et_name.setText(String.valueOf(originalData.get("company_bankname")));
            btn_submit.setBackgroundResource(R.drawable.btn_main_submit_selector);
            btn_submit.setOnClickListener(saveListner());
        }else {
            btn_submit.setBackgroundResource(R.drawable.btn_disable_style);
            btn_submit.setOnClickListener(null);
        }

        if (!TextUtils.isEmpty(String.valueOf(originalData.get("company_bankaccount")))) {
            et_account.setText(String.valueOf(originalData.get("company_bankaccount")));
        }
        if (!TextUtils.isEmpty(String.valueOf(originalData.get("company_bank")))) {
            et_bank.setText(String.valueOf(originalData.get("company_bank")));
        }
    }

    /**
     * Returns a new listener on every call. It reads type when clicked, not when created, to
     * choose between the company save and the user save.
     */
    private View.OnClickListener saveListner() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    saveData(et_name.getText().toString(), et_account.getText().toString(), et_bank.getText().toString());
                }else if (type == 2) {
                    saveUserData();
                }
            }
        };
    }

    private void saveUserData() {
        // Checks the network before showing the dialog, so an offline tap only shows a toast and
        // leaves nothing to close.
        if (!NetworkBroadcast.getNetState()) {
            Tools.showToast(mActivity, "网络连接不给力哦！");
        } else {
            waitDialog = Tools.showVerticalLoadingDialog(mActivity, "加载中...");
            getMemberService().updateUserBankInfo(User.getInstance(mActivity).getToken(), et_bank.getText().toString(),
                    et_name.getText().toString(), et_account.getText().toString(), new ReturnCallback() {
                        @Override
                        public void callback(int code, String msg, Map<String, Object> data) {
                            // The dialog is closed and the server message shown for every
                            // response; only code 1 counts as success.
                            Tools.closeWaitDialog(waitDialog);
                            Tools.showToast(mActivity, msg);
                            if (code == 1) {
                                DbUtils db = DbUtils.create(mActivity);
                                try {
                                    // The fields are read again here, when the response arrives,
                                    // not when the button was clicked. The screen finishes only if
                                    // the local row is found and saved. A missing row or a
                                    // DbException leaves it open even though the server accepted
                                    // the change.
                                    UserInfo userInfo = db.findFirst(Selector.from(UserInfo.class).where("account", "=", User.getInstance(mActivity).getAccount()));
                                    if (userInfo != null) {
                                        userInfo.setBank(et_bank.getText().toString());
                                        userInfo.setBankaccount(et_account.getText().toString());
                                        userInfo.setBankname(et_name.getText().toString());
                                        db.saveOrUpdate(userInfo);
                                        CardsetActivity.this.finish();
                                    }
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * The values arrive as final parameters captured at click time, so edits made while the
     * request is pending are not sent or returned.
     */
    private void saveData(final String name, final String account, final String bank) {
        if (!NetworkBroadcast.getNetState()) {
            Tools.showToast(mActivity, "网络连接不给力哦！");
        } else {
            waitDialog = Tools.showVerticalLoadingDialog(mActivity, "加载中...");
            // The record is identified by the "id" entry of the map passed in, converted with
            // String.valueOf.
            getMemberService().updateBankInfo(String.valueOf(originalData.get("id")), bank, name, account, new ReturnCallback() {
                @Override
                public void callback(int code, String msg, Map<String, Object> data) {
                    Tools.closeWaitDialog(waitDialog);
                    Tools.showToast(mActivity, msg);
                    if (code == 1) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // The keys match those arrantValues reads, so a caller can feed the
                        // returned bundle straight back into the same shape of map.
                        bundle.putString("company_bank", bank);
                        bundle.putString("company_bankname", name);
                        bundle.putString("company_bankaccount", account);
                        intent.putExtras(bundle);
                        setResult(SalesManagerActivity.RESULT_BANK_CODE, intent);//向上一级页面传值
                        CardsetActivity.this.finish();
                    }
                }
            });
        }
    }

    public TextWatcher getTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks all three fields, not only the one that changed, so a change in any field
                // re-evaluates the whole form. Each keystroke that passes installs a fresh click
                // listener.
                if (!TextUtils.isEmpty(et_name.getText().toString()) && !TextUtils.isEmpty(et_account.getText().toString())
                        && !TextUtils.isEmpty(et_bank.getText().toString())) {
                    btn_submit.setBackgroundResource(R.drawable.btn_main_submit_selector);
                    btn_submit.setOnClickListener(saveListner());
                } else {
                    btn_submit.setBackgroundResource(R.drawable.btn_disable_style);
                    btn_submit.setOnClickListener(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    public void back(View view) {
        finish();
    }
}
