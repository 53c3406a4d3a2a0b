/*
 * Plays a channel's recordings for a time range into one surface. startPlay opens the SDK playback
 * and registers the data callback. The first packet of type 1 is the stream header: on it, the
 * callback opens a port of the shared player and binds it to the surface, and later packets are
 * fed to that port. mPlayHandle and mPlayPort track the SDK and player sides separately, each -1
 * when closed, and stopPlay releases both.
 */
package com.MITEZA.Viewer.playback;

import com.MITEZA.Viewer.component.CustomSurfaceView;
import com.MITEZA.Viewer.global.GlobalAppManager;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_TIME;
import com.hikvision.netsdk.PlaybackCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.Player.MPInteger;

/**
 * Playback of one window by time: the SDK stream is fed to the player, which opens on the stream
 * header (the playback twin of RealPlay).
 */
public class PlayBack {
	public static final String TAG = "PlayBack";
	/**
	 * 2 MB buffer handed to the player when opening the stream.
	 */
	private static final int PLAYBUF_SIZE = 2 * 1024 * 1024;
	private int mPlayHandle = -1;
	private int mPlayPort = -1;
	private Player mPlaySDK = null;
	private CustomSurfaceView mSurfaceView = null;
	/**
	 * False from the start of startPlay until it fails or the callback has handled a header.
	 */
	private boolean mIsPlayBackActionFinish = false;
	/** 1 playing, 2 paused, 0 stopped. */
	private int mPlayBackStatus = 0;

	public boolean startPlay(int userID, int channelNo, Calendar start, Calendar stop, CustomSurfaceView surfaceView) {
		mIsPlayBackActionFinish = false;
		// Only one playback per object; a second start is refused while a handle is held.
		if (mPlayHandle != -1) {
			mIsPlayBackActionFinish = true;
			return false;
		}
		mSurfaceView = surfaceView;
		mPlaySDK = GlobalAppManager.getInstance().getPlaySDKInstance();
		HCNetSDK sdk = HCNetSDK.getInstance();
		mPlayHandle = sdk.NET_DVR_PlayBackByTime(userID, channelNo, toNetTime(start), toNetTime(stop));
		if (-1 == mPlayHandle) {
			mIsPlayBackActionFinish = true;
			return false;
		}
		// If the callback or the start command fails, the handle is stopped so no half-open
		// playback remains.
		if (!sdk.NET_DVR_SetPlayDataCallBack(mPlayHandle, mPlayDataCallBack)
				|| !sdk.NET_DVR_PlayBackControl(mPlayHandle, HCNetSDK.NET_DVR_PLAYSTART, 0)) {
			sdk.NET_DVR_StopPlayBack(mPlayHandle);
			mPlayHandle = -1;
			mIsPlayBackActionFinish = true;
			return false;
		}
		// Status is playing even though the picture appears only after the header arrives.
		mPlayBackStatus = 1;
		return true;
	}

	public void stopPlay() {
		// Each step checks for -1, so calling this twice does nothing more.
		if (mPlayHandle != -1) {
			HCNetSDK.getInstance().NET_DVR_StopPlayBack(mPlayHandle);
			mPlayHandle = -1;
		}
		closePlayer();
		mPlayBackStatus = 0;
	}

	public boolean isPlaying() {
		return mPlayHandle >= 0;
	}

	public boolean isPlayBackActionFinish() {
		return mIsPlayBackActionFinish;
	}

	public int getPlayBackStatus() {
		return mPlayBackStatus;
	}

	public boolean pause() {
		// The network stream is paused first; the player is paused and the status changed only if
		// that succeeds.
		if (mPlayHandle < 0 || !HCNetSDK.getInstance().NET_DVR_PlayBackControl(mPlayHandle, HCNetSDK.NET_DVR_PLAYPAUSE, 0)) {
			return false;
		}
		if (mPlayPort != -1) {
			mPlaySDK.pause(mPlayPort, 1);
		}
		mPlayBackStatus = 2;
		return true;
	}

	public boolean resume() {
		if (mPlayHandle < 0 || !HCNetSDK.getInstance().NET_DVR_PlayBackControl(mPlayHandle, HCNetSDK.NET_DVR_PLAYRESTART, 0)) {
			return false;
		}
		if (mPlayPort != -1) {
			mPlaySDK.pause(mPlayPort, 0);
		}
		mPlayBackStatus = 1;
		return true;
	}

	public boolean openSound() {
		// False when no player port is open yet.
		return mPlayPort != -1 && mPlaySDK.playSound(mPlayPort);
	}

	/** The time now being played, or null. */
	public Calendar getOSDTime() {
		NET_DVR_TIME time = new NET_DVR_TIME();
		if (mPlayHandle < 0 || !HCNetSDK.getInstance().NET_DVR_GetPlayBackOsdTime(mPlayHandle, time)) {
			return null;
		}
		return toCalendar(time);
	}

	/** Writes the current picture as a JPEG file. */
	public boolean capturePicture(File file) {
		int port = mPlayPort;
		if (-1 == port) {
			return false;
		}
		MPInteger width = new MPInteger();
		MPInteger height = new MPInteger();
		MPInteger jpegSize = new MPInteger();
		if (!mPlaySDK.getPictureSize(port, width, height)) {
			return false;
		}
		// Buffer of five bytes per pixel for the JPEG; 1920x1080 gives 10,368,000 bytes, and only
		// jpegSize of them are written.
		byte[] buf = new byte[width.value * height.value * 5];
		if (!mPlaySDK.getJPEG(port, buf, buf.length, jpegSize)) {
			return false;
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(buf, 0, jpegSize.value);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private boolean openPlayer(byte[] header, int size) {
		// The surface learns the port even when it is -1, and shows as playing only once play
		// succeeds.
		mSurfaceView.setIsPlaying(false);
		mPlayPort = mPlaySDK.getPort();
		mSurfaceView.setPort(mPlayPort);
		if (-1 == mPlayPort) {
			return false;
		}
		// Each failure releases what was already taken, in reverse order, and leaves the port at
		// -1.
		if (!mPlaySDK.openStream(mPlayPort, header, size, PLAYBUF_SIZE)) {
			mPlaySDK.freePort(mPlayPort);
		} else if (!mPlaySDK.play(mPlayPort, mSurfaceView.getHolder())) {
			mPlaySDK.closeStream(mPlayPort);
			mPlaySDK.freePort(mPlayPort);
		} else {
			mSurfaceView.setIsPlaying(true);
			return true;
		}
		mPlayPort = -1;
		mSurfaceView.setPort(mPlayPort);
		return false;
	}

	private void closePlayer() {
		if (mPlayPort != -1) {
			mPlaySDK.stop(mPlayPort);
			mPlaySDK.closeStream(mPlayPort);
			mPlaySDK.freePort(mPlayPort);
			mPlayPort = -1;
			mSurfaceView.setPort(mPlayPort);
		}
		if (mSurfaceView != null) {
			mSurfaceView.setIsPlaying(false);
		}
	}

	private final PlaybackCallBack mPlayDataCallBack = new PlaybackCallBack() {
		public void fPlayDataCallBack(int handle, int dataType, byte[] buf, int size) {
			// Every header reopens the player, and the finish flag is set even when opening fails;
			// packets that arrive with no open port are dropped.
			if (1 == dataType) {
				closePlayer();
				openPlayer(buf, size);
				mIsPlayBackActionFinish = true;
			} else if (mPlayPort != -1) {
				mPlaySDK.inputData(mPlayPort, buf, size);
			}
		}
	};

	static NET_DVR_TIME toNetTime(Calendar cal) {
		NET_DVR_TIME time = new NET_DVR_TIME();
		time.dwYear = cal.get(Calendar.YEAR);
		// Calendar months start at 0 and the SDK's at 1, so March is 2 here and 3 there.
		time.dwMonth = cal.get(Calendar.MONTH) + 1;
		time.dwDay = cal.get(Calendar.DAY_OF_MONTH);
		time.dwHour = cal.get(Calendar.HOUR_OF_DAY);
		time.dwMinute = cal.get(Calendar.MINUTE);
		time.dwSecond = cal.get(Calendar.SECOND);
		return time;
	}

	static Calendar toCalendar(NET_DVR_TIME time) {
		// Starts from the current time in the default time zone; every field is then overwritten
		// and milliseconds are zeroed so equal times compare equal.
		Calendar cal = Calendar.getInstance();
		cal.set(time.dwYear, time.dwMonth - 1, time.dwDay, time.dwHour, time.dwMinute, time.dwSecond);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}
}
