package com.calvenia.app.customerViews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The three market zones of MarketActivity: 0 = 豆兑特区, 1 = 兑换商城, 2 = 商城选购.
 */
public class MarketTabWidget extends TopIndicatorTabWidget {

	public MarketTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs, new CharSequence[]{"豆兑特区", "兑换商城", "商城选购"});
	}

}
