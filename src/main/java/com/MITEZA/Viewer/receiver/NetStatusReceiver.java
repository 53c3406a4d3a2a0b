/*
 * Broadcast receiver that, on any intent it is registered for, logs whether a network is
 * connected. The check asks the application's ConnectivityManager for the Wi-Fi and mobile network
 * info and reports true if either exists and is connected.
 */
package com.MITEZA.Viewer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.MITEZA.Viewer.global.GlobalApplication;

public class NetStatusReceiver extends BroadcastReceiver {
	private String TAG = "NetStatusReceiver";

	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "isNetWork() : " + isNetWork());
	}

	/**
	 * Wi-Fi is checked first; a null NetworkInfo for a type counts as not connected rather than
	 * failing.
	 */
	public boolean isNetWork() {
		ConnectivityManager conn = GlobalApplication.getInstance().getConnectivityManager();

		NetworkInfo wifiNetworkInfo = conn
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileNetworkInfo = conn
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return (wifiNetworkInfo != null && wifiNetworkInfo
				.isConnected())
				|| (mobileNetworkInfo != null && mobileNetworkInfo
						.isConnected());
	}

}
