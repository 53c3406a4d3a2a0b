/*
 * Opens the playback screen and walks its menu bar. The left button shows the bar, an entry click
 * hides it again, and the next started activity or the dialog on screen shows what the entry did.
 * The four screen entries are checked in turn on one activity, each consuming one started intent,
 * and the update-check entry must leave a progress dialog showing.
 */
package com.MITEZA.Viewer.component;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;

import com.MITEZA.Viewer.R;
import com.MITEZA.Viewer.playback.PlayBackActivity;
import com.MITEZA.Viewer.realplay.RealPlayActivity;
import com.MITEZA.Viewer.sysconfig.HelpActivity;
import com.MITEZA.Viewer.sysconfig.PasswordCleanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The menu bar of a screen that keeps it (playback): each entry opens its screen or starts its check. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
	private BaseActivity mActivity;

	/**
	 * The bar must be visible after the left button and gone after the entry click, so every entry
	 * also closes the menu.
	 */
	private void openEntry(int entryId) {
		mActivity.getLeftButton().performClick();
		View menuBar = mActivity.findViewById(R.id.base_menubar);
		assertEquals(View.VISIBLE, menuBar.getVisibility());
		mActivity.findViewById(entryId).performClick();
		assertEquals(View.GONE, menuBar.getVisibility());
	}

	private void assertOpens(int entryId, Class<? extends Activity> screen) {
		openEntry(entryId);
		// getNextStartedActivity removes the intent it returns, so each call sees only the screen
		// started by this entry.
		assertEquals(screen.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuEntriesOpenTheirScreens() {
		mActivity = Robolectric.buildActivity(PlayBackActivity.class).setup().get();
		assertOpens(R.id.menu_liveview, RealPlayActivity.class);
		// Picked from the playback screen itself, the playback entry still starts a new
		// PlayBackActivity.
		assertOpens(R.id.menu_playback, PlayBackActivity.class);
		assertOpens(R.id.menu_help, HelpActivity.class);
		assertOpens(R.id.menu_password_clean, PasswordCleanActivity.class);

		openEntry(R.id.menu_check_update);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
