/*
 * Shows the user's orders in five tabs, each an OrderFragment filtered by one order status and
 * placed in center_layout. A tab click, and every onResume, goes through gotoMenu. gotoMenu runs
 * one fragment transaction that hides every fragment created so far and then adds or shows the
 * chosen one, and afterwards restyles the tab row. nowMenuIndex remembers the current tab across
 * resumes and through the saved instance state.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.fragment.OrderFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 我的订单: one OrderFragment per order status (all, 待付款 "0", 待发货 "1", 待收货 "2", 已完成
 * "3"), switched by the tab row and kept with hide/show in center_layout.
 */
public class MyOrderActivity extends FragmentActivity implements View.OnClickListener {

	private Activity mActivity;

	@ViewInject(R.id.tv_all)
	private TextView tv_all;
	@ViewInject(R.id.tv_wait_pay)
	private TextView tv_wait_pay;
	@ViewInject(R.id.tv_wait_send)
	private TextView tv_wait_send;
	@ViewInject(R.id.tv_wait_receive)
	private TextView tv_wait_receive;
	@ViewInject(R.id.tv_finished)
	private TextView tv_finished;

	private FragmentManager mFragmentManager;

	/** order_status of each tab; "" lists every order. */
	private static final String[] STATUS = new String[]{"", "0", "1", "2", "3"};

	/** Each is created on its first selection. */
	private OrderFragment[] fragments = new OrderFragment[STATUS.length];
	private TextView[] tabs;

	private int nowMenuIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_my_order);
		ViewUtils.inject(this);
		mFragmentManager = getSupportFragmentManager();
		// Tab views in the same order as STATUS, so tab i opens the fragment for STATUS[i]; built
		// after injection, because the fields are null before it.
		tabs = new TextView[]{tv_all, tv_wait_pay, tv_wait_send, tv_wait_receive, tv_finished};
		initEvents();
	}

	private void initEvents() {
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
	}

	private void showFragment(int index, FragmentTransaction mFragmentTransaction) {
		// An out-of-range index adds or shows nothing, but onTabSelected still commits the hides
		// and stores the index.
		if (index < 0 || index >= fragments.length) {
			return;
		}
		if (fragments[index] == null) {
			// Added once and afterwards only hidden or shown, so each tab's fragment keeps its
			// view and list across tab switches.
			fragments[index] = new OrderFragment(STATUS[index], false);
			mFragmentTransaction.add(R.id.center_layout, fragments[index]);
		} else {
			mFragmentTransaction.show(fragments[index]);
		}
	}

	private void hideFragments(FragmentTransaction mFragmentTransaction) {
		for (OrderFragment fragment : fragments) {
			if (fragment != null) {
				mFragmentTransaction.hide(fragment);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplies the remembered tab; on a first start this is tab 0 (all orders), whose
		// fragment is created here.
		gotoMenu(nowMenuIndex);
	}

	public void gotoMenu(int index) {
		onTabSelected(index);
		setTabsDisplay(index);
	}

	/**
	 * Only the chosen tab is drawn highlighted.
	 */
	private void setTabsDisplay(int index) {
		for (int i = 0; i < tabs.length; i++) {
			if (i == index) {
				tabs[i].setTextColor(getResources().getColor(R.color.title_main_color));
				tabs[i].setTypeface(Typeface.DEFAULT_BOLD);
				tabs[i].setBackgroundResource(R.drawable.bg_tab_selected);
			} else {
				tabs[i].setTextColor(getResources().getColor(R.color.color_black));
				tabs[i].setTypeface(Typeface.DEFAULT);
				tabs[i].setBackgroundResource(R.color.white);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// super is not called: no fragment is kept in the saved state; onResume adds the saved
		// tab's fragment anew.
		outState.putInt("index", nowMenuIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		nowMenuIndex = savedInstanceState.getInt("index");
	}

	public void onTabSelected(int index) {
		FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
		hideFragments(mFragmentTransaction);
		showFragment(index, mFragmentTransaction);
		nowMenuIndex = index;
		// commitAllowingStateLoss lets a switch made after the state was saved go through without
		// an exception.
		mFragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		// Matches the clicked view against the tab row by identity; a view not in the row changes
		// nothing.
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == v) {
				gotoMenu(i);
				break;
			}
		}
	}

	public void back(View view) {
		finish();
	}
}
