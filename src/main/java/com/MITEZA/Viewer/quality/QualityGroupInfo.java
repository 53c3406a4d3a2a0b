/*
 * Collects the options of one quality setting (stream, resolution, frame rate or bit rate) under a
 * display name, together with the name of the current value and the index of the selected option.
 * The constructor keeps the caller's list object itself, and getChild returns that same object. A
 * change made through either reference is therefore seen by both.
 */
package com.MITEZA.Viewer.quality;

import java.util.ArrayList;

public class QualityGroupInfo{
    private QualityGroupTypeEnum mGroupType;
    private String mName = "";
    private String mValueName = "";
    /**
     * Stays -1 until setSelectedIndex is called; the constructor does not set it.
     */
    private int mSelectedIndex = -1;
    /**
     * This empty list is replaced by whatever list the constructor receives.
     */
    private ArrayList<QualityChildInfo> mChildList = new ArrayList<QualityChildInfo>();

    /**
     * Quality Type Enum
     */
    public enum QualityGroupTypeEnum {
        STREAM, // 码流
        RESOLUTION, // 分辨率
        FRAMERATE, // 帧率
        BITRATE // 比特率
    }

    public QualityGroupInfo(String name, String value, QualityGroupTypeEnum groupType, ArrayList<QualityChildInfo> childList) {
        this.mName = name;
        this.mGroupType = groupType;
        this.mChildList = childList;
        this.mValueName = value;
    }

    public QualityGroupTypeEnum getGroupType() {
        return mGroupType;
    }

    public void setGroupName(String name) {
        this.mName = name;
    }

    public String getGroupName() {
        return mName;
    }

    public void setValueName(String strValue) {
        this.mValueName = strValue;
    }

    public String getValueName() {
        return mValueName;
    }

    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public ArrayList<QualityChildInfo> getChild() {
        return mChildList;
    }
}
