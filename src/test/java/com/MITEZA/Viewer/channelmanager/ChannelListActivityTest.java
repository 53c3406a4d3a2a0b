/*
 * Drives the channel list screen through Robolectric. Each test adds a device through the
 * add-device dialog, then taps rows, the group checkbox, the favorite and confirm buttons or long
 * presses. It then checks the shared GlobalAppManager lists, the adapter's groups, toasts and the
 * activity result. setUp resets that shared state through LiveTestSupport before building the
 * activity, because the device, selected and favorite lists live in a singleton that outlives each
 * test. Every UI step ends in layout(), which drains the main looper and measures and lays out the
 * list so that row() finds rendered child views to click.
 */
package com.MITEZA.Viewer.channelmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.MITEZA.Viewer.R;
import com.MITEZA.Viewer.component.CheckBoxImageView;
import com.MITEZA.Viewer.devicemanager.DeviceInfo;
import com.MITEZA.Viewer.global.GlobalAppManager;
import com.MITEZA.Viewer.realplay.LiveTestSupport;
import com.MITEZA.Viewer.global.GlobalApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChannelListActivityTest {
	/**
	 * Password the device accepts; the test that passes "wrong" instead gets an offline device and
	 * an error toast.
	 */
	private static final String PASSWORD = "12345";
	private GlobalAppManager mApp;
	private ChannelListActivity mActivity;
	private ExpandableListView mList;

	@Before
	public void setUp() {
		mApp = GlobalAppManager.getInstance();
		LiveTestSupport.reset();
		// setup() takes the activity through create, start and resume, so the list view and its
		// adapter exist before findViewById.
		mActivity = Robolectric.buildActivity(ChannelListActivity.class).setup().get();
		mList = (ExpandableListView) mActivity.findViewById(R.id.channel_list_listview);
	}

	@Test
	public void addDevice_listsItsChannelsFromTheDevice() {
		DeviceInfo device = addDevice(PASSWORD);
		assertTrue(device.isOnline());
		// The device just added is group 0, and its child count must equal the channels the device
		// reported on login.
		ShowGroupInfo group = (ShowGroupInfo) mList.getExpandableListAdapter().getGroup(0);
		assertEquals("NVR", group.getName());
		assertEquals(device.getChannelList().size(), group.getChildSize());
		assertTrue(group.getChildSize() > 0);
		assertTrue(((ShowDeviceInfo) group).isOnLine());
	}

	@Test
	public void addDevice_wrongPassword_showsOfflineWithTheErrorText() {
		DeviceInfo device = addDevice("wrong");
		assertFalse(device.isOnline());
		ShowDeviceInfo group = (ShowDeviceInfo) mList.getExpandableListAdapter().getGroup(0);
		assertFalse(group.isOnLine());
		// A failed login still keeps the device in the list, and the toast is the info manager's
		// text for the device's last error code.
		assertEquals(1, mApp.getDeviceList().size());
		assertEquals(GlobalApplication.getInstance().getInfoManager()
				.getErrorStringByID(device.getLastErrorCode()), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void childTapAndGroupCheckbox_followTheTypeBeforeTheClick() {
		DeviceInfo device = addDevice(PASSWORD);
		int count = device.getChannelList().size();
		mList.expandGroup(0);
		tapChild(0);
		assertEquals(1, mApp.getSelectedList().size());
		// With one of several channels picked, the checkbox shows type 1; the clicks below cycle 1
		// to all (0), 0 to none (2), and 2 back to all.
		assertEquals(1, groupCheckBox().getCheckBoxType());
		clickGroupCheckBox(); // 1 (some) -> all
		assertEquals(count, mApp.getSelectedList().size());
		assertEquals(0, groupCheckBox().getCheckBoxType());
		clickGroupCheckBox(); // 0 (all) -> none
		assertEquals(0, mApp.getSelectedList().size());
		assertEquals(2, groupCheckBox().getCheckBoxType());
		clickGroupCheckBox(); // 2 (none) -> all
		assertEquals(count, mApp.getSelectedList().size());
		tapChild(0); // a second tap clears the channel
		assertEquals(count - 1, mApp.getSelectedList().size());

		// at most 16 channels: the 17th is refused with a notice
		while (mApp.getSelectedList().size() < 16) {
			// Filler entries under device ID -5 push the shared list straight to 16 without the
			// screen; channel 0 was cleared by the tap before, so the next tap tries to add a
			// 17th.
			mApp.getSelectedList().add(new SelectedItemInfo(-5, 1, mApp.getSelectedList().size()));
		}
		tapChild(0);
		assertEquals(16, mApp.getSelectedList().size());
		assertEquals(mActivity.getString(R.string.channel_max_selected), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveAsFavorite_showsAGroupWithDeviceAndChannelNames_thenRemoveIt() {
		addDevice(PASSWORD);
		mList.expandGroup(0);
		// Only channel 1 is picked, so the favorite saved next holds that single channel.
		tapChild(1);
		saveFavorite("Door");
		// Favorites are listed after devices: group 0 stays the device and group 1 is the new
		// favorite.
		ShowGroupInfo group = (ShowGroupInfo) mList.getExpandableListAdapter().getGroup(1);
		assertTrue(group instanceof ShowFavoriteInfo);
		assertEquals("Door", group.getName());
		ShowFavoriteItemInfo item = (ShowFavoriteItemInfo) group.getChild().get(0);
		ShowChildInfo channel = ((ShowGroupInfo) mList.getExpandableListAdapter().getGroup(0)).getChild().get(1);
		assertEquals("NVR", item.getName());
		assertEquals(channel.getName(), item.getChannelName());

		saveFavorite("Door"); // a taken name is refused with a notice
		assertEquals(1, mApp.getFavoriteList().size());
		assertEquals(mActivity.getString(R.string.channel_favorite_refused), ShadowToast.getTextOfLatestToast());

		// Long-pressing the favorite group and confirming removes it from storage and the list,
		// leaving only the device group.
		longPressGroup(1);
		assertEquals(0, mApp.getFavoriteList().size());
		assertEquals(1, mList.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void longPressOnDevice_deletesItAfterConfirm() {
		addDevice(PASSWORD);
		mList.expandGroup(0);
		tapChild(0);
		// Deleting the device also drops its picked channel from the selected list.
		longPressGroup(0);
		assertEquals(0, mApp.getDeviceList().size());
		assertEquals(0, mApp.getSelectedList().size());
		assertEquals(0, mList.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void back_leavesTheSelectedListAsItWas() {
		addDevice(PASSWORD);
		mList.expandGroup(0);
		tapChild(0);
		// Back discards the tap, so the shared selected list ends empty as it was before the tap.
		mActivity.onBackPressed();
		assertEquals(0, mApp.getSelectedList().size());
	}

	@Test
	public void confirm_savesTheSelectedListAndReturnsOk() {
		addDevice(PASSWORD);
		mList.expandGroup(0);
		// Channels are tapped out of order, 2 then 0; the stored rows are compared with the
		// in-memory list position by position, so storage must keep the list's order.
		tapChild(2);
		tapChild(0);
		mActivity.findViewById(R.id.channel_list_confirm_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
		assertTrue(mActivity.isFinishing());
		ArrayList<SelectedItemInfo> saved = new ArrayList<SelectedItemInfo>();
		mApp.getDbEngine().getAllSelected(saved);
		assertEquals(2, saved.size());
		assertEquals(mApp.getSelectedList().get(0).getChannelNo(), saved.get(0).getChannelNo());
		assertEquals(mApp.getSelectedList().get(1).getChannelNo(), saved.get(1).getChannelNo());
	}

	/**
	 * Fills the add dialog with a loopback address and the given password and confirms. It then
	 * waits until group 0 shows online or any toast appears, which covers both a good and a failed
	 * login. A second idle lets posted updates land before the first device of the shared list is
	 * returned.
	 */
	private DeviceInfo addDevice(String password) {
		mActivity.findViewById(R.id.channel_list_add_device_button).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		setText(dialog, R.id.channel_device_name_edit, "NVR");
		setText(dialog, R.id.channel_device_address_edit, "127.0.0.1");
		setText(dialog, R.id.channel_device_port_edit, "8000");
		setText(dialog, R.id.channel_device_user_edit, "admin");
		setText(dialog, R.id.channel_device_password_edit, password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		LiveTestSupport.waitFor(() -> ((ShowDeviceInfo) mList.getExpandableListAdapter().getGroup(0)).isOnLine()
				|| ShadowToast.getTextOfLatestToast() != null);
		shadowOf(Looper.getMainLooper()).idle();
		return mApp.getDeviceList().get(0);
	}

	private static void setText(AlertDialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	/**
	 * The favorite dialog's custom view is itself the name EditText, so it is reached through the
	 * shadow rather than by id.
	 */
	private void saveFavorite(String name) {
		mActivity.findViewById(R.id.channel_list_save_favorite_button).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		layout();
	}

	private void tapChild(int childPosition) {
		// The packed position always names group 0, so only children of the first group are
		// tapped; the flat position counts that group's row, so child 0 is flat position 1 once
		// group 0 is expanded.
		int flat = mList.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, childPosition));
		View row = row(flat);
		// performItemClick on an ExpandableListView hands child rows to its child click listener.
		mList.performItemClick(row, flat, mList.getItemIdAtPosition(flat));
		layout();
	}

	private void longPressGroup(int groupPosition) {
		int flat = mList.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition));
		// The long-click listener is called directly with the group's row, then the confirmation
		// dialog's positive button is clicked.
		mList.getOnItemLongClickListener().onItemLongClick(mList, row(flat), flat, mList.getItemIdAtPosition(flat));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		layout();
	}

	private CheckBoxImageView groupCheckBox() {
		// Looked up after a fresh layout, so the checkbox in group 0's row reflects the latest
		// selection.
		return (CheckBoxImageView) row(mList.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)))
				.findViewById(R.id.channel_listitem_state_imageview);
	}

	private void clickGroupCheckBox() {
		// Clicks the state layout that holds the checkbox image in group 0's row.
		row(mList.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)))
				.findViewById(R.id.channel_listitem_state_layout).performClick();
		layout();
	}

	private View row(int flat) {
		layout();
		// getChildAt indexes only rows on screen, so the flat position is shifted by the first
		// visible position; a row off screen gives null.
		return mList.getChildAt(flat - mList.getFirstVisiblePosition());
	}

	private void layout() {
		shadowOf(Looper.getMainLooper()).idle();
		// A fixed exact size of 480 by 2000 pixels gives the list room to create rows for every
		// group and child these tests touch.
		mList.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		mList.layout(0, 0, 480, 2000);
	}
}
