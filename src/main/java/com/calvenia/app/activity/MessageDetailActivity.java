/*
 * Shows the title and content of one notice passed in the launching intent as a serialized MyMap
 * under "myMap"; when the wrapper or its map is null, both text views keep their layout text.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.utils.MyMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Map;

public class MessageDetailActivity extends Activity {
	private Activity mActivity;
	private Map<String, Object> data;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_content)
	private TextView tv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_message_detail);
		ViewUtils.inject(this);
		MyMap myMap = (MyMap) getIntent().getSerializableExtra("myMap");
		if (myMap != null && myMap.getMap() != null) {
			data = myMap.getMap();
			arrantValues();
		}
	}

	private void arrantValues() {
		// String.valueOf turns a missing key into the text "null", so this check skips only a
		// stored empty string, and a missing title would be displayed as that text.
		if (!TextUtils.isEmpty(String.valueOf(data.get("notice_title")))) {
			tv_title.setText(String.valueOf(data.get("notice_title")));
		}
		if (!TextUtils.isEmpty(String.valueOf(data.get("notice_content")))) {
			tv_content.setText(String.valueOf(data.get("notice_content")));
		}
	}

	public void back(View view) {
		finish();
	}
}
