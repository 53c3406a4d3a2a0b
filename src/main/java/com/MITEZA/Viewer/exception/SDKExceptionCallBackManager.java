/*
 * Relays the network SDK's single exception callback to any number of listeners. The private
 * constructor, reached through getInstance while no instance exists, installs one
 * ExceptionCallBack with HCNetSDK. Each SDK callback logs the type and then calls onException on
 * every registered listener. The copy-on-write list lets listeners be added or removed while an
 * event is being delivered.
 */
package com.MITEZA.Viewer.exception;

import android.util.Log;

import com.hikvision.netsdk.ExceptionCallBack;
import com.hikvision.netsdk.HCNetSDK;

import java.util.concurrent.CopyOnWriteArrayList;

public class SDKExceptionCallBackManager {
	public static String TAG = "SDKExceptionCallBackManager";
	private static SDKExceptionCallBackManager mInstance = null;
	private CopyOnWriteArrayList<SDKExceptionCallBackListener> mListenerList;

	private SDKExceptionCallBackManager() {
		this.mListenerList = new CopyOnWriteArrayList<SDKExceptionCallBackListener>();
		this.mListenerList.clear();
		// The anonymous callback reads mListenerList on each event, so listeners added after this
		// registration still receive events.
		HCNetSDK.getInstance().NET_DVR_SetExceptionCallBack(new ExceptionCallBack() {
			public void fExceptionCallBack(int iType, int iUserID, int iHandle) {
				Log.i(SDKExceptionCallBackManager.TAG, "iType: " + iType);

				// The loop walks a snapshot of the list, so removing a listener inside onException
				// does not disturb the current delivery.
				for (SDKExceptionCallBackListener l : SDKExceptionCallBackManager.this.mListenerList){
					l.onException(iType, iUserID, iHandle);
				}
			}
		});
	}

	public static SDKExceptionCallBackManager getInstance() {
		if (mInstance == null) {
			mInstance = new SDKExceptionCallBackManager();
		}

		return mInstance;
	}

	/**
	 * Adding the same listener twice makes it receive each event twice.
	 */
	public void addCallBackListener(SDKExceptionCallBackListener listener) {
		mListenerList.add(listener);
	}

	public void removeCallBackListener(SDKExceptionCallBackListener listener) {
		mListenerList.remove(listener);
	}

	public static interface SDKExceptionCallBackListener {
		public void onException(int iType, int iUserID, int iHandle);
	}
}
