/*
 * Shows a list of red packets (hongbao), either received or sent, with a count and a total amount
 * above a pull-to-refresh list. The constructor stores the direction in the fragment arguments,
 * and onAttach reads it back into type. onCreateView then injects the views, shows a zero count,
 * starts the first load and registers the pull handler. Each load, whether from onCreateView or
 * from a pull, goes through loadData. Its callback hands the server map to arrantValues, which
 * reads only the section for type and replaces the list adapter.
 */
package com.calvenia.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.adapter.HongbaoAdapter;
import com.calvenia.app.applications.User;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.ReturnCallback;
import com.calvenia.app.customerViews.MyScrollView;
import com.calvenia.app.service.MemberService;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HongbaoFragment extends BaseFragment {
	
	@ViewInject(R.id.store_house_ptr_frame)
	private PtrClassicFrameLayout ptrFrame;
	@ViewInject(R.id.myScrollView)
	private MyScrollView myScrollView;
	@ViewInject(R.id.tv_count)
	private TextView tv_count;
	@ViewInject(R.id.tv_amount)
	private TextView tv_amount;
	@ViewInject(R.id.iv_head)
	private ImageView iv_head;
	@ViewInject(R.id.listView)
	private ListView listView;
	private HongbaoAdapter adapter;
	
	/**
	 * 1 selects the received section of the response; any other value selects the sent section.
	 * The -1 default is replaced in onAttach.
	 */
	private int type = -1;//1收到，其他发出
	
	/**
	 * Putting type into the arguments Bundle lets it survive when the framework re-creates the
	 * fragment, since only the arguments are restored.
	 */
	public HongbaoFragment(int type){
		this.type = type;
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}
	
	/**
	 * Needed by the framework to re-create the fragment; type then comes from the restored
	 * arguments in onAttach.
	 */
	public HongbaoFragment(){
	}
	
	private MemberService memberService;
	/**
	 * Created lazily on first use and reused for every later load.
	 */
	private MemberService getMemberService(){
		if(memberService == null){
			memberService = new MemberService();
		}
		return memberService;
	}
	
	private Activity mActivity;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
		// Overwrites the field set by the constructor, so both construction paths end with the
		// value held in the arguments.
		type = getArguments().getInt("type");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_hongbao, container, false);
		// Injection must come first: init, loadData and initEvents all use the @ViewInject fields,
		// which stay null until this call.
		ViewUtils.inject(this, view);
		init();
		loadData();
		initEvents();
		return view;
	}
	
	/**
	 * Runs on first display and on every pull-down. Both branches end the refresh, so the pull
	 * header never stays spinning.
	 */
	public void loadData(){
		if(!NetworkBroadcast.getNetState()){
			Tools.showToast(mActivity, "网络连接不给力哦！");
			// With no network, no request is sent, so the refresh is ended here instead of in a
			// callback.
			ptrFrame.refreshComplete();
		}else{
			getMemberService().hongbaoList(User.getInstance(getActivity()).getToken(), new ReturnCallback() {
				public void callback(int code, String msg, Map<String, Object> map) {
					// The refresh is ended before code is checked, so it also ends when the server
					// reports an error.
					HongbaoFragment.this.ptrFrame.refreshComplete();
					if(code==1){
						arrantValues(map);
					}else{
						Tools.showToast(mActivity, msg);
					}
				}
			});;
		}
	}
	
	/**
	 * Only the section matching type is read; the other section in the map is ignored. Counts and
	 * amounts fall back to 0 and "0.00" when their string form is empty or "null".
	 */
	private void arrantValues(Map<String, Object> map){
		// Example: with type 1 and a response whose receivingCount is null, String.valueOf gives
		// "null", so the count shows 0.
		if(type==1){
			Map<String, Object> recieve = (Map)map.get("recieve");
			List<Map<String, Object>> recievelist = (List)recieve.get("recieveList");
			if(!TextUtils.isEmpty(String.valueOf(recieve.get("receivingCount"))) && !"null".equals(String.valueOf(recieve.get("receivingCount")))){
				tv_count.setText(Html.fromHtml("<font color=\"#181818\">收到</font><font color=\"#DC143C\">"+recieve.get("receivingCount")+"</font><font color=\"#181818\">个红包，共</font>"));
			}else{
				tv_count.setText(Html.fromHtml("<font color=\"#181818\">收到</font><font color=\"#DC143C\">0</font><font color=\"#181818\">个红包，共</font>"));
			}
			if(!TextUtils.isEmpty(String.valueOf(recieve.get("receivingCountPrice"))) && !"null".equals(String.valueOf(recieve.get("receivingCountPrice")))){
				tv_amount.setText(String.valueOf(recieve.get("receivingCountPrice")));
			}else{
				tv_amount.setText("0.00");
			}
			// A missing or empty list is replaced by a new empty list, so the adapter always gets
			// a non-null list.
			if(recievelist==null||recievelist.size()<=0){
				recievelist = new ArrayList<>();
			}
			// A new adapter is built on every successful load, so a refresh replaces the rows
			// rather than appending to them.
			adapter = new HongbaoAdapter(getActivity(), recievelist);
			listView.setAdapter(adapter);
		}else{
			Map<String, Object> send = (Map)map.get("send");
			List<Map<String, Object>> sendlist = (List)send.get("sendList");
			if(!TextUtils.isEmpty(String.valueOf(send.get("sendCount"))) && !"null".equals(String.valueOf(send.get("sendCount")))){
				tv_count.setText(Html.fromHtml("<font color=\"#181818\">发出</font><font color=\"#DC143C\">"+send.get("sendCount")+"</font><font color=\"#181818\">个红包，共</font>"));
			}else{
				tv_count.setText(Html.fromHtml("<font color=\"#181818\">发出</font><font color=\"#DC143C\">0</font><font color=\"#181818\">个红包，共</font>"));
			}
			if(!TextUtils.isEmpty(String.valueOf(send.get("sendCountPrice"))) && !"null".equals(String.valueOf(send.get("sendCountPrice")))){
				tv_amount.setText(String.valueOf(send.get("sendCountPrice")));
			}else{
				tv_amount.setText("0.00");
			}
			if(sendlist==null||sendlist.size()<=0){
				sendlist = new ArrayList<>();
			}
			adapter = new HongbaoAdapter(getActivity(), sendlist);
			listView.setAdapter(adapter);
		}
	}
	
	private void initEvents(){
		// ptr
		ptrFrame.setPtrHandler(new PtrHandler(){
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Allows a pull only when myScrollView, not the content view passed in, is
				// scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, myScrollView, header);
			}
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadData();
			}
		});
	}
	
	/**
	 * Sets the count text to 0 so the header reads correctly before the first response arrives.
	 */
	private void init(){
		// ptr
		ptrFrame.setLastUpdateTimeRelateObject(this);
		if(type==1){
			tv_count.setText(Html.fromHtml("<font color=\"#181818\">收到</font><font color=\"#DC143C\">0</font><font color=\"#181818\">个红包，共</font>"));
		}else{
			tv_count.setText(Html.fromHtml("<font color=\"#181818\">发出</font><font color=\"#DC143C\">0</font><font color=\"#181818\">个红包，共</font>"));
		}
	}
	
	@Override
	public String getFragmentName() {
		return null;
	}
}
