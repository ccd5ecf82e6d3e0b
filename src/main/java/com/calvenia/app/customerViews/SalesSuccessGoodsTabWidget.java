package com.calvenia.app.customerViews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The two tabs of SalesGoodsSucessListActivity: 0 = goods on shelf, 1 = goods off shelf.
 */
public class SalesSuccessGoodsTabWidget extends TopIndicatorTabWidget {

	public SalesSuccessGoodsTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs, new CharSequence[]{"已上架", "已下架"});
	}

}
