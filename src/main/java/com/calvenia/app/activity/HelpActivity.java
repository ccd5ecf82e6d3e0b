/*
 * Help screen that shows a styled input-limit hint and opens the question screen when its entry is
 * tapped. The activity is its own click listener and routes clicks by view id.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 帮助与建议
 */
public class HelpActivity extends Activity implements View.OnClickListener{
    private Activity mActivity;
    @ViewInject(R.id.tv_limit)
    private TextView tv_limit;
    @ViewInject(R.id.tv_question)
    private TextView tv_question;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_help);
        ViewUtils.inject(this);
        init();
        initEvents();
    }
    private void initEvents(){
        tv_question .setOnClickListener(this);
    }

    /**
     * Html.fromHtml turns the font tags into colored spans, so the middle number is shown in a
     * different color from the surrounding text.
     */
    private void init(){
        tv_limit.setText(Html.fromHtml("<font color=\"#B5B5B5\">"+"还可以输入</font><font color=\"#DC143C\">400</font><font color=\"#B5B5B5\">"+"字</font>"));
    }
    public void back(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only tv_question is registered, so this switch handles a single case.
        switch (v.getId()){
            case R.id.tv_question:
                Tools.gotoActivity(mActivity, QuestionActivity.class);
            break;
        }
    }
}
