/*
 * Keeps the global selected-channel list in GlobalAppManager in step with the database, and
 * removes entries that belong to a deleted device.
 */
package com.MITEZA.Viewer.channelmanager;

import com.MITEZA.Viewer.global.GlobalAppManager;

import java.util.ArrayList;

public class SelectedChannelManager {
	/**
	 * Does nothing when isSaveDB is false. Otherwise it wipes all saved rows and writes back the
	 * whole list, skipping the write when the list is empty.
	 */
	public void reCreateAllSelected(boolean isSaveDB) {
		ArrayList<SelectedItemInfo> list = GlobalAppManager.getInstance()
				.getSelectedList();
		if (isSaveDB) {
			GlobalAppManager.getInstance().getDbEngine().removeAllSelected();
			if (list.size() > 0) {
				GlobalAppManager.getInstance().getDbEngine()
						.addAllSelected(list);
			}
		}
	}

	/**
	 * Fills the shared selected list from the database and returns the engine's result.
	 */
	public boolean getAllSelected() {
		ArrayList<SelectedItemInfo> list = GlobalAppManager.getInstance()
				.getSelectedList();
		return GlobalAppManager.getInstance().getDbEngine()
				.getAllSelected(list);
	}

	/**
	 * Matches are gathered first and removed with removeAll afterwards, because removing inside
	 * the for-each loop would throw ConcurrentModificationException.
	 */
	public void deleteDevice(long deviceID) {
		ArrayList<SelectedItemInfo> removeList = new ArrayList<SelectedItemInfo>();
		for (SelectedItemInfo selected : GlobalAppManager.getInstance()
				.getSelectedList()) {
			if (selected.getDeviceID() == deviceID) {
				removeList.add(selected);
			}
		}
		if (removeList.size() > 0) {
			GlobalAppManager.getInstance().getSelectedList()
					.removeAll(removeList);
		}
	}

	/**
	 * Same pruning as above, but on a list the caller supplies instead of the global one.
	 */
	public void deleteDevice(long deviceID, ArrayList<SelectedItemInfo> tempList) {
		ArrayList<SelectedItemInfo> removeList = new ArrayList<SelectedItemInfo>();
		for (SelectedItemInfo selected : tempList) {
			if (selected.getDeviceID() == deviceID) {
				removeList.add(selected);
			}
		}
		if (removeList.size() > 0) {
			tempList.removeAll(removeList);
		}
	}
}
