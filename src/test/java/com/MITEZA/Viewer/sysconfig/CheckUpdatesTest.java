/*
 * Tests the update check against a local HTTP server fed from a temporary properties file. setUp
 * starts the server on a free port (port 0), builds a plain activity and points the update_server
 * preference at the server's /version path. Each test writes the version the server should hold
 * and starts a check, then waits, running the main looper, for a dialog, a toast or a listener
 * call.
 */
package com.MITEZA.Viewer.sysconfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.MITEZA.Viewer.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Callable;

import updateserver.UpdateServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckUpdatesTest {
	private HttpServer mServer;
	private File mData;
	private Activity mActivity;
	private SharedPreferences mConfig;

	@Before
	public void setUp() throws Exception {
		mData = File.createTempFile("version", ".properties");
		mServer = UpdateServer.start(0, mData);
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		mConfig = mActivity.getSharedPreferences("system_config", Context.MODE_PRIVATE);
		mConfig.edit().putString("update_server", "http://127.0.0.1:" + mServer.getAddress().getPort() + "/version").commit();
	}

	@After
	public void tearDown() {
		mServer.stop(0);
		mData.delete();
	}

	/**
	 * Writes the file the server answers with. versionCode 2 counts as newer and 1 as the same
	 * version in the tests below, and the version name becomes 1.<code>.
	 */
	private void serverHolds(int versionCode) throws Exception {
		try (FileWriter out = new FileWriter(mData)) {
			out.write("package=com.MITEZA.Viewer\nversionCode=" + versionCode + "\nversion=1." + versionCode + "\nrecentChanges=Fixes\n");
		}
	}

	/**
	 * Polls up to 500 times, idling the looper and sleeping 20 ms each round (about 10 s), then
	 * checks once more so that a timeout fails the test.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.call());
	}

	private void waitForToast(int resId) throws Exception {
		String text = mActivity.getString(resId);
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void newerVersionShowsDialogAndCancelQuietsBackgroundChecks() throws Exception {
		serverHolds(2);
		new CheckUpdates(mActivity).startCheckUpdatesTask(false, null);
		// The expected title is the found-version string followed by the version name in brackets,
		// here (1.2).
		String title = mActivity.getString(R.string.update_find_new_version) + "(1.2)";
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith("Fixes"));

		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancel stores update_set_cancel in the config.
		assertTrue(mConfig.getBoolean("update_set_cancel", false));
		boolean[] found = {false};
		// A background check (first argument true) still reports version 2 to the listener, but
		// opens no new dialog, so the latest dialog stays the same.
		new CheckUpdates(mActivity).startCheckUpdatesTask(true, (error, hasNew, code) -> found[0] = hasNew && code == 2);
		waitFor(() -> found[0]);
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void sameVersionShowsNoNewVersion() throws Exception {
		serverHolds(1);
		new CheckUpdates(mActivity).startCheckUpdatesTask(false, null);
		waitForToast(R.string.update_no_new_version);
	}

	@Test
	public void unreachableServerShowsUpdateError() throws Exception {
		// With the server stopped, the request fails and the error toast appears.
		mServer.stop(0);
		new CheckUpdates(mActivity).startCheckUpdatesTask(false, null);
		waitForToast(R.string.update_update_error);
	}
}
