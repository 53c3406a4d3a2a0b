// Stand-in for the network SDK and the device behind it (simulated by SimDevice): a callback.
package com.hikvision.netsdk;

public interface ExceptionCallBack {
	void fExceptionCallBack(int iType, int iUserID, int iHandle);
}
