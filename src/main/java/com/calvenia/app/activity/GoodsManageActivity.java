/*
 * Menu screen that sends the user to one of five goods-management screens. The activity itself is
 * the click listener for all five entries, and onClick picks the target screen by the clicked
 * view's id.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 商品管理
 */
public class GoodsManageActivity extends Activity implements View.OnClickListener{
    private Activity mActivity;
    @ViewInject(R.id.tv_duihuan)private TextView tv_duihuan;
    @ViewInject(R.id.tv_show) private TextView tv_show;
    @ViewInject(R.id.tv_miaodui) private TextView tv_miaodui;
    @ViewInject(R.id.tv_location) private TextView tv_location;
    @ViewInject(R.id.tv_youhui) private TextView tv_youhui;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_goods_manage);
        ViewUtils.inject(this);
        initEvents();
    }

    /**
     * Every entry shares this activity's onClick, which dispatches on the view id.
     */
    private void initEvents(){
        tv_duihuan.setOnClickListener(this);
        tv_show.setOnClickListener(this);
        tv_miaodui.setOnClickListener(this);
        tv_location.setOnClickListener(this);
        tv_youhui.setOnClickListener(this);
    }


    public void back(View view) {
        finish();
    }



    @Override
    public void onClick(View v) {
        // Each id maps to exactly one target activity. Ids not listed in the switch are ignored.
        switch (v.getId()){
            case R.id.tv_youhui:
                Tools.gotoActivity(mActivity, YouhuiManageActivity.class);
            break;
            case R.id.tv_duihuan:
                Tools.gotoActivity(mActivity, DuihuanManageActivity.class);
            break;
            case R.id.tv_show:
                Tools.gotoActivity(mActivity, ShowManageActivity.class);
                break;
            case R.id.tv_miaodui:
                Tools.gotoActivity(mActivity, MiaoDuiManageActivity.class);
                break;
            case R.id.tv_location:
                Tools.gotoActivity(mActivity, DuihuanPlaceSetActivity.class);
                break;
        }
    }
}
