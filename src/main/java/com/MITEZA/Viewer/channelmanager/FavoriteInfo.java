/*
 * Holds one named favorite: a database ID and an ordered vector of channel entries, where adding
 * an entry that repeats an existing device, channel type and channel number is refused. setID
 * pushes the new ID into every contained item, so the items keep pointing at their owner. An
 * optional View reference can also be attached.
 */
package com.MITEZA.Viewer.channelmanager;

import android.view.View;

import java.util.Vector;

public class FavoriteInfo {
	/**
	 * -1 means no ID has been assigned yet.
	 */
	private long mID = -1;
	private String mFavoriteName = "";
	private Vector<FavoriteItemInfo> mFavoriteItemVector = new Vector<FavoriteItemInfo>();

	private View mFavoriteView;

	public FavoriteInfo() {
	}

	public FavoriteInfo(long id, String label) {
		mID = id;
		mFavoriteName = label;
	}

	/**
	 * Also rewrites the favorite ID of every item, so items added before the ID was known are
	 * linked too.
	 */
	public void setID(long id) {
		mID = id;
		for (FavoriteItemInfo item : mFavoriteItemVector) {
			item.setFavoriteID(mID);
		}
	}

	public long getID() {
		return mID;
	}

	public void setName(String label) {
		mFavoriteName = label;
	}

	public String getName() {
		return mFavoriteName;
	}

	/**
	 * Returns false for null or for a duplicate under isSame, and returns true only when the item
	 * is appended.
	 */
	public boolean addFavoriteItem(FavoriteItemInfo item) {
		if (null == item) {
			return false;
		}

		for (FavoriteItemInfo tmp : mFavoriteItemVector) {
			if (item.isSame(tmp)) {
				return false;
			}
		}
		mFavoriteItemVector.add(item);
		return true;
	}

	/**
	 * Builds the kept items first, then refills the same vector object, so references returned by
	 * getFavoriteItemVector still see the result.
	 */
	public void updateFavoriteByDeleteDevice(long deviceID) {
		Vector<FavoriteItemInfo> tempVector = new Vector<FavoriteItemInfo>();
		for (FavoriteItemInfo favoriteItem : mFavoriteItemVector) {
			if (favoriteItem.getDeviceID() != deviceID) {
				tempVector.add(favoriteItem);
			}
		}
		mFavoriteItemVector.clear();
		for (FavoriteItemInfo favoriteItem : tempVector) {
			mFavoriteItemVector.add(favoriteItem);
		}
	}

	/**
	 * Returns the live vector, so changes made through it change this favorite.
	 */
	public Vector<FavoriteItemInfo> getFavoriteItemVector() {
		return mFavoriteItemVector;
	}

	public void setFavoriteView(View view) {
		this.mFavoriteView = view;
	}

	public View getFavoriteView() {
		return this.mFavoriteView;
	}
}
