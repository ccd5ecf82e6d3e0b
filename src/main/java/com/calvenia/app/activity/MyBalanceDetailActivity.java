/*
 * Shows one month of the balance records of one category, chosen by the intent's "type" extra: a
 * total and a list grouped by day. currentDate holds the displayed month label. The arrow buttons
 * move it one month at a time and pull-to-refresh reloads it, each through loadData, which
 * requests that month from MemberService and hands the reply to arrantValues. Three helpers toggle
 * the loading and no-data panels, and convertList marks the first record of each day with a show
 * flag for the adapters. type also selects the title and which adapter is used.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.adapter.BalanceAddRecordImageAdapter;
import com.calvenia.app.adapter.BalanceAddRecordTextAdapter;
import com.calvenia.app.applications.User;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.ReturnCallback;
import com.calvenia.app.service.MemberService;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MyBalanceDetailActivity extends Activity implements
		OnClickListener {
	private Activity mActivity;
	@ViewInject(R.id.tv_date)
	private TextView tv_date;
	@ViewInject(R.id.iv_left)
	private ImageView iv_left;
	@ViewInject(R.id.iv_right)
	private ImageView iv_right;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_total)
	private TextView tv_total;
	@ViewInject(R.id.ll_load)
	private LinearLayout loadLayout;
	@ViewInject(R.id.ll_no_data)
	private LinearLayout ll_no_data;
	@ViewInject(R.id.store_house_ptr_frame)
	private PtrClassicFrameLayout ptrFrame;
	@ViewInject(R.id.listView)
	private ListView listView;
	private BaseAdapter adapter;

	// 年月替换
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月");
	/**
	 * sdf2 is the month format sent in requests, dateFormat the day key used for grouping, and
	 * sdf3 the pattern record timestamps are parsed from.
	 */
	private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM");
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Stays -1 when the intent has no "type" extra; it is sent as text, so -1 goes as "-1".
	 */
	private int type = -1;
	/**
	 * Month label in sdf's pattern; loadData parses it back to build the request.
	 */
	private String currentDate = "";
	private List<Map<String, Object>> listdata = new ArrayList<Map<String,Object>>();

	private MemberService memberService;

	private MemberService getMemberService() {
		if (memberService == null) {
			memberService = new MemberService();
		}
		return memberService;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_my_balance_detail);
		ViewUtils.inject(this);
		init();
		loadData();
		initEvents();
	}

	private void loadData() {
		try {
			// When offline, a toast is shown and the refresh animation ends without a request.
			if (NetworkBroadcast.getNetState()) {
				showLoading();
				// The month label is parsed with sdf and reformatted with sdf2 before sending, so
				// a one-digit month becomes zero-padded: month 3 is sent as 03.
				getMemberService().getmyBalanceDetails(
						User.getInstance(mActivity).getToken(), type + "",
						sdf2.format(sdf.parse(currentDate)),
						new ReturnCallback() {
							@Override
							public void callback(int code, String msg,
									Map<String, Object> map) {
								// The refresh animation is stopped for every reply, success or
								// failure.
								ptrFrame.refreshComplete();
								if (code == 1) {
									arrantValues(map);
								} else {
									showRefreshOk();
									Tools.showToast(mActivity, msg);
								}
							}
						});
			} else {
				Tools.showToast(mActivity, "网络连接不给力哦！");
				ptrFrame.refreshComplete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void arrantValues(Map<String, Object> map) {
		if (!TextUtils.isEmpty(String.valueOf(map.get("getmoneyCount")))) {
			tv_total.setText(map.get("getmoneyCount") + "金豆");
		} else {
			tv_total.setText("0金豆");
		}
		List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("list");
		if (list != null && list.size() > 0) {
			showRefreshOk();
			// Types 1 and 2, and the default -1, use the image adapter; 3 and 4 use the text
			// adapter.
			if (type < 3) {
				adapter = new BalanceAddRecordImageAdapter(mActivity,
						convertList(list));
			} else {
				adapter = new BalanceAddRecordTextAdapter(mActivity,
						convertList(list));
			}
			listView.setAdapter(adapter);
		} else {
			// An empty or missing list shows the no-data panel.
			showNoData();
		}
	}
	
	/**
	 * 对日期进行分类
	 * @param list
	 * @return
	 */
	public List<Map<String, Object>> convertList(List<Map<String, Object>> list){
		// Local variable holding the previous record's day, separate from the month field. Days A,
		// A, B, A give flags true, false, true, true. The maps are changed in place and the same
		// list is returned. An unparseable first timestamp maps to "", equals the start value and
		// gets false.
		String currentDate = "";
		for (int i = 0; i < list.size(); i++) {
			String now = getDate(String.valueOf(list.get(i).get("getmoney_time")));
			if (!currentDate.equals(now)) {
				currentDate = now;
				list.get(i).put("show", true);
			}else{
				list.get(i).put("show", false);
			}
		}
		return list;
	}
	
	/**
	 * Reduces a full timestamp to its day; returns "" when parsing fails.
	 */
	public String getDate(String date) {
		String temp = "";
		try {
			Date dateObj = sdf3.parse(date);
			temp = dateFormat.format(dateObj);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return temp;
	}

	private void initEvents() {
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// A pull starts a refresh only when listView is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						listView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadData();
			}
		});
		iv_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_right:
			// The right arrow passes true and the left false; loadData then reloads for the new
			// label.
			currentDate = Tools.getLastOrNextMonth(currentDate, true);
			tv_date.setText(currentDate);
			loadData();
			// The right arrow hides once the label equals the current month, so forward navigation
			// stops there.
			if (sdf.format(new Date()).equals(currentDate)) {
				iv_right.setVisibility(View.GONE);
			} else {
				iv_right.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.iv_left:
			currentDate = Tools.getLastOrNextMonth(currentDate, false);
			tv_date.setText(currentDate);
			loadData();
			if (sdf.format(new Date()).equals(currentDate)) {
				iv_right.setVisibility(View.GONE);
			} else {
				iv_right.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	public void showLoading() {
		loadLayout.setVisibility(View.VISIBLE);
		ll_no_data.setVisibility(View.GONE);
	}

	public void showNoData() {
		loadLayout.setVisibility(View.GONE);
		ll_no_data.setVisibility(View.VISIBLE);
	}

	public void showRefreshOk() {
		loadLayout.setVisibility(View.GONE);
		ll_no_data.setVisibility(View.GONE);
	}

	// 初始化信息
	private void init() {
		// Titles are set for types 1 to 4; any other value keeps the layout's title.
		type = getIntent().getIntExtra("type", -1);
		// Ties the refresh header's last-update time to this activity.
		ptrFrame.setLastUpdateTimeRelateObject(this);
		// Browsing starts at the current month.
		currentDate = sdf.format(new Date());
		tv_date.setText(sdf.format(new Date()));
		if (type == 2) {
			tv_title.setText("分享赚的");
		} else if (type == 1) {
			tv_title.setText("看广告赚的");
		} else if (type == 3) {
			tv_title.setText("系统赠送的");
		} else if (type == 4) {
			tv_title.setText("其它");
		}
	}

	public void back(View view) {
		finish();
	}
}
