/*
 * Lists the user's saved items of one collection type in a swipe-menu list. Each row's swipe menu
 * offers a single delete action. A delete first runs on the server and then removes the row from
 * the shared listData, which the adapter also holds. Tapping a row opens the goods, sales or ad
 * detail screen, chosen by the row's collect_type. The collection type travels in the arguments
 * bundle and is read back in onAttach.
 */
package com.calvenia.app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calvenia.app.R;
import com.calvenia.app.activity.AdsDetailActivity;
import com.calvenia.app.activity.GoodsDetailActivity;
import com.calvenia.app.activity.SalesDetailActivity;
import com.calvenia.app.adapter.CollectAdapter;
import com.calvenia.app.applications.User;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.ReturnCallback;
import com.calvenia.app.callback.ReturnCallbackForList;
import com.calvenia.app.customerViews.swipemenulistview.SwipeMenu;
import com.calvenia.app.customerViews.swipemenulistview.SwipeMenuCreator;
import com.calvenia.app.customerViews.swipemenulistview.SwipeMenuItem;
import com.calvenia.app.customerViews.swipemenulistview.SwipeMenuListView;
import com.calvenia.app.service.MemberService;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollectFragment extends BaseFragment {

	private Activity mActivity;
	private MemberService memberService;
	private int type;
	private List<Map<String,Object>> listData = new ArrayList<Map<String,Object>>();
	private CollectAdapter adapter;
	private Dialog waitDialog;

	/**
	 * Stores the type in the arguments bundle as well as the field, so onAttach can read it back
	 * after recreation.
	 */
	public CollectFragment(int type) {
		this.type = type;
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}

	/**
	 * Fragments need a public no-argument constructor for the framework to recreate them.
	 */
	public CollectFragment() {
	}
	
	@ViewInject(R.id.swipeMenuListView)
	private SwipeMenuListView swipeMenuListView;
	
	private MemberService getMemberService() {
		if (memberService == null) {
			memberService = new MemberService();
		}
		return memberService;
	}
	
	@Override
	public String getFragmentName() {
		return "CollectFragment";
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		// Reads type again from the arguments, which overrides the field on every attach.
		type = getArguments().getInt("type");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_collect, container, false);
		ViewUtils.inject(this, view);
		// Builds one delete item per row, 100 dp wide with an 18-size white title.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(mActivity);
				deleteItem.setBackground(R.color.title_main_color);
				deleteItem.setWidth(Tools.dip2px(mActivity, 100.0F));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
		swipeMenuListView.setMenuCreator(creator);
		// The adapter receives the same listData instance that loads and deletes modify in place.
		adapter = new CollectAdapter(mActivity, listData);
		swipeMenuListView.setAdapter(adapter);
		
		loadData();
		initEvents();
		return view;
	}
	
	private void initEvents() {
		swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
				// Only one menu item exists, so index is ignored and every menu click deletes the
				// row at position.
				deleteUserCollect(String.valueOf(listData.get(position).get("id")), position);
				return false;
			}
		});
		swipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String,Object> map = listData.get(position);
				// collect_type arrives as text and is parsed as a number, while collect_someid is
				// passed on as "id". Types 1, 2 and 3 open goods, sales and ad details, and any
				// other type does nothing.
				Integer collectType = Integer.parseInt(String.valueOf(map.get("collect_type")));
				Bundle data = new Bundle();
				data.putString("id",  String.valueOf(map.get("collect_someid")));
				if (collectType == 1) {
					Tools.gotoActivityAtParams(mActivity, GoodsDetailActivity.class, data);
				}else if(collectType == 2){
					Tools.gotoActivityAtParams(mActivity, SalesDetailActivity.class, data);
				}else if(collectType == 3){
					Tools.gotoActivityAtParams(mActivity, AdsDetailActivity.class, data);
				}
			}
		});
	}
	
	public void deleteUserCollect(String id, final int position){
		if (!NetworkBroadcast.getNetState()) {
			Tools.showToast(mActivity, "网络连接不给力哦！");
		}else{
			// The loading dialog is kept in a field so the callback can close it.
			waitDialog = Tools.showVerticalLoadingDialog(mActivity, "处理中...");
			getMemberService().deleteUserCollect(id, new ReturnCallback() {
				@Override
				public void callback(int code, String msg, Map<String, Object> map) {
					Tools.showToast(mActivity, msg);
					// The dialog closes and the message shows for every result code. The row is
					// removed only on code 1.
					Tools.closeWaitDialog(waitDialog);
					if (code == 1) {
						// Removes the row at the position captured when the swipe menu was
						// clicked.
						listData.remove(position);
						adapter.setList(listData);
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	}
	private void loadData() {
		if (!NetworkBroadcast.getNetState()) {
			Tools.showToast(mActivity, "网络连接不给力哦！");
		}else{
			// The type goes to the server as text, for example 2 becomes "2".
			getMemberService().getUserCollect(User.getInstance(mActivity).getToken(),type+"", new ReturnCallbackForList() {
				@Override
				public void callback(int code, String msg, List<Map<String, Object>> list) {
					if (code == 1) {
						// Each load replaces the rows already present.
						listData.clear();
						listData.addAll(list);
						adapter.setList(listData);
						adapter.notifyDataSetChanged();
					}else{
						Tools.showToast(mActivity, msg);
					}
				}
			});
		}
	}
}
