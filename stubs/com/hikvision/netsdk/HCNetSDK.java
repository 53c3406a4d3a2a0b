// Stand-in for the network SDK and the device behind it: serves the simulated devices of SimDevice
// (logins, channels, alarm outputs, stream parameters, live and recorded streams, PTZ, voice talk).
package com.hikvision.netsdk;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.mobile.streamconfig.StreamConfig;

public class HCNetSDK {
	public static final int NET_DVR_ERR_PASSWORD = 1;
	public static final int NET_DVR_ERR_CHANNEL = 4;
	public static final int NET_DVR_ERR_CONNECT = 7;
	public static final int NET_DVR_ERR_PARAMETER = 17;
	public static final int NET_DVR_ERR_NOT_SUPPORTED = 23;
	public static final int NET_DVR_ERR_FILE = 34;
	public static final int NET_DVR_ERR_NOT_LOGGED_IN = 47;
	public static final int NET_DVR_ERR_NO_RECORDING = 1001;

	public static final int EXCEPTION_PLAYBACK = 0x8010;
	public static final int BITRATE_CUSTOM = -1;
	public static final int NET_DVR_PLAYSTART = 1;
	public static final int NET_DVR_PLAYPAUSE = 3;
	public static final int NET_DVR_PLAYRESTART = 4;
	public static final int NET_DVR_FILE_SUCCESS = 1000;
	public static final int NET_DVR_FILE_NOFIND = 1001;
	public static final int NET_DVR_ISFINDING = 1002;
	public static final int NET_DVR_NOMOREFILE = 1003;
	public static final int NET_DVR_FILE_EXCEPTION = 1004;

	/** Stream data: one small buffer per tick. */
	private static final int TICK_MS = 40;
	private static final int DATA_SIZE = 1024;

	private static final HCNetSDK sInstance = new HCNetSDK();

	private final AtomicInteger mNextUser = new AtomicInteger();
	private final AtomicInteger mNextHandle = new AtomicInteger();
	/** user id -> device index */
	private final Map<Integer, Integer> mLogins = new ConcurrentHashMap<Integer, Integer>();
	private final Map<Integer, Stream> mStreams = new ConcurrentHashMap<Integer, Stream>();
	private final Map<Integer, Find> mFinds = new ConcurrentHashMap<Integer, Find>();
	private final Map<Integer, Integer> mTalks = new ConcurrentHashMap<Integer, Integer>();
	private volatile ExceptionCallBack mExceptionCallBack;
	private volatile int mLastError;
	private final ThreadLocal<Integer> mThreadError = new ThreadLocal<Integer>();

	public static HCNetSDK getInstance() {
		return sInstance;
	}

	/**
	 * Always succeeds and sets nothing up, and no other method here checks that it was called. The
	 * SDK it imitates must be initialised before its other calls.
	 */
	public boolean NET_DVR_Init() {
		return true;
	}

	public boolean NET_DVR_SetSimAbilityPath(String libPath, String storagePath) {
		return true;
	}

	public boolean NET_DVR_SetSDKLocalConfig(NET_DVR_SDKLOCAL_CFG cfg) {
		return cfg != null || fail(NET_DVR_ERR_PARAMETER);
	}

	public boolean NET_DVR_SetExceptionCallBack(ExceptionCallBack cb) {
		mExceptionCallBack = cb;
		return true;
	}

	/**
	 * Writes no log file and ignores the directory and autoDel flag: it only keeps the level in
	 * SimDevice.logLevel, where tests read it. The SDK it imitates writes its log to files in the
	 * given directory.
	 */
	public boolean NET_DVR_SetLogToFile(int level, String dir, boolean autoDel) {
		SimDevice.logLevel = level;
		return true;
	}

	/** The last error of this thread, or the last of any thread when this one had none. */
	public int NET_DVR_GetLastError() {
		Integer e = mThreadError.get();
		return e != null ? e : mLastError;
	}

	private boolean fail(int error) {
		mLastError = error;
		mThreadError.set(error);
		return false;
	}

	private int failed(int error) {
		fail(error);
		return -1;
	}

	/** The device a user id is logged in to, or null (with the error set). */
	private SimDevice device(int userID) {
		Integer index = mLogins.get(userID);
		if (index == null) {
			fail(NET_DVR_ERR_NOT_LOGGED_IN);
			return null;
		}
		return SimDevice.device(index);
	}

	private SimDevice channelDevice(int userID, int channel) {
		SimDevice d = device(userID);
		if (d != null && !d.hasChannel(channel)) {
			fail(NET_DVR_ERR_CHANNEL);
			return null;
		}
		return d;
	}

	public int NET_DVR_Login_V30(String sDVRIP, int wDVRPort, String sUserName, String sPassword, NET_DVR_DEVICEINFO_V30 lpDeviceInfo) {
		int index = SimDevice.find(sDVRIP, wDVRPort);
		if (index < 0) {
			return failed(NET_DVR_ERR_CONNECT);
		}
		SimDevice d = SimDevice.device(index);
		if (!d.get("user").equals(sUserName) || !d.get("password").equals(sPassword)) {
			return failed(NET_DVR_ERR_PASSWORD);
		}
		if (lpDeviceInfo != null) {
			lpDeviceInfo.byChanNum = (byte) d.getInt("channels");
			lpDeviceInfo.byStartChan = (byte) d.getInt("startChannel");
			lpDeviceInfo.byAlarmOutPortNum = (byte) d.getInt("alarmOutputs");
			lpDeviceInfo.byZeroChanNum = (byte) d.getInt("zeroChannels");
			lpDeviceInfo.sSerialNumber = d.get("serial");
		}
		int userID = mNextUser.getAndIncrement();
		mLogins.put(userID, index);
		return userID;
	}

	public boolean NET_DVR_Logout_V30(int userID) {
		return mLogins.remove(userID) != null || fail(NET_DVR_ERR_NOT_LOGGED_IN);
	}

	/** Alarm output ports are 0-based; status 1 switches on, 0 off. */
	public boolean NET_DVR_SetAlarmOut(int userID, int alarmOutPort, int status) {
		SimDevice d = device(userID);
		if (d == null) {
			return false;
		}
		if (alarmOutPort < 0 || alarmOutPort >= d.getInt("alarmOutputs")) {
			return fail(NET_DVR_ERR_PARAMETER);
		}
		d.setAlarmOutput(alarmOutPort, status);
		return true;
	}

	public boolean NET_DVR_GetAlarmOut_V30(int userID, NET_DVR_ALARMOUTSTATUS_V30 status) {
		SimDevice d = device(userID);
		if (d == null) {
			return false;
		}
		for (int i = 0; i < status.Output.length; i++) {
			status.Output[i] = d.alarmOutput(i);
		}
		return true;
	}

	public boolean NET_DVR_GetCompressionAbility(int userID, int channel, NET_DVR_COMPRESSION_ABILITY ability) {
		SimDevice d = channelDevice(userID, channel);
		if (d == null) {
			return false;
		}
		ability.bySupportSubStream = (byte) (Boolean.parseBoolean(d.get("subStream")) ? 1 : 0);
		ability.mainResolutions = d.codes("mainResolutions");
		ability.subResolutions = ability.bySupportSubStream == 1 ? d.codes("subResolutions") : new int[0];
		ability.frameRates = d.codes("frameRates");
		ability.bitrates = d.codes("bitrates");
		return true;
	}

	public boolean NET_DVR_GetCompressionCfg(int userID, int channel, NET_DVR_COMPRESSIONCFG cfg) {
		SimDevice d = channelDevice(userID, channel);
		if (d == null) {
			return false;
		}
		copy(d.stream(channel, 0), cfg.struMain);
		copy(d.stream(channel, 1), cfg.struSub);
		return true;
	}

	/** Refused (error 17) for values outside the ability, or when the device's settings say refuseSet. */
	public boolean NET_DVR_SetCompressionCfg(int userID, int channel, NET_DVR_COMPRESSIONCFG cfg) {
		SimDevice d = channelDevice(userID, channel);
		if (d == null) {
			return false;
		}
		boolean sub = Boolean.parseBoolean(d.get("subStream"));
		if (Boolean.parseBoolean(d.get("refuseSet")) || !valid(d, cfg.struMain, "mainResolutions")
				|| (sub && !valid(d, cfg.struSub, "subResolutions"))) {
			return fail(NET_DVR_ERR_PARAMETER);
		}
		copy(cfg.struMain, d.stream(channel, 0));
		if (sub) {
			copy(cfg.struSub, d.stream(channel, 1));
		}
		return true;
	}

	private static boolean valid(SimDevice d, NET_DVR_COMPRESSION_INFO info, String resolutions) {
		return contains(d.codes(resolutions), info.byResolution) && contains(d.codes("frameRates"), info.byFrameRate)
				&& (info.byBitrate == BITRATE_CUSTOM ? info.dwBitrateValue >= 32 && info.dwBitrateValue <= 16384
						: contains(d.codes("bitrates"), info.byBitrate));
	}

	private static boolean contains(int[] codes, int code) {
		for (int c : codes) {
			if (c == code) {
				return true;
			}
		}
		return false;
	}

	private static void copy(NET_DVR_COMPRESSION_INFO from, NET_DVR_COMPRESSION_INFO to) {
		to.byResolution = from.byResolution;
		to.byFrameRate = from.byFrameRate;
		to.byBitrate = from.byBitrate;
		to.dwBitrateValue = from.byBitrate == BITRATE_CUSTOM ? from.dwBitrateValue : StreamConfig.BITRATES_KBPS[from.byBitrate];
	}

	// ---- live view ----

	public int NET_DVR_RealPlay_V30(int userID, NET_DVR_CLIENTINFO clientInfo, RealPlayCallBack cb, boolean blocked) {
		SimDevice d = channelDevice(userID, clientInfo.lChannel);
		if (d == null) {
			return -1;
		}
		int streamType = clientInfo.lLinkMode == 0 ? 0 : 1;
		if (streamType == 1 && !Boolean.parseBoolean(d.get("subStream"))) {
			return failed(NET_DVR_ERR_NOT_SUPPORTED);
		}
		Stream s = new Stream(userID, d.stream(clientInfo.lChannel, streamType).byResolution);
		s.mLive = cb;
		return s.start(true);
	}

	/** lChannel is the zero channel's number (from 1); the picture has the first channel's main resolution. */
	public int NET_DVR_ZeroStartPlay(int userID, NET_DVR_CLIENTINFO clientInfo, RealPlayCallBack cb, boolean blocked) {
		SimDevice d = device(userID);
		if (d == null) {
			return -1;
		}
		if (clientInfo.lChannel < 1 || clientInfo.lChannel > d.getInt("zeroChannels")) {
			return failed(NET_DVR_ERR_CHANNEL);
		}
		Stream s = new Stream(userID, d.stream(d.getInt("startChannel"), 0).byResolution);
		s.mLive = cb;
		return s.start(true);
	}

	public boolean NET_DVR_StopRealPlay(int realHandle) {
		return end(realHandle, false);
	}

	public boolean NET_DVR_PTZControlWithSpeed(int realHandle, int cmd, int stop, int speed) {
		if (stream(realHandle, false) == null) {
			return false;
		}
		SimDevice.ptzCommand = cmd;
		SimDevice.ptzStop = stop;
		SimDevice.ptzSpeed = speed;
		return true;
	}

	public boolean NET_DVR_PTZPreset(int realHandle, int cmd, int presetIndex) {
		if (stream(realHandle, false) == null) {
			return false;
		}
		SimDevice.presetCommand = cmd;
		SimDevice.presetIndex = presetIndex;
		return true;
	}

	/** From now on the stream is written to the file: its header, then each data buffer fed to the callback. */
	public boolean NET_DVR_SaveRealData(int realHandle, String fileName) {
		Stream s = stream(realHandle, false);
		if (s == null) {
			return false;
		}
		try {
			FileOutputStream out = new FileOutputStream(fileName);
			out.write(s.mHeader);
			s.setSaveFile(out);
			return true;
		} catch (IOException e) {
			return fail(NET_DVR_ERR_FILE);
		}
	}

	public boolean NET_DVR_StopSaveRealData(int realHandle) {
		Stream s = stream(realHandle, false);
		if (s == null) {
			return false;
		}
		s.setSaveFile(null);
		return true;
	}

	// ---- recordings ----

	public int NET_DVR_FindFile_V30(int userID, NET_DVR_FILECOND cond) {
		SimDevice d = channelDevice(userID, cond.lChannel);
		if (d == null) {
			return -1;
		}
		Find f = new Find();
		f.mChannel = cond.lChannel;
		f.mFiles = d.recordings(cond.lChannel, millis(cond.struStartTime), millis(cond.struStopTime));
		f.mFileSize = (int) Math.min(Integer.MAX_VALUE, d.stream(cond.lChannel, 0).dwBitrateValue * 450000L);
		int handle = mNextHandle.getAndIncrement();
		mFinds.put(handle, f);
		return handle;
	}

	public int NET_DVR_FindNextFile_V30(int findHandle, NET_DVR_FINDDATA_V30 data) {
		Find f = mFinds.get(findHandle);
		if (f == null) {
			return failed(NET_DVR_ERR_PARAMETER);
		}
		if (f.mNext >= f.mFiles.size()) {
			return f.mFiles.isEmpty() ? NET_DVR_FILE_NOFIND : NET_DVR_NOMOREFILE;
		}
		long[] file = f.mFiles.get(f.mNext++);
		time(file[0], data.struStartTime);
		time(file[1], data.struStopTime);
		data.sFileName = String.format("ch%02d_%04d%02d%02d%02d", f.mChannel, data.struStartTime.dwYear,
				data.struStartTime.dwMonth, data.struStartTime.dwDay, data.struStartTime.dwHour);
		data.dwFileSize = f.mFileSize;
		return NET_DVR_FILE_SUCCESS;
	}

	public boolean NET_DVR_FindClose_V30(int findHandle) {
		return mFinds.remove(findHandle) != null || fail(NET_DVR_ERR_PARAMETER);
	}

	/** Plays from the first recording in the range (fails when there is none); data flows after NET_DVR_PLAYSTART. */
	public int NET_DVR_PlayBackByTime(int userID, int channel, NET_DVR_TIME start, NET_DVR_TIME stop) {
		SimDevice d = channelDevice(userID, channel);
		if (d == null) {
			return -1;
		}
		long from = millis(start), to = millis(stop);
		List<long[]> files = d.recordings(channel, from, to);
		if (from >= to || files.isEmpty()) {
			return failed(from >= to ? NET_DVR_ERR_PARAMETER : NET_DVR_ERR_NO_RECORDING);
		}
		Stream s = new Stream(userID, d.stream(channel, 0).byResolution);
		s.mPosition = Math.max(from, files.get(0)[0]);
		s.mStop = Math.min(to, files.get(files.size() - 1)[1]);
		return s.start(false);
	}

	public boolean NET_DVR_SetPlayDataCallBack(int playHandle, PlaybackCallBack cb) {
		Stream s = stream(playHandle, true);
		if (s == null) {
			return false;
		}
		s.mPlay = cb;
		return true;
	}

	public boolean NET_DVR_PlayBackControl(int playHandle, int code, int inValue) {
		Stream s = stream(playHandle, true);
		if (s == null) {
			return false;
		}
		if (code == NET_DVR_PLAYSTART) {
			s.mStarted = true;
		} else if (code == NET_DVR_PLAYPAUSE || code == NET_DVR_PLAYRESTART) {
			s.mPaused = code == NET_DVR_PLAYPAUSE;
		} else {
			return fail(NET_DVR_ERR_PARAMETER);
		}
		return true;
	}

	public boolean NET_DVR_GetPlayBackOsdTime(int playHandle, NET_DVR_TIME time) {
		Stream s = stream(playHandle, true);
		if (s == null) {
			return false;
		}
		time(s.mPosition, time);
		return true;
	}

	public boolean NET_DVR_StopPlayBack(int playHandle) {
		return end(playHandle, true);
	}

	private static long millis(NET_DVR_TIME t) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(t.dwYear, t.dwMonth - 1, t.dwDay, t.dwHour, t.dwMinute, t.dwSecond);
		return c.getTimeInMillis();
	}

	private static void time(long millis, NET_DVR_TIME t) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		t.dwYear = c.get(Calendar.YEAR);
		t.dwMonth = c.get(Calendar.MONTH) + 1;
		t.dwDay = c.get(Calendar.DAY_OF_MONTH);
		t.dwHour = c.get(Calendar.HOUR_OF_DAY);
		t.dwMinute = c.get(Calendar.MINUTE);
		t.dwSecond = c.get(Calendar.SECOND);
	}

	// ---- voice talk ----

	public int NET_DVR_StartVoiceCom_MR_V30(int userID, int voiceChan, VoiceDataCallBack cb) {
		if (device(userID) == null) {
			return -1;
		}
		int handle = mNextHandle.getAndIncrement();
		mTalks.put(handle, userID);
		return handle;
	}

	public boolean NET_DVR_StopVoiceCom(int voiceHandle) {
		return mTalks.remove(voiceHandle) != null || fail(NET_DVR_ERR_PARAMETER);
	}

	// ---- for SimDevice ----

	boolean isTalking() {
		return !mTalks.isEmpty();
	}

	void endAll() {
		for (Stream s : mStreams.values()) {
			s.mEnded = true;
			s.setSaveFile(null);
		}
		mStreams.clear();
		mTalks.clear();
	}

	void dropPlayBacks() {
		for (Stream s : mStreams.values()) {
			if (!s.mIsLive && !s.mEnded) {
				s.mEnded = true;
				ExceptionCallBack cb = mExceptionCallBack;
				if (cb != null) {
					cb.fExceptionCallBack(EXCEPTION_PLAYBACK, s.mUserID, s.mHandle);
				}
			}
		}
	}

	private Stream stream(int handle, boolean playback) {
		Stream s = mStreams.get(handle);
		if (s == null || s.mIsLive == playback) {
			fail(NET_DVR_ERR_PARAMETER);
			return null;
		}
		return s;
	}

	private boolean end(int handle, boolean playback) {
		Stream s = stream(handle, playback);
		if (s == null) {
			return false;
		}
		mStreams.remove(handle);
		s.mEnded = true;
		s.setSaveFile(null);
		return true;
	}

	private static class Find {
		int mChannel;
		List<long[]> mFiles;
		int mNext;
		int mFileSize;
	}

	/** A stream from the device: a daemon thread feeds a header, then a data buffer every tick. */
	private class Stream implements Runnable {
		final int mUserID;
		/** "SIMV", width, height (big-endian ints), zero padded to 40 bytes. */
		final byte[] mHeader = new byte[40];
		int mHandle;
		boolean mIsLive;
		volatile RealPlayCallBack mLive;
		volatile PlaybackCallBack mPlay;
		volatile boolean mStarted, mPaused, mEnded;
		/** Playback: the time being played and where it ends (ms). */
		volatile long mPosition, mStop;
		private FileOutputStream mSave;

		Stream(int userID, int resolution) {
			mUserID = userID;
			ByteBuffer.wrap(mHeader).put("SIMV".getBytes()).putInt(StreamConfig.RESOLUTION_WIDTHS[resolution])
					.putInt(StreamConfig.RESOLUTION_HEIGHTS[resolution]);
		}

		int start(boolean live) {
			mIsLive = live;
			mStarted = live;
			mHandle = mNextHandle.getAndIncrement();
			mStreams.put(mHandle, this);
			Thread t = new Thread(this, "sim-stream-" + mHandle);
			t.setDaemon(true);
			t.start();
			return mHandle;
		}

		synchronized void setSaveFile(FileOutputStream out) {
			try {
				if (mSave != null) {
					mSave.close();
				}
			} catch (IOException e) {
				// the file keeps what was written
			}
			mSave = out;
		}

		public void run() {
			boolean headerSent = false;
			for (int tick = 0; !mEnded; tick++) {
				try {
					Thread.sleep(TICK_MS);
				} catch (InterruptedException e) {
					return;
				}
				if (!mStarted || mPaused || (!mIsLive && mPosition >= mStop)
						|| (mIsLive ? mLive == null : mPlay == null)) {
					continue;
				}
				byte[] buf = mHeader;
				if (headerSent) {
					buf = new byte[DATA_SIZE];
					buf[0] = (byte) tick;
					synchronized (this) {
						try {
							if (mSave != null) {
								mSave.write(buf);
							}
						} catch (IOException e) {
							setSaveFile(null);
						}
					}
					if (!mIsLive) {
						mPosition = Math.min(mStop, mPosition + TICK_MS);
					}
				}
				if (mIsLive) {
					mLive.fRealDataCallBack(mHandle, headerSent ? 2 : 1, buf, buf.length);
				} else {
					mPlay.fPlayDataCallBack(mHandle, headerSent ? 2 : 1, buf, buf.length);
				}
				headerSent = true;
			}
		}
	}
}
