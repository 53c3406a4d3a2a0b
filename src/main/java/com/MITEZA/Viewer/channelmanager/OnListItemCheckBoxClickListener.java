/*
 * Callback for group checkbox taps. The adapter passes the group position and the checkbox type
 * shown before the tap.
 */
package com.MITEZA.Viewer.channelmanager;

public interface OnListItemCheckBoxClickListener {
	public void onCheckBoxClick(boolean isChecked, int groupPosition,
			int beforeCheckType);
}
