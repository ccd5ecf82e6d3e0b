/*
 * Shows a city list fetched from the member service, grouped under pinned letter headers, with a
 * side letter bar that jumps to the first city of a section. On a successful response the item
 * letters are tallied into per-section counts. Those counts feed a section indexer that both the
 * adapter and the letter bar use. Tapping a city stores its name and id on the User singleton and
 * finishes with MainActivity.RESULT_CITY_CODE, so the caller reads the choice from User rather
 * than from an Intent.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.calvenia.app.R;
import com.calvenia.app.applications.User;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.ReturnCallbackForList;
import com.calvenia.app.customerViews.pinnedHeaderListView.BladeView;
import com.calvenia.app.customerViews.pinnedHeaderListView.CityListAdapter;
import com.calvenia.app.customerViews.pinnedHeaderListView.MySectionIndexer;
import com.calvenia.app.customerViews.pinnedHeaderListView.PinnedHeaderListView;
import com.calvenia.app.service.MemberService;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectCityActivity extends Activity {

	private SelectCityListner selectCityListner;
	private Activity mActivity;
	
	private MemberService memberService;
	/**
	 * Creates the service on first use and reuses the same instance afterwards.
	 */
	private MemberService getMemberService(){
		if(memberService==null)memberService = new MemberService();
		return memberService;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_select_city);
		// Injection must run after setContentView so the annotated list view is found in the
		// inflated layout, and before loadData touches it.
		ViewUtils.inject(this);
		loadData();
	}
	
	@ViewInject(R.id.mListView) private PinnedHeaderListView mListView;// 带固定头部的城市列表
	private CityListAdapter mAdapter;// List适配器
	private MySectionIndexer mIndexer;// 右侧字母排序
	
	/**
	 * Entry i here names the same section as character i of ALL_CHARACTER, so a character's
	 * indexOf position doubles as its section number.
	 */
	private String[] sections = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z" };// 右侧字母表
	private static final String ALL_CHARACTER = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";// 先把基本字符串写好，以便后面的复用
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();// 总数据
	/**
	 * Length follows sections; counts[i] is how many items carry the letter of section i.
	 */
	private int counts[];// 每个字母开头的数据个数
	private void loadData() {
		// With no network only a toast is shown and the list stays empty; nothing retries the
		// load.
		if(!NetworkBroadcast.getNetState()) Tools.showToast(mActivity, "网络连接不给力哦！");
		else{
			getMemberService().cityList(new ReturnCallbackForList(){
				@Override
				public void callback(int rs, String msg, List<Map<String, Object>> result) {
					if(rs==1){
						// Replaces the data wholesale; the item click handler below reads rows
						// from this same list by position.
						listData = result;
						counts = new int[sections.length];// 顺序应该与sections保持一致
						// 计算每个section有多少item，方便后面进行索引查找
						for (Map<String, Object> item : listData) {
							String firstCharacter = String.valueOf(item.get("letter"));
							// Each item's letter must be one of the 27 characters, since its index
							// picks the counter; for example letter B gives index 2, so counts[2]
							// grows by one.
							int n = ALL_CHARACTER.indexOf(firstCharacter);
							counts[n]++;
							mIndexer = new MySectionIndexer(sections, counts);// 设置section，用于后面排序
							mAdapter = new CityListAdapter(listData, mIndexer, getApplicationContext());
							mListView.setAdapter(mAdapter);
							mListView.setOnScrollListener(mAdapter);
							mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									// Position indexes listData directly, so the adapter's rows
									// must line up one to one with listData.
									User.getInstance(mActivity).setCityName(String.valueOf(listData.get(position).get("city_name")));
									User.getInstance(mActivity).setCityId(String.valueOf(listData.get(position).get("id")));
									// No Intent data is returned; the chosen city is read back
									// from User.
									setResult(MainActivity.RESULT_CITY_CODE);
									finish();
								}
							});
							mListView.setPinnedHeaderView(LayoutInflater.from(getApplicationContext())
									.inflate(R.layout.list_group_item, mListView, false));
							BladeView mLetterListView = (BladeView) findViewById(R.id.mLetterListView);
							mLetterListView.setOnItemClickListener(new BladeView.OnItemClickListener() {
								@Override
								public void onItemClick(String s) {
									if (s != null) {
										int n = ALL_CHARACTER.indexOf(s);// 根据点中的字母，找它在Character中的位置
										// Turns the tapped letter into its section number and asks
										// the indexer for that section's first row; -1 leaves the
										// list where it is.
										int position = mIndexer.getPositionForSection(n);// 然后得到该字母所在位置的得第一个数据位置
										if (position != -1) {
											mListView.setSelection(position);
										}
									}
								}
							});
						}
					}else Tools.showToast(mActivity, msg);
				}
			});
		}
	}
	
	public void setSelectCityListner(SelectCityListner selectCityListner) {
		this.selectCityListner = selectCityListner;
	}
	
	public interface SelectCityListner{
		public void selectedCity(Map<String,Object> map);
	}
	
	public void back(View view){
		finish();
	}
	
}
