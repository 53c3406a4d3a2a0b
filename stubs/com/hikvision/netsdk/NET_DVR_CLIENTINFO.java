// Stand-in for the network SDK and the device behind it (simulated by SimDevice): a plain struct.
package com.hikvision.netsdk;

public class NET_DVR_CLIENTINFO {
	public int lChannel;
	/** 0 main stream, 0x80000000 sub stream. */
	public int lLinkMode;
	public String sMultiCastIP;
}
