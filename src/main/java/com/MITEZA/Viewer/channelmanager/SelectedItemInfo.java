/*
 * One selected channel, identified by device ID, channel type and channel number, together with a
 * separate database row ID.
 */
package com.MITEZA.Viewer.channelmanager;

public class SelectedItemInfo {
	/**
	 * Stays 0 until setSelectedID is called, and the three-argument constructor does not set it.
	 */
	private long mSelectedID;
	private long mDeviceID;
	private int mChannelType;
	private int mChannelNo;

	public SelectedItemInfo() {

	}

	public SelectedItemInfo(long deviceID, int type, int channelNo) {
		mDeviceID = deviceID;
		mChannelType = type;
		mChannelNo = channelNo;
	}

	public void setSelectedID(long id) {
		mSelectedID = id;
	}

	public long getSelectedID() {
		return mSelectedID;
	}

	public void setDeviceID(long id) {
		mDeviceID = id;
	}

	public long getDeviceID() {
		return mDeviceID;
	}

	public void setChannelNo(int num) {
		mChannelNo = num;
	}

	public int getChannelNo() {
		return mChannelNo;
	}

	public void setChannelType(int type) {
		mChannelType = type;
	}

	public int getChannelType() {
		return mChannelType;
	}

	/**
	 * Copies all four fields from this object into the argument, not the other way round.
	 */
	public void cloneValue(SelectedItemInfo selectedTmp) {
		selectedTmp.setChannelNo(getChannelNo());
		selectedTmp.setChannelType(getChannelType());
		selectedTmp.setDeviceID(getDeviceID());
		selectedTmp.setSelectedID(getSelectedID());
	}
}
