/*
 * Describes one channel of a stored device and caches what the device reports about its streams.
 * getAbility looks up the owning device by id, uses its login handle to read the compression
 * ability and settings through the SDK, and fills the nested ChannelStreamInfo. setStreamPara
 * writes one stream's settings back and updates the same cache on success. In these SDK calls,
 * stream type 0 selects the main stream and other values select the sub stream.
 */
package com.MITEZA.Viewer.devicemanager;

import com.MITEZA.Viewer.R;
import com.MITEZA.Viewer.global.GlobalAppManager;
import com.MITEZA.Viewer.global.GlobalApplication;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_COMPRESSIONCFG;
import com.hikvision.netsdk.NET_DVR_COMPRESSION_ABILITY;
import com.hikvision.netsdk.NET_DVR_COMPRESSION_INFO;
import com.mobile.streamconfig.Resolution;
import com.mobile.streamconfig.StreamConfig;
import com.mobile.streamconfig.StreamPara;

/**
 * One channel of a device, identified by device ID, channel type and channel number.
 */
public class ChannelInfo {
	public static final int CHANNEL_TYPE_ANALOG = 1;
	public static final int CHANNEL_TYPE_ZERO = 3;

	private long mDeviceID;
	private int mChannelType;
	private int mChannelNo;
	private String mName;
	private int mStreamType = 0;
	private boolean mIsPlaying = false;
	private boolean mIsHavePlayFile = false;
	private final ChannelStreamInfo mStreamInfo = new ChannelStreamInfo();

	public ChannelInfo(long deviceID, int channelType, int channelNo, String name) {
		mDeviceID = deviceID;
		mChannelType = channelType;
		mChannelNo = channelNo;
		mName = name;
	}

	/**
	 * The shown name: a name already updated is kept; otherwise the default of the type, where
	 * name is the channel number text ("Camera 01").
	 */
	public static String getChannelName(int type, String name, boolean isNameUpdated) {
		if (isNameUpdated) {
			return name;
		}
		// A zero channel ignores the number and always gets one fixed name; any other type formats
		// the number into the default name.
		if (CHANNEL_TYPE_ZERO == type) {
			return GlobalApplication.getInstance().getString(R.string.channel_zero_name);
		}
		return GlobalApplication.getInstance().getString(R.string.channel_default_name, name);
	}

	public long getDeviceID() {
		return mDeviceID;
	}

	public int getChannelType() {
		return mChannelType;
	}

	public int getChannelNo() {
		return mChannelNo;
	}

	public String getName() {
		return mName;
	}

	/** Channels are built with their shown name (DeviceManager.reCreateDeviceChannels). */
	public boolean isNameUpdated() {
		return true;
	}

	public int getStreamType() {
		return mStreamType;
	}

	public void setStreamType(int streamType) {
		mStreamType = streamType;
	}

	public boolean isPlaying() {
		return mIsPlaying;
	}

	public void setPlaying(boolean playing) {
		mIsPlaying = playing;
	}

	public boolean isHavePlayFile() {
		return mIsHavePlayFile;
	}

	public void setHavePlayFile(boolean have) {
		mIsHavePlayFile = have;
	}

	/**
	 * Reads the stream ability and the current parameters from the device. False when the device
	 * is not logged in or refuses; the zero channel keeps its main-only default.
	 */
	public boolean getAbility() {
		// Looked up by id on every call, so the device's current login is used.
		DeviceInfo device = GlobalAppManager.getInstance().getDeviceManager().getDeviceByID(mDeviceID);
		if (null == device || device.getUserID() < 0 || CHANNEL_TYPE_ZERO == mChannelType) {
			return false;
		}
		HCNetSDK sdk = HCNetSDK.getInstance();
		NET_DVR_COMPRESSION_ABILITY ability = new NET_DVR_COMPRESSION_ABILITY();
		NET_DVR_COMPRESSIONCFG cfg = new NET_DVR_COMPRESSIONCFG();
		// Both reads must succeed; if either fails, the cache keeps its previous values, because
		// set runs only afterwards.
		if (!sdk.NET_DVR_GetCompressionAbility(device.getUserID(), mChannelNo, ability)
				|| !sdk.NET_DVR_GetCompressionCfg(device.getUserID(), mChannelNo, cfg)) {
			return false;
		}
		mStreamInfo.set(ability, cfg);
		return true;
	}

	public ChannelStreamInfo getAbilityAndStreamInfo() {
		return mStreamInfo;
	}

	/**
	 * Returns the same object as getAbilityAndStreamInfo.
	 */
	public ChannelStreamInfo getStreamConfig() {
		return mStreamInfo;
	}

	/** Writes one stream's parameters to the device; on success they become the current ones. */
	public boolean setStreamPara(int userID, int streamType, int resolution, int frameRate, int bitrate,
			int bitrateValue) {
		HCNetSDK sdk = HCNetSDK.getInstance();
		NET_DVR_COMPRESSIONCFG cfg = new NET_DVR_COMPRESSIONCFG();
		// Reads the full settings first, so writing them back changes only the chosen stream and
		// leaves the other one as it was.
		if (!sdk.NET_DVR_GetCompressionCfg(userID, mChannelNo, cfg)) {
			return false;
		}
		// 0 selects the main stream; any other value selects the sub stream.
		NET_DVR_COMPRESSION_INFO info = 0 == streamType ? cfg.struMain : cfg.struSub;
		info.byResolution = resolution;
		info.byFrameRate = frameRate;
		info.byBitrate = bitrate;
		info.dwBitrateValue = bitrateValue;
		if (!sdk.NET_DVR_SetCompressionCfg(userID, mChannelNo, cfg)) {
			return false;
		}
		// The cache is updated only after the device has accepted the new settings.
		mStreamInfo.getCurStreamPara().SetPara(streamType, resolution, frameRate, bitrate, bitrateValue);
		return true;
	}

	/**
	 * Bundles the stream ability (resolution lists, sub-stream support) with the current settings
	 * of both streams.
	 */
	public class ChannelStreamInfo {
		private boolean mIsSupportSub = false;
		// Set once a sub stream failed to play; later abilities keep it off.
		private boolean mIsSubDisabled = false;
		/**
		 * Until a successful getAbility, main offers one entry built from zeros and sub offers
		 * none.
		 */
		private Resolution[] mMainResolutions = StreamConfig.createResolutions(new int[] { 0 }, new int[] { 0 },
				new int[] { 0 });
		private Resolution[] mSubResolutions = new Resolution[0];
		private final StreamPara mCurStreamPara = new StreamPara();

		/**
		 * Both lists use the same frame-rate and bitrate tables; sub gets an empty list when the
		 * device reports no sub stream.
		 */
		private void set(NET_DVR_COMPRESSION_ABILITY ability, NET_DVR_COMPRESSIONCFG cfg) {
			mMainResolutions = StreamConfig.createResolutions(ability.mainResolutions, ability.frameRates,
					ability.bitrates);
			mIsSupportSub = 0 != ability.bySupportSubStream;
			mSubResolutions = mIsSupportSub ? StreamConfig.createResolutions(ability.subResolutions,
					ability.frameRates, ability.bitrates) : new Resolution[0];
			// Main settings are stored under stream type 0 and sub settings under 1.
			setPara(0, cfg.struMain);
			setPara(1, cfg.struSub);
		}

		private void setPara(int streamType, NET_DVR_COMPRESSION_INFO info) {
			mCurStreamPara.SetPara(streamType, info.byResolution, info.byFrameRate, info.byBitrate,
					info.dwBitrateValue);
		}

		public boolean isAbilitySupportSubStream() {
			// A sub stream counts only when the device supports it and setNotSupportSubStream has
			// not been called; supported but disabled gives false.
			return mIsSupportSub && !mIsSubDisabled;
		}

		public Resolution[] getAbilityMainResolutions() {
			return mMainResolutions;
		}

		public Resolution[] getAbilitySubResolutions() {
			return mSubResolutions;
		}

		public StreamPara getCurStreamPara() {
			return mCurStreamPara;
		}

		public void setNotSupportSubStream() {
			mIsSubDisabled = true;
		}
	}
}
