/*
 * Returns the text for an error code by asking ErrorManager.
 */
package com.MITEZA.Viewer.info;

import android.content.Context;

import com.MITEZA.Viewer.util.ErrorManager;

public class InfoManager {
	public InfoManager(Context context) {
	}

	public String getErrorStringByID(int id) {
		return ErrorManager.getErrorString(id);
	}
}
