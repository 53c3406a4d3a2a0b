/*
 * A device group row with an online flag. When the flag is false, the adapter shows disabled icons
 * for the group and for its children.
 */
package com.MITEZA.Viewer.channelmanager;

import com.MITEZA.Viewer.util.FinalInfo;

import java.util.ArrayList;

public class ShowDeviceInfo extends ShowGroupInfo {
	private long mDeviceID;
	/**
	 * The constructor always overwrites this default with its deviceIsOnline argument.
	 */
	private boolean mIsOnLine = true;

	public ShowDeviceInfo(long deviceID, String name,
			ArrayList<ShowChildInfo> childArrayList, FinalInfo.GROUPTYPE type,
			boolean deviceIsOnline) {
		super(name, childArrayList, type);
		mDeviceID = deviceID;
		mIsOnLine = deviceIsOnline;
	}

	public long getDeviceID() {
		return mDeviceID;
	}

	public void setOnLine(boolean isOnLine) {
		mIsOnLine = isOnLine;
	}

	public boolean isOnLine() {
		return mIsOnLine;
	}
}
