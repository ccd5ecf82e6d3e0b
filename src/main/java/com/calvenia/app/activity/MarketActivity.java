/*
 * Hosts a market screen with three tab pages and a search bar whose category is picked from a
 * drop-down popup. Each page is a MarketFragment built with its own numeric argument and added to
 * center_layout the first time it is shown. Tab taps from MarketTabWidget arrive through
 * onTabSelected, which hides every page already created and shows the chosen one in a single
 * transaction, then asks that page to load. A search maps the chosen category to its tab, switches
 * there, passes the typed name to that page and loads it. nowMenuIndex is the current-tab state:
 * seeded from the launching intent, saved and restored with instance state, and re-applied on each
 * resume.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.calvenia.app.R;
import com.calvenia.app.callback.OnTopTabListener;
import com.calvenia.app.customerViews.MarketTabWidget;
import com.calvenia.app.fragment.MarketFragment;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MarketActivity extends FragmentActivity implements
		OnTopTabListener {
	@ViewInject(R.id.et_name)
	private EditText et_name;
	@ViewInject(R.id.tv_search)
	private TextView tv_search;
	@ViewInject(R.id.tv_cata)
	private TextView tv_cata;
	@ViewInject(R.id.marketTabWidget)
	private MarketTabWidget marketTabWidget;
	/**
	 * Support fragment manager whose transactions add, hide and show the three pages.
	 */
	private FragmentManager mFragmentManager;
	/**
	 * The pages are created on first display and then kept: tab 0 holds MarketFragment(2), tab 1
	 * MarketFragment(0), tab 2 MarketFragment(1); each stays null until its tab is first shown.
	 */
	private MarketFragment firstFragment;
	private MarketFragment secondFragment;
	private MarketFragment thirdFragment;
	private Activity mActivity;
	private String type;
	
	/**
	 * Category chosen in the popup, one of "2", "0" or "1"; the value equals the constructor
	 * argument of the page it searches, so "2" goes to tab 0, "0" to tab 1 and "1" to tab 2.
	 */
	private String searchtype = "2";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_market);
		ViewUtils.inject(this);
		type = getIntent().getStringExtra("type");
		mFragmentManager = getSupportFragmentManager();
		// The intent's "type" extra must be a numeric string, since parseInt throws on null or
		// non-numeric text; it becomes the first tab shown, because onResume opens nowMenuIndex.
		nowMenuIndex = Integer.parseInt(type);
		// The popup has to exist before initEvents, whose category click shows it.
		initMenue();
		initViews();
		initEvents();
	}
	
	private PopupWindow menuePop;
	private void initMenue(){
		// The popup and its option listeners are built only once.
		if (menuePop == null) {
			View menueView = ((LayoutInflater) 
					getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popuwindow_cata_select, null);
			// Popup width is half the default display width; height wraps its content.
			int popuwindowWidth = this.getWindowManager().getDefaultDisplay()
					.getWidth()/2;
			menuePop = new PopupWindow(menueView, popuwindowWidth,
					LayoutParams.WRAP_CONTENT);
			TextView tv_miaodui = (TextView) menueView.findViewById(R.id.tv_miaodui);
			TextView tv_duihuan = (TextView) menueView.findViewById(R.id.tv_duihuan);
			TextView tv_show = (TextView) menueView.findViewById(R.id.tv_show);
			tv_miaodui.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Each option only stores its category code, shows its label on tv_cata and
					// closes the popup; the search runs later, on the search tap or the keyboard
					// action.
					searchtype = "2";
					tv_cata.setText("豆兑特区");
					menuePop.dismiss();
				}
			});
			tv_duihuan.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					searchtype = "0";
					tv_cata.setText("兑换商城");
					menuePop.dismiss();
				}
			});
			tv_show.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					searchtype = "1";
					tv_cata.setText("商城选购");
					menuePop.dismiss();
				}
			});
		}
		// 让POP获取焦点,这样当点击POPwindow之外的时候消失
		menuePop.setBackgroundDrawable(new BitmapDrawable());
		menuePop.setOutsideTouchable(true);
		menuePop.setFocusable(true);
	}

	private void initViews() {
		// Registers this activity so tab taps on the widget call onTabSelected.
		marketTabWidget.setOnTopIndicatorListener(this);
	}

	// 切换Fragment显示
	private void showFragment(int index, FragmentTransaction transaction) {
		// An index outside 0 to 2 adds or shows nothing, so after hideFragments no page is
		// visible.
		switch (index) {
		case 0:
			// First display adds the page; later displays only show the kept instance, so its
			// loaded state survives tab switches.
			if (firstFragment == null) {
				firstFragment = new MarketFragment(2);
				transaction.add(R.id.center_layout, firstFragment);
			} else {
				transaction.show(firstFragment);
			}
			break;
		case 1:
			if (secondFragment == null) {
				secondFragment = new MarketFragment(0);
				transaction.add(R.id.center_layout, secondFragment);
			} else {
				transaction.show(secondFragment);
			}
			break;
		case 2:
			if (thirdFragment == null) {
				thirdFragment = new MarketFragment(1);
				transaction.add(R.id.center_layout, thirdFragment);
			} else {
				transaction.show(thirdFragment);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Hides only pages already created; combined with the show in the same transaction, just the
	 * chosen page ends up visible.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (firstFragment != null) {
			transaction.hide(firstFragment);
		}
		if (secondFragment != null) {
			transaction.hide(secondFragment);
		}
		if (thirdFragment != null) {
			transaction.hide(thirdFragment);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onRestoreInstanceState runs before onResume, so a restored index takes priority over the
		// intent value; every resume re-selects and reloads the current tab.
		gotoMenu(nowMenuIndex);
	}

	public void gotoMenu(int index) {
		onTabSelected(index);
		// Syncs the tab widget's highlight, since onTabSelected only swaps pages.
		marketTabWidget.setTabsDisplay(this, index);
	}

	// 保存位置
	private int nowMenuIndex = 0;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the tab index is saved, under "index".
		outState.putInt("index", nowMenuIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Read back here so the following onResume opens this tab.
		nowMenuIndex = savedInstanceState.getInt("index");
	}

	private void initEvents() {
		tv_cata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup opens under tv_cata, shifted 8 pixels down.
				menuePop.showAsDropDown(tv_cata, 0, 8);
			}
		});
		tv_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tools.hideSoftKeybord(mActivity);
				// Category to tab: "0" opens tab 1, "1" opens tab 2, "2" opens tab 0; the keyboard
				// search below uses the same mapping.
				if ("0".equals(searchtype)) {
					searchTabChange(1);
				}else if ("1".equals(searchtype)) {
					searchTabChange(2);
				}else if ("2".equals(searchtype)) {
					searchTabChange(0);
				}
			}
		});
		et_name.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action runs a search and consumes the event by
				// returning true; any other action returns false for default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					Tools.hideSoftKeybord(mActivity);
					if ("0".equals(searchtype)) {
						searchTabChange(1);
					}else if ("1".equals(searchtype)) {
						searchTabChange(2);
					}else if ("2".equals(searchtype)) {
						searchTabChange(0);
					}
					return true;
				}
				return false;
			}
		});
	}
	
	public void back(View view) {
		finish();
	}

	@Override
	public void onTabSelected(int index) {
		// Hiding, showing and the index update go into one transaction; commitAllowingStateLoss
		// lets it commit even after state has been saved, at the cost of the change not being kept
		// if the activity is restored.
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		hideFragments(transaction);
		showFragment(index, transaction);
		nowMenuIndex = index;
		transaction.commitAllowingStateLoss();
		// For index 0 to 2, showFragment has just created the page if it was null, so the field is
		// set here.
		if (index == 0) {
			firstFragment.firstLoad();
		} else if (index == 1) {
			secondFragment.firstLoad();
		} else if (index == 2) {
			thirdFragment.firstLoad();
		}
	}

	/**
	 * Callers pass the tab that matches searchtype, so the page searched below is the one just
	 * shown.
	 */
	public void searchTabChange(int index) {
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		hideFragments(transaction);
		showFragment(index, transaction);
		nowMenuIndex = index;
		transaction.commitAllowingStateLoss();
		// The name search is sent to the category's page before firstLoad runs.
		if ("0".equals(searchtype)) {
			secondFragment.searchGoodsByName(et_name.getText().toString());
		}else if ("1".equals(searchtype)) {
			thirdFragment.searchGoodsByName(et_name.getText().toString());
		}else if ("2".equals(searchtype)) {
			firstFragment.searchGoodsByName(et_name.getText().toString());
		}
		if (index == 0) {
			firstFragment.firstLoad();
		} else if (index == 1) {
			secondFragment.firstLoad();
		} else if (index == 2) {
			thirdFragment.firstLoad();
		}
		// A search switch doesn't go through gotoMenu, so the widget highlight is updated here.
		marketTabWidget.setTabsDisplay(this, index);
	}
}
