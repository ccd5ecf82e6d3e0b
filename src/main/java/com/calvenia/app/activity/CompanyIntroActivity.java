/*
 * Shows company information and makes four labels act on their displayed text. Tapping either
 * phone number asks for confirmation before dialing it. Tapping the link opens it in a browser,
 * and tapping the qualification label opens CompanyZIzhiActivity.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.callback.ConfirmResultCallback;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class CompanyIntroActivity extends Activity {
    @ViewInject(R.id.tv_phone1)
    private TextView tv_phone1;
    @ViewInject(R.id.tv_phone2)
    private TextView tv_phone2;
    @ViewInject(R.id.tv_url)
    private TextView tv_url;
    @ViewInject(R.id.tv_zizhi)
    private TextView tv_zizhi;

    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = CompanyIntroActivity.this;
        setContentView(R.layout.actvity_company_intro);
        ViewUtils.inject(this);
        initEvents();
    }
    /**
     * Each listener reads the TextView's text when it is tapped, so changing the text shown in the
     * layout changes what is dialed or opened.
     */
    private void initEvents() {
        tv_zizhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.gotoActivity(mActivity,CompanyZIzhiActivity.class);
            }
        });
        tv_phone1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.showConfirmDialog(mActivity,"确定要拨打该号码么？", new ConfirmResultCallback() {
                    @Override
                    public void confirmCallback() {
                        // The number is dialed only from confirmCallback, so nothing happens
                        // unless the user confirms.
                        Tools.makePhoneCall(mActivity,tv_phone1.getText().toString());
                    }

                    @Override
                    public void cancelCallback() {

                    }
                });
            }
        });
        tv_phone2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.showConfirmDialog(mActivity,"确定要拨打该号码么？", new ConfirmResultCallback() {
                    @Override
                    public void confirmCallback() {
                        Tools.makePhoneCall(mActivity,tv_phone2.getText().toString());
                    }

                    @Override
                    public void cancelCallback() {

                    }
                });
            }
        });
        tv_url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so leading or trailing whitespace from the layout text is not sent to
                // the browser.
                Tools.browserUrl(mActivity,tv_url.getText().toString().trim());
            }
        });
    }
    public void back(View view) {
        finish();
    }
}
