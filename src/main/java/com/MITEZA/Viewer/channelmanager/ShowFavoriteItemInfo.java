package com.MITEZA.Viewer.channelmanager;

/**
 * A favorite's channel: the device name as its name, the channel name on the second line.
 */
public class ShowFavoriteItemInfo extends ShowChildInfo {
	private String mChannelName;

	public ShowFavoriteItemInfo(long deviceID, int type, int no, String deviceName, String channelName) {
		super(deviceID, type, no, deviceName);
		mChannelName = channelName;
	}

	public String getChannelName() {
		return mChannelName;
	}
}
