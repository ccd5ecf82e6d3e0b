/*
 * Entry screen for order lookups. Every tap builds a fresh Bundle and opens SalesOrderListActivity
 * with the same four string extras: order_payfortype, order_status, order_code and searchType. The
 * list screen therefore reads one fixed set of keys, whatever started it. The two buttons search
 * by typed text, one by order number and one by code with searchType "change", while the ten tiles
 * filter by a fixed payfortype and status pair. Views are bound by xUtils injection in onCreate,
 * and listeners can only be attached after that.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 订单管理
 */
public class OrdersManageActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Same object as this, set in onCreate and passed as the context to the Tools helpers.
	 */
	private Activity mActivity;
	/**
	 * The fields below are filled by ViewUtils.inject from the ids in their annotations and stay
	 * null until that call.
	 */
	@ViewInject(R.id.et_num)
	private EditText et_num;
	@ViewInject(R.id.et_code)
	private EditText et_code;
	@ViewInject(R.id.btn_search)
	private Button btn_search;
	@ViewInject(R.id.btn_yanzhen)
	private Button btn_yanzhen;
	@ViewInject(R.id.tv_youji_all)
	private TextView tv_youji_all;
	@ViewInject(R.id.tv_youji_waitpay)
	private TextView tv_youji_waitpay;
	@ViewInject(R.id.tv_youji_waitsend)
	private TextView tv_youji_waitsend;
	@ViewInject(R.id.tv_youji_send)
	private TextView tv_youji_send;
	@ViewInject(R.id.tv_youji_finish)
	private TextView tv_youji_finish;
	@ViewInject(R.id.tv_youji_close)
	private TextView tv_youji_close;
	@ViewInject(R.id.tv_xianchang_all)
	private TextView tv_xianchang_all;
	@ViewInject(R.id.tv_xianchang_wait)
	private TextView tv_xianchang_wait;
	@ViewInject(R.id.tv_xianchang_success)
	private TextView tv_xianchang_success;
	@ViewInject(R.id.tv_xianchang_fail)
	private TextView tv_xianchang_fail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_orders_manage);
		// Must follow setContentView, since injection looks the ids up in the inflated layout;
		// initEvents then relies on these fields being non-null.
		ViewUtils.inject(this);
		init();
		initEvents();
	}

	private void init() {
		
	}
	
	/**
	 * Every clickable view shares this activity as its listener, so onClick tells them apart by
	 * view id.
	 */
	private void initEvents() {
		btn_search.setOnClickListener(this);
		btn_yanzhen.setOnClickListener(this);
		tv_youji_all.setOnClickListener(this);
		tv_youji_waitpay.setOnClickListener(this);
		tv_youji_waitsend.setOnClickListener(this);
		tv_youji_send.setOnClickListener(this);
		tv_youji_finish.setOnClickListener(this);
		tv_youji_close.setOnClickListener(this);
		tv_xianchang_all.setOnClickListener(this);
		tv_xianchang_wait.setOnClickListener(this);
		tv_xianchang_success.setOnClickListener(this);
		tv_xianchang_fail.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A new Bundle per click, so extras from one tap never carry over into the next.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.btn_search:
			// Empty input stops here with a toast and no navigation; text of only spaces is not
			// empty and passes.
			if(TextUtils.isEmpty(et_num.getText().toString())){
				Tools.showToast(mActivity, "请输入订单编号");
				return;
			}
			// Unused filters are still put as empty strings rather than left out, so all four keys
			// are always present.
			bundle.putString("order_payfortype", "");
			bundle.putString("order_status", "");
			bundle.putString("searchType", "");
			bundle.putString("order_code", et_num.getText().toString());
			Tools.gotoActivityAtParams(mActivity, SalesOrderListActivity.class, bundle);
			break;
		case R.id.btn_yanzhen:
			if (TextUtils.isEmpty(et_code.getText().toString())) {
				Tools.showToast(mActivity, "请输入兑换码");
				return;
			}
			bundle.putString("order_payfortype", "");
			bundle.putString("order_status", "");
			// This case differs from the search button only in this marker and in reading the code
			// field instead of the number field.
			bundle.putString("searchType", "change");
			bundle.putString("order_code", et_code.getText().toString());
			Tools.gotoActivityAtParams(mActivity, SalesOrderListActivity.class, bundle);
			break;
		// Tiles in this group all send payfortype "1" and vary only order_status; "all" sends an
		// empty status, so the list is filtered by payfortype alone.
		case R.id.tv_youji_all:
			bundle.putString("order_payfortype", "1");
			bundle.putString("order_status", "");
			bundle.putString("order_code", "");
			bundle.putString("searchType", "");
			Tools.gotoActivityAtParams(mActivity, SalesOrderListActivity.class, bundle);
			break;
		case R.id.tv_youji_waitpay:
			bundle.putString("order_payfortype", "1");
			bundle.putString("order_status", "0");
			bundle.putString("order_code", "");
			bundle.putString("searchType", "");
			Tools.gotoActivityAtParams(mActivity, SalesOrderListActivity.class, bundle);
			break;
		case R.id.tv_youji_waitsend:
			bundle.putString("order_payfortype", "1");
			bundle.putString("order_status", "1");
			bundle.putString("order_code", "");
			bundle.putString("searchType", "");
			Tools.gotoActivityAtParams(mActivity, SalesOrderListActivity.class, bundle);
			break;
		case R.id.tv_youji_send:
			bundle.putString("order_payfortype", "1");
			bundle.putString("order_status", "2");
			bundle.putString("order_code", "");
			bundle.putString("searchType", "");
			Tools.gotoActivityAtParams(mActivity, SalesOrderListActivity.class, bundle);
			break;
		case R.id.tv_youji_finish:
			bundle.putString("order_payfortype", "1");
			bundle.putString("order_status", "3");
			bundle.putString("order_code", "");
			bundle.putString("searchType", "");
			Tools.gotoActivityAtParams(mActivity, SalesOrderListActivity.class, bundle);
			break;
		case R.id.tv_youji_close:
			bundle.putString("order_payfortype", "1");
			bundle.putString("order_status", "7");
			bundle.putString("order_code", "");
			bundle.putString("searchType", "");
			Tools.gotoActivityAtParams(mActivity, SalesOrderListActivity.class, bundle);
			break;
		// This group sends payfortype "2", with status values that differ from the first group's
		// apart from the empty "all" case.
		case R.id.tv_xianchang_all:
			bundle.putString("order_payfortype", "2");
			bundle.putString("order_status", "");
			bundle.putString("order_code", "");
			bundle.putString("searchType", "");
			Tools.gotoActivityAtParams(mActivity, SalesOrderListActivity.class, bundle);
			break;
		case R.id.tv_xianchang_wait:
			bundle.putString("order_payfortype", "2");
			bundle.putString("order_status", "4");
			bundle.putString("order_code", "");
			bundle.putString("searchType", "");
			Tools.gotoActivityAtParams(mActivity, SalesOrderListActivity.class, bundle);
			break;
		case R.id.tv_xianchang_success:
			bundle.putString("order_payfortype", "2");
			bundle.putString("order_status", "5");
			bundle.putString("order_code", "");
			bundle.putString("searchType", "");
			Tools.gotoActivityAtParams(mActivity, SalesOrderListActivity.class, bundle);
			break;
		case R.id.tv_xianchang_fail:
			bundle.putString("order_payfortype", "2");
			bundle.putString("order_status", "6");
			bundle.putString("order_code", "");
			bundle.putString("searchType", "");
			Tools.gotoActivityAtParams(mActivity, SalesOrderListActivity.class, bundle);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Closes the screen without setting a result; the View parameter lets it be bound as a click
	 * handler.
	 */
	public void back(View view) {
		finish();
	}
}
