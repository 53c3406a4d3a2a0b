// Stand-in for the network SDK and the device behind it (simulated by SimDevice): a callback.
package com.hikvision.netsdk;

public interface PlaybackCallBack {
	/** dataType 1 = stream header (first), 2 = stream data. */
	void fPlayDataCallBack(int iPlayHandle, int iDataType, byte[] pDataBuffer, int iDataSize);
}
