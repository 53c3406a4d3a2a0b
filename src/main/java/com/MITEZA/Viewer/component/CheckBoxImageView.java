/*
 * Each setCheckBoxType call stores the state and swaps the image; getCheckBoxType returns the
 * stored value for click handlers to read.
 */
package com.MITEZA.Viewer.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.MITEZA.Viewer.R;

/** Three-state check box: 0 all selected, 1 some selected, 2 none selected. */
public class CheckBoxImageView extends ImageView {
    private int mCheckBoxType;

    public CheckBoxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A new box starts in state 2, showing none selected.
        setCheckBoxType(2);
    }

    public void setCheckBoxType(int type) {
        mCheckBoxType = type;
        // Any value other than 0 or 1 shows the none image but is stored unchanged. For example, 5
        // draws as none while getCheckBoxType still returns 5.
        setImageResource(type == 0 ? R.drawable.checkbox_all
                : type == 1 ? R.drawable.checkbox_some : R.drawable.checkbox_none);
    }

    public int getCheckBoxType() {
        return mCheckBoxType;
    }
}
