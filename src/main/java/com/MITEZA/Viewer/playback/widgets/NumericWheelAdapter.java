/*
 * Supplies the text for each position of a scrolling wheel from one of three sources: a day list
 * formatted with a format string, a year list printed as plain numbers, or a contiguous integer
 * range. Which constructor ran decides the source, because the list fields stay null unless set.
 * getItem, getItemsCount and getMaximumLength each check the day list first, then the year list,
 * and only then use the range.
 */
package com.MITEZA.Viewer.playback.widgets;

import java.util.List;

public class NumericWheelAdapter implements WheelAdapter {
    public static final int DEFAULT_MAX_VALUE = 9;
    private static final int DEFAULT_MIN_VALUE = 0;
    private int mMinValue;
    private int mMaxValue;
    private String mFormat;

    private List<Integer> mYearList;
    private List<Integer> mDayList;

    public NumericWheelAdapter() {
        this(DEFAULT_MIN_VALUE,DEFAULT_MAX_VALUE);
    }

    public NumericWheelAdapter(int minValue, int maxValue) {
        this(minValue, maxValue, null);
    }

    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        mMinValue = minValue;
        mMaxValue = maxValue;
        mFormat = format;
    }

    public NumericWheelAdapter(List<Integer> dayList, String format) {
        mDayList = dayList;
        mFormat = format;
    }

    public NumericWheelAdapter(List<Integer> yearList) {
        mYearList = yearList;
    }

    @Override
    public String getItem(int index) {
        String retStr = null;
        if(mDayList != null) {
            // The format is applied to every day value, so a "%02d" style format turns 5 into
            // "05".
            retStr =  String.format(mFormat, mDayList.get(index));
        } else if(mYearList != null) {
            retStr = mYearList.get(index).toString();
        } else {
            // Only the range path checks bounds; an index outside it returns null instead of
            // throwing.
            if (index >= 0 && index < getItemsCount()) {
                int value = mMinValue + index;
                retStr = mFormat != null ? String.format(mFormat, value) : Integer.toString(value);
            }
        }

        return retStr;
    }

    @Override
    public int getItemsCount() {
        int ret;

        if(mDayList != null)
             ret = mDayList.size();
        else if(mYearList != null)
             ret = mYearList.size();
        else
           ret = mMaxValue - mMinValue + 1;

        return ret;
    }

    @Override
    public int getMaximumLength() {
        int ret;
        if(mDayList != null) {
            // Fixed widths of two and four characters are used for the lists rather than being
            // measured from their values.
            ret = 2;
        }else if(mYearList != null) {
            ret = 4;
        } else {
            // The width comes from the larger magnitude plus one for a minus sign: min -12 and max
            // 5 give two digits plus one, so 3.
            int max = Math.max(Math.abs(mMaxValue), Math.abs(mMinValue));
            ret = Integer.toString(max).length();
            if (mMinValue < 0) {
                ret++;
            }
        }

        return ret;
    }
}
