package com.calvenia.app.customerViews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The two tabs of InvestInfoDetailActivity: 0 = the investment project, 1 = the company profile.
 */
public class InvestDetailTabWidget extends TopIndicatorTabWidget {

	public InvestDetailTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs, new CharSequence[]{"项目详情", "企业介绍"});
	}

}
