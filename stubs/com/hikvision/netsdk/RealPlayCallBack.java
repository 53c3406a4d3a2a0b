// Stand-in for the network SDK and the device behind it (simulated by SimDevice): a callback.
package com.hikvision.netsdk;

public interface RealPlayCallBack {
	/** dataType 1 = stream header (first), 2 = stream data. */
	void fRealDataCallBack(int iRealHandle, int iDataType, byte[] pDataBuffer, int iDataSize);
}
