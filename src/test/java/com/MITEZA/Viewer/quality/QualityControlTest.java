/*
 * Drives the quality controls of live view against the simulated device. Each test plays channel 1
 * in the first window, opens the quality tool and clicks the main, sub or custom controls, then
 * checks both the views and the stream settings the device holds. Settings such as subStream and
 * main are changed through SimDevice.set before play(), so they are in place when the app first
 * reads the channel. refuseSet can be set later, because the device reads it on each compression
 * set.
 */
package com.MITEZA.Viewer.quality;

import android.os.Looper;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.MITEZA.Viewer.PlayableSurfaceShadow;
import com.MITEZA.Viewer.R;
import com.MITEZA.Viewer.component.Toolbar.ACTION_ENUM;
import com.MITEZA.Viewer.realplay.RealPlayActivity;
import com.MITEZA.Viewer.util.Utility;
import com.hikvision.netsdk.NET_DVR_COMPRESSION_INFO;
import com.hikvision.netsdk.SimDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static com.MITEZA.Viewer.realplay.LiveTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Quality buttons and the custom pop's rules on a playing window of the stand-in device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayableSurfaceShadow.class)
public class QualityControlTest {
	/**
	 * Set by play(), so every helper below needs play() to run first.
	 */
	private RealPlayActivity mActivity;

	@Before
	public void setUp() {
		reset();
	}

	/**
	 * Starts live view with one selected channel, waits until window 0 shows channel 1's quality
	 * text, then opens the quality tool from the toolbar.
	 */
	private void play() {
		mActivity = start(PASSWORD, 1).get();
		waitPlaying(mActivity, 0, 1);
		tool(mActivity, ACTION_ENUM.QUALITY);
	}

	/**
	 * Fails the test unless the pop frame becomes visible. In these tests the bitrate settings are
	 * group 3 of the returned list.
	 */
	private ExpandableListView customPop() {
		mActivity.findViewById(R.id.quality_custom_button).performClick();
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.quality_custom_pop_frame).getVisibility());
		return (ExpandableListView) mActivity.findViewById(R.id.quality_custom_expandablelistview);
	}

	@Test
	public void subButton_restartsTheWindowOnSub() {
		play();
		mActivity.findViewById(R.id.quality_sub_button).performClick();
		// Stream type 1 is the sub stream. The window's text matching the quality text again shows
		// that the window restarted on the new stream.
		waitFor(() -> channel(1).getStreamType() == 1 && qualityText(1).equals(text(mActivity, 0)));
		assertTrue(mActivity.findViewById(R.id.quality_sub_button).isSelected());
		assertFalse(mActivity.findViewById(R.id.quality_main_button).isSelected());
	}

	@Test
	public void customBitrate_reachesTheDeviceAndRestarts() {
		play();
		ExpandableListView list = customPop();
		list.expandGroup(3);
		// groups 0-2 collapsed, so the bitrate group's second choice sits at flat position 5
		list.performItemClick(new View(mActivity), 5, 0);
		// The click selects child index 1 of the bitrate group, its second choice.
		assertEquals(1, ((QualityGroupInfo) list.getExpandableListAdapter().getGroup(3)).getChild().stream()
				.filter(QualityChildInfo::isSelected).findFirst().get().getValueIndex());
		// The left button sends the custom settings. The device's main stream for channel 1 (type
		// 0) then holds bitrate code 1, and the pop closes.
		mActivity.findViewById(R.id.quality_custom_pop_leftbutton).performClick();
		NET_DVR_COMPRESSION_INFO main = SimDevice.device(0).stream(1, 0);
		assertEquals(1, main.byBitrate);
		assertEquals(View.GONE, mActivity.findViewById(R.id.quality_custom_pop_frame).getVisibility());
		waitPlaying(mActivity, 0, 1);
	}

	@Test
	public void refusedCustomSet_showsTheFailureUntilTheQualityTextReturns() throws Exception {
		play();
		// With refuseSet, the device rejects every compression set with error 17, whatever the
		// values.
		SimDevice.set("refuseSet", "true");
		customPop();
		mActivity.findViewById(R.id.quality_custom_pop_leftbutton).performClick();
		// The expected failure text is the device name, a dash, the channel name and the
		// set-failed string.
		String failure = "NVR-" + channel(1).getName() + " " + mActivity.getString(R.string.live_stream_set_fail);
		assertEquals(failure, text(mActivity, 0));
		// RevertOSD measures the 5 s on the wall clock and is posted on the looper's clock
		Thread.sleep(5000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(qualityText(1), text(mActivity, 0));
	}

	@Test
	public void channelWithoutSubStream_offersMainOnlyAndDisablesSub() {
		// Without a sub stream, the device reports no sub resolutions. The sub button is disabled
		// and group 0 offers the main stream only.
		SimDevice.set("subStream", "false");
		play();
		assertFalse(mActivity.findViewById(R.id.quality_sub_button).isEnabled());
		ExpandableListView list = customPop();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(1, adapter.getChildrenCount(0));
		CheckedTextView main = (CheckedTextView) adapter.getChildView(0, 0, true, null, list);
		assertTrue(main.isChecked());
		assertEquals(mActivity.getString(R.string.main_stream), main.getText().toString());
	}

	@Test
	public void bitrateMatchingNoPreset_showsTheCustomName() {
		SimDevice.set("main", "2,5,-1,1536");
		play();
		ExpandableListView list = customPop();
		View group = list.getExpandableListAdapter().getGroupView(3, false, null, list);
		// The bitrate group shows the custom name followed by the value, and none of its preset
		// choices is selected.
		String custom = mActivity.getString(R.string.live_custom) + " 1536";
		assertEquals(custom, ((TextView) group.findViewById(R.id.quality_group_value)).getText().toString());
		assertTrue(((QualityGroupInfo) list.getExpandableListAdapter().getGroup(3)).getChild().stream()
				.noneMatch(QualityChildInfo::isSelected));
	}
}
