package com.MITEZA.Viewer.realplay;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.MITEZA.Viewer.R;
import com.MITEZA.Viewer.channelmanager.FavoriteInfo;
import com.MITEZA.Viewer.channelmanager.SelectedItemInfo;
import com.MITEZA.Viewer.component.LiveViewItemContainer;
import com.MITEZA.Viewer.component.Toolbar.ACTION_ENUM;
import com.MITEZA.Viewer.devicemanager.ChannelInfo;
import com.MITEZA.Viewer.devicemanager.DeviceInfo;
import com.MITEZA.Viewer.global.GlobalAppManager;
import com.MITEZA.Viewer.util.Utility;
import com.hikvision.netsdk.SimDevice;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared setup of the live tests: the stand-in device stored with some channels selected. */
public class LiveTestSupport {
	public static final String PASSWORD = "12345";

	/** Fresh device state and empty app lists; settings may be changed before start. */
	public static void reset() {
		SimDevice.reset();
		GlobalAppManager app = GlobalAppManager.getInstance();
		app.initDB(RuntimeEnvironment.getApplication());
		app.getDeviceList().clear();
		app.setFavoriteList(new ArrayList<FavoriteInfo>());
		app.setSelectedList(new ArrayList<SelectedItemInfo>());
	}

	/** Stores the device (not logged in) with its first channels selected and starts live view. */
	public static ActivityController<RealPlayActivity> start(String password, int channels) {
		GlobalAppManager app = GlobalAppManager.getInstance();
		DeviceInfo device = new DeviceInfo();
		device.setName("NVR");
		device.setIP("127.0.0.1");
		device.setPort(8000);
		device.setUserName("admin");
		device.setPassword(password);
		device.setDeviceReport(1, 4, 1, 4);
		app.getDeviceManager().addDevice(device);
		for (int i = 1; i <= channels; i++) {
			app.getSelectedList().add(new SelectedItemInfo(device.getID(), ChannelInfo.CHANNEL_TYPE_ANALOG, i));
		}
		app.getSelectedChannelManager().reCreateAllSelected(true);
		return Robolectric.buildActivity(RealPlayActivity.class).setup();
	}

	/** Runs the main looper until the condition holds (at most about 10 s). */
	public static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue(condition.getAsBoolean());
	}

	public static LiveViewItemContainer window(Activity activity, int index) {
		return (LiveViewItemContainer) ((ViewGroup) activity.findViewById(R.id.realplay_window_container)).getChildAt(index);
	}

	public static String text(Activity activity, int index) {
		return window(activity, index).getWindowInfoText().getText().toString();
	}

	/** The device as the app now lists it, and its channel by number. */
	public static DeviceInfo device() {
		return GlobalAppManager.getInstance().getDeviceList().get(0);
	}

	public static ChannelInfo channel(int no) {
		return device().getChannelList().get(no - 1);
	}

	public static String qualityText(int no) {
		return Utility.qualityText(device(), channel(no));
	}

	/** Waits until the window shows the channel's quality text. */
	public static void waitPlaying(Activity activity, int index, int no) {
		waitFor(() -> qualityText(no).equals(text(activity, index)));
	}

	public static void tool(RealPlayActivity activity, ACTION_ENUM action) {
		activity.getToolbar().getActionButton(action).performClick();
	}
}
