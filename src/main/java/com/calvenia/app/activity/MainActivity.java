/*
 * Hosts four tab fragments in R.id.center_layout and switches between them by hiding all of them
 * and showing one in a single transaction. Each fragment is created and added the first time its
 * tab is chosen, and it is kept after that. nowMenuIndex records the selected tab; it is saved
 * with the instance state, and onResume selects it again, which is how tab 0 appears on first
 * launch. The activity also passes WatchAdFragment's message count on to HomeFragment, reloads
 * after the city picker returns, needs two back presses to go to the background, and picks a tab
 * from new intents.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.calvenia.app.R;
import com.calvenia.app.customerViews.MenuTabWidget;
import com.calvenia.app.fragment.AddAdFragment;
import com.calvenia.app.fragment.GamesFragment;
import com.calvenia.app.fragment.HomeFragment;
import com.calvenia.app.fragment.WatchAdFragment;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity implements MenuTabWidget.OnTabSelectedListener, WatchAdFragment.MsgCountListner {
	private FragmentManager mFragmentManager;
	private MenuTabWidget mTabWidget;
	private int nowMenuIndex = 0;
	private Activity mActivity;
	private WatchAdFragment watchAdFragment;
	private AddAdFragment addAdFragment;
	private GamesFragment gamesFragment;
	private HomeFragment homeFragment;
	private int msgCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		mActivity = this;

		initViews();
		initData();
		initEvents();
	}

	private void initViews() {
		mFragmentManager = getSupportFragmentManager();
		mTabWidget = (MenuTabWidget) findViewById(R.id.tab_widget);
	}

	private void initData() {
		
	}

	private void initEvents() {
		mTabWidget.setOnTabSelectedListener(this);
	}

	@Override
	public void onTabSelected(int index) {
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		hideFragments(transaction);
		showFragment(index, transaction);
		nowMenuIndex = index;
		// commitAllowingStateLoss lets a switch made from onResume or onNewIntent go through even
		// if the state has already been saved, losing the change rather than throwing.
		transaction.commitAllowingStateLoss();
	}

	private void showFragment(int index, FragmentTransaction transaction) {
		switch (index) {
		case 0:
			// 首页
			if (watchAdFragment == null) {
				watchAdFragment = new WatchAdFragment();
				transaction.add(R.id.center_layout, watchAdFragment);
			} else {
				transaction.show(watchAdFragment);
			}
			// The listener is set again every time tab 0 is chosen, not only when the fragment is
			// created.
			watchAdFragment.setMsgCountListner(this);
			break;
		case 1:
			// 广告
			if (addAdFragment == null) {
				addAdFragment = new AddAdFragment();
				transaction.add(R.id.center_layout, addAdFragment);
			} else {
				transaction.show(addAdFragment);
			}
			break;
		case 2:
			// 游戏
			if (gamesFragment == null) {
				gamesFragment = new GamesFragment();
				transaction.add(R.id.center_layout, gamesFragment);
			} else {
				transaction.show(gamesFragment);
			}
			break;
		case 3:
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
				transaction.add(R.id.center_layout, homeFragment);
			} else {
				transaction.show(homeFragment);
			}
			break;
		default:
			break;
		}
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (watchAdFragment != null) {
			transaction.hide(watchAdFragment);
		}
		if (addAdFragment != null) {
			transaction.hide(addAdFragment);
		}

		if (gamesFragment != null) {
			transaction.hide(gamesFragment);
		}

		if (homeFragment != null) {
			transaction.hide(homeFragment);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On first launch nowMenuIndex is 0, so this creates and shows WatchAdFragment and updates
		// the tab widget to match.
		gotoMenu(nowMenuIndex);
	}

	public void gotoMenu(int index) {
		onTabSelected(index);
		mTabWidget.setTabsDisplay(MainActivity.this, index);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the selected tab under "index", which onRestoreInstanceState reads back before
		// onResume selects it again.
		outState.putInt("index", nowMenuIndex);
	}

	public static final int REQUEST_CITY_CODE = 8;
	public static final int RESULT_CITY_CODE = 8;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CITY_CODE:
			// A screen recreated behind the picker has no watchAdFragment yet; onResume then creates
			// it, and it loads the chosen city itself.
			if (resultCode == RESULT_CITY_CODE && watchAdFragment != null) {
				watchAdFragment.setCity();
				watchAdFragment.initData();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		nowMenuIndex = savedInstanceState.getInt("index");
	}

	/**
	 * Static, so the two-press window is shared by every instance of this activity.
	 */
	private static Boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}

	/**
	 * Example: a first press at 0 ms sets the flag and shows the toast. A second press at 1500 ms
	 * moves the task to the back. A press after 2000 ms finds the flag cleared by the timer and
	 * counts as a first press again.
	 */
	private void exitBy2Click() {
		Timer tExit = null;
		if (isExit == false) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);

		} else {
			moveTaskToBack(true);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// A missing position extra counts as 0. Position 1 with status "1" first makes sure
		// addAdFragment exists by calling gotoMenu(1), then passes the status to it. Other
		// positions are ignored.
		int showPosition = intent.getIntExtra("position", 0);
		if (showPosition==1) {
			String status = intent.getStringExtra("status");
			if("1".equals(status)){
				gotoMenu(1);
				addAdFragment.setSalesStatus(status);;
			}
			gotoMenu(showPosition);
		} else if(showPosition==0){
			gotoMenu(0);
			// watchAdFragment is non-null here because gotoMenu(0) has just created it if it did
			// not exist yet.
			watchAdFragment.initData();
		}
	}

	@Override
	public void getMsgCount(int msgCount) {
		// The count is cached so getMsgCount() can return it even before HomeFragment has been
		// created.
		this.msgCount = msgCount;
		if (homeFragment != null) {
			homeFragment.setMsgCount(msgCount);
		}
	}

	public int getMsgCount() {
		return msgCount;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops ShareSDK when this activity is destroyed.
		ShareSDK.stopSDK();
	}

}
