/*
 * Shows a paged, pull-to-refresh list of sales entries for the user's city, with an optional
 * industry-category filter. onCreate wires the views, starts the category fetch and schedules the
 * first page load. Pull-down, scroll-to-bottom and category selection all go through listData,
 * which keeps pageNum and the shared listData list in step with what the adapter displays. Tapping
 * a row opens its detail screen with the row's id, and the search icon opens a separate search
 * screen.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.adapter.FindSalesAdapter;
import com.calvenia.app.adapter.LocationAdapter;
import com.calvenia.app.applications.User;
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

public class FindSalesActivity extends Activity  {
    @ViewInject(R.id.listView)
    private ListView listView;
    /**
     * 1-based page index sent to the server. listData resets it to 1 for a fresh load and
     * increments it for each load-more.
     */
    private int pageNum = 1;
    /**
     * Rows requested per page. A reply shorter than this is taken to mean there are no further
     * pages.
     */
    private int pageSize = 5;
    /**
     * Backing list shared with the adapter. Fresh loads replace its contents, and load-more
     * appends to it.
     */
    private List<Map<String, Object>> listData = new ArrayList<>();
    private FindSalesAdapter adapter;
    private Activity mActivity;
    @ViewInject(R.id.load_more_list_view_container)
    private LoadMoreListViewContainer loadMoreListViewContainer;
    @ViewInject(R.id.store_house_ptr_frame)
    private PtrClassicFrameLayout ptrFrame;
    private LocationAdapter locationAdapter;
    @ViewInject(R.id.rl_type)private RelativeLayout rl_type;
    @ViewInject(R.id.iv_search)private ImageView iv_search;
    private MemberService memberService;
    @ViewInject(R.id.tv_type)private TextView tv_type;
    /**
     * Categories from the last successful category fetch. They feed locationAdapter.
     */
    private List<Map<String, Object>> cataList;
    /**
     * Category picked in the dialog, or null for no filter. Its "id" is sent with every query.
     */
    private Map<String, Object> selectCata;
    /**
     * Creates the service on first use and reuses it afterwards.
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
        setContentView(R.layout.activity_find_sales);
        ViewUtils.inject(this);
        loadMoreListViewContainer.useDefaultHeader();
        loadMoreListViewContainer.setAutoLoadMore(true);
        ptrFrame.setLastUpdateTimeRelateObject(this);
        adapter = new FindSalesAdapter(mActivity,listData);
        listView.setAdapter(adapter);
        getCataData();
        // The 100 ms delay runs this after onCreate returns, so initEvents has already installed
        // the refresh and load-more handlers.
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
     * Loads the category list for the filter dialog. Without a network connection it only shows a
     * toast, and the category tap retries it later. locationAdapter is built only when the reply
     * code is 1 and the list is non-null.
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
                // Categories have not arrived yet, so this tap fetches them again instead of
                // opening the dialog.
                if(null == locationAdapter){
                    getCataData();
                    return;
                }
                Tools.selectCityDialog(mActivity, locationAdapter, "选择行业分类", new LocationCallback() {
                    @Override
                    public void onCallback(Map<String, Object> location) {
                        selectCata = location;
                        // A null choice leaves the label and list unchanged. Otherwise the list
                        // reloads from page 1 with the new filter.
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
                // The adapter stores a Holder in each row's tag, and its data map supplies the
                // row's id.
                FindSalesAdapter.Holder holder = (FindSalesAdapter.Holder)view.getTag();
                Bundle bundle = new Bundle();
                bundle.putString("id",String.valueOf(holder.data.get("id")));
                Tools.gotoActivityAtParams(mActivity, SalesDetailActivity.class, bundle);
            }
        });
        iv_search.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                Tools.gotoActivityAtParams(mActivity, SalesSearchActivity.class, bundle);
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
        // The page number changes before the request is sent. For example, after page 1 a
        // load-more asks for page 2, and a refresh asks for page 1 again.
        if(isUp){
            pageNum ++;
        }else{
            pageNum = 1;
        }
        // The second argument is always an empty string here.
        getMemberService().findSalesSearch(User.getInstance(mActivity).getCityId(), "", cata
                , pageNum+"", pageSize+"", new ReturnCallbackForList() {
            @Override
            public void callback(int code, String msg, List<Map<String, Object>> list) {
                // Ends the pull-to-refresh animation whatever the outcome.
                ptrFrame.refreshComplete();
                // The footer is told whether the page was empty and whether more may follow. With
                // pageSize 5, a reply of 5 rows gives (false, true), 3 rows gives (false, false)
                // and 0 rows or null gives (true, false).
                if (null != list && list.size() > 0) {
                    if(list.size() < pageSize){
                        loadMoreListViewContainer.loadMoreFinish(false,false);
                    }else{
                        loadMoreListViewContainer.loadMoreFinish(false,true);
                    }
                } else {
                    loadMoreListViewContainer.loadMoreFinish(true,false);
                }
                if(code == 1){
                    // A fresh load replaces the old rows, and load-more keeps them and appends.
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
     * Public and taking a View, which is the signature a layout's onClick attribute requires.
     */
    public void back(View view) {
        finish();
    }
}
