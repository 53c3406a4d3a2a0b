// Stand-in for the network SDK and the device behind it (simulated by SimDevice): a callback.
package com.hikvision.netsdk;

public interface VoiceDataCallBack {
	void fVoiceDataCallBack(int iVoiceHandle, byte[] pDataBuffer, int iDataSize, int iFlag);
}
