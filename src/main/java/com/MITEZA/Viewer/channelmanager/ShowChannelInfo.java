/*
 * A plain channel child row that adds nothing to ShowChildInfo, and the adapter tags it CHANNEL.
 */
package com.MITEZA.Viewer.channelmanager;

public class ShowChannelInfo extends ShowChildInfo {

	public ShowChannelInfo(long deviceID, int channelType, int channelNo,
			String name) {
		super(deviceID, channelType, channelNo, name);
	}
}
