// Stand-in for the network SDK and the device behind it (simulated by SimDevice): a plain struct.
package com.hikvision.netsdk;

public class NET_DVR_DEVICEINFO_V30 {
	public byte byChanNum;
	public byte byStartChan;
	public byte byAlarmOutPortNum;
	public byte byZeroChanNum;
	public String sSerialNumber;
}
