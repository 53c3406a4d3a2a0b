/*
 * Covers two settings screens: help and password clearing. For help, the page is chosen by locale,
 * the back key walks the web view's history and two title long-presses switch SDK logging. For
 * password clearing, the stored password is removed only on a correct entry. The default locale is
 * changed for the help checks and restored after each test.
 */
package com.MITEZA.Viewer.sysconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;

import com.MITEZA.Viewer.R;
import com.hikvision.netsdk.SimDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SysConfigScreensTest {
	private static final String PAGES = "file:///android_asset/help/";
	private final Locale mLocale = Locale.getDefault();

	@After
	public void tearDown() {
		Locale.setDefault(mLocale);
	}

	/**
	 * Sets the default locale before the activity is built, so the activity sees it when choosing
	 * its page.
	 */
	private static WebView openHelp(Locale locale) {
		Locale.setDefault(locale);
		return Robolectric.buildActivity(HelpActivity.class).setup().get().findViewById(R.id.help_webview);
	}

	@Test
	public void helpLoadsLocalePageBackWalksHistoryTitleSwitchesLogging() throws Exception {
		assertEquals(PAGES + "index_cn.html", shadowOf(openHelp(Locale.SIMPLIFIED_CHINESE)).getLastLoadedUrl());
		WebView web = openHelp(Locale.ENGLISH);
		assertEquals(PAGES + "index_en.html", shadowOf(web).getLastLoadedUrl());

		HelpActivity help = (HelpActivity) web.getContext();
		// Opening both pages checks that the assets exist, since the shadow web view loads
		// nothing.
		help.getAssets().open("help/index_cn.html").close();
		help.getAssets().open("help/index_en.html").close();
		// Two history entries, the index page and then an anchor on it. Back must be reported as
		// handled and return to the index.
		shadowOf(web).pushEntryToHistory(PAGES + "index_en.html");
		shadowOf(web).pushEntryToHistory(PAGES + "index_en.html#live"); // a link tapped
		assertTrue(help.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(PAGES + "index_en.html", web.getOriginalUrl());

		// Two long presses switch the SDK log level between 0 and 3, in either order. The level is
		// read from SimDevice.logLevel, which the stub's SetLogToFile sets.
		help.getTitleView().performLongClick();
		int first = SimDevice.logLevel;
		help.getTitleView().performLongClick();
		assertEquals(3, Math.max(first, SimDevice.logLevel));
		assertEquals(0, Math.min(first, SimDevice.logLevel));
	}

	@Test
	public void clearPasswordNeedsTheRightPassword() {
		PasswordCleanActivity activity = Robolectric.buildActivity(PasswordCleanActivity.class).setup().get();
		SharedPreferences config = activity.getSharedPreferences("system_config", Context.MODE_PRIVATE);
		// With 1234 stored, a wrong entry leaves the password and keeps the screen open, while the
		// right one removes the key and finishes the activity.
		config.edit().putString("password", "1234").commit();
		EditText input = activity.findViewById(R.id.password_old_edittext);

		input.setText("12345");
		activity.getRightButton().performClick();
		assertEquals(activity.getString(R.string.password_error_wrong_password), ShadowToast.getTextOfLatestToast());
		assertEquals("1234", config.getString("password", null));
		assertFalse(activity.isFinishing());

		input.setText("1234");
		activity.getRightButton().performClick();
		assertFalse(config.contains("password"));
		assertTrue(activity.isFinishing());
	}
}
