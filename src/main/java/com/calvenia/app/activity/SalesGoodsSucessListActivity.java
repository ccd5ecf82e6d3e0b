/*
 * Lists approved goods of one kind on two swipeable pages, each a SalesGoodsFragment built from
 * the "type" extra and a page number of 1 or 2. The tab widget and the pager are kept in step both
 * ways: a tab tap calls onTabSelected, which moves the pager, and a swipe calls setTabsDisplay on
 * the widget. The type also picks the title, and -1 or any other value leaves the title unset.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.callback.OnTopTabListener;
import com.calvenia.app.customerViews.SalesSuccessGoodsTabWidget;
import com.calvenia.app.fragment.SalesGoodsFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class SalesGoodsSucessListActivity extends FragmentActivity implements
		OnTopTabListener {

	@ViewInject(R.id.viewPager)
	private ViewPager viewPager;

	@ViewInject(R.id.salesSuccessGoodsTabWidget)
	private SalesSuccessGoodsTabWidget salesSuccessGoodsTabWidget;

	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	public SalesGoodsFragment leftFragment;

	public SalesGoodsFragment rightFragment;

	private Activity mActivity;

	// 0：审核成功的<兑换>商品、1：审核成功的<展示>商品、2：审核成功的<秒兑>商品
	private int type = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_sales_goods_success_list);
		ViewUtils.inject(this);
		type = getIntent().getIntExtra("type", -1);
		if (type == 0) {
			tv_title.setText("审核成功的兑换商品");
		} else if (type == 1) {
			tv_title.setText("审核成功的展示商品");
		} else if (type == 2) {
			tv_title.setText("审核成功的秒兑商品");
		}
		salesSuccessGoodsTabWidget.setOnTopIndicatorListener(this);

		List<Fragment> fragmentList = new ArrayList<Fragment>();
		// The fragment at list index 0 gets second argument 1 and the one at index 1 gets 2, so
		// pager positions 0 and 1 line up with them.
		leftFragment = new SalesGoodsFragment(type, 1);
		rightFragment = new SalesGoodsFragment(type, 2);

		fragmentList.add(0, leftFragment);
		fragmentList.add(1, rightFragment);
		
		viewPager.setAdapter(new MyAdapter(getSupportFragmentManager(),
				fragmentList));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				salesSuccessGoodsTabWidget.setTabsDisplay(mActivity, position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Serves the fixed two-fragment list. Positions come straight from the pager, which keeps them
	 * below getCount.
	 */
	class MyAdapter extends FragmentPagerAdapter {
		List<Fragment> fragments;

		public MyAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	/**
	 * 退出
	 * 
	 * @param view
	 */
	public void back(View view) {
		finish();
	}

	@Override
	public void onTabSelected(int index) {
		// The tab widget's index is passed straight to the pager, so tab order must match the
		// fragment list order.
		viewPager.setCurrentItem(index);
	}

}
