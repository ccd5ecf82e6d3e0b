/*
 * Shows a paged, pull-to-refresh list of investment-promotion entries, optionally filtered by an
 * industry category. onCreate wires the views, fetches categories and schedules the first load.
 * Pull-down, scroll-to-bottom and category selection all call listData, which keeps pageNum and
 * the shared listData list consistent with the adapter. A row tap opens the detail screen with
 * that row's id.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.adapter.InvestInfoAdapter;
import com.calvenia.app.adapter.LocationAdapter;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.LocationCallback;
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

/**
 * 招商信息
 */
public class InvestInfoActivity extends Activity  {
    @ViewInject(R.id.listView)
    private ListView listView;
    /**
     * 1-based page index for the query. It is reset to 1 on a fresh load and incremented on
     * load-more.
     */
    private int pageNum = 1;
    /**
     * Rows per page. A shorter reply means no further pages.
     */
    private int pageSize = 5;
    /**
     * List shared with the adapter. It is cleared on a fresh load and appended to on load-more.
     */
    private List<Map<String, Object>> listData = new ArrayList<>();
    private InvestInfoAdapter adapter;
    private Activity mActivity;
    @ViewInject(R.id.load_more_list_view_container)
    private LoadMoreListViewContainer loadMoreListViewContainer;
    @ViewInject(R.id.store_house_ptr_frame)
    private PtrClassicFrameLayout ptrFrame;
    private LocationAdapter locationAdapter;
    @ViewInject(R.id.rl_type)private RelativeLayout rl_type;
    private MemberService memberService;
    @ViewInject(R.id.tv_type)private TextView tv_type;
    /**
     * Categories from the last successful fetch. They back the filter dialog's adapter.
     */
    private List<Map<String, Object>> cataList;
    /**
     * Chosen category, or null for no filter. Its "id" is sent as the filter.
     */
    private Map<String, Object> selectCata;
    /**
     * The service is created lazily on first call and then reused.
     */
    private MemberService getMemberService(){
        if(null == memberService){
            memberService = new MemberService();
        }
        return memberService;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_invest_info);
        ViewUtils.inject(this);
        loadMoreListViewContainer.useDefaultHeader();
        loadMoreListViewContainer.setAutoLoadMore(true);
        adapter = new InvestInfoAdapter(mActivity,listData);
        listView.setAdapter(adapter);
        ptrFrame.setLastUpdateTimeRelateObject(this);
        getCataData();
        // Posting with a delay lets onCreate finish first, so initEvents has set the refresh and
        // load-more handlers before autoRefresh runs.
        ptrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrFrame.autoRefresh(true);
                listData(false);
            }
        }, 100);
        initEvents();
    }

    /**
     * Fetches categories for the filter dialog. Offline it only shows a toast. The adapter is
     * built only on reply code 1 with a non-null list, and until then a category tap retries this
     * fetch.
     */
    private void getCataData(){
        if(!NetworkBroadcast.getNetState()){
            Tools.showToast(mActivity,"网络连接不给力哦！");
            return;
        }
        getMemberService().querySystemCategorys(new ReturnCallbackForList() {
            @Override
            public void callback(int code, String msg, List<Map<String, Object>> list) {
                if(code == 1){
                    cataList = list;
                    if(null != list) {
                        locationAdapter = new LocationAdapter(mActivity, cataList);
                    }
                }
            }
        });
    }
    /**
     * 事件初始化
     */
    private void initEvents(){
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                // Pull-to-refresh starts only when the list is already at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, listView, header);
            }
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                listData(false);
            }
        });
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                listData(true);
            }
        });
        rl_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No categories yet, so the tap refetches them instead of showing the dialog.
                if(null == locationAdapter){
                    getCataData();
                    return;
                }
                Tools.selectCityDialog(mActivity, locationAdapter, "选择行业分类", new LocationCallback() {
                    @Override
                    public void onCallback(Map<String, Object> location) {
                        selectCata = location;
                        // Choosing a category updates the label and reloads from page 1. A null
                        // choice changes nothing.
                        if(null != selectCata) {
                            tv_type.setText(String.valueOf(selectCata.get("name")));
                            listData(false);
                        }
                    }
                });
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row view carries the adapter's Holder as its tag, and its data map provides
                // the id passed on.
                InvestInfoAdapter.Holder holder = (InvestInfoAdapter.Holder)view.getTag();
                Bundle bundle = new Bundle();
                bundle.putString("id",String.valueOf(holder.data.get("id")));
                Tools.gotoActivityAtParams(mActivity, InvestInfoDetailActivity.class, bundle);
            }
        });
    }
    /**
     * 执行查询
     * @param isUp true 加载下一页，false 从第一页重新加载
     */
    private void listData(boolean isUp){
        if(!NetworkBroadcast.getNetState()){
            Tools.showToast(mActivity,"网络连接不给力哦！");
            ptrFrame.refreshComplete();
            if(isUp){
                loadMoreListViewContainer.loadMoreFinish(false,true);
            }
            return;
        }
        // An empty string means no category filter.
        String cata = "";
        if(null != selectCata){
            cata = String.valueOf(selectCata.get("id"));
        }
        // The page number is updated before the request. For example, a load-more after page 1
        // requests page 2, and a refresh requests page 1.
        if(isUp){
            pageNum ++;
        }else{
            pageNum = 1;
        }
        getMemberService().getCompanyBusiness(cata, pageNum+"", pageSize+"", new ReturnCallbackForList() {
            @Override
            public void callback(int code, String msg, List<Map<String, Object>> list) {
                // Stops the refresh animation in every callback.
                ptrFrame.refreshComplete();
                // With pageSize 5, a reply of 5 rows reports more pages, and a reply of 1 to 4
                // rows reports the end.
                if (null != list && list.size() > 0) {
                    if(list.size() < pageSize){
                        loadMoreListViewContainer.loadMoreFinish(false,false);
                    }else{
                        loadMoreListViewContainer.loadMoreFinish(false,true);
                    }
                } else {
                    // An empty first page marks the list as empty. An empty later page only marks
                    // the end, so earlier rows stay without an empty notice. For example, pageNum
                    // 3 with no rows gives (false, false).
                    if(pageNum == 1) {
                        loadMoreListViewContainer.loadMoreFinish(true, false);
                    }else{
                        loadMoreListViewContainer.loadMoreFinish(false, false);
                    }
                }
                if(code == 1){
                    // A fresh load drops old rows, while load-more appends.
                    if(!isUp){
                        listData.clear();
                    }
                    listData.addAll(list);
                    adapter.setList(listData);
                    adapter.notifyDataSetChanged();
                }else{
                    Tools.showToast(mActivity,msg);
                }
            }
        });
    }
    /**
     * The public method taking a View matches the signature a layout onClick attribute requires.
     */
    public void back(View view) {
        finish();
    }
}
