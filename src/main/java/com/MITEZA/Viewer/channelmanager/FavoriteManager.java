/*
 * Keeps the global favorite list in GlobalAppManager in step with the database engine. An add
 * writes to the database first and appends to memory only when the returned ID is not -1. A
 * removal deletes from the database and then from the list. getAllFavorites loads the saved
 * favorites into the shared list and then resolves each item's device and channel names from the
 * current device list, so that list should be loaded first.
 */
package com.MITEZA.Viewer.channelmanager;

import android.util.Log;

import com.MITEZA.Viewer.devicemanager.ChannelInfo;
import com.MITEZA.Viewer.devicemanager.DeviceInfo;
import com.MITEZA.Viewer.global.GlobalAppManager;

import java.util.ArrayList;
import java.util.Iterator;

public class FavoriteManager {
	private static final String TAG = "BookmarkManager";

	public FavoriteManager() {

	}

	public boolean addFavorite(FavoriteInfo favorite) {
		if (null == favorite) {
			return false;
		}

		// At most 32 favorites are allowed, so the 33rd is refused without touching the database.
		if (GlobalAppManager.getInstance().getFavoriteList().size() >= 32) {
			return false;
		}

		// A repeated name is only logged, and the call ends up returning false.
		if (favoriteExist(favorite.getName())) {
			Log.i(TAG, "Bookmark already exist");
		} else {
			long id = GlobalAppManager.getInstance().getDbEngine()
					.addFavorite(favorite);
			if (-1 != id) {
				GlobalAppManager.getInstance().getFavoriteList().add(favorite);
				return true;
			}
		}

		return false;
	}

	/**
	 * The database delete runs even when no favorite in memory has this ID, and in memory only the
	 * first match is removed.
	 */
	public void removeFavorite(long favoriteID) {
		GlobalAppManager.getInstance().getDbEngine().removeFavorite(favoriteID);
		Iterator<FavoriteInfo> iter = GlobalAppManager.getInstance()
				.getFavoriteList().iterator();
		while (iter.hasNext()) {
			FavoriteInfo tmpFavorite = iter.next();
			if (tmpFavorite.getID() == favoriteID) {
				iter.remove();
				break;
			}
		}
	}

	/**
	 * The shared list itself is handed to the database engine to be filled, and then its items are
	 * updated in place.
	 */
	public void getAllFavorites() {
		ArrayList<FavoriteInfo> listFavorite = GlobalAppManager.getInstance()
				.getFavoriteList();
		GlobalAppManager.getInstance().getDbEngine()
				.getAllFavorites(listFavorite);

		// Fill in device and channel names from the current device list
		for (FavoriteInfo favorite : listFavorite) {
			for (FavoriteItemInfo favoriteItem : favorite
					.getFavoriteItemVector()) {
				// An item whose device or channel is not found in the device list keeps empty
				// names.
				String deviceName = "";
				String channelName = "";
				for (DeviceInfo device : GlobalAppManager.getInstance()
						.getDeviceList()) {
					if (device.getID() == favoriteItem.getDeviceID()) {
						deviceName = device.getName();
						for (ChannelInfo channel : device.getChannelList()) {
							if (channel.getChannelType() == favoriteItem
									.getChannelType()
									&& channel.getChannelNo() == favoriteItem
											.getChannelNo()) {
								// The displayed name is built from the channel type, the stored
								// channel name and whether that name was updated.
								channelName = ChannelInfo.getChannelName(
										favoriteItem.getChannelType(),
										channel.getName(),
										channel.isNameUpdated());
								break;
							}
						}
						break;
					}
				}
				favoriteItem.setDeviceName(deviceName);
				favoriteItem.setChannelName(channelName);
			}
		}
	}

	/**
	 * Compares names with equals, so the match is exact and case-sensitive.
	 */
	public boolean favoriteExist(String name) {
		Iterator<FavoriteInfo> iter = GlobalAppManager.getInstance()
				.getFavoriteList().iterator();
		while (iter.hasNext()) {
			FavoriteInfo tmpFavorite = iter.next();
			if (tmpFavorite.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}
}
