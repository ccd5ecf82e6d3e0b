package com.calvenia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.calvenia.app.R;
import com.calvenia.app.callback.OnTopTabListener;
import com.calvenia.app.customerViews.DuihuanTabWidget;
import com.calvenia.app.fragment.OrderFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 我的兑换: on-site exchanges in two OrderFragment tabs, 等待兑换 (order_status "4") and 兑换成功
 * ("5"), switched by hide/show in center_layout.
 */
public class MyDuihuanActivity extends FragmentActivity implements OnTopTabListener {

	private Activity mActivity;

	@ViewInject(R.id.duihuanTabWidget)
	private DuihuanTabWidget duihuanTabWidget;

	private FragmentManager mFragmentManager;

	/** Each is created on its first selection. */
	private OrderFragment firstFragment;
	private OrderFragment secondFragment;

	private int nowMenuIndex = 0;
	/** Tab the widget shows checked; it starts with tab 0. */
	private int displayedIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_my_duihuan);
		ViewUtils.inject(this);
		mFragmentManager = getSupportFragmentManager();
		duihuanTabWidget.setOnTopIndicatorListener(this);
	}

	private void showFragment(int index, FragmentTransaction mFragmentTransaction) {
		switch (index) {
		case 0:
			if (firstFragment == null) {
				firstFragment = new OrderFragment("4", true);
				mFragmentTransaction.add(R.id.center_layout, firstFragment);
			} else {
				mFragmentTransaction.show(firstFragment);
			}
			break;
		case 1:
			if (secondFragment == null) {
				secondFragment = new OrderFragment("5", true);
				mFragmentTransaction.add(R.id.center_layout, secondFragment);
			} else {
				mFragmentTransaction.show(secondFragment);
			}
			break;
		default:
			break;
		}
	}

	private void hideFragments(FragmentTransaction mFragmentTransaction) {
		if (firstFragment != null) {
			mFragmentTransaction.hide(firstFragment);
		}
		if (secondFragment != null) {
			mFragmentTransaction.hide(secondFragment);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		gotoMenu(nowMenuIndex);
	}

	public void gotoMenu(int index) {
		boolean changed = index != displayedIndex;
		onTabSelected(index);
		// The widget is redrawn only when the tab changes: its underline animation is not restarted
		// on every resume while the new list starts its pull-to-refresh.
		if (changed) {
			duihuanTabWidget.setTabsDisplay(this, index);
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

	@Override
	public void onTabSelected(int index) {
		// A click on the widget has already redrawn it.
		displayedIndex = index;
		FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
		hideFragments(mFragmentTransaction);
		showFragment(index, mFragmentTransaction);
		nowMenuIndex = index;
		mFragmentTransaction.commitAllowingStateLoss();
	}

	public void back(View view) {
		finish();
	}
}
