/*
 * One channel entry of a favorite: the owning favorite's ID, a device ID, a channel type and
 * number, display names and a stream type. For duplicate checks, isSame compares only the device,
 * type and number.
 */
package com.MITEZA.Viewer.channelmanager;

public class FavoriteItemInfo {
	private String mDeviceName = "";
	private String mChannelName = "";
	/**
	 * -1 until the constructor or FavoriteInfo.setID gives the item an owner.
	 */
	private long mFavoriteID = -1;
	private long mDeviceID = 0;
	private int mChannelType = 0;
	private int mChannelNo = 0;
	/**
	 * The constructor does not set this, so it stays 0 unless setStreamType is called.
	 */
	private int mStreamType = 0;

	public FavoriteItemInfo() {

	}

	public FavoriteItemInfo(long favoriteID, long deviceID, int channelType,
			int channelNo, String deviceName, String channelName) {
		mFavoriteID = favoriteID;
		mDeviceID = deviceID;
		mChannelType = channelType;
		mChannelNo = channelNo;
		mDeviceName = deviceName;
		mChannelName = channelName;
	}

	public void setFavoriteID(long id) {
		mFavoriteID = id;
	}

	public long getFavoriteID() {
		return mFavoriteID;
	}

	public void setDeviceID(long id) {
		mDeviceID = id;
	}

	public long getDeviceID() {
		return mDeviceID;
	}

	public void setChannelNo(int ch) {
		mChannelNo = ch;
	}

	public int getChannelNo() {
		return mChannelNo;
	}

	public void setChannelType(int chType) {
		mChannelType = chType;
	}

	public int getChannelType() {
		return mChannelType;
	}

	public void setStreamType(int stType) {
		mStreamType = stType;
	}

	public int getStreamType() {
		return mStreamType;
	}

	public void setChannelName(String label) {
		mChannelName = label;
	}

	public String getChannelName() {
		return mChannelName;
	}

	public void setDeviceName(String label) {
		mDeviceName = label;
	}

	public String getDeviceName() {
		return mDeviceName;
	}

	/**
	 * Names, favorite ID and stream type are ignored, so the same channel stored under two
	 * different names still counts as the same. The argument must not be null.
	 */
	public boolean isSame(FavoriteItemInfo temp) {
		if ((temp.getDeviceID() == getDeviceID())
				&& (temp.getChannelType() == getChannelType())
				&& (temp.getChannelNo() == getChannelNo())) {
			return true;
		} else {
			return false;
		}
	}
}
