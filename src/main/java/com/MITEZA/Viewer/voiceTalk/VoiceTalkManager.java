package com.MITEZA.Viewer.voiceTalk;

import android.app.Activity;

import com.hikvision.netsdk.HCNetSDK;

/**
 * One two-way talk at a time, through the SDK (which carries the audio both ways).
 */
public class VoiceTalkManager {
	private int mVoiceHandle = -1;

	public VoiceTalkManager(Activity activity) {
	}

	/** A talk already open is closed first. */
	public synchronized boolean startVoiceTalk(int userID, int channel) {
		stopVoiceTalk();
		mVoiceHandle = HCNetSDK.getInstance().NET_DVR_StartVoiceCom_MR_V30(userID, channel, null);
		return mVoiceHandle >= 0;
	}

	public synchronized boolean isTalking() {
		return mVoiceHandle >= 0;
	}

	public synchronized void stopVoiceTalk() {
		if (mVoiceHandle >= 0) {
			HCNetSDK.getInstance().NET_DVR_StopVoiceCom(mVoiceHandle);
			mVoiceHandle = -1;
		}
	}
}
