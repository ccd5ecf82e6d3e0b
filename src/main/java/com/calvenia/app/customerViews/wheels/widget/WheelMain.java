package com.calvenia.app.customerViews.wheels.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calvenia.app.customerViews.wheels.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The date picker of the date dialogs: year, month and day wheels in the given container, starting
 * at today. The day wheel follows the month and leap years. getTime gives the date as yyyy-MM-dd.
 */
public class WheelMain {

	private static final int START_YEAR = 1900;

	private static final int END_YEAR = 2100;

	private Activity activity;

	private View view;

	private WheelView wv_year;

	private WheelView wv_month;

	private WheelView wv_day;

	public WheelMain(Activity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	public void initDateTimePicker() {
		Calendar calendar = Calendar.getInstance();
		initDateTimePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
	}

	/** month is 0-based, as in Calendar. */
	private void initDateTimePicker(int year, int month, int day) {
		findOrCreateWheels();

		String[] years = new String[END_YEAR - START_YEAR + 1];
		for (int i = 0; i < years.length; i++) {
			years[i] = (START_YEAR + i) + "年";
		}
		String[] months = new String[12];
		for (int i = 0; i < months.length; i++) {
			months[i] = (i + 1) + "月";
		}
		wv_year.setViewAdapter(new ArrayWheelAdapter<String>(activity, years));
		wv_year.setCurrentItem(year - START_YEAR);
		wv_month.setViewAdapter(new ArrayWheelAdapter<String>(activity, months));
		wv_month.setCurrentItem(month);
		updateDays();
		wv_day.setCurrentItem(day - 1);

		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wv_year.addChangingListener(listener);
		wv_month.addChangingListener(listener);
	}

	/** Fills the day wheel with the days of the chosen month, keeping the day where it can. */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1);
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		String[] dayItems = new String[days];
		for (int i = 0; i < days; i++) {
			dayItems[i] = (i + 1) + "日";
		}
		int current = wv_day.getCurrentItem();
		wv_day.setViewAdapter(new ArrayWheelAdapter<String>(activity, dayItems));
		wv_day.setCurrentItem(Math.min(current, days - 1));
	}

	/**
	 * Uses the first three WheelViews in the container (year, month, day); when it has fewer, three
	 * new wheels of equal width are added to it.
	 */
	private void findOrCreateWheels() {
		if (wv_year != null) {
			return;
		}
		List<WheelView> wheels = new ArrayList<WheelView>();
		collectWheels(view, wheels);
		if (wheels.size() < 3) {
			wheels.clear();
			for (int i = 0; i < 3; i++) {
				WheelView wheel = new WheelView(activity);
				wheels.add(wheel);
				if (view instanceof LinearLayout) {
					((LinearLayout) view).setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.weight = 1;
					((LinearLayout) view).addView(wheel, params);
				} else if (view instanceof ViewGroup) {
					((ViewGroup) view).addView(wheel);
				}
			}
		}
		wv_year = wheels.get(0);
		wv_month = wheels.get(1);
		wv_day = wheels.get(2);
	}

	private void collectWheels(View v, List<WheelView> out) {
		if (v instanceof WheelView) {
			out.add((WheelView) v);
		} else if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectWheels(group.getChildAt(i), out);
			}
		}
	}

	/** The chosen date as yyyy-MM-dd, e.g. 2016-03-08. */
	public String getTime() {
		return String.format(Locale.US, "%04d-%02d-%02d", START_YEAR + wv_year.getCurrentItem(),
				wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1);
	}
}
