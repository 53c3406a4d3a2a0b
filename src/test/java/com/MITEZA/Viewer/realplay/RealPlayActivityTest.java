/*
 * Exercises the live view screen end to end against the simulated device. This covers login and
 * play, capture and record files, PTZ, orientation, talk, sound, alarm outputs and the queueing in
 * PlayControl. Each test starts from reset() and start(password, n), which stores the device with
 * its first n channels selected and builds the activity. waitPlaying then runs the main looper
 * until a window shows its channel's quality text, which is the sign used throughout that a stream
 * is up. Effects on the device are read back from SimDevice's static fields and per-device state.
 */
package com.MITEZA.Viewer.realplay;

import android.content.res.Configuration;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.MITEZA.Viewer.PlayableSurfaceShadow;
import com.MITEZA.Viewer.R;
import com.MITEZA.Viewer.component.AlarmScrollBar.AlarmImageButton;
import com.MITEZA.Viewer.component.LiveViewItemContainer;
import com.MITEZA.Viewer.component.Toolbar.ACTION_ENUM;
import com.MITEZA.Viewer.devicemanager.DeviceInfo;
import com.MITEZA.Viewer.global.GlobalApplication;
import com.MITEZA.Viewer.util.Utility;
import com.hikvision.netsdk.SimDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;

import static com.MITEZA.Viewer.realplay.LiveTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayableSurfaceShadow.class)
public class RealPlayActivityTest {
	@Before
	public void setUp() {
		reset();
	}

	@Test
	public void selectedChannels_logInThenPlayWithTheirQualityText() {
		RealPlayActivity a = start(PASSWORD, 2).get();
		waitPlaying(a, 0, 1);
		waitPlaying(a, 1, 2);
		// Two selected channels still give four windows.
		assertEquals(4, ((ViewGroup) a.findViewById(R.id.realplay_window_container)).getChildCount());
		// The SDK returns -1 for a failed login and numbers users from 0, so any id of 0 or more
		// means the login succeeded.
		assertTrue(device().getUserID() >= 0);
		assertTrue(channel(1).isPlaying());
	}

	@Test
	public void deviceThatCannotLogIn_showsItsErrorAndTheRefreshImageThatRetries() {
		// The stored password is not the device's, so login fails with error 1. The window then
		// shows the channel name with the error string in brackets, along with the refresh image.
		RealPlayActivity a = start("wrong", 1).get();
		DeviceInfo device = device();
		String error = GlobalApplication.getInstance().getInfoManager().getErrorStringByID(1);
		waitFor(() -> ("NVR-" + device.getChannelList().get(0).getName() + " [" + error + "]").equals(text(a, 0)));
		LiveViewItemContainer window = window(a, 0);
		assertEquals(View.VISIBLE, window.getRefreshImageView().getVisibility());

		// Changing the device's password to the stored one makes the retry started by the refresh
		// image log in and play.
		SimDevice.set("password", "wrong");
		window.getRefreshImageView().performClick();
		waitPlaying(a, 0, 1);
	}

	@Test
	public void capture_writesOnlyTheJpegSoItDecodes() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		RealPlayActivity a = start(PASSWORD, 1).get();
		waitPlaying(a, 0, 1);
		// Lets the stream feed a few more 40 ms ticks before the capture.
		Thread.sleep(200);
		tool(a, ACTION_ENUM.CAPTURE_PIC);
		File[] files = Utility.getPictureDir().listFiles();
		assertEquals(1, files.length);
		// ImageIO decoding the file and its last byte being 0xD9, the JPEG end marker, show the
		// file holds only the JPEG with nothing appended. 1280 is the expected picture width.
		assertEquals(1280, javax.imageio.ImageIO.read(files[0]).getWidth());
		byte[] bytes = java.nio.file.Files.readAllBytes(files[0].toPath());
		assertEquals((byte) 0xD9, bytes[bytes.length - 1]);
	}

	@Test
	public void record_writesAFileThatGrowsUntilRecordIsTappedAgain_whicheverWindowIsCurrent() throws Exception {
		RealPlayActivity a = start(PASSWORD, 2).get();
		waitPlaying(a, 0, 1);
		waitPlaying(a, 1, 2);
		// Window 1 is current when recording starts and window 0 when record is tapped again, yet
		// the same recording stops.
		window(a, 1).performClick();
		tool(a, ACTION_ENUM.RECORD);
		assertTrue(a.getToolbar().getActionButton(ACTION_ENUM.RECORD).isSelected());
		File file = Utility.getRecordDir().listFiles()[0];
		long first = file.length();
		// Each data tick after the header saves 1024 bytes, so growth past 2048 bytes means at
		// least three ticks were written.
		waitFor(() -> file.length() > first + 2048);
		window(a, 0).performClick();
		tool(a, ACTION_ENUM.RECORD);
		long stopped = file.length();
		// No growth over 200 ms, about five ticks, shows the save file was closed.
		Thread.sleep(200);
		assertEquals(stopped, file.length());
	}

	@Test
	public void ptz_pressStartsReleaseStopsAndPresetsReachTheDevice() {
		RealPlayActivity a = start(PASSWORD, 1).get();
		waitPlaying(a, 0, 1);
		tool(a, ACTION_ENUM.PTZ);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ptz_frame).getVisibility());
		View left = a.findViewById(R.id.ptz_left_button);
		// A press sends the left command with stop 0 and the release sends stop 1. The stub keeps
		// only the last PTZ call in SimDevice.
		left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(RealPlayActivity.PTZ_LEFT, SimDevice.ptzCommand);
		assertEquals(0, SimDevice.ptzStop);
		left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(1, SimDevice.ptzStop);

		((EditText) a.findViewById(R.id.ptz_preset_edit)).setText("3");
		// The preset number typed in the edit box reaches the device with the go-to-preset
		// command.
		a.findViewById(R.id.ptz_preset_go_button).performClick();
		assertEquals(RealPlayActivity.PTZ_GOTO_PRESET, SimDevice.presetCommand);
		assertEquals(3, SimDevice.presetIndex);
	}

	@Test
	public void landscape_hidesThePortraitBarsAndPortraitBringsThemBack() {
		ActivityController<RealPlayActivity> controller = start(PASSWORD, 1);
		RealPlayActivity a = controller.get();
		View landscapeBar = a.findViewById(R.id.landscape_liveview_control_frame);
		// Landscape hides the toolbar, the navigation bar and the portrait control frame, shows
		// the landscape bar, and sets the app-wide landscape flag.
		rotate(controller, "+land");
		assertEquals(View.GONE, a.getToolbar().getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.base_navigationbar).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.realplay_control_frame).getVisibility());
		assertEquals(View.VISIBLE, landscapeBar.getVisibility());
		assertTrue(GlobalApplication.getInstance().isLandScape());

		rotate(controller, "+port");
		assertEquals(View.VISIBLE, a.getToolbar().getVisibility());
		assertEquals(View.GONE, landscapeBar.getVisibility());
	}

	/**
	 * Sets the orientation qualifier and passes the resulting configuration to the activity
	 * through the controller.
	 */
	private static void rotate(ActivityController<RealPlayActivity> controller, String qualifier) {
		RuntimeEnvironment.setQualifiers(qualifier);
		controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
	}

	@Test
	public void talk_opensAndCloses_andStopAllFromAnEmptyWindowClosesTheTalkFirst() {
		RealPlayActivity a = start(PASSWORD, 2).get();
		waitPlaying(a, 0, 1);
		View talk = a.getToolbar().getActionButton(ACTION_ENUM.VOICE_TALK);
		tool(a, ACTION_ENUM.VOICE_TALK);
		// Talk is on only while the device holds a talk handle, and the button's selected state
		// follows it.
		waitFor(() -> SimDevice.isTalking() && talk.isSelected());
		tool(a, ACTION_ENUM.VOICE_TALK);
		waitFor(() -> !SimDevice.isTalking() && !talk.isSelected());

		tool(a, ACTION_ENUM.VOICE_TALK);
		waitFor(() -> SimDevice.isTalking());
		waitPlaying(a, 1, 2);
		// Window 3 has no channel. Stop all tapped from it must still close the talk and stop both
		// playing windows, whose text becomes a single space.
		window(a, 3).performClick();
		tool(a, ACTION_ENUM.STOP_ALL);
		waitFor(() -> " ".equals(text(a, 0)) && " ".equals(text(a, 1)));
		assertFalse(SimDevice.isTalking());
		assertFalse(talk.isSelected());
		assertFalse(channel(1).isPlaying());
		assertFalse(channel(2).isPlaying());
	}

	@Test
	public void sound_isIgnoredUntilTheWindowPlays_thenStopsOnTheWindowItOpenedOn() throws Exception {
		RealPlayActivity a = start(PASSWORD, 2).get();
		View sound = a.getToolbar().getActionButton(ACTION_ENUM.SOUND);
		// Sound tapped before any window plays is ignored, so the button stays unselected.
		tool(a, ACTION_ENUM.SOUND);
		assertFalse(sound.isSelected());
		waitPlaying(a, 0, 1);
		tool(a, ACTION_ENUM.SOUND);
		assertTrue(sound.isSelected());
		// Reads the player's private sound port by reflection. The test takes -1 to mean no port
		// is playing sound.
		java.lang.reflect.Field soundPort = org.MediaPlayer.PlayM4.Player.class.getDeclaredField("mSoundPort");
		soundPort.setAccessible(true);
		assertNotEquals(-1, soundPort.get(org.MediaPlayer.PlayM4.Player.getInstance()));
		// Window 2 is empty, yet tapping sound there turns off the sound opened on window 0.
		window(a, 2).performClick();
		tool(a, ACTION_ENUM.SOUND);
		assertFalse(sound.isSelected());
		assertEquals(-1, soundPort.get(org.MediaPlayer.PlayM4.Player.getInstance()));
	}

	@Test
	public void alarmOutput_tapSwitchesItOnTheDevice() {
		RealPlayActivity a = start(PASSWORD, 1).get();
		waitPlaying(a, 0, 1);
		tool(a, ACTION_ENUM.ALARM);
		assertEquals(View.VISIBLE, a.findViewById(R.id.alarm_frame).getVisibility());
		ViewGroup buttons = (ViewGroup) ((ViewGroup) a.findViewById(R.id.alarm_scrollbar)).getChildAt(0);
		// The scroll bar's first child holds the alarm buttons, and the test expects four of them.
		assertEquals(4, buttons.getChildCount());
		AlarmImageButton first = (AlarmImageButton) buttons.getChildAt(0);
		first.performClick();
		// Ports are 0-based, so the first button switches port 0 on with status 1.
		assertEquals(1, SimDevice.device(0).alarmOutput(0));
		assertTrue(first.isSelected());

		tool(a, ACTION_ENUM.ALARM);
		assertEquals(View.GONE, a.findViewById(R.id.alarm_frame).getVisibility());
	}

	/** A start while playing stops the stream first; of several queued starts only the newest plays. */
	@Test
	public void playControl_startWhilePlayingStopsFirstThenPlaysTheNewest() {
		// With no channel selected, no window plays on its own. The device is logged in directly
		// so that PlayControl can be driven by hand on a detached window.
		RealPlayActivity a = start(PASSWORD, 0).get();
		DeviceInfo device = device();
		device.login();
		final ArrayList<String> finished = new ArrayList<String>();
		PlayControl control = new PlayControl(a);
		// Records the channel name and success flag of each finished start.
		control.setOnPlayActionListener((w, d, c, ok) -> finished.add(c.getName() + ok));
		WindowStruct window = new WindowStruct();
		window.setLiveViewItemContainer(new LiveViewItemContainer(a));
		String text = Utility.qualityText(device, channel(1));

		control.startLivePlay(window, device, channel(1));
		waitFor(() -> text.equals(window.getPlayViewItemContainer().getWindowInfoText().getText().toString()));
		// These two starts arrive while channel 1 plays. The window moves to stopping and queues
		// two actions, with channel 3's last.
		control.startLivePlay(window, device, channel(2));
		control.startLivePlay(window, device, channel(3));
		assertEquals(WindowStruct.WindowStatusEnum.REQUEST_STOPING, window.getWindowStatus());
		assertEquals(2, window.getLiveActionVector().size());
		assertSame(channel(3), window.getLiveActionVector().get(1).getChannel());

		// Exactly two finished starts, channel 1's and then channel 3's, show that channel 2's
		// start was dropped.
		waitFor(() -> finished.size() == 2);
		assertEquals(channel(1).getName() + true, finished.get(0));
		assertEquals(channel(3).getName() + true, finished.get(1));
		assertSame(channel(3), window.getLivePlayingChannelInfo());
	}
}
