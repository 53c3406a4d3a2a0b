/*
 * Stores devices, favorites with their channel items, and the ordered list of selected channels in
 * one SQLite database, opened through the nested helper. openDB must run before any other method,
 * because each one uses the handle it sets. Writes that span several rows (a favorite with its
 * items, the whole selected list) run in a transaction, so an exception leaves none of them
 * behind. Readers clear the caller's list and refill it ordered by row id, which is insertion
 * order.
 */
package com.MITEZA.Viewer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.MITEZA.Viewer.channelmanager.FavoriteInfo;
import com.MITEZA.Viewer.channelmanager.FavoriteItemInfo;
import com.MITEZA.Viewer.channelmanager.SelectedItemInfo;
import com.MITEZA.Viewer.devicemanager.DeviceInfo;

import java.util.ArrayList;

/**
 * The app's database: devices (with their last report), favorites, favorite items and the
 * selected channels (kept in their order by row id).
 */
public class DBEngine {
	private static final String DB_NAME = "viewer.db";
	/**
	 * SQLiteOpenHelper compares this with the stored version and calls onUpgrade when it is
	 * higher.
	 */
	private static final int DB_VERSION = 1;

	private final DBHelper mHelper;
	/**
	 * Null until openDB.
	 */
	private SQLiteDatabase mDB;

	public DBEngine(Context context) {
		mHelper = new DBHelper(context);
	}

	public void openDB() {
		// On first use the helper creates the file and runs onCreate to build the four tables.
		mDB = mHelper.getWritableDatabase();
	}

	public long addFavorite(FavoriteInfo favorite) {
		mDB.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("name", favorite.getName());
			// insert reports failure as -1 rather than throwing; returning before
			// setTransactionSuccessful makes endTransaction roll back.
			long id = mDB.insert("favorite", null, values);
			if (-1 == id) {
				return -1;
			}
			// The new id must be on the object before insertItems, which writes it into every item
			// row.
			favorite.setID(id);
			insertItems(favorite);
			mDB.setTransactionSuccessful();
			return id;
		} finally {
			mDB.endTransaction();
		}
	}

	/**
	 * Deletes the favorite's items by favorite_id, then the favorite row itself, using the same id
	 * argument.
	 */
	public void removeFavorite(long favoriteID) {
		String[] args = { String.valueOf(favoriteID) };
		mDB.delete("favorite_item", "favorite_id = ?", args);
		mDB.delete("favorite", "id = ?", args);
	}

	/**
	 * Renames the favorite and replaces its whole item set: old item rows are deleted and the
	 * object's current items inserted, so the items get new row ids in the object's order.
	 */
	public void updateFavorite(FavoriteInfo favorite) {
		String[] args = { String.valueOf(favorite.getID()) };
		mDB.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("name", favorite.getName());
			mDB.update("favorite", values, "id = ?", args);
			mDB.delete("favorite_item", "favorite_id = ?", args);
			insertItems(favorite);
			mDB.setTransactionSuccessful();
		} finally {
			mDB.endTransaction();
		}
	}

	private void insertItems(FavoriteInfo favorite) {
		// One row per item in list order; an empty list stores no items.
		for (FavoriteItemInfo item : favorite.getFavoriteItemVector()) {
			ContentValues values = new ContentValues();
			values.put("favorite_id", favorite.getID());
			values.put("device_id", item.getDeviceID());
			values.put("channel_type", item.getChannelType());
			values.put("channel_no", item.getChannelNo());
			values.put("stream_type", item.getStreamType());
			mDB.insert("favorite_item", null, values);
		}
	}

	public void getAllFavorites(ArrayList<FavoriteInfo> list) {
		list.clear();
		Cursor c = mDB.rawQuery("SELECT id, name FROM favorite ORDER BY id", null);
		try {
			while (c.moveToNext()) {
				list.add(new FavoriteInfo(c.getLong(0), c.getString(1)));
			}
		} finally {
			c.close();
		}
		// One extra query per favorite; ordering by item id gives back the order in which
		// insertItems wrote them.
		for (FavoriteInfo favorite : list) {
			c = mDB.rawQuery("SELECT device_id, channel_type, channel_no, stream_type FROM favorite_item"
					+ " WHERE favorite_id = ? ORDER BY id", new String[] { String.valueOf(favorite.getID()) });
			try {
				while (c.moveToNext()) {
					FavoriteItemInfo item = new FavoriteItemInfo(favorite.getID(), c.getLong(0), c.getInt(1),
							c.getInt(2), "", "");
					// Stream type is not a constructor argument, so it is set after the item is
					// built.
					item.setStreamType(c.getInt(3));
					favorite.addFavoriteItem(item);
				}
			} finally {
				c.close();
			}
		}
	}

	public void removeAllSelected() {
		// With AUTOINCREMENT, ids of deleted rows are not reused, so rows added later still sort
		// after any earlier ones.
		mDB.delete("selected", null, null);
	}

	public void addAllSelected(ArrayList<SelectedItemInfo> list) {
		mDB.beginTransaction();
		try {
			for (SelectedItemInfo item : list) {
				ContentValues values = new ContentValues();
				values.put("device_id", item.getDeviceID());
				values.put("channel_type", item.getChannelType());
				values.put("channel_no", item.getChannelNo());
				// The new row id (or -1 on failure) goes back into the item; later reads sort by
				// it to restore this list's order.
				item.setSelectedID(mDB.insert("selected", null, values));
			}
			mDB.setTransactionSuccessful();
		} finally {
			mDB.endTransaction();
		}
	}

	/** Fills the list in the stored order; false when none is stored. */
	public boolean getAllSelected(ArrayList<SelectedItemInfo> list) {
		list.clear();
		Cursor c = mDB.rawQuery("SELECT id, device_id, channel_type, channel_no FROM selected ORDER BY id", null);
		try {
			while (c.moveToNext()) {
				SelectedItemInfo item = new SelectedItemInfo(c.getLong(1), c.getInt(2), c.getInt(3));
				item.setSelectedID(c.getLong(0));
				list.add(item);
			}
		} finally {
			c.close();
		}
		return list.size() > 0;
	}

	public long addDevice(DeviceInfo device) {
		// Returns the new row id, or -1 when the insert fails; the device object itself is not
		// changed.
		return mDB.insert("device", null, deviceValues(device));
	}

	public boolean modifyDevice(DeviceInfo device) {
		// True only when a row with the device's id exists and was updated; an unsaved device with
		// id -1 matches none.
		return mDB.update("device", deviceValues(device), "id = ?",
				new String[] { String.valueOf(device.getID()) }) > 0;
	}

	public void removeDevice(long deviceID) {
		mDB.delete("device", "id = ?", new String[] { String.valueOf(deviceID) });
	}

	public void getAllDevices(ArrayList<DeviceInfo> list) {
		list.clear();
		// Column order here fixes the indexes read below: 0 is id, 1 is name, and so on through 9
		// for alarm outputs.
		Cursor c = mDB.rawQuery("SELECT id, name, ip, port, user, password, start_chan, chan_num, zero_chan_num,"
				+ " alarm_out_num FROM device ORDER BY id", null);
		try {
			while (c.moveToNext()) {
				DeviceInfo device = new DeviceInfo();
				device.setID(c.getLong(0));
				device.setName(c.getString(1));
				device.setIP(c.getString(2));
				device.setPort(c.getInt(3));
				device.setUserName(c.getString(4));
				device.setPassword(c.getString(5));
				// Restores the last report, so channels can be rebuilt without logging in; the
				// login handle is not stored and stays -1.
				device.setDeviceReport(c.getInt(6), c.getInt(7), c.getInt(8), c.getInt(9));
				list.add(device);
			}
		} finally {
			c.close();
		}
	}

	/**
	 * Shared by addDevice and modifyDevice; the id is left out, so the insert gets a new one and
	 * the update keeps the existing one.
	 */
	private ContentValues deviceValues(DeviceInfo device) {
		ContentValues values = new ContentValues();
		values.put("name", device.getName());
		values.put("ip", device.getIP());
		values.put("port", device.getPort());
		values.put("user", device.getUserName());
		values.put("password", device.getPassword());
		values.put("start_chan", device.getStartChannel());
		values.put("chan_num", device.getChannelCount());
		values.put("zero_chan_num", device.getZeroChannelCount());
		values.put("alarm_out_num", device.getAlarmOutCount());
		return values;
	}

	private static class DBHelper extends SQLiteOpenHelper {
		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file does not yet exist.
			db.execSQL("CREATE TABLE device (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, ip TEXT,"
					+ " port INTEGER, user TEXT, password TEXT, start_chan INTEGER, chan_num INTEGER,"
					+ " zero_chan_num INTEGER, alarm_out_num INTEGER)");
			db.execSQL("CREATE TABLE favorite (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
			db.execSQL("CREATE TABLE favorite_item (id INTEGER PRIMARY KEY AUTOINCREMENT, favorite_id INTEGER,"
					+ " device_id INTEGER, channel_type INTEGER, channel_no INTEGER, stream_type INTEGER)");
			db.execSQL("CREATE TABLE selected (id INTEGER PRIMARY KEY AUTOINCREMENT, device_id INTEGER,"
					+ " channel_type INTEGER, channel_no INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
