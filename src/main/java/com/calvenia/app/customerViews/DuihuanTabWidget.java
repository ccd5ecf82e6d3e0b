/*
 * Builds a two-tab header whose labels sit side by side over a coloured bar that slides to the
 * tapped tab. init runs once from the constructors: it inflates one item per label, stores each
 * CheckedTextView in mCheckedList and sizes the bar to half the display width. On a tap,
 * setTabsDisplay restyles the labels and animates the bar, and the OnTopTabListener gets the index
 * afterwards. The bar's current offset is kept in mUnderLineFromX between taps.
 */
package com.calvenia.app.customerViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.calvenia.app.R;
import com.calvenia.app.callback.OnTopTabListener;
import com.calvenia.app.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Top tab bar with a sliding underline indicator.
 */
public class DuihuanTabWidget extends LinearLayout {

    private static final String TAG = "HistoryTabWidget";

    /**
     * Two captions; the tab count and the underline width both come from this array's length,
     * which must be above zero when init divides by it.
     */
    CharSequence[] mLabels = new CharSequence[]{"等待兑换", "兑换成功"};

    /**
     * One label per tab in order, added by init and restyled together in setTabsDisplay.
     */
    private List<CheckedTextView> mCheckedList = new ArrayList<CheckedTextView>();

    private List<View> mViewList = new ArrayList<View>();

    /**
     * Set through setOnTopIndicatorListener; taps do nothing while it is null.
     */
    private OnTopTabListener mTabListener;

    /**
     * Slot width in pixels, e.g. a 1080-wide display gives 1080 / 2 = 540, and 1081 also gives
     * 540.
     */
    private int mUnderLineWidth = 0;

    private int mUnderLineHeight = 0;

    /**
     * Left offset of the underline after its last animation; it starts at 0 under the initially
     * selected first tab.
     */
    private int mUnderLineFromX = 0;

    private View mUnderLine;

    /**
     * Swaps only the reference; the tabs and slot width were computed from mLabels when init ran.
     */
    public void setMLabels(CharSequence[] mLabels) {
        this.mLabels = mLabels;
    }

    public DuihuanTabWidget(Context context) {
        super(context);
        init(context);
    }

    public DuihuanTabWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("NewApi")
    public DuihuanTabWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Uses the full display width, so positions are right only if this bar is as wide as the
        // screen.
        mUnderLineWidth = wm.getDefaultDisplay().getWidth() / mLabels.length;
        mUnderLineHeight = Tools.dip2px(context, 10);

        setOrientation(VERTICAL);

        LinearLayout topLayout = new LinearLayout(context);
        LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        topLayout.setOrientation(HORIZONTAL);

        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Equal weights give each tab the same share of the row, the same share the underline
        // moves by.
        params.weight = 1;
        params.gravity = Gravity.CENTER;
        for (int i = 0, size = mLabels.length; i < size; i++) {
            final int index = i;
            View view = inflater.inflate(R.layout.top_indicator_item, null);
            final CheckedTextView itemName = (CheckedTextView) view.findViewById(R.id.item_name);
            itemName.setText(mLabels[i]);
            topLayout.addView(view, params);
            // The tab's position stored as an Integer tag, which setTabsDisplay compares against.
            itemName.setTag(index);
            mCheckedList.add(itemName);
            mViewList.add(view);

            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Restyle first, then notify, so the listener sees the chosen tab already
                    // highlighted.
                    if (mTabListener != null) {
                        setTabsDisplay(context, index);
                        mTabListener.onTabSelected(index);
                    }
                }
            });

            if (i == 0) {
                itemName.setChecked(true);
                itemName.setTextColor(getResources().getColor(R.color.title_main_color));
                itemName.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                itemName.setChecked(false);
                itemName.setTextColor(getResources().getColor(R.color.color_black));
                itemName.setTypeface(Typeface.DEFAULT);
            }
        }
        this.addView(topLayout, topLayoutParams);

        mUnderLine = new View(context);
        mUnderLine.setBackgroundColor(getResources().getColor(R.color.title_main_color));

        LinearLayout.LayoutParams paramsline = new LinearLayout.LayoutParams(mUnderLineWidth,
                Tools.dip2px(context, 2));
        LinearLayout lineLayout = new LinearLayout(context);
        lineLayout.addView(mUnderLine, paramsline);

        // Holder width covers both slots, 540 * 2 = 1080, so the bar can reach offset 540 for the
        // second tab.
        LayoutParams underLineParams = new LayoutParams(mUnderLineWidth * mLabels.length,
                Tools.dip2px(context, 2));

        this.addView(lineLayout, underLineParams);

    }

    /**
     * Selects the label whose tag equals index, styles all others as unselected, then moves the
     * underline; it never calls the listener itself.
     */
    public void setTabsDisplay(Context context, int index) {
        for (int i = 0, size = mCheckedList.size(); i < size; i++) {
            final CheckedTextView checkedTextView = mCheckedList.get(i);
            if (((Integer) checkedTextView.getTag()).intValue() == index) {
                checkedTextView.setChecked(true);
                checkedTextView.setTextColor(getResources().getColor(R.color.title_main_color));
                checkedTextView.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                checkedTextView.setChecked(false);
                checkedTextView.setTextColor(getResources().getColor(R.color.color_black));
                checkedTextView.setTypeface(Typeface.DEFAULT);
            }

        }

        // Runs for any index, even one with no matching tag.
        doUnderLineAnimation(index);
    }

    private void doUnderLineAnimation(int index) {
        TranslateAnimation animation = new TranslateAnimation(mUnderLineFromX, mUnderLineWidth
                * index, 0, 0);
        AccelerateDecelerateInterpolator lin = new AccelerateDecelerateInterpolator();
        animation.setInterpolator(lin);
        // TranslateAnimation moves only the drawn image, so fill-after is what keeps the bar under
        // the new tab once the 150 ms end.
        animation.setFillAfter(true);
        animation.setDuration(150);
        mUnderLine.startAnimation(animation);
        // Recorded when the slide starts, so the next slide begins at this target, e.g. 540 back
        // to 0.
        mUnderLineFromX = mUnderLineWidth * index;
    }

    public void setOnTopIndicatorListener(OnTopTabListener listener) {
        mTabListener = listener;
    }

}
