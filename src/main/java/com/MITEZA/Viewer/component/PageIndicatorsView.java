/*
 * The constructor adds the dots and selects the first; setSelectIndex then moves the selection,
 * and the dot selector drawable shows which dot is current.
 */
package com.MITEZA.Viewer.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.MITEZA.Viewer.R;

/** A row of four dots; the dot of the shown page is selected. */
public class PageIndicatorsView extends LinearLayout {
    private static final int DOT_COUNT = 4;

    public PageIndicatorsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 6 dp on each side puts neighbouring dots 12 dp apart; at density 2.0 that is 12 px per
        // side.
        int margin = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < DOT_COUNT; i++) {
            ImageView dot = new ImageView(context);
            dot.setImageResource(R.drawable.page_indicator_dot_selector);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            addView(dot, params);
        }
        setSelectIndex(0);
    }

    public void setSelectIndex(int index) {
        // An index from 0 to 3 selects exactly one dot; any other index, such as -1 or 4, clears
        // all four.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }
}
