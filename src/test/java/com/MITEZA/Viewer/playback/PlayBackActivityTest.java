/*
 * Runs the playback screen against the simulated device, with PlayableSurfaceShadow standing in
 * for the surface. setUp stores a device with a fixed report and rebuilt channels, resets the
 * default search range, builds the activity and reads its PlayBackManager and current window by
 * reflection. Most tests call play(), which answers the channel picker with channel 1 of that
 * device and waits until the window plays. Playback runs on other threads, so checks go through
 * waitFor, which idles the main looper and sleeps until a condition holds or 12 seconds pass.
 */
package com.MITEZA.Viewer.playback;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.MITEZA.Viewer.PlayableSurfaceShadow;
import com.MITEZA.Viewer.R;
import com.MITEZA.Viewer.channelmanager.SelectedItemInfo;
import com.MITEZA.Viewer.component.Toolbar.ACTION_ENUM;
import com.MITEZA.Viewer.devicemanager.DeviceInfo;
import com.MITEZA.Viewer.global.GlobalAppManager;
import com.MITEZA.Viewer.playback.widgets.WheelView;
import com.MITEZA.Viewer.realplay.WindowStruct;
import com.MITEZA.Viewer.util.Utility;
import com.hikvision.netsdk.SimDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayableSurfaceShadow.class)
public class PlayBackActivityTest {
	/**
	 * Kept so tests can drive lifecycle and configuration changes and tearDown can destroy the
	 * activity.
	 */
	private ActivityController<PlayBackActivity> mController;
	private PlayBackActivity mActivity;
	private PlayBackManager mManager;
	private WindowStruct mWindow;
	private DeviceInfo mDevice;

	@Before
	public void setUp() throws Exception {
		// Clears SimDevice settings such as channels, recordHours or a drop, so one test's
		// settings don't reach the next.
		SimDevice.reset();
		GlobalAppManager app = GlobalAppManager.getInstance();
		app.initDB(RuntimeEnvironment.getApplication());
		app.getDeviceList().clear();
		mDevice = new DeviceInfo();
		mDevice.setName("NVR");
		mDevice.setIP("127.0.0.1");
		mDevice.setPort(8000);
		mDevice.setUserName("admin");
		mDevice.setPassword("12345");
		app.getDeviceManager().addDevice(mDevice);
		// The report is set by hand and channels rebuilt from it, so the picker lists channels
		// without a login.
		mDevice.setDeviceReport(1, 4, 0, 4);
		app.getDeviceManager().reCreateDeviceChannels(mDevice);
		// Resets the default search range; the wheel test offsets the year wheel against its year.
		TimeBarShowInfo.setDefaultSearchCalendar();
		mController = Robolectric.buildActivity(PlayBackActivity.class).setup();
		mActivity = mController.get();
		// The manager is a private field of the activity, so it is read by reflection.
		mManager = (PlayBackManager) field(mActivity, "mPlayBackManager");
		mWindow = mManager.getCurrentWindowStruct();
	}

	@After
	public void tearDown() {
		// Skipped when a test has already destroyed the activity through the controller.
		if (!mActivity.isDestroyed())
			mController.pause().stop().destroy();
		mDevice.logout();
	}

	@Test
	public void rangeOnWheelsAndChannel_playFromThePickedStart_andTheTimeBarMoves() throws Exception {
		// The right button starts the channel picker for a result, and its intent is used to build
		// a real PlayBackChannelActivity.
		mActivity.getRightButton().performClick();
		Intent intent = shadowOf(mActivity).getNextStartedActivityForResult().intent;
		PlayBackChannelActivity channels = Robolectric.buildActivity(PlayBackChannelActivity.class, intent).setup().get();
		channels.findViewById(R.id.playback_start_time_text).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -1);
		WheelView year = wheel(dialog, R.id.playback_wheel_year);
		// The year wheel is indexed from the default search year, so it moves by the difference
		// between yesterday's year and that year; month and day wheels are zero based, hence
		// DAY_OF_MONTH - 1.
		year.setCurrentItem(year.getCurrentItem() + day.get(Calendar.YEAR) - TimeBarShowInfo.getDefaultSearchTime()[0][0]);
		wheel(dialog, R.id.playback_wheel_month).setCurrentItem(day.get(Calendar.MONTH));
		wheel(dialog, R.id.playback_wheel_day).setCurrentItem(day.get(Calendar.DAY_OF_MONTH) - 1);
		wheel(dialog, R.id.playback_wheel_hour).setCurrentItem(8);
		WheelView minute = wheel(dialog, R.id.playback_wheel_minute);
		minute.setCurrentItem(10);
		// a drag up by one item height moves the minute wheel to the next item
		minute.measure(0, 0);
		// The measured height over 3 gives one item height, as with three visible items; dragging
		// from y 100 to 100 - step moves the minute from 10 to 11.
		float step = minute.getMeasuredHeight() / 3f;
		minute.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
		minute.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100 - step));
		minute.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100 - step));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Expected start: yesterday at 08:11, with the month made one based.
		int[] start = { day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), 8, 11 };
		assertEquals(channels.getString(R.string.playback_start_time) + "  " + TimeBarShowInfo.createTimeString(start),
				((TextView) channels.findViewById(R.id.playback_start_time_text)).getText().toString());

		ExpandableListView list = (ExpandableListView) channels.findViewById(R.id.playback_channel_list);
		list.expandGroup(0);
		shadowOf(Looper.getMainLooper()).idle();
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
		// Child 1 of the first group is tapped, which the shared playback item reports as channel
		// 2.
		list.performItemClick(list.getAdapter().getView(flat, null, list), flat, flat);
		assertEquals(Activity.RESULT_OK, shadowOf(channels).getResultCode());
		assertEquals(2, GlobalAppManager.getInstance().getPlayBackSelectedItem().getChannelNo());

		// Robolectric does not deliver the picker's result on its own, so it is handed to the
		// playback screen by hand.
		shadowOf(mActivity).receiveResult(intent, Activity.RESULT_OK, null);
		// The second channel plays, so the window text must match that channel's playback text.
		waitFor(() -> mWindow.getPlayBack().isPlaying() && text().equals(Utility.playBackText(mDevice, mDevice.getChannelList().get(1))));
		Calendar picked = Calendar.getInstance();
		picked.set(start[0], start[1] - 1, start[2], 8, 11, 0);
		// The OSD time must land within 5 seconds of the picked start, leaving room for playback
		// already running.
		assertTrue(Math.abs(mWindow.getPlayBack().getOSDTime().getTimeInMillis() - picked.getTimeInMillis()) < 5000);

		SeekBar bar = (SeekBar) mActivity.findViewById(R.id.playback_timebar_seekbar);
		// Real time passes between two one-second idles of the main looper's delayed tasks, so the
		// time bar's progress must have grown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		int progress = bar.getProgress();
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(bar.getProgress() > progress);
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.playback_timebar).getVisibility());
	}

	@Test
	public void dragTheTimeBar_playsFromTheDroppedTime() {
		play();
		SeekBar bar = (SeekBar) mActivity.findViewById(R.id.playback_timebar_seekbar);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		// Progress is seconds from the search start: 36000 is ten hours past it, which is where
		// the OSD time is expected.
		bar.setProgress(36000);
		listener.onStopTrackingTouch(bar);
		// Right after the drop the window stops accepting callback times; the wait then needs it
		// to accept them again while playing.
		assertFalse(mWindow.isAcceptCallBackTime());
		waitFor(() -> mWindow.isAcceptCallBackTime() && mWindow.getPlayBack().isPlaying());
		long expected = mWindow.getTimeBarShowInfo().getSearchFileStartTime().getTimeInMillis() + 36000 * 1000L;
		assertTrue(Math.abs(mWindow.getPlayBack().getOSDTime().getTimeInMillis() - expected) < 5000);
	}

	@Test
	public void pauseThenResume() {
		play();
		clickToolbar(ACTION_ENUM.PLAY_PAUSE);
		// Status 2 comes with the pausing text and the selected toolbar button; status 1 comes
		// when that text is gone.
		waitFor(() -> mWindow.getPlayBack().getPlayBackStatus() == 2 && text().endsWith(mActivity.getString(R.string.playback_pausing)));
		assertTrue(mActivity.getToolbar().getActionButton(ACTION_ENUM.PLAY_PAUSE).isSelected());
		clickToolbar(ACTION_ENUM.PLAY_PAUSE);
		waitFor(() -> mWindow.getPlayBack().getPlayBackStatus() == 1 && !text().contains(mActivity.getString(R.string.playback_pausing)));
		// The landscape toolbar's pause button follows the state too and is unselected after
		// resume.
		assertFalse(mManager.getLandscapeToolbar().getPausePlayButton().isSelected());
	}

	@Test
	public void capture_writesAJpegAndShowsTheNotice() throws Exception {
		// External storage is marked mounted so the capture can be written to the picture dir.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		play();
		clickToolbar(ACTION_ENUM.CAPTURE_PIC);
		waitFor(() -> mActivity.getString(R.string.playback_capture_saved).equals(ShadowToast.getTextOfLatestToast()));
		File[] files = Utility.getPictureDir().listFiles();
		// The picture dir must hold just this file, and its first two bytes must be the JPEG start
		// marker 0xFF 0xD8.
		assertEquals(1, files.length);
		try (FileInputStream in = new FileInputStream(files[0])) {
			assertEquals(0xFF, in.read());
			assertEquals(0xD8, in.read());
		}
	}

	@Test
	public void stop_endsThePlayback() {
		play();
		clickToolbar(ACTION_ENUM.STOP_ALL);
		// STOP_ALL takes the window back to IDLE and clears its live channel.
		waitFor(() -> mWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.IDLE);
		assertFalse(mWindow.getPlayBack().isPlaying());
		assertFalse(mWindow.getPlayViewItemContainer().isHaveLiveChannel());
	}

	@Test
	public void rangeWithoutRecordings_showsTheError() {
		// With recordHours set to none the search finds no file, and the window fails with the
		// no-file error in brackets.
		SimDevice.set("recordHours", "none");
		select();
		waitFor(() -> mWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAY_FAIL);
		assertTrue(text().endsWith("[" + mActivity.getString(R.string.error_no_file) + "]"));
		assertFalse(mWindow.getPlayBack().isPlaying());
	}

	@Test
	public void startThatDoesNotSettleAsPlaying_failsWithThePlaybackError() throws Exception {
		// Swaps the window's PlayBack by reflection for one that never reports playing, so the
		// start cannot settle and must fail with the playback error.
		java.lang.reflect.Field playBack = WindowStruct.class.getDeclaredField("mPlayBack");
		playBack.setAccessible(true);
		playBack.set(mWindow, new PlayBack() {
			@Override
			public boolean isPlaying() {
				return false;
			}
		});
		select();
		waitFor(() -> mWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAY_FAIL);
		assertTrue(text().endsWith("[" + mActivity.getString(R.string.error_playback) + "]"));
	}

	@Test
	public void leavingAfterAPlay_givesTheKeyguardBack() {
		// The keyguard lock's shadow exposes its enabled flag: play disables it, and destroying
		// the activity must enable it again.
		ShadowKeyguardManager.ShadowKeyguardLock keyguard = Shadow.extract(
				mActivity.getSystemService(KeyguardManager.class).newKeyguardLock("test"));
		play();
		waitFor(() -> !keyguard.isEnabled());
		mController.pause().stop().destroy();
		assertTrue(keyguard.isEnabled());
	}

	@Test
	public void deviceDrops_stopsWithTheNotice() {
		play();
		// SimDevice.drop cuts the connection during play; the window goes idle and a toast shows
		// the playback exception text.
		SimDevice.drop();
		waitFor(() -> mWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.IDLE);
		assertFalse(mWindow.getPlayBack().isPlaying());
		assertEquals(mActivity.getString(R.string.playback_exception), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void screenOff_stopsThePlayback() {
		play();
		// Sent app-wide as a screen-off would be; the playback screen reacts by stopping the
		// window.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		waitFor(() -> mWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.IDLE);
		assertFalse(mWindow.getPlayBack().isPlaying());
	}

	@Test
	public void landscapeBar_pausesAtOnce_andHidesAfterItsCountdown() {
		play();
		// Switching to landscape qualifiers and applying the configuration change shows the
		// landscape toolbar and hides the time bar.
		RuntimeEnvironment.setQualifiers("+land");
		mController.configurationChange();
		View frame = mManager.getLandscapeToolbar();
		assertEquals(View.VISIBLE, frame.getVisibility());
		assertEquals(View.GONE, mActivity.findViewById(R.id.playback_timebar).getVisibility());
		long begin = System.currentTimeMillis();
		mManager.getLandscapeToolbar().getPausePlayButton().performClick();
		waitFor(() -> mWindow.getPlayBack().getPlayBackStatus() == 2);
		// The pause must take effect within a second, while the toolbar hides only after more than
		// 7 seconds.
		assertTrue(System.currentTimeMillis() - begin < 1000);
		waitFor(() -> frame.getVisibility() != View.VISIBLE);
		assertTrue(System.currentTimeMillis() - begin > 7000);
	}

	private void select() {
		// Sets channel 1 of the device as the playback item, then answers the picker's intent with
		// RESULT_OK without running the picker.
		GlobalAppManager.getInstance().setPlayBackSelectedItem(new SelectedItemInfo(mDevice.getID(), 1, 1));
		mActivity.getRightButton().performClick();
		Intent intent = shadowOf(mActivity).getNextStartedActivityForResult().intent;
		shadowOf(mActivity).receiveResult(intent, Activity.RESULT_OK, null);
	}

	private void play() {
		select();
		// Done once the window plays and shows the first channel's playback text.
		waitFor(() -> mWindow.getPlayBack().isPlaying() && text().equals(Utility.playBackText(mDevice, mDevice.getChannelList().get(0))));
	}

	private void clickToolbar(ACTION_ENUM action) {
		mActivity.getToolbar().getActionButton(action).performClick();
	}

	private String text() {
		return mWindow.getPlayViewItemContainer().getWindowInfoText().getText().toString();
	}

	private static WheelView wheel(AlertDialog dialog, int id) {
		return (WheelView) dialog.findViewById(id);
	}

	private static MotionEvent touch(int action, float y) {
		// A touch at x 10 and the given y; down time 0 is shared by every event of one drag.
		return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0);
	}

	/**
	 * getDeclaredField looks only at the target's own class, not its superclasses.
	 */
	private static Object field(Object target, String name) throws Exception {
		java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	/**
	 * Polls every 20 ms and idles the main looper each time so posted results are delivered; it
	 * fails with "timed out" after 12 seconds, and an interrupt becomes an AssertionError.
	 */
	private static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 12000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
