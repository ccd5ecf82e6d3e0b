/*
 * Shows a paged, pull-to-refresh list fetched by MemberService.youhuiList for the id from the "id"
 * intent extra, drawn by YouhuiIndexAdapter. A delayed task in onCreate loads the first page.
 * After that, pulling down calls loadData(false) to restart at page 1 and scrolling to the end
 * calls loadData(true) for the next page. Each request sends the id, the user's token and city id,
 * an empty string, the page and pageSize. Its callback updates the load-more state and the shared
 * listData.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.calvenia.app.R;
import com.calvenia.app.adapter.YouhuiIndexAdapter;
import com.calvenia.app.applications.User;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.ReturnCallbackForList;
import com.calvenia.app.service.MemberService;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SalesMoreCouponsActivity extends Activity
{
    @ViewInject(R.id.listView)
    private ListView listView;
    private YouhuiIndexAdapter adapter;
    @ViewInject(R.id.load_more_list_view_container)
    private LoadMoreListViewContainer loadMoreListViewContainer;
    @ViewInject(R.id.store_house_ptr_frame)
    private PtrClassicFrameLayout ptrFrame;
    private Activity mActivity;
    /**
     * Number of the page last requested, starting at 1. It changes only when the network is up.
     */
    private int pageNum = 1;
    private int pageSize = 5;
    /**
     * The adapter holds this same instance, so changes here appear after notifyDataSetChanged.
     */
    private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
    private MemberService memberService;
    /**
     * Read in init from the "id" extra. It is null if the extra is missing and is passed unchanged
     * to every request.
     */
    private String id;

    private MemberService getMemberService()
    {
        if (memberService == null)
        {
            memberService = new MemberService();
        }
        return memberService;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_sales_more_coupons);
        ViewUtils.inject(this);
        init();
        // Deferred by 100 ms so it runs after init and initEvents have set up the adapter and
        // handlers.
        ptrFrame.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                ptrFrame.autoRefresh(true);
                loadData(false);
            }
        }, 100);
        initEvents();
    }

    private void loadData(final boolean isUp)
    {
        // When offline, only the refresh indicator is stopped and pageNum keeps its value.
        if (!NetworkBroadcast.getNetState())
        {
            Tools.showToast(mActivity, "网络连接不给力哦！");
            ptrFrame.refreshComplete();
        }
        else
        {
            // A refresh goes back to page 1, while a load-more moves on, for example from page 2
            // to page 3.
            if (isUp)
            {
                pageNum++;
            }
            else
            {
                pageNum = 1;
            }
            getMemberService().youhuiList(id, User.getInstance(mActivity).getToken(),
                    User.getInstance(mActivity).getCityId(), "", pageNum + "", pageSize + "",
                    new ReturnCallbackForList()
                    {
                        @Override
                        public void callback(int code, String msg, List<Map<String, Object>> list)
                        {
                            ptrFrame.refreshComplete();
                            if (list != null && list.size() > 0)
                            {
                                // With pageSize 5, a 4-row page tells the container no more pages
                                // remain, while a 5-row page leaves load-more on. An empty page 1
                                // is reported as an empty result.
                                if (list.size() < pageSize)
                                {
                                    loadMoreListViewContainer.loadMoreFinish(false, false);
                                }
                                else
                                {
                                    loadMoreListViewContainer.loadMoreFinish(false, true);
                                }
                            }
                            else
                            {
                                if (pageNum == 1)
                                {
                                    loadMoreListViewContainer.loadMoreFinish(true, false);
                                }
                                else
                                {
                                    loadMoreListViewContainer.loadMoreFinish(false, false);
                                }
                            }
                            if (code == 1)
                            {
                                // A refresh replaces the rows and a load-more appends to them. On
                                // any code other than 1 the rows stay and msg is shown as a toast.
                                if (!isUp)
                                {
                                    listData.clear();
                                }
                                listData.addAll(list);
                                adapter.setList(listData);
                                adapter.notifyDataSetChanged();
                            }
                            else
                            {
                                Tools.showToast(mActivity, msg);
                            }
                        }
                    }
            );
        }
    }

    private void initEvents()
    {
        ptrFrame.setPtrHandler(new PtrHandler()
        {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header)
            {
                // A pull-down refresh starts only when listView is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame)
            {
                loadData(false);
            }
        });
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler()
        {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer)
            {
                loadData(true);
            }
        });
    }

    private void init()
    {
        // Must run before the first loadData, which sends this id.
        id = getIntent().getStringExtra("id");
        loadMoreListViewContainer.useDefaultHeader();
        // Lets the container call onLoadMore by itself when the list reaches its end.
        loadMoreListViewContainer.setAutoLoadMore(true);
        adapter = new YouhuiIndexAdapter(mActivity, listData);
        listView.setAdapter(adapter);
        ptrFrame.setLastUpdateTimeRelateObject(this);
    }

    public void back(View view)
    {
        finish();
    }
}
