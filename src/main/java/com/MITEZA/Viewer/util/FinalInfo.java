/*
 * Holds GROUPTYPE, the enum that tells device groups from favorite groups.
 */
package com.MITEZA.Viewer.util;

public class FinalInfo {
	public enum GROUPTYPE {
		DEVICE, FAVORITE
	}
}
