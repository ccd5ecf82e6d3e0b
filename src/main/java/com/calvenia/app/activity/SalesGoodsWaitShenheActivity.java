/*
 * Shows a paged, pull-to-refresh list fetched by MemberService.getSalesGoodsList for the category
 * in the "type" intent extra. Types 0, 1 and 2 each set their own title; any other value leaves
 * the title from the layout. onCreate wires the views and then starts the first page load from a
 * delayed task. After that, pulling down calls loadData(false) and scrolling to the end calls
 * loadData(true). Each callback updates the refresh and load-more indicators, the empty message
 * and listData, which is the one list shared with the adapter.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.adapter.SalesGoodsWaitShenheAdapter;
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

public class SalesGoodsWaitShenheActivity extends Activity
{
    private Activity mActivity;
    @ViewInject(R.id.listView)
    private ListView listView;
    private SalesGoodsWaitShenheAdapter adapter;
    @ViewInject(R.id.ll_message)
    private LinearLayout ll_message;
    private MemberService memberService;
    private Dialog waitDialog;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    /**
     * Category sent to the server as a string. It stays -1 when the intent has no "type" extra and
     * is then sent as "-1".
     */
    private int type = -1;
    // 定义上拉加载下拉刷新控件
    @ViewInject(R.id.load_more_list_view_container)
    private LoadMoreListViewContainer loadMoreListViewContainer;
    @ViewInject(R.id.store_house_ptr_frame)
    private PtrClassicFrameLayout ptrFrame;
    /**
     * 1-based number of the page last requested. loadData resets it to 1 on refresh and increments
     * it before each load-more.
     */
    private int pageNum = 1;
    private int pageSize = 5;
    /**
     * The adapter gets this same instance in init and again through setList, so clearing or
     * appending here changes what the list shows once notifyDataSetChanged runs.
     */
    private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();

    /**
     * Creates the service on first use and reuses it for later page requests.
     */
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
        setContentView(R.layout.activity_sales_goods_wait_shenhe);
        ViewUtils.inject(this);
        type = getIntent().getIntExtra("type", -1);
        if (type == 0)
        {
            tv_title.setText("审核中的兑换商品");
        }
        else if (type == 1)
        {
            tv_title.setText("审核中的展示商品");
        }
        else if (type == 2)
        {
            tv_title.setText("审核中的秒兑商品");
        }
        init();
        // Runs 100 ms later, after initEvents below has installed the handlers, so the first page
        // is fetched with the refresh header showing.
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

    private void initEvents()
    {
        ptrFrame.setPtrHandler(new PtrHandler()
        {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header)
            {
                // A refresh may start only when listView cannot scroll further up, that is, when
                // its first row is at the top.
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

    /**
     * isUp true fetches the next page and appends it; false goes back to page 1 and replaces the
     * list. When offline, pageNum is left unchanged and the refresh indicator is stopped, and a
     * load-more is finished so that a later one can start.
     */
    private void loadData(final boolean isUp)
    {
        if (!NetworkBroadcast.getNetState())
        {
            Tools.showToast(mActivity, "网络连接不给力哦！");
            ptrFrame.refreshComplete();
            if (isUp)
            {
                loadMoreListViewContainer.loadMoreFinish(false, true);
            }
        }
        else
        {
            if (isUp)
            {
                pageNum++;
            }
            else
            {
                pageNum = 1;
            }
            // Sends the token, the category, a fixed "0", the page and the size as strings. For
            // example, a refresh followed by two load-mores sends page "3" with size "5".
            getMemberService().getSalesGoodsList(User.getInstance(mActivity).getToken(),
                    type + "", "0", pageNum + "", pageSize + "", new ReturnCallbackForList()
                    {
                        @Override
                        public void callback(int code, String msg, List<Map<String, Object>> list)
                        {
                            ptrFrame.refreshComplete();
                            // Hides the empty message first; only an empty first page shows it
                            // again below.
                            ll_message.setVisibility(View.GONE);
                            if (list != null && list.size() > 0)
                            {
                                // A short page ends paging. With pageSize 5, a 3-row page means
                                // there are no more rows, while a full 5-row page leaves load-more
                                // on. The first argument of loadMoreFinish marks an empty result
                                // and the second says whether more pages remain.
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
                                // When nothing came back on page 1, the list is empty and the
                                // message is shown. On a later page the earlier rows stay and
                                // paging simply stops.
                                if (pageNum == 1)
                                {
                                    ll_message.setVisibility(View.VISIBLE);
                                    loadMoreListViewContainer.loadMoreFinish(true, false);
                                }
                                else
                                {
                                    loadMoreListViewContainer.loadMoreFinish(false, false);
                                }
                            }
                            if (code == 1)
                            {
                                // A refresh replaces the rows and a load-more appends to them.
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

    private void init()
    {
        loadMoreListViewContainer.useDefaultHeader();
        // Lets the container call onLoadMore by itself when the list is scrolled to its end.
        loadMoreListViewContainer.setAutoLoadMore(true);
        ptrFrame.setLastUpdateTimeRelateObject(this);
        // Keeps horizontal swipes from starting a pull-down refresh.
        ptrFrame.disableWhenHorizontalMove(true);
        adapter = new SalesGoodsWaitShenheAdapter(mActivity, listData);
        listView.setAdapter(adapter);
    }

    public void back(View view)
    {
        finish();
    }
}
