/*
 * Holds the control, window, device and channel that one playback action was built for, and leaves
 * login, start and stop to subclasses. The pause and resume tasks read the device and channel of a
 * window's first action to build its label.
 */
package com.MITEZA.Viewer.playback;

import com.MITEZA.Viewer.devicemanager.ChannelInfo;
import com.MITEZA.Viewer.devicemanager.DeviceInfo;
import com.MITEZA.Viewer.realplay.WindowStruct;

public abstract class PlayBackBaseAction {

    protected PlayBackControl mPlayControl;
    protected WindowStruct mWindowStruct;
    protected DeviceInfo mDeviceInfo;
    protected ChannelInfo mChannelInfo;

    public PlayBackBaseAction(PlayBackControl control, WindowStruct window, DeviceInfo device, ChannelInfo channel) {
        this.mPlayControl = control;
        this.mWindowStruct = window;
        this.mDeviceInfo = device;
        this.mChannelInfo = channel;
    }

    public PlayBackControl getPlayControl() {
        return this.mPlayControl;
    }

    public WindowStruct getWindowStruct() {
        return this.mWindowStruct;
    }

    public DeviceInfo getDevice() {
        return this.mDeviceInfo;
    }

    public ChannelInfo getChannel() {
        return this.mChannelInfo;
    }

    /**
     * Subclasses supply how each step is carried out using the stored control, window, device and
     * channel.
     */
    public abstract void deviceLogin();

    public abstract void startPlaying();

    public abstract void stopPlaying();
}
