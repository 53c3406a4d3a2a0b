/*
 * Lets the user pick channels for live view, add or delete devices, and save or remove favorites,
 * working directly on the global lists held by GlobalAppManager. Every edit changes the global
 * selected list first; refreshList then rebuilds the group rows from that list and from the device
 * and favorite lists, so the check marks the adapter draws come from global state. Deleting a
 * device or favorite goes through a confirm dialog. Adding a device saves it first, then logs it
 * in on a background task that refreshes the list when it finishes.
 */
package com.MITEZA.Viewer.channelmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.MITEZA.Viewer.R;
import com.MITEZA.Viewer.component.CustomToast;
import com.MITEZA.Viewer.devicemanager.ChannelInfo;
import com.MITEZA.Viewer.devicemanager.DeviceInfo;
import com.MITEZA.Viewer.global.GlobalAppManager;
import com.MITEZA.Viewer.global.GlobalApplication;

import java.util.ArrayList;

/**
 * The live channel list: device groups then favorite groups. While it shows, the global selected
 * list is a copy of the one it replaced: checked channels go into the copy, which Confirm saves
 * before returning RESULT_OK, and Back puts the replaced list back.
 */
public class ChannelListActivity extends Activity {
	/**
	 * Cap enforced by addSelected: once the list holds 16 entries, every further add is refused.
	 */
	private static final int MAX_SELECTED = 16;
	/**
	 * The selected list that was global when the screen opened; onBackPressed and deleteDevice put
	 * this same object back.
	 */
	private ArrayList<SelectedItemInfo> mSavedSelectedList;
	private ArrayList<ShowGroupInfo> mGroupList;
	private ChannelExpandableListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_list);
		// Keep the entry list aside, then make a new ArrayList of the same items the global list,
		// so adds and removes made here leave the kept list's membership untouched.
		mSavedSelectedList = getSelectedList();
		GlobalAppManager.getInstance().setSelectedList(new ArrayList<SelectedItemInfo>(mSavedSelectedList));
		// Rows are built from the global list just set, so channels selected on entry already show
		// as checked.
		mGroupList = ShowGroupInfo.createGroupList(true);
		mAdapter = new ChannelExpandableListAdapter(this, mGroupList);
		// The loop touches only the clicked group's channels, and indexOfSelected is checked
		// before each add, so no channel is added twice.
		mAdapter.setOnListItemCheckBoxClickListener((isChecked, groupPosition, beforeCheckType) -> {
			// 0 (all) clears the group; 1 (some) and 2 (none) select all of it
			for (ShowChildInfo child : mGroupList.get(groupPosition).getChild()) {
				int index = indexOfSelected(child);
				if (0 == beforeCheckType) {
					if (-1 != index) {
						getSelectedList().remove(index);
					}
				} else if (-1 == index && !addSelected(child)) {
					// Stopping at the cap shows the limit notice once. For example, with 14
					// selected and a group of 4 unselected channels, two are added, the third add
					// is refused and the fourth is never tried.
					break;
				}
			}
			refreshList();
		});

		ExpandableListView listView = (ExpandableListView) findViewById(R.id.channel_list_listview);
		listView.setAdapter(mAdapter);
		listView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
			ShowChildInfo child = (ShowChildInfo) mAdapter.getChild(groupPosition, childPosition);
			// A tap toggles the channel: an entry already present is removed, any other is added
			// subject to the cap. Returning true marks the click as handled.
			int index = indexOfSelected(child);
			if (-1 != index) {
				getSelectedList().remove(index);
			} else {
				addSelected(child);
			}
			refreshList();
			return true;
		});
		listView.setOnItemLongClickListener((parent, view, position, id) -> {
			// Only rows whose view carries a device or favorite tag react. Other long presses
			// return false, leaving the event unhandled.
			Object data = view.getTag(R.id.channel_item_data_key);
			if (data instanceof ShowDeviceInfo) {
				// The ID is read now, so the dialog's action deletes the row that was pressed even
				// if the list is rebuilt meanwhile.
				long deviceID = ((ShowDeviceInfo) data).getDeviceID();
				confirm(R.string.channel_delete_device, () -> deleteDevice(deviceID));
				return true;
			} else if (data instanceof ShowFavoriteInfo) {
				long favoriteID = ((ShowFavoriteInfo) data).getFavoriteID();
				confirm(R.string.channel_remove_favorite, () -> GlobalAppManager.getInstance()
						.getFavoriteManager().removeFavorite(favoriteID));
				return true;
			}
			return false;
		});

		findViewById(R.id.channel_list_add_device_button).setOnClickListener(v -> showAddDeviceDialog());
		findViewById(R.id.channel_list_save_favorite_button).setOnClickListener(v -> showSaveFavoriteDialog());
		findViewById(R.id.channel_list_confirm_button).setOnClickListener(v -> {
			GlobalAppManager.getInstance().getSelectedChannelManager().reCreateAllSelected(true);
			setResult(RESULT_OK);
			finish();
		});
	}

	@Override
	public void onBackPressed() {
		// Restores the kept entry list, which drops every check change made on this screen.
		GlobalAppManager.getInstance().setSelectedList(mSavedSelectedList);
		super.onBackPressed();
	}

	/** Deletes the device, which drops it from the saved selected list, and drops it from the copy. */
	private void deleteDevice(long deviceID) {
		// The kept list is swapped in before the delete, so the device manager's change to the
		// global list lands on the kept list. The copy is then cleaned separately and made global
		// again, so neither list still holds the deleted device, even after a later Back.
		GlobalAppManager app = GlobalAppManager.getInstance();
		ArrayList<SelectedItemInfo> copy = getSelectedList();
		app.setSelectedList(mSavedSelectedList);
		app.getDeviceManager().deleteDevice(deviceID);
		app.getSelectedChannelManager().deleteDevice(deviceID, copy);
		app.setSelectedList(copy);
	}

	private ArrayList<SelectedItemInfo> getSelectedList() {
		return GlobalAppManager.getInstance().getSelectedList();
	}

	/**
	 * Linear search on device ID, channel type and channel number; returns the first match, or -1
	 * when none matches.
	 */
	private int indexOfSelected(ShowChildInfo child) {
		ArrayList<SelectedItemInfo> list = getSelectedList();
		for (int i = 0; i < list.size(); i++) {
			SelectedItemInfo info = list.get(i);
			if (info.getDeviceID() == child.getDeviceID() && info.getChannelType() == child.getChannelType()
					&& info.getChannelNo() == child.getChannelNo()) {
				return i;
			}
		}
		return -1;
	}

	/** Adds the channel unless 16 are selected already (then a notice and false). */
	private boolean addSelected(ShowChildInfo child) {
		// Checked before adding, so this method never grows the list past 16.
		if (getSelectedList().size() >= MAX_SELECTED) {
			CustomToast.makeText(this, R.string.channel_max_selected, Toast.LENGTH_SHORT).show();
			return false;
		}
		getSelectedList().add(new SelectedItemInfo(child.getDeviceID(), child.getChannelType(), child.getChannelNo()));
		return true;
	}

	private void refreshList() {
		// Refills the same list object that was handed to the adapter instead of assigning a new
		// one, then notifies the adapter. createGroupList rereads every global list, so selection,
		// device and favorite changes all appear.
		mGroupList.clear();
		mGroupList.addAll(ShowGroupInfo.createGroupList(true));
		mAdapter.notifyDataSetChanged();
	}

	private void confirm(int messageID, Runnable action) {
		new AlertDialog.Builder(this).setMessage(messageID)
				.setPositiveButton(R.string.channel_ok, (dialog, which) -> {
					action.run();
					refreshList();
				}).setNegativeButton(R.string.channel_cancel, null).show();
	}

	private void showAddDeviceDialog() {
		final View view = getLayoutInflater().inflate(R.layout.channel_add_device_dialog, null);
		new AlertDialog.Builder(this).setTitle(R.string.channel_add_device).setView(view)
				.setPositiveButton(R.string.channel_ok, (dialog, which) -> {
					DeviceInfo device = new DeviceInfo();
					// The port is parsed first. A non-number, such as an empty field, shows a
					// notice and returns before any field is copied or anything is saved.
					try {
						device.setPort(Integer.parseInt(text(view, R.id.channel_device_port_edit)));
					} catch (NumberFormatException e) {
						CustomToast.makeText(this, R.string.channel_bad_port, Toast.LENGTH_SHORT).show();
						return;
					}
					device.setName(text(view, R.id.channel_device_name_edit));
					device.setIP(text(view, R.id.channel_device_address_edit));
					device.setUserName(text(view, R.id.channel_device_user_edit));
					device.setPassword(text(view, R.id.channel_device_password_edit));
					// addDevice reports failure with -1; in that case nothing is refreshed and no
					// login starts.
					if (-1 == GlobalAppManager.getInstance().getDeviceManager().addDevice(device)) {
						CustomToast.makeText(this, R.string.channel_add_device_failed, Toast.LENGTH_SHORT).show();
						return;
					}
					refreshList();
					// The device is listed before its login finishes; the task's result later
					// updates it and refreshes again.
					new LoginTask(device).execute();
				}).setNegativeButton(R.string.channel_cancel, null).show();
	}

	private static String text(View parent, int id) {
		// Surrounding whitespace is trimmed from every field, the password included.
		return ((EditText) parent.findViewById(id)).getText().toString().trim();
	}

	private void showSaveFavoriteDialog() {
		final EditText nameEdit = new EditText(this);
		nameEdit.setHint(R.string.channel_favorite_name);
		new AlertDialog.Builder(this).setTitle(R.string.channel_save_favorite).setView(nameEdit)
				.setPositiveButton(R.string.channel_ok, (dialog, which) -> {
					FavoriteInfo favorite = new FavoriteInfo();
					// The name is not checked here; a refusal comes only from addFavorite
					// returning false.
					favorite.setName(nameEdit.getText().toString().trim());
					// Items come from the working list in its current order, so checks not yet
					// confirmed are included.
					for (SelectedItemInfo selected : getSelectedList()) {
						favorite.addFavoriteItem(createFavoriteItem(selected));
					}
					if (!GlobalAppManager.getInstance().getFavoriteManager().addFavorite(favorite)) {
						CustomToast.makeText(this, R.string.channel_favorite_refused, Toast.LENGTH_SHORT).show();
					}
					refreshList();
				}).setNegativeButton(R.string.channel_cancel, null).show();
	}

	/** A favorite item with the device and channel names from the device list. */
	private static FavoriteItemInfo createFavoriteItem(SelectedItemInfo selected) {
		// Names default to empty: a device that is not found leaves both names empty, and a
		// channel that is not found leaves only the channel name empty.
		String deviceName = "";
		String channelName = "";
		DeviceInfo device = GlobalAppManager.getInstance().getDeviceManager().getDeviceByID(selected.getDeviceID());
		if (null != device) {
			deviceName = device.getName();
			for (ChannelInfo channel : device.getChannelList()) {
				if (channel.getChannelType() == selected.getChannelType()
						&& channel.getChannelNo() == selected.getChannelNo()) {
					// The first channel matching on type and number supplies the name, as
					// formatted by ChannelInfo.getChannelName.
					channelName = ChannelInfo.getChannelName(channel.getChannelType(), channel.getName(),
							channel.isNameUpdated());
					break;
				}
			}
		}
		return new FavoriteItemInfo(-1, selected.getDeviceID(), selected.getChannelType(),
				selected.getChannelNo(), deviceName, channelName);
	}

	/** Logs a new device in off the main thread; on success stores it and lists its channels. */
	private class LoginTask extends AsyncTask<Void, Void, DeviceInfo.DEVICE_STATUS_ENUM> {
		private final DeviceInfo mDevice;

		LoginTask(DeviceInfo device) {
			mDevice = device;
		}

		@Override
		protected DeviceInfo.DEVICE_STATUS_ENUM doInBackground(Void... params) {
			// Runs on a background thread, which keeps the login call off the UI thread.
			return mDevice.login();
		}

		@Override
		protected void onPostExecute(DeviceInfo.DEVICE_STATUS_ENUM status) {
			// Only FAIL counts as failure; any other status saves the device and rebuilds its
			// channel list.
			if (DeviceInfo.DEVICE_STATUS_ENUM.FAIL == status) {
				Toast.makeText(ChannelListActivity.this, GlobalApplication.getInstance().getInfoManager()
						.getErrorStringByID(mDevice.getLastErrorCode()), Toast.LENGTH_SHORT).show();
			} else {
				GlobalAppManager.getInstance().getDeviceManager().modifyDevice(mDevice);
				GlobalAppManager.getInstance().getDeviceManager().reCreateDeviceChannels(mDevice);
			}
			// Refreshes after either outcome, so the row reflects whatever the login changed.
			refreshList();
		}
	}
}
