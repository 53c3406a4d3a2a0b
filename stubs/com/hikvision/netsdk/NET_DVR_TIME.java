// Stand-in for the network SDK and the device behind it (simulated by SimDevice): a plain struct.
package com.hikvision.netsdk;

public class NET_DVR_TIME {
	public int dwYear;
	/** 1-12 */
	public int dwMonth;
	public int dwDay;
	public int dwHour;
	public int dwMinute;
	public int dwSecond;
}
