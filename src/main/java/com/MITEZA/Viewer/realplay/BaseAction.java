/*
 * Base for one play-window action. The constructor binds a play controller, a window, a device and
 * a channel, and subclasses supply login, start and stop. The fields are protected, so subclasses
 * such as LiveAction can read them and also reassign them, as its start task does with the
 * channel.
 */
package com.MITEZA.Viewer.realplay;

import com.MITEZA.Viewer.devicemanager.ChannelInfo;
import com.MITEZA.Viewer.devicemanager.DeviceInfo;

public abstract class BaseAction {
	protected PlayControl mPlayControl;
	protected WindowStruct mWindowStruct;
	protected DeviceInfo mDeviceInfo;
	protected ChannelInfo mChannelInfo;
	
	public BaseAction(PlayControl playControl, WindowStruct windowStruct, DeviceInfo deviceInfo, ChannelInfo channelInfo) {
		this.mPlayControl = playControl;	
		this.mWindowStruct = windowStruct;
		this.mDeviceInfo = deviceInfo;
		this.mChannelInfo = channelInfo;
	}

    public abstract void deviceLogin();

    public abstract void startPlaying();

    public abstract void stopPlaying();	
	
	public PlayControl getPlayControl(){
		return mPlayControl;
	}
	
	public WindowStruct getWindowStruct(){
		return mWindowStruct;
	}
	
	public DeviceInfo getDevice(){
		return mDeviceInfo;
	}
	
	public ChannelInfo getChannel(){
		return mChannelInfo;
	}
}
