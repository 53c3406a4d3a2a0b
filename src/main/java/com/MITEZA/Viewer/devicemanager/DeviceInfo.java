/*
 * Holds one device's address, account and login handle, plus the counts it reported at its last
 * login. login and logout are synchronized and are the only methods that change the handle, so two
 * threads cannot log the same device in or out at once. The reported counts are set either by
 * login or, when loading from the database, through setDeviceReport.
 */
package com.MITEZA.Viewer.devicemanager;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;

import java.util.ArrayList;

/**
 * A device kept by the app: its address and account, its login, and what it reported at its last
 * login (channel range, zero channels, alarm outputs), which is also stored in the database.
 */
public class DeviceInfo {
	public enum DEVICE_STATUS_ENUM {
		SUCC, FAIL, ALREADY_LOGIN
	}

	/**
	 * -1 until the database assigns a row id.
	 */
	private long mID = -1;
	private String mName = "";
	private String mIP = "";
	private int mPort = 8000;
	private String mUserName = "";
	private String mPassword = "";
	private int mUserID = -1;
	private int mLastErrorCode = 0;
	private long mLastActionTime;
	private int mStartChannel;
	private int mChannelCount;
	private int mZeroChannelCount;
	private int mAlarmOutCount;
	/**
	 * Empty until setAlarmOutInfo is called; the array passed in is kept, not copied.
	 */
	private byte[] mAlarmOutInfo = new byte[0];
	private final ArrayList<ChannelInfo> mChannelList = new ArrayList<ChannelInfo>();

	public DeviceInfo() {
	}

	public long getID() {
		return mID;
	}

	public void setID(long id) {
		mID = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getIP() {
		return mIP;
	}

	public void setIP(String ip) {
		mIP = ip;
	}

	public int getPort() {
		return mPort;
	}

	public void setPort(int port) {
		mPort = port;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	/** -1 when not logged in. */
	public int getUserID() {
		return mUserID;
	}

	public boolean isOnline() {
		return mUserID >= 0;
	}

	public synchronized DEVICE_STATUS_ENUM login() {
		// Returns without contacting the device when a handle is already held.
		if (mUserID >= 0) {
			return DEVICE_STATUS_ENUM.ALREADY_LOGIN;
		}
		NET_DVR_DEVICEINFO_V30 report = new NET_DVR_DEVICEINFO_V30();
		int userID = HCNetSDK.getInstance().NET_DVR_Login_V30(mIP, mPort, mUserName, mPassword, report);
		// On failure, the SDK's error code is kept for getLastErrorCode and the handle stays -1.
		if (userID < 0) {
			mLastErrorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
			return DEVICE_STATUS_ENUM.FAIL;
		}
		mUserID = userID;
		mLastErrorCode = 0;
		// Report fields are signed bytes in Java; masking with 0xFF reads a stored -56 as 200.
		setDeviceReport(report.byStartChan & 0xFF, report.byChanNum & 0xFF, report.byZeroChanNum & 0xFF,
				report.byAlarmOutPortNum & 0xFF);
		return DEVICE_STATUS_ENUM.SUCC;
	}

	public synchronized void logout() {
		// Does nothing when not logged in, so repeated calls have no further effect.
		if (mUserID >= 0) {
			HCNetSDK.getInstance().NET_DVR_Logout_V30(mUserID);
			mUserID = -1;
		}
	}

	public int getLastErrorCode() {
		return mLastErrorCode;
	}

	public void refreshLastActionTime() {
		mLastActionTime = System.currentTimeMillis();
	}

	public ArrayList<ChannelInfo> getChannelList() {
		return mChannelList;
	}

	/**
	 * Also used by DBEngine.getAllDevices to restore the stored report.
	 */
	public void setDeviceReport(int startChannel, int channelCount, int zeroChannelCount, int alarmOutCount) {
		mStartChannel = startChannel;
		mChannelCount = channelCount;
		mZeroChannelCount = zeroChannelCount;
		mAlarmOutCount = alarmOutCount;
	}

	public int getStartChannel() {
		return mStartChannel;
	}

	public int getChannelCount() {
		return mChannelCount;
	}

	public int getZeroChannelCount() {
		return mZeroChannelCount;
	}

	public int getAlarmOutCount() {
		return mAlarmOutCount;
	}

	public void setAlarmOutInfo(byte[] info) {
		mAlarmOutInfo = info;
	}

	public byte[] getAlarmOutInfo() {
		return mAlarmOutInfo;
	}
}
