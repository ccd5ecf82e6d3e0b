/*
 * Shows three collect lists as fragments under a top tab widget, one visible at a time. Selecting
 * a tab, from the widget or from gotoMenu, runs one transaction that hides every fragment created
 * so far, then shows the chosen one or creates and adds it on first use. nowMenuIndex records the
 * current tab, goes into the saved-state bundle and is applied again on every onResume, which also
 * updates the widget's highlighted tab.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.calvenia.app.R;
import com.calvenia.app.callback.OnTopTabListener;
import com.calvenia.app.customerViews.CollectTabWidget;
import com.calvenia.app.fragment.CollectFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MyCollectActivity extends FragmentActivity implements OnTopTabListener {

	private Activity mActivity;

	@ViewInject(R.id.collectTabWidget)
	private CollectTabWidget collectTabWidget;

	/** FragmentManager **/
	private FragmentManager mFragmentManager;

	/**
	 * Created on first selection of their tab, with CollectFragment given 1, 2 and 3 for tab
	 * indices 0, 1 and 2. Null means the fragment was never added to the manager.
	 */
	private CollectFragment firstFragment;
	private CollectFragment secondFragment;
	private CollectFragment thirdFragment;

	/**
	 * Index of the tab on screen. It is restored from saved state and shown again by onResume.
	 */
	private int nowMenuIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_my_collect);
		ViewUtils.inject(this);
		mFragmentManager = getSupportFragmentManager();
		// The widget reports taps through onTabSelected.
		collectTabWidget.setOnTopIndicatorListener(this);
	}

	/**
	 * Description ： 显示Fragment
	 * 
	 * @param index
	 * @param mFragmentTransaction
	 */
	private void showFragment(int index,
			FragmentTransaction mFragmentTransaction) {
		// An index outside 0 to 2 shows nothing, and because hideFragments has already run, the
		// content area is left empty.
		switch (index) {
		case 0:
			// The first visit adds a new fragment. Later visits only show the existing instance
			// that hideFragments hid, so it keeps its state and is not created again.
			if (firstFragment == null) {
				firstFragment = new CollectFragment(1);
				mFragmentTransaction.add(R.id.center_layout, firstFragment);
			} else {
				mFragmentTransaction.show(firstFragment);
			}
			break;
		case 1:
			if (secondFragment == null) {
				secondFragment = new CollectFragment(2);
				mFragmentTransaction.add(R.id.center_layout, secondFragment);
			} else {
				mFragmentTransaction.show(secondFragment);
			}
			break;
		case 2:
			if (thirdFragment == null) {
				thirdFragment = new CollectFragment(3);
				mFragmentTransaction.add(R.id.center_layout, thirdFragment);
			} else {
				mFragmentTransaction.show(thirdFragment);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Description ： 隐藏Fragment Description : 修改显示的内容 不会重新加载
	 * 
	 * @param mFragmentTransaction
	 */
	private void hideFragments(FragmentTransaction mFragmentTransaction) {
		// Only fragments already created are hidden. A null field was never added, so there is
		// nothing to hide.
		if (firstFragment != null) {
			mFragmentTransaction.hide(firstFragment);
		}

		if (secondFragment != null) {
			mFragmentTransaction.hide(secondFragment);
		}
		if (thirdFragment != null) {
			mFragmentTransaction.hide(thirdFragment);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Also handles the first display, since no fragment exists before this call. After a
		// restore this is the index read in onRestoreInstanceState, which Android runs before
		// onResume.
		gotoMenu(nowMenuIndex);
	}

	/**
	 * Description ： gotoMenu: Description : 用于判断跳转的页面
	 *
	 * @param index
	 *            页面的索引
	 */
	public void gotoMenu(int index) {
		onTabSelected(index);
		// Updates the widget's tab display to match the fragment just shown.
		collectTabWidget.setTabsDisplay(this, index);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The key "index" must match the one read in onRestoreInstanceState.
		outState.putInt("index", nowMenuIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		nowMenuIndex = savedInstanceState.getInt("index");
	}

	private void initEvents() {

	}

	@Override
	public void onTabSelected(int index) {
		/** Fragment事务 **/
		FragmentTransaction mFragmentTransaction = mFragmentManager
				.beginTransaction();

		// Hiding and showing in the same transaction means the chosen fragment is the only one
		// left visible.
		hideFragments(mFragmentTransaction);// 隐藏页面
		showFragment(index, mFragmentTransaction);// 显示页面
		// Recorded before the commit, so the saved index follows the latest selection.
		nowMenuIndex = index;

		// Commits even if state was already saved. Android then does not throw, but the change may
		// not survive a restore.
		mFragmentTransaction.commitAllowingStateLoss();
	}

	public void back(View view) {
		finish();
	}

}
