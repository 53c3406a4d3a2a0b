/*
 * Builds the alarm buttons from a list of AlarmItemData. initAlarmBar must run once first to
 * create the horizontal row. Each later setAlarmDataList call replaces every button with one per
 * item. A button keeps its data item and shows itself as selected when its output is open, and a
 * click hands the button to the single registered listener.
 */
package com.MITEZA.Viewer.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.MITEZA.Viewer.R;

import java.util.ArrayList;

/** A scrolling row of alarm output buttons; a selected button is an open output. */
public class AlarmScrollBar extends HorizontalScrollView {
    public enum AlarmItemType {
        ALARM
    }

    public static class AlarmItemData {
        private AlarmItemType mItemType;
        private long mUserID;
        private int mAlarmIndex;
        private boolean mIsAlarmOpen;

        public AlarmItemData(AlarmItemType itemType, long userID, int alarmIndex, boolean isOpen) {
            mItemType = itemType;
            mUserID = userID;
            mAlarmIndex = alarmIndex;
            mIsAlarmOpen = isOpen;
        }

        public AlarmItemType getItemType() {
            return mItemType;
        }

        public long getUserID() {
            return mUserID;
        }

        public int getAlarmIndex() {
            return mAlarmIndex;
        }

        public boolean isAlarmOpen() {
            return mIsAlarmOpen;
        }

        /**
         * Changes only the data; a button copies this value into its selected state just once,
         * when it is built.
         */
        public void setIsAlarmOpen(boolean isOpen) {
            mIsAlarmOpen = isOpen;
        }
    }

    public interface OnAlarmItemClickListener {
        void onAlarmItemClick(AlarmImageButton b);
    }

    public class AlarmImageButton extends Button {
        private AlarmItemData mItemData;

        public AlarmImageButton(Context context, AlarmItemData data) {
            super(context);
            mItemData = data;
            // Alarm indexes count from 0; the label counts from 1.
            setText(context.getString(R.string.alarm_output, data.getAlarmIndex() + 1));
            setBackgroundResource(R.drawable.alarm_button_selector);
            setSelected(data.isAlarmOpen());
        }

        public AlarmItemData getItemData() {
            return mItemData;
        }
    }

    private LinearLayout mItemLayout;
    private OnAlarmItemClickListener mListener;

    public AlarmScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The row is created only on the first call, so repeated calls keep the existing buttons. This
     * must run before setAlarmDataList, which uses the row without a null check.
     */
    public void initAlarmBar(boolean isLandscape) {
        if (mItemLayout == null) {
            mItemLayout = new LinearLayout(getContext());
            mItemLayout.setOrientation(LinearLayout.HORIZONTAL);
            addView(mItemLayout);
        }
    }

    public void setAlarmDataList(ArrayList<AlarmItemData> dataList) {
        // Old buttons are removed before new ones are added; an empty list leaves the bar empty.
        mItemLayout.removeAllViews();
        for (AlarmItemData data : dataList) {
            final AlarmImageButton button = new AlarmImageButton(getContext(), data);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it may be set before or after the
                    // buttons are made. With no listener set, a click does nothing.
                    if (mListener != null) {
                        mListener.onAlarmItemClick(button);
                    }
                }
            });
            mItemLayout.addView(button);
        }
    }

    public void setOnAlarmItemClickListener(OnAlarmItemClickListener listener) {
        mListener = listener;
    }
}
