// Stand-in for the network SDK and the device behind it (simulated by SimDevice): a plain struct.
package com.hikvision.netsdk;

public class NET_DVR_SDKLOCAL_CFG {
	public byte byEnableAbilityParse;
}
