package com.MITEZA.Viewer.devicemanager;

import com.MITEZA.Viewer.channelmanager.FavoriteInfo;
import com.MITEZA.Viewer.global.GlobalAppManager;
import com.MITEZA.Viewer.util.Utility;

import java.util.ArrayList;

/**
 * Keeps GlobalAppManager's device list and the database in step.
 */
public class DeviceManager {
	private volatile boolean mIsLogoutDevice = false;
	private long mLastDeviceActionTime;

	/** True while a device is being logged out (on delete). */
	public boolean isLogoutDevice() {
		return mIsLogoutDevice;
	}

	public void setLastDeviceActionTime() {
		mLastDeviceActionTime = System.currentTimeMillis();
	}

	/** Stores the device and adds it to the list; its new ID, or -1. */
	public long addDevice(DeviceInfo device) {
		long id = GlobalAppManager.getInstance().getDbEngine().addDevice(device);
		if (-1 != id) {
			device.setID(id);
			GlobalAppManager.getInstance().getDeviceList().add(device);
		}
		return id;
	}

	/** Stores the device's values and puts it in the list in place of the one with its ID. */
	public void modifyDevice(DeviceInfo device) {
		GlobalAppManager.getInstance().getDbEngine().modifyDevice(device);
		ArrayList<DeviceInfo> list = GlobalAppManager.getInstance().getDeviceList();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getID() == device.getID()) {
				list.set(i, device);
				return;
			}
		}
	}

	/** Logs out and removes the device, drops it from every favorite and from the selected list. */
	public void deleteDevice(long deviceID) {
		GlobalAppManager app = GlobalAppManager.getInstance();
		DeviceInfo device = getDeviceByID(deviceID);
		if (null != device) {
			mIsLogoutDevice = true;
			device.logout();
			mIsLogoutDevice = false;
			app.getDeviceList().remove(device);
		}
		app.getDbEngine().removeDevice(deviceID);
		for (FavoriteInfo favorite : app.getFavoriteList()) {
			favorite.updateFavoriteByDeleteDevice(deviceID);
			app.getDbEngine().updateFavorite(favorite);
		}
		app.getSelectedChannelManager().deleteDevice(deviceID);
		app.getSelectedChannelManager().reCreateAllSelected(true);
	}

	/**
	 * Builds the channel list from the device's report: analog channels from the start channel on,
	 * then the zero channels. A channel already in the list is kept.
	 */
	public void reCreateDeviceChannels(DeviceInfo device) {
		ArrayList<ChannelInfo> channels = new ArrayList<ChannelInfo>();
		for (int i = 0; i < device.getChannelCount(); i++) {
			int no = device.getStartChannel() + i;
			channels.add(keepOrCreate(device, ChannelInfo.CHANNEL_TYPE_ANALOG, no, Utility.pad(no)));
		}
		for (int no = 1; no <= device.getZeroChannelCount(); no++) {
			channels.add(keepOrCreate(device, ChannelInfo.CHANNEL_TYPE_ZERO, no, Utility.pad(no)));
		}
		device.getChannelList().clear();
		device.getChannelList().addAll(channels);
	}

	private ChannelInfo keepOrCreate(DeviceInfo device, int type, int no, String number) {
		for (ChannelInfo channel : device.getChannelList()) {
			if (channel.getChannelType() == type && channel.getChannelNo() == no) {
				return channel;
			}
		}
		return new ChannelInfo(device.getID(), type, no, ChannelInfo.getChannelName(type, number, false));
	}

	/** Loads the stored devices into the list, with their channels from their last report. */
	public void getAllDevices() {
		ArrayList<DeviceInfo> list = GlobalAppManager.getInstance().getDeviceList();
		GlobalAppManager.getInstance().getDbEngine().getAllDevices(list);
		for (DeviceInfo device : list) {
			reCreateDeviceChannels(device);
		}
	}

	public DeviceInfo getDeviceByID(long deviceID) {
		for (DeviceInfo device : GlobalAppManager.getInstance().getDeviceList()) {
			if (device.getID() == deviceID) {
				return device;
			}
		}
		return null;
	}

	/** The instance now in the device list with the same device, type and number, or null. */
	public static ChannelInfo getCurrentChannel(ChannelInfo channel) {
		DeviceInfo device = GlobalAppManager.getInstance().getDeviceManager().getDeviceByID(channel.getDeviceID());
		if (null != device) {
			for (ChannelInfo current : device.getChannelList()) {
				if (current.getChannelType() == channel.getChannelType()
						&& current.getChannelNo() == channel.getChannelNo()) {
					return current;
				}
			}
		}
		return null;
	}
}
