/*
 * Row data for one child: its device, type and number, a name, and a selection flag that the
 * adapter uses for the checkbox. The numbered badge comes from the global selected list instead of
 * this flag.
 */
package com.MITEZA.Viewer.channelmanager;

public class ShowChildInfo {
	private long mDeviceID;
	private int mChannelType;
	private int mChannelNo;
	/**
	 * False until setItemSelected is called.
	 */
	private boolean mIsSelected;
	private String mChildName;

	public ShowChildInfo(long deviceID, int channelType, int channelNo,
			String name) {
		mDeviceID = deviceID;
		mChannelType = channelType;
		mChannelNo = channelNo;
		mChildName = name;
	}

	public String getName() {
		return mChildName;
	}

	public void setItemSelected(boolean state) {
		mIsSelected = state;
	}

	public boolean isItemSelected() {
		return mIsSelected;
	}

	public long getDeviceID() {
		return mDeviceID;
	}

	public int getChannelNo() {
		return mChannelNo;
	}

	public int getChannelType() {
		return mChannelType;
	}
}
