// Stand-in for the network SDK and the device behind it (simulated by SimDevice): a plain struct.
package com.hikvision.netsdk;

public class NET_DVR_ALARMOUTSTATUS_V30 {
	/** 1 = output on, 0 = off. */
	public byte[] Output = new byte[64];
}
