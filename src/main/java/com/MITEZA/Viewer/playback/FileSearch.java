/*
 * Runs one SDK file search for a channel and time range, polling until the results end. On success
 * it keeps copies of the range and the stop time of the last file returned; on failure those stay
 * null and getLastInfoCode tells why.
 */
package com.MITEZA.Viewer.playback;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_FILECOND;
import com.hikvision.netsdk.NET_DVR_FINDDATA_V30;

import java.util.Calendar;

/**
 * Searches a channel's recordings in a time range. After a successful search the range and the stop
 * time of the last file found are kept.
 */
public class FileSearch {
	public static final String TAG = "FileSearch";
	/** No recording in the range (text in ErrorManager). */
	public static final int NO_FILE_FOUND = 8012;
	/**
	 * -1 until the first failure; a successful search does not reset it.
	 */
	private int mLastInfoCode = -1;
	private Calendar mStartCalendar = null;
	private Calendar mStopCalendar = null;
	private Calendar mLastFileStopTime = null;

	public boolean searchFile(int userID, int channelNo, Calendar start, Calendar stop) {
		mStartCalendar = mStopCalendar = mLastFileStopTime = null;
		HCNetSDK sdk = HCNetSDK.getInstance();
		NET_DVR_FILECOND cond = new NET_DVR_FILECOND();
		cond.lChannel = channelNo;
		cond.struStartTime = PlayBack.toNetTime(start);
		cond.struStopTime = PlayBack.toNetTime(stop);
		int findHandle = sdk.NET_DVR_FindFile_V30(userID, cond);
		if (findHandle < 0) {
			mLastInfoCode = sdk.NET_DVR_GetLastError();
			return false;
		}
		Calendar lastStop = null;
		NET_DVR_FINDDATA_V30 data = new NET_DVR_FINDDATA_V30();
		int result;
		// Each found file overwrites lastStop, so the last one returned wins; while the SDK is
		// still searching, the loop polls again after 10 ms; any other result ends it.
		while (true) {
			result = sdk.NET_DVR_FindNextFile_V30(findHandle, data);
			if (HCNetSDK.NET_DVR_FILE_SUCCESS == result) {
				lastStop = PlayBack.toCalendar(data.struStopTime);
			} else if (HCNetSDK.NET_DVR_ISFINDING == result) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			} else {
				break;
			}
		}
		sdk.NET_DVR_FindClose_V30(findHandle);
		if (null == lastStop) {
			// With no file found, an SDK exception gives the SDK's error code, and any other
			// ending gives NO_FILE_FOUND.
			mLastInfoCode = HCNetSDK.NET_DVR_FILE_EXCEPTION == result ? sdk.NET_DVR_GetLastError() : NO_FILE_FOUND;
			return false;
		}
		// Copies are kept, so later changes to the caller's calendars do not alter the stored
		// range.
		mStartCalendar = (Calendar) start.clone();
		mStopCalendar = (Calendar) stop.clone();
		mLastFileStopTime = lastStop;
		return true;
	}

	public int getLastInfoCode() {
		return mLastInfoCode;
	}

	public Calendar getLastFileStopTime() {
		return mLastFileStopTime;
	}

	public Calendar getStartCalendar() {
		return mStartCalendar;
	}

	public Calendar getStopCalendar() {
		return mStopCalendar;
	}
}
