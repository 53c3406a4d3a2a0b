// Stand-in for the network SDK and the device behind it (simulated by SimDevice): a plain struct.
package com.hikvision.netsdk;

public class NET_DVR_COMPRESSION_INFO {
	public int byResolution;
	public int byFrameRate;
	/** A bitrate code, or HCNetSDK.BITRATE_CUSTOM with the kbps in dwBitrateValue. */
	public int byBitrate;
	public int dwBitrateValue;
}
