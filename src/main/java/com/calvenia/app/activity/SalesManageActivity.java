/*
 * Menu screen with six text entries, each opening a different activity. onCreate inflates the
 * layout and injects the annotated views through ViewUtils. It then registers this activity as the
 * single click listener for all six entries, so onClick dispatches on the id of the clicked view.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class SalesManageActivity extends Activity implements View.OnClickListener
{
    private Activity mActivity;
    @ViewInject(R.id.ll_ok)
    private LinearLayout ll_ok;
    @ViewInject(R.id.tv_info)
    private TextView tv_info;
    @ViewInject(R.id.tv_goods)
    private TextView tv_goods;
    @ViewInject(R.id.tv_invest)
    private TextView tv_invest;
    @ViewInject(R.id.tv_ads)
    private TextView tv_ads;
    @ViewInject(R.id.tv_orders)
    private TextView tv_orders;
    @ViewInject(R.id.tv_add_ads)
    private TextView tv_add_ads;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_sales_manage_center);
        ViewUtils.inject(this);
        init();
        initEvents();
    }

    private void initEvents()
    {
        tv_add_ads.setOnClickListener(this);
        tv_info.setOnClickListener(this);
        tv_goods.setOnClickListener(this);
        tv_invest.setOnClickListener(this);
        tv_ads.setOnClickListener(this);
        tv_orders.setOnClickListener(this);
    }

    /**
     * Called from onCreate between view injection and listener setup; it does nothing.
     */
    private void init()
    {
    }

    /**
     * Click handler for a view that names this method in the layout; it closes the screen.
     */
    public void back(View view)
    {
        finish();
    }

    @Override
    public void onClick(View v)
    {
        // Each id maps to one target started with Tools.gotoActivity, and ids not listed here do
        // nothing. tv_info opens SalesManagerActivity, the company-balance screen.
        switch (v.getId())
        {
            case R.id.tv_invest:
                Tools.gotoActivity(mActivity, InvestManageActivity.class);
                break;
            case R.id.tv_ads:
                Tools.gotoActivity(mActivity, AdsManageActivity.class);
                break;
            case R.id.tv_add_ads:
                Tools.gotoActivity(mActivity, KnowAddAdsActivity.class);
                break;
            case R.id.tv_info:
                Tools.gotoActivity(mActivity, SalesManagerActivity.class);
                break;
            case R.id.tv_goods:
                Tools.gotoActivity(mActivity, GoodsManageActivity.class);
                break;
            case R.id.tv_orders:
                Tools.gotoActivity(mActivity, OrdersManageActivity.class);
                break;
        }
    }
}
