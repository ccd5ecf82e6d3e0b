/*
 * Runs a first-launch guide: a ViewPager shows one page per entry of the guide_titles string
 * array, with a row of dots under it that marks the current page. initViews builds the dots and
 * the adapter, and initEvents wires the page listener so that each page change runs showPage,
 * which recolours the dots and shows the start button on the last page only. Pressing that button
 * records through AppInfo that the guide was seen, opens the login or the main screen depending on
 * the stored login state, and finishes this activity.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.applications.AppInfo;
import com.calvenia.app.applications.User;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 引导页, shown on the first launch: a few pages about the app, then on to the login screen or
 * the main screen, as the splash screen would have gone.
 */
public class GuideActivity extends Activity implements View.OnClickListener {
	private Activity mActivity;

	@ViewInject(R.id.vp_guide)
	private ViewPager vp_guide;
	@ViewInject(R.id.ll_dots)
	private LinearLayout ll_dots;
	@ViewInject(R.id.btn_start)
	private Button btn_start;

	/**
	 * Page texts: titles decide the page count and the dot count, while contents may be shorter,
	 * in which case the later pages get empty body text.
	 */
	private String[] titles;
	private String[] contents;
	private ImageView[] dots;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_guide);
		ViewUtils.inject(this);
		initViews();
		initEvents();
	}

	private void initViews() {
		titles = getResources().getStringArray(R.array.guide_titles);
		contents = getResources().getStringArray(R.array.guide_contents);
		dots = new ImageView[titles.length];
		for (int i = 0; i < titles.length; i++) {
			ImageView dot = new ImageView(mActivity);
			// Each dot is 8dp square with 4dp of margin on both sides, converted to pixels for the
			// screen density, so neighbouring dots sit 8dp apart.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Tools.dip2px(mActivity, 8), Tools.dip2px(mActivity, 8));
			lp.leftMargin = Tools.dip2px(mActivity, 4);
			lp.rightMargin = Tools.dip2px(mActivity, 4);
			dot.setLayoutParams(lp);
			ll_dots.addView(dot);
			dots[i] = dot;
		}
		vp_guide.setAdapter(new GuideAdapter());
		// The page listener is only attached later in initEvents, so the first page's dot and
		// button state are drawn here directly.
		showPage(0);
	}

	private void initEvents() {
		btn_start.setOnClickListener(this);
		vp_guide.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Marks the dot of the page shown; the start button appears on the last page only.
	 */
	private void showPage(int position) {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setBackgroundResource(i == position ? R.drawable.dot_focused : R.drawable.dot_normal);
		}
		// With a single title the first page is already the last, so the button shows at once.
		btn_start.setVisibility(position == titles.length - 1 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Ends the guide: it is not shown again, and the user goes on to log in, or to the main
	 * screen when already logged in.
	 */
	private void enterApp() {
		AppInfo.getInstance(mActivity).setNotStartGuide();
		if (!User.getInstance(mActivity).checkLogin()) {
			Tools.gotoActivity(mActivity, LoginActivity.class);
		} else {
			Tools.gotoActivity(mActivity, MainActivity.class);
		}
		// Finished after starting the next screen, so pressing back there does not return to the
		// guide.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start:
			enterApp();
			break;
		default:
			break;
		}
	}

	private class GuideAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the inflated page view itself as its key, so an identity
			// check is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(mActivity).inflate(R.layout.guide_page_item, container, false);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
			tv_title.setText(titles[position]);
			tv_content.setText(position < contents.length ? contents[position] : "");
			// The adapter must add the page itself, because inflate was called with attach set to
			// false.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Drops a page the pager no longer keeps near the current one; it is inflated again if
			// the user swipes back.
			container.removeView((View) object);
		}
	}
}
