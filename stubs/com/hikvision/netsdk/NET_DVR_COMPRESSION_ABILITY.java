// Stand-in for the network SDK and the device behind it (simulated by SimDevice): a plain struct.
package com.hikvision.netsdk;

public class NET_DVR_COMPRESSION_ABILITY {
	/** Codes as in com.mobile.streamconfig.StreamConfig. */
	public byte bySupportSubStream;
	public int[] mainResolutions;
	public int[] subResolutions;
	public int[] frameRates;
	public int[] bitrates;
}
