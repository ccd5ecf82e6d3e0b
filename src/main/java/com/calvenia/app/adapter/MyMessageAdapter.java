/*
 * Binds notice maps to rows of my_message_list_item, filling title, time and content text. Rows
 * are recycled through a Holder kept on the view's tag. Each bind stores the current map in the
 * Holder and sets all three texts, so a reused row carries nothing over from its previous
 * position.
 */
package com.calvenia.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvenia.app.R;

import java.util.List;
import java.util.Map;

/**
 * 我的消息: the title, the time and the start of the text of each notice. The row's map is kept in
 * the Holder on the tag; the click handler passes it on to the detail screen.
 */
public class MyMessageAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private LayoutInflater inflater;
	private Context mContext;

	public MyMessageAdapter(Context context, List<Map<String, Object>> list) {
		super();
		this.mContext = context;
		this.list = list;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position is used as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView == null){
			holder = new Holder();
			convertView = inflater.inflate(R.layout.my_message_list_item, null);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		// Reassigned on every bind because recycled rows still hold their previous map.
		holder.data = list.get(position);
		
		// An untitled notice shows 系统消息, but only when the title's text is empty; a null value
		// reaches this check as "null" and is displayed.
		if(!TextUtils.isEmpty(String.valueOf(holder.data.get("notice_title")))){
			holder.tv_title.setText(String.valueOf(holder.data.get("notice_title")));
		}else{
			holder.tv_title.setText("系统消息");
		}
		// Blank values are set to "" explicitly so a recycled row does not keep the previous
		// notice's time.
		if(!TextUtils.isEmpty(String.valueOf(holder.data.get("notice_time")))){
			holder.tv_time.setText(String.valueOf(holder.data.get("notice_time")));
		}else{
			holder.tv_time.setText("");
		}
		// The content is set in full; how much of it appears depends on the layout's TextView.
		if(!TextUtils.isEmpty(String.valueOf(holder.data.get("notice_content")))){
			holder.tv_content.setText(String.valueOf(holder.data.get("notice_content")));
		}else{
			holder.tv_content.setText("");
		}
		
		return convertView;
	}
	
	public class Holder{
		public TextView tv_title;
		public TextView tv_time;
		public TextView tv_content;
		
		public Map<String, Object> data;
	}

	/**
	 * Swaps the backing list without notifying; call notifyDataSetChanged afterwards.
	 */
	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}
}
