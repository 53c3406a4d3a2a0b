/*
 * Turns the global device, favorite and selected lists into display rows. createGroupList makes a
 * new group for each device and each favorite, and mark flags each child that matches a selected
 * entry on device ID, channel type and channel number. Each call builds fresh objects, so no row
 * state carries across rebuilds. The group queries read only the flags that mark set.
 */
package com.MITEZA.Viewer.channelmanager;

import com.MITEZA.Viewer.devicemanager.ChannelInfo;
import com.MITEZA.Viewer.devicemanager.DeviceInfo;
import com.MITEZA.Viewer.global.GlobalAppManager;
import com.MITEZA.Viewer.util.FinalInfo;

import java.util.ArrayList;

/**
 * A group row of the channel list (a device or a favorite) with its channel children.
 */
public class ShowGroupInfo {
	private String mName;
	private ArrayList<ShowChildInfo> mChildren;
	private FinalInfo.GROUPTYPE mGroupType;

	public ShowGroupInfo(String name, ArrayList<ShowChildInfo> children, FinalInfo.GROUPTYPE type) {
		mName = name;
		mChildren = children;
		mGroupType = type;
	}

	public ArrayList<ShowChildInfo> getChild() {
		return mChildren;
	}

	public int getChildSize() {
		return mChildren.size();
	}

	public String getName() {
		return mName;
	}

	public FinalInfo.GROUPTYPE getGroupType() {
		return mGroupType;
	}

	/**
	 * False for a group with no children, even though the loop finds no unselected child there.
	 * For example, a device with no channels gives false, while one with 3 channels, all marked,
	 * gives true.
	 */
	public boolean isAllSelected() {
		for (ShowChildInfo child : mChildren) {
			if (!child.isItemSelected()) {
				return false;
			}
		}
		return mChildren.size() > 0;
	}

	/**
	 * True as soon as one child is marked; false for an empty group.
	 */
	public boolean isHaveChannelSelected() {
		for (ShowChildInfo child : mChildren) {
			if (child.isItemSelected()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Device groups, then (when asked) favorite groups, from the global lists; children in the
	 * global selected list are marked selected.
	 */
	public static ArrayList<ShowGroupInfo> createGroupList(boolean withFavorites) {
		GlobalAppManager app = GlobalAppManager.getInstance();
		ArrayList<ShowGroupInfo> groups = new ArrayList<ShowGroupInfo>();
		// Device groups come first, in device-list order, and each carries the device's online
		// state.
		for (DeviceInfo device : app.getDeviceList()) {
			ArrayList<ShowChildInfo> children = new ArrayList<ShowChildInfo>();
			for (ChannelInfo channel : device.getChannelList()) {
				children.add(mark(new ShowChannelInfo(device.getID(), channel.getChannelType(),
						channel.getChannelNo(), channel.getName())));
			}
			groups.add(new ShowDeviceInfo(device.getID(), device.getName(), children, FinalInfo.GROUPTYPE.DEVICE,
					device.isOnline()));
		}
		if (withFavorites) {
			for (FavoriteInfo favorite : app.getFavoriteList()) {
				ArrayList<ShowChildInfo> children = new ArrayList<ShowChildInfo>();
				// Favorite children take the device and channel names stored in the item, not the
				// current names from the device list.
				for (FavoriteItemInfo item : favorite.getFavoriteItemVector()) {
					children.add(mark(new ShowFavoriteItemInfo(item.getDeviceID(), item.getChannelType(),
							item.getChannelNo(), item.getDeviceName(), item.getChannelName())));
				}
				groups.add(new ShowFavoriteInfo(favorite.getID(), favorite.getName(), children,
						FinalInfo.GROUPTYPE.FAVORITE));
			}
		}
		return groups;
	}

	/**
	 * Only ever sets the flag to true and stops at the first matching entry; a child with no match
	 * keeps the flag it was constructed with.
	 */
	private static ShowChildInfo mark(ShowChildInfo child) {
		for (SelectedItemInfo selected : GlobalAppManager.getInstance().getSelectedList()) {
			if (selected.getDeviceID() == child.getDeviceID() && selected.getChannelType() == child.getChannelType()
					&& selected.getChannelNo() == child.getChannelNo()) {
				child.setItemSelected(true);
				break;
			}
		}
		return child;
	}
}
