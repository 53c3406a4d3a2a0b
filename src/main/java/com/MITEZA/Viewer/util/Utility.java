/*
 * Static helpers with no shared state. They build "device-channel" labels for windows, zero-pad
 * numbers, check external storage, read the screen height and return the app's picture and record
 * folders.
 */
package com.MITEZA.Viewer.util;

import android.app.Activity;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.MITEZA.Viewer.R;
import com.MITEZA.Viewer.devicemanager.ChannelInfo;
import com.MITEZA.Viewer.devicemanager.DeviceInfo;
import com.MITEZA.Viewer.global.GlobalApplication;
import com.MITEZA.Viewer.realplay.WindowStruct;

import java.io.File;

public class Utility {
	public static void updateOSD(WindowStruct window, DeviceInfo device, ChannelInfo channel, int resId) {
		// For example, device "Hall", channel "Cam1" and a resource text "Recording" give
		// "Hall-Cam1 Recording".
		String text = device.getName() + "-" + channel.getName() + " "
				+ GlobalApplication.getInstance().getString(resId);
		window.getPlayViewItemContainer().getWindowInfoText().setText(text);
	}

	public static String qualityText(DeviceInfo device, ChannelInfo channel) {
		// Stream type 0 means main stream; any other value is shown as sub stream.
		int resId = channel.getStreamType() == 0 ? R.string.main_stream : R.string.sub_stream;
		return device.getName() + "-" + channel.getName() + " ("
				+ GlobalApplication.getInstance().getString(resId) + ")";
	}

	public static String playBackText(DeviceInfo device, ChannelInfo channel) {
		return device.getName() + "-" + channel.getName();
	}

	public static String pad(int value) {
		// Pads to two digits for time display: 7 gives "07", 12 stays "12".
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	public static boolean isSDCardViable() {
		// True only for MEDIA_MOUNTED, so read-only or removed storage counts as not viable.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static long getSDCardRemainSize() {
		// Returns bytes this app can use on primary external storage; it does not check the mount
		// state itself.
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}

	public static int getTabletDisplayScreenHeight(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		// Height in pixels of the default display, for the current orientation.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

	public static File getPictureDir() {
		return appDir("Pictures");
	}

	public static File getRecordDir() {
		return appDir("Records");
	}

	// A folder of the app on external storage, made when first asked for.
	private static File appDir(String name) {
		File dir = new File(GlobalApplication.getInstance().getExternalFilesDir(null), name);
		// The result of mkdirs is ignored, so a folder that already exists is returned as is.
		dir.mkdirs();
		return dir;
	}
}
