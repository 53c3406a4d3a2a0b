/*
 * Holds one selectable option inside a quality group: the group type it belongs to, its display
 * name, its position index and whether it is currently selected. The index starts at -1 and the
 * selection at false until the constructor or a setter changes them.
 */
package com.MITEZA.Viewer.quality;

public class QualityChildInfo {
    /**
     * Set only by the constructor; no getter here returns it.
     */
    private QualityGroupInfo.QualityGroupTypeEnum mGroupType;
    private String mValueName;
    private int mValueIndex = -1;
    private boolean mIsSelected = false;

    public QualityChildInfo(QualityGroupInfo.QualityGroupTypeEnum groupType, int index, String value) {
        this.mGroupType = groupType;
        this.mValueIndex = index;
        this.mValueName = value;
    }

    public void setSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setValueIndex(int valueIndex) {
        this.mValueIndex = valueIndex;
    }

    public int getValueIndex() {
        return mValueIndex;
    }

    public void setValueName(String name) {
        mValueName = name;
    }

    public String getValueName() {
        return mValueName;
    }

}
