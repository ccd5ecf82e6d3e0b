package com.calvenia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.callback.OnTopTabListener;
import com.calvenia.app.customerViews.HongbaoTabWidget;
import com.calvenia.app.fragment.HongbaoFragment;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 我的红包: red packets received (HongbaoFragment 1) and sent (HongbaoFragment 2) in two tabs, and
 * 发红包, which opens SendHongbaoActivity; a packet sent there (result 12) reloads the sent tab.
 */
public class MyHongbaoActivity extends FragmentActivity implements OnTopTabListener {

	private Activity mActivity;

	@ViewInject(R.id.hongbaoTabWidget)
	private HongbaoTabWidget hongbaoTabWidget;
	@ViewInject(R.id.tv_send)
	private TextView tv_send;

	private FragmentManager mFragmentManager;

	/** Each is created on its first selection. */
	private HongbaoFragment firstFragment;
	private HongbaoFragment secondFragment;

	private int nowMenuIndex = 0;

	/** Request code, and the result SendHongbaoActivity sets after a packet is sent. */
	public static final int SEND_HONGBAO_CODE = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_my_hongbao);
		ViewUtils.inject(this);
		mFragmentManager = getSupportFragmentManager();
		hongbaoTabWidget.setOnTopIndicatorListener(this);
		tv_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tools.gotoActivityForResult(mActivity, SendHongbaoActivity.class, SEND_HONGBAO_CODE);
			}
		});
	}

	private void showFragment(int index, FragmentTransaction mFragmentTransaction) {
		switch (index) {
		case 0:
			if (firstFragment == null) {
				firstFragment = new HongbaoFragment(1);
				mFragmentTransaction.add(R.id.center_layout, firstFragment);
			} else {
				mFragmentTransaction.show(firstFragment);
			}
			break;
		case 1:
			if (secondFragment == null) {
				secondFragment = new HongbaoFragment(2);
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
		onTabSelected(index);
		hongbaoTabWidget.setTabsDisplay(this, index);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SEND_HONGBAO_CODE && resultCode == SEND_HONGBAO_CODE) {
			// onResume, which runs next, shows the sent tab. A sent tab that already has its view
			// reloads here; one not created yet loads when it is.
			nowMenuIndex = 1;
			if (secondFragment != null && secondFragment.getView() != null) {
				secondFragment.loadData();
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

	@Override
	public void onTabSelected(int index) {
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
