/*
 * Tests the device manager against the simulated device and the database through the
 * GlobalAppManager singleton. Devices are added with fixed connection fields and logged in through
 * a helper that, on success, stores the device and rebuilds its channels; restartDatabase reopens
 * the database to show what was stored. One test follows a failed login, a good one, a shrinking
 * channel report and a reload. The other checks that deleting a device removes it from favorites,
 * the selected list and storage, while a second device's entries stay.
 */
package com.MITEZA.Viewer.devicemanager;

import com.MITEZA.Viewer.channelmanager.FavoriteInfo;
import com.MITEZA.Viewer.channelmanager.FavoriteItemInfo;
import com.MITEZA.Viewer.channelmanager.SelectedItemInfo;
import com.MITEZA.Viewer.devicemanager.DeviceInfo.DEVICE_STATUS_ENUM;
import com.MITEZA.Viewer.global.GlobalAppManager;
import com.MITEZA.Viewer.realplay.LiveTestSupport;
import com.MITEZA.Viewer.global.GlobalApplication;
import com.hikvision.netsdk.SimDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
	private GlobalAppManager mApp;

	@Before
	public void setUp() {
		mApp = GlobalAppManager.getInstance();
		LiveTestSupport.reset();
	}

	private DeviceInfo addDevice(String name, String password) {
		DeviceInfo device = new DeviceInfo();
		device.setName(name);
		device.setIP("127.0.0.1");
		device.setPort(8000);
		device.setUserName("admin");
		device.setPassword(password);
		// The test fails if the manager returns -1 for the new device.
		assertNotEquals(-1, mApp.getDeviceManager().addDevice(device));
		return device;
	}

	// As LoginAction and PlayBackLoginAction do.
	private DEVICE_STATUS_ENUM login(DeviceInfo device) {
		// Only a successful login stores the device and rebuilds its channels, so after a failed
		// login a new device still has no channels.
		DEVICE_STATUS_ENUM status = device.login();
		if (DEVICE_STATUS_ENUM.SUCC == status) {
			mApp.getDeviceManager().modifyDevice(device);
			mApp.getDeviceManager().reCreateDeviceChannels(device);
		}
		return status;
	}

	/**
	 * Reopens the database and reloads devices, favorites and the selected list into the
	 * singleton, as a fresh start would.
	 */
	private void restartDatabase() {
		mApp.initDB(RuntimeEnvironment.getApplication());
		mApp.getDeviceManager().getAllDevices();
		mApp.getFavoriteManager().getAllFavorites();
		mApp.getSelectedChannelManager().getAllSelected();
	}

	@Test
	public void login_wrongPasswordFailsOffline_thenChannelsComeFromTheDeviceReport() {
		DeviceInfo device = addDevice("NVR", "wrong");
		assertEquals(DEVICE_STATUS_ENUM.FAIL, login(device));
		// Error code 1 maps to the wrong-credentials message in the info manager.
		assertEquals(1, device.getLastErrorCode());
		assertEquals("Wrong user name or password",
				GlobalApplication.getInstance().getInfoManager().getErrorStringByID(device.getLastErrorCode()));
		assertFalse(device.isOnline());
		assertTrue(device.getChannelList().isEmpty());

		device.setPassword("12345");
		assertEquals(DEVICE_STATUS_ENUM.SUCC, login(device));
		assertTrue(device.isOnline());
		// A second login on an online device returns ALREADY_LOGIN instead of logging in again.
		assertEquals(DEVICE_STATUS_ENUM.ALREADY_LOGIN, device.login());
		ArrayList<ChannelInfo> channels = device.getChannelList();
		// The default report yields 5 entries; the fifth is of the zero channel type.
		assertEquals(5, channels.size());
		assertEquals("Camera 01", channels.get(0).getName());
		assertEquals(4, channels.get(3).getChannelNo());
		assertEquals(ChannelInfo.CHANNEL_TYPE_ZERO, channels.get(4).getChannelType());

		// The device reports two channels now: the list follows, keeping the channel it still has.
		ChannelInfo first = channels.get(0);
		// The device is logged out first, because a logged-in device answers ALREADY_LOGIN and
		// would not fetch the new report.
		SimDevice.set("channels", "2");
		device.logout();
		login(device);
		// The list shrinks to 3 entries, and its first entry is the same object as before, not a
		// rebuilt one.
		assertEquals(3, device.getChannelList().size());
		assertSame(first, device.getChannelList().get(0));

		// After a restart the device is offline but its channels are known from the stored report.
		restartDatabase();
		DeviceInfo stored = mApp.getDeviceList().get(0);
		// The reloaded device is a new object, so its channel list was rebuilt from stored data
		// rather than carried over.
		assertNotSame(device, stored);
		assertFalse(stored.isOnline());
		assertEquals(3, stored.getChannelList().size());
		assertEquals("Camera 02", stored.getChannelList().get(1).getName());
	}

	@Test
	public void deleteDevice_dropsItFromFavoritesTheSelectedListAndTheDatabase() {
		DeviceInfo a = addDevice("A", "12345");
		DeviceInfo b = addDevice("B", "12345");
		login(a);
		login(b);
		FavoriteInfo favorite = new FavoriteInfo();
		favorite.setName("Mixed");
		// Each item takes the ID the manager gave its device, one item per device.
		favorite.addFavoriteItem(new FavoriteItemInfo(-1, a.getID(), 1, 1, "A", "Camera 01"));
		favorite.addFavoriteItem(new FavoriteItemInfo(-1, b.getID(), 1, 2, "B", "Camera 02"));
		assertTrue(mApp.getFavoriteManager().addFavorite(favorite));
		mApp.getSelectedList().add(new SelectedItemInfo(a.getID(), 1, 1));
		mApp.getSelectedList().add(new SelectedItemInfo(b.getID(), 1, 2));
		mApp.getSelectedList().add(new SelectedItemInfo(a.getID(), 1, 3));
		mApp.getSelectedChannelManager().reCreateAllSelected(true);

		// Deleting A must log it out and cascade: the favorite keeps only B's item and the
		// selected list only B's entry.
		mApp.getDeviceManager().deleteDevice(a.getID());

		assertFalse(a.isOnline());
		assertNull(mApp.getDeviceManager().getDeviceByID(a.getID()));
		// The favorite object held by the test shrinks too, so deletion edits the shared in-memory
		// favorite, not only storage.
		assertEquals(1, favorite.getFavoriteItemVector().size());
		assertEquals(1, mApp.getSelectedList().size());

		// After the reload the same cascade must hold in storage: one device, one favorite item
		// and one selected entry, all for B.
		restartDatabase();
		assertEquals(1, mApp.getDeviceList().size());
		assertEquals("B", mApp.getDeviceList().get(0).getName());
		FavoriteInfo stored = mApp.getFavoriteList().get(0);
		assertEquals(1, stored.getFavoriteItemVector().size());
		assertEquals(b.getID(), stored.getFavoriteItemVector().get(0).getDeviceID());
		assertEquals("Camera 02", stored.getFavoriteItemVector().get(0).getChannelName());
		assertEquals(1, mApp.getSelectedList().size());
		assertEquals(b.getID(), mApp.getSelectedList().get(0).getDeviceID());
	}
}
