package com.calvenia.app.customerViews.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: a title on a background, of a fixed width in pixels.
 */
public class SwipeMenuItem {

	private Context mContext;

	private String title;

	private int titleSize = 14;

	private int titleColor;

	private Drawable background;

	private int width;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	/** resId is a drawable or colour resource. */
	public void setBackground(int resId) {
		this.background = mContext.getResources().getDrawable(resId);
	}

	public Drawable getBackground() {
		return background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	/** In sp. */
	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public int getTitleSize() {
		return titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public int getTitleColor() {
		return titleColor;
	}
}
