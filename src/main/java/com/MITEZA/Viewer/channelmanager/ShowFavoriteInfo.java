/*
 * A favorite group row that carries the favorite's database ID. The adapter tags it FAVORITE and
 * never shows a number badge for it.
 */
package com.MITEZA.Viewer.channelmanager;

import com.MITEZA.Viewer.util.FinalInfo;

import java.util.ArrayList;

public class ShowFavoriteInfo extends ShowGroupInfo {
	private long mFavoriteID;

	public ShowFavoriteInfo(long favoriteID, String name,
			ArrayList<ShowChildInfo> childArrayList, FinalInfo.GROUPTYPE type) {
		super(name, childArrayList, type);
		mFavoriteID = favoriteID;
	}

	public long getFavoriteID() {
		return mFavoriteID;
	}
}
