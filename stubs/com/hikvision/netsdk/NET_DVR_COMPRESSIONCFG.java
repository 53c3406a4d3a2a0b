// Stand-in for the network SDK and the device behind it (simulated by SimDevice): a plain struct.
package com.hikvision.netsdk;

public class NET_DVR_COMPRESSIONCFG {
	public NET_DVR_COMPRESSION_INFO struMain = new NET_DVR_COMPRESSION_INFO();
	public NET_DVR_COMPRESSION_INFO struSub = new NET_DVR_COMPRESSION_INFO();
}
