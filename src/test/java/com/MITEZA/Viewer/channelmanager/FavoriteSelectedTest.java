/*
 * Tests the favorite and selected-channel managers directly against the shared GlobalAppManager
 * and its database, with no screen. One test checks that addFavorite refuses a taken name and any
 * favorite past 32, then reloads the favorites from storage. The other stores the selected list,
 * swaps in an empty one, reopens the database and reloads, checking that order and fields survive.
 */
package com.MITEZA.Viewer.channelmanager;

import com.MITEZA.Viewer.global.GlobalAppManager;
import com.MITEZA.Viewer.realplay.LiveTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FavoriteSelectedTest {
	private GlobalAppManager mApp;

	@Before
	public void setUp() {
		mApp = GlobalAppManager.getInstance();
		LiveTestSupport.reset();
	}

	/**
	 * Each favorite gets one item, so reloaded favorites can be checked for their items too.
	 */
	private FavoriteInfo favorite(String name) {
		FavoriteInfo favorite = new FavoriteInfo();
		favorite.setName(name);
		favorite.addFavoriteItem(new FavoriteItemInfo(-1, 1, 1, 1, "", ""));
		return favorite;
	}

	@Test
	public void addFavorite_refusesATakenNameAndThe33rd() {
		FavoriteManager manager = mApp.getFavoriteManager();
		assertTrue(manager.addFavorite(favorite("F0")));
		assertFalse(manager.addFavorite(favorite("F0")));
		// F1 to F31 join F0 for 32 in all, so F32 is the 33rd and is refused.
		for (int i = 1; i < 32; i++) {
			assertTrue(manager.addFavorite(favorite("F" + i)));
		}
		assertFalse(manager.addFavorite(favorite("F32")));

		// Only the accepted ones were stored, with their items.
		manager.getAllFavorites();
		// getAllFavorites refills the shared favorite list from storage, so index 31 holds the
		// last accepted one, F31, with its single item.
		assertEquals(32, mApp.getFavoriteList().size());
		assertEquals("F31", mApp.getFavoriteList().get(31).getName());
		assertEquals(1, mApp.getFavoriteList().get(31).getFavoriteItemVector().size());
	}

	@Test
	public void selectedList_survivesADatabaseRestartInItsOrder() {
		mApp.getSelectedList().add(new SelectedItemInfo(2, 1, 3));
		mApp.getSelectedList().add(new SelectedItemInfo(1, 1, 1));
		mApp.getSelectedList().add(new SelectedItemInfo(2, 3, 1));
		mApp.getSelectedChannelManager().reCreateAllSelected(true);

		// An empty list replaces the in-memory one and initDB reopens the database, so the entries
		// loaded next come from storage, not from the old list.
		mApp.setSelectedList(new ArrayList<SelectedItemInfo>());
		mApp.initDB(RuntimeEnvironment.getApplication());
		assertTrue(mApp.getSelectedChannelManager().getAllSelected());

		ArrayList<SelectedItemInfo> list = mApp.getSelectedList();
		assertEquals(3, list.size());
		// Each check reads a different field of a different entry: channel 3 of the first, device
		// 1 of the second, type 3 of the third, so both order and every column are covered.
		assertEquals(3, list.get(0).getChannelNo());
		assertEquals(1, list.get(1).getDeviceID());
		assertEquals(3, list.get(2).getChannelType());
	}
}
