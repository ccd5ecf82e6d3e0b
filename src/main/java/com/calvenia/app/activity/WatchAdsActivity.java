/*
 * Shows ad categories as swipeable tab pages, each page an AdsFragment built from a category id,
 * plus a popup grid of the same categories for jumping straight to a page. onCreate injects the
 * views and then calls loadData, which fetches the categories asynchronously. Only a successful,
 * non-empty result prepends two fixed entries, attaches the pager adapter and builds the popup.
 * listTabs feeds both the pager adapter and the grid adapter, so a grid position is the same as a
 * page index. The toggle and enter buttons do nothing until that load has set adapter and
 * myPagerAdapter.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.adapter.CataGridAdapter;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.ReturnCallbackForList;
import com.calvenia.app.customerViews.PagerSlidingTabStrip;
import com.calvenia.app.fragment.AdsFragment;
import com.calvenia.app.service.MemberService;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WatchAdsActivity extends FragmentActivity {


    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;

    @ViewInject(R.id.tabs)
    private PagerSlidingTabStrip pagerSlidingTabStrip;

    @ViewInject(R.id.line)
    private View line;

    @ViewInject(R.id.iv_toggole)
    private ImageView iv_toggole;

    @ViewInject(R.id.tv_enter)
    private TextView tv_enter;

    @ViewInject(R.id.tv_left)
    private TextView tv_left;

    private PopupWindow menuePop;
    private Activity mActivity;


    /**
     * Category maps keyed by "id" and "name". loadData replaces this with the server's list, and
     * MyPagerAdapter and CataGridAdapter then read it by position.
     */
    private List<Map<String, Object>> listTabs = new ArrayList<Map<String, Object>>();
    private CataGridAdapter adapter;
    private MyPagerAdapter myPagerAdapter;
    private MemberService memberService;

    /**
     * Creates the MemberService on first use and reuses it for later calls.
     */
    private MemberService getMemberService() {
        if (memberService == null) {
            memberService = new MemberService();
        }
        return memberService;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = WatchAdsActivity.this;
        setContentView(R.layout.activity_watch_ads);
        // Injection must follow setContentView so the @ViewInject fields resolve against the
        // inflated layout, because loadData and initEvents use them.
        ViewUtils.inject(this);
        loadData();
        initEvents();
    }

    private void initEvents() {

        iv_toggole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the menu hides the tab strip and the enter button and shows tv_left. It
                // marks the current page in the grid and drops the popup below line. The dismiss
                // listener set in initMenue undoes these visibility changes.
                if (listTabs != null && listTabs.size() > 0) {
                    if (adapter != null) {
                        tv_left.setVisibility(View.VISIBLE);
                        tv_enter.setVisibility(View.GONE);
                        pagerSlidingTabStrip.setVisibility(View.GONE);
                        adapter.updateStatus(viewPager.getCurrentItem());
                        menuePop.showAsDropDown(line);
                    }
                }
            }
        });

        tv_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myPagerAdapter != null) {
                    // currentFragment is the page last passed to setPrimaryItem, which is the
                    // visible page. An empty ad id gives a toast; otherwise the id is passed as
                    // "id" to AdsDetailActivity.
                    String cataId = myPagerAdapter.currentFragment.getAdId();
                    if (TextUtils.isEmpty(cataId)) {
                        Tools.showToast(mActivity, "当前所在分类没有广告");
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", "" + cataId);
                        Tools.gotoActivityAtParams(mActivity, AdsDetailActivity.class, bundle);
                    }
                }

            }
        });
    }

    private void loadData() {
        // Without a network only a toast is shown and nothing is retried, so the pager stays
        // without tabs.
        if (!NetworkBroadcast.getNetState()) {
            Tools.showToast(mActivity, "网络连接不给力哦！");
        } else {
            getMemberService().querySystemCategorys(new ReturnCallbackForList() {
                @Override
                public void callback(int code, String msg, List<Map<String, Object>> list) {
                    // Code 1 is success; any other code toasts the server's message.
                    if (code == 1) {
                        listTabs = list;
                        if (listTabs != null && listTabs.size() > 0) {
                            Map<String, Object> tuijian = new HashMap<String, Object>();
                            Map<String, Object> zuixin = new HashMap<String, Object>();
                            zuixin.put("id", "-2");
                            zuixin.put("name", "最新");
                            tuijian.put("id", "-1");
                            tuijian.put("name", "推荐");
                            // Inserting at 0 and then at 1 puts tuijian ("-1") first and zuixin
                            // ("-2") second, shifting the server categories back by two. For
                            // example, [A, B] becomes [tuijian, zuixin, A, B], which gives four
                            // pages.
                            listTabs.add(0, tuijian);
                            listTabs.add(1, zuixin);
                            pagerSlidingTabStrip.setTextSize(18);
                            // The adapter is set on the pager before setViewPager so the strip can
                            // read the page count and titles.
                            myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
                            viewPager.setAdapter(myPagerAdapter);
                            pagerSlidingTabStrip.setViewPager(viewPager);
                            // Built after listTabs is final, so the grid lists the same entries in
                            // the same order as the pages.
                            initMenue();
                        }
                    } else {
                        Tools.showToast(mActivity, msg);
                    }
                }
            });
        }
    }

    //初始化菜单
    private void initMenue() {
        GridView gridView = null;
        // The popup view is inflated once and fills the screen.
        if (menuePop == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.popuwindow_cata, null);
            gridView = (GridView) view.findViewById(R.id.gridView);
            int width = getWindowManager().getDefaultDisplay().getWidth();
            menuePop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        adapter = new CataGridAdapter(mActivity, listTabs);
        gridView.setAdapter(adapter);
        // The background drawable, together with outside-touchable and focusable, lets a touch
        // outside the popup or the back key dismiss it.
        menuePop.setBackgroundDrawable(new BitmapDrawable());
        menuePop.setOutsideTouchable(true);
        menuePop.setFocusable(true);
        menuePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tv_left.setVisibility(View.GONE);
                tv_enter.setVisibility(View.VISIBLE);
                pagerSlidingTabStrip.setVisibility(View.VISIBLE);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is used directly as the pager index, which works because both
                // adapters read listTabs.
                viewPager.setCurrentItem(position);
                menuePop.dismiss();
            }
        });
    }

    public void back(View view) {
        finish();
    }

    /**
     * 切换tab页
     */
    class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * Set in setPrimaryItem and null until the pager first reports a primary page.
         */
        AdsFragment currentFragment;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when its FragmentManager has no fragment yet
            // for that position. Each new page receives its category id as a string.
            return AdsFragment.newInstance("" + listTabs.get(position).get("id"));
        }

        @Override
        public int getCount() {
            return listTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "" + listTabs.get(position).get("name");
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The cast holds because getItem only ever creates AdsFragment pages.
            currentFragment = (AdsFragment) object;
            super.setPrimaryItem(container, position, object);
        }
    }
}
