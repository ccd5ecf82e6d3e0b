/*
 * Builds one text row per array element for a wheel picker. A TextView handed back for reuse is
 * refilled with new text, and a new one is made and styled only when none is given.
 */
package com.calvenia.app.customerViews.wheels.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvenia.app.R;

/**
 * A wheel of the given items, each shown as its toString() in a centred line of text.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelAdapter {

	private Context context;

	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		// A null array counts as zero items, so getItem then returns null for every index.
		return items == null ? 0 : items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An index outside 0..count-1 yields null rather than an exception.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView text;
		// A reused TextView keeps the padding, gravity, size and colour it got when it was made,
		// so only its text is set again.
		if (convertView instanceof TextView) {
			text = (TextView) convertView;
		} else {
			text = new TextView(context);
			// Converts 8 dp to pixels and rounds: at density 2.0 this is (int) 16.5 = 16, and at
			// 1.5 it is (int) 12.5 = 12.
			int padding = (int) (8 * context.getResources().getDisplayMetrics().density + 0.5f);
			text.setPadding(padding, padding, padding, padding);
			text.setGravity(Gravity.CENTER);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			text.setTextColor(context.getResources().getColor(R.color.color_black));
		}
		T item = items[index];
		text.setText(item == null ? "" : item.toString());
		return text;
	}
}
