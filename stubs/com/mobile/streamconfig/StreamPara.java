// Stand-in for the stream-parameter tables of the network SDK (not the real library): plain name tables.
package com.mobile.streamconfig;

/** Current parameters of a channel's main (0) and sub (1) stream. */
public class StreamPara {
	private final int[] mResolution = new int[2];
	private final int[] mFrameRate = new int[2];
	private final int[] mBitrate = new int[2];
	private final int[] mBitrateValue = new int[2];

	public int GetResolution(int streamType) {
		return mResolution[streamType];
	}

	public int GetFrameRate(int streamType) {
		return mFrameRate[streamType];
	}

	/** A bitrate code, or any value no code has when the bitrate is custom (see GetBitrateValue). */
	public int GetBitrate(int streamType) {
		return mBitrate[streamType];
	}

	/** The bitrate in kbps. */
	public int GetBitrateValue(int streamType) {
		return mBitrateValue[streamType];
	}

	public void SetPara(int streamType, int resolution, int frameRate, int bitrate, int bitrateValue) {
		mResolution[streamType] = resolution;
		mFrameRate[streamType] = frameRate;
		mBitrate[streamType] = bitrate;
		mBitrateValue[streamType] = bitrateValue;
	}
}
