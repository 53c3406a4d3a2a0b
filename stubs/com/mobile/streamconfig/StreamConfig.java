// Stand-in for the stream-parameter tables of the network SDK (not the real library): plain name tables.
package com.mobile.streamconfig;

public class StreamConfig {
	// A code is the index into these tables.
	public static final String[] RESOLUTION_NAMES = {"CIF", "4CIF", "720P", "1080P"};
	public static final int[] RESOLUTION_WIDTHS = {352, 704, 1280, 1920};
	public static final int[] RESOLUTION_HEIGHTS = {288, 576, 720, 1080};
	public static final int[] FRAME_RATES = {1, 5, 10, 15, 20, 25};
	public static final int[] BITRATES_KBPS = {128, 256, 512, 1024, 2048, 4096};

	public static Resolution[] createResolutions(int[] resolutionCodes, int[] frameRateCodes, int[] bitrateCodes) {
		FrameRate[] frameRates = new FrameRate[frameRateCodes.length];
		for (int i = 0; i < frameRates.length; i++) {
			int c = frameRateCodes[i];
			frameRates[i] = new FrameRate(c, known(c, FRAME_RATES.length) ? FRAME_RATES[c] + "fps" : "#" + c);
		}
		Bitrate[] bitrates = new Bitrate[bitrateCodes.length];
		for (int i = 0; i < bitrates.length; i++) {
			int c = bitrateCodes[i];
			bitrates[i] = new Bitrate(c, known(c, BITRATES_KBPS.length) ? BITRATES_KBPS[c] + "Kbps" : "#" + c);
		}
		Resolution[] resolutions = new Resolution[resolutionCodes.length];
		for (int i = 0; i < resolutions.length; i++) {
			int c = resolutionCodes[i];
			resolutions[i] = new Resolution(c, known(c, RESOLUTION_NAMES.length) ? RESOLUTION_NAMES[c] : "#" + c, frameRates, bitrates);
		}
		return resolutions;
	}

	private static boolean known(int code, int tableSize) {
		return code >= 0 && code < tableSize;
	}
}
