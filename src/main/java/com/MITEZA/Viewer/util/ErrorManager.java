/*
 * Maps numeric error codes to localized resource strings. Codes the SDK reports through
 * getLastError and the app's own codes share one switch, and any code not listed falls back to an
 * "unknown" text that includes the code.
 */
package com.MITEZA.Viewer.util;

import com.MITEZA.Viewer.R;
import com.MITEZA.Viewer.global.GlobalApplication;
import com.MITEZA.Viewer.playback.FileSearch;
import com.hikvision.netsdk.HCNetSDK;

/**
 * The one table of error texts: SDK error codes and the app's own codes (8000 and up).
 */
public class ErrorManager {
	private static ErrorManager sInstance;

	/**
	 * Created lazily; synchronized so concurrent first calls share one instance.
	 */
	public static synchronized ErrorManager getInstance() {
		if (sInstance == null) {
			sInstance = new ErrorManager();
		}
		return sInstance;
	}

	public int getLastError() {
		return HCNetSDK.getInstance().NET_DVR_GetLastError();
	}

	public static String getErrorString(int code) {
		int resId;
		switch (code) {
		case 1: resId = R.string.error_user_password; break;
		case 4: resId = R.string.error_channel; break;
		case 7: resId = R.string.error_connect; break;
		case 10: resId = R.string.error_network; break;
		case 17: resId = R.string.error_parameter; break;
		case 23: resId = R.string.error_not_support; break;
		case 29: resId = R.string.error_operation; break;
		case 34: resId = R.string.error_file; break;
		case 8000: resId = R.string.error_play_timeout; break;
		case 8002: resId = R.string.error_surface; break;
		// SDK code 47 and app code 8004 share one not-logged-in text.
		case 47:
		case 8004: resId = R.string.error_not_login; break;
		case 8011: resId = R.string.error_playback; break;
		// 1001 and FileSearch.NO_FILE_FOUND share one text; as a case label, NO_FILE_FOUND must be
		// a constant that differs from every other label here.
		case 1001:
		case FileSearch.NO_FILE_FOUND: resId = R.string.error_no_file; break;
		default:
			// For example, code 99 yields error_unknown formatted with 99 as its argument.
			return GlobalApplication.getInstance().getString(R.string.error_unknown, code);
		}
		return GlobalApplication.getInstance().getString(resId);
	}
}
