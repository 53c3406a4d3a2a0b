/*
 * Runs the playback screen's single window: one WindowStruct wrapping a LiveViewItemContainer that
 * is added to the layout and passed to PlayBackControl for login, start and stop.
 * startUnitPlayBack resolves the chosen item against GlobalAppManager's device list.
 * startPlayBackFinish, on success, keeps the device and channel, sets up the portrait seek bar and
 * starts a once-a-second main-thread poll that moves the bar to the player's OSD time. A drag on
 * the bar turns off the window's accept flag so the poll leaves the bar alone, and on release
 * playback restarts at the dropped time. Still shots run in the activity's HandleTask behind a
 * busy flag.
 */
package com.MITEZA.Viewer.playback;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.MITEZA.Viewer.R;
import com.MITEZA.Viewer.channelmanager.SelectedItemInfo;
import com.MITEZA.Viewer.component.CustomToast;
import com.MITEZA.Viewer.component.LandscapeToolbar;
import com.MITEZA.Viewer.component.LiveViewItemContainer;
import com.MITEZA.Viewer.devicemanager.ChannelInfo;
import com.MITEZA.Viewer.devicemanager.DeviceInfo;
import com.MITEZA.Viewer.global.GlobalAppManager;
import com.MITEZA.Viewer.realplay.TouchLandscapeListener;
import com.MITEZA.Viewer.realplay.WindowStruct;
import com.MITEZA.Viewer.util.Utility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The playback screen's one window, its portrait time bar and the landscape frame. The time bar
 * follows the playing time while the window accepts it, and a drag plays from the dropped time.
 */
public class PlayBackManager {
	private static final String TAG = "PlayBackManager";
	/**
	 * Poll period of the time-bar callback, in milliseconds.
	 */
	private static final long CALLBACK_PERIOD = 1000;

	private final PlayBackActivity mActivity;
	private final PlayBackControl mPlayBackControl;
	private final WindowStruct mWindowStruct = new WindowStruct();
	private final LiveViewItemContainer mItemContainer;
	private final LandscapeToolbar mLandscapeToolbar;
	private final View mTimeBar;
	private final TextView mTimeText;
	private final SeekBar mSeekBar;
	private final Handler mHandler;
	private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	/**
	 * Set on a matched item and on a successful start; a null mChannel means no channel, so a seek
	 * release is ignored and showPortraitTimeBar keeps the bar invisible.
	 */
	private DeviceInfo mDevice = null;
	private ChannelInfo mChannel = null;
	private boolean mIsCallBackOpen = false;
	/**
	 * True while a still shot is pending; requestShotPicture drops requests until
	 * setStillShotPicture(false) clears it.
	 */
	private boolean mIsStillShotPicture = false;

	/**
	 * Re-posts itself every CALLBACK_PERIOD for as long as mIsCallBackOpen holds; once the flag is
	 * false a run returns without re-posting, which ends the chain.
	 */
	private final Runnable mCallBackRunnable = new Runnable() {
		@Override
		public void run() {
			if (!mIsCallBackOpen) {
				return;
			}
			PlayBack playBack = mWindowStruct.getPlayBack();
			// Skipped while the accept flag is off (during a drag) or the player is not playing,
			// but the chain keeps going; a null OSD time leaves the bar as it is.
			if (mWindowStruct.isAcceptCallBackTime() && playBack.isPlaying()) {
				Calendar time = playBack.getOSDTime();
				if (time != null) {
					mWindowStruct.getTimeBarShowInfo().setScrollCalendarByCallBack(time);
					updateTimeBar();
				}
			}
			mHandler.postDelayed(this, CALLBACK_PERIOD);
		}
	};

	public PlayBackManager(PlayBackActivity activity) {
		mActivity = activity;
		// The handler uses the main looper, so the poll runs on the UI thread and may update the
		// bar's views.
		mHandler = new Handler(activity.getMainLooper());
		mPlayBackControl = new PlayBackControl(activity);
		mItemContainer = new LiveViewItemContainer(activity);
		mWindowStruct.setLiveViewItemContainer(mItemContainer);
		RelativeLayout container = (RelativeLayout) activity.findViewById(R.id.playback_view_container);
		container.addView(mItemContainer, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		mItemContainer.setWindowSelected(true);
		mLandscapeToolbar = (LandscapeToolbar) activity.findViewById(R.id.playback_landscape_toolbar);
		mTimeBar = activity.findViewById(R.id.playback_timebar);
		mTimeText = (TextView) activity.findViewById(R.id.playback_timebar_text);
		mSeekBar = (SeekBar) activity.findViewById(R.id.playback_timebar_seekbar);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Stops the poll from moving the bar under the user's finger.
				mWindowStruct.setIsAcceptCallBackTime(false);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags preview the time; setProgress in updateTimeBar reports fromUser
				// false, so the text there keeps its range part.
				if (fromUser) {
					mTimeText.setText(mTimeFormat.format(new Date(getSeekTime(progress))));
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Without a channel there is nothing to restart, so the drop is ignored.
				if (null == mChannel) {
					return;
				}
				Calendar time = Calendar.getInstance();
				time.setTimeInMillis(getSeekTime(seekBar.getProgress()));
				// The dropped time becomes the scroll time, then playback restarts with
				// isNeedSearchFile false.
				mWindowStruct.getTimeBarShowInfo().setScrollCalendarByCallBack(time);
				mPlayBackControl.startPlayBack(mWindowStruct, mDevice, mChannel, false);
			}
		});
	}

	public WindowStruct getCurrentWindowStruct() {
		return mWindowStruct;
	}

	public PlayBackControl getPlayBackControl() {
		return mPlayBackControl;
	}

	public LandscapeToolbar getLandscapeToolbar() {
		return mLandscapeToolbar;
	}

	/** Plays the item's channel, logging its device in first when needed. */
	public void startUnitPlayBack(SelectedItemInfo item, boolean isNeedSearchFile) {
		// The device is matched by ID and the channel by type and number; only the first match is
		// used, and an item that matches nothing changes nothing.
		for (DeviceInfo device : GlobalAppManager.getInstance().getDeviceList()) {
			if (device.getID() != item.getDeviceID()) {
				continue;
			}
			for (ChannelInfo channel : device.getChannelList()) {
				if (channel.getChannelType() == item.getChannelType() && channel.getChannelNo() == item.getChannelNo()) {
					mDevice = device;
					mChannel = channel;
					// The scroll calendar is reset before login or start for the newly chosen
					// channel.
					mWindowStruct.getTimeBarShowInfo().updateDefaultScrollCalendar();
					// A negative user ID means the device is not logged in yet, so PlayBackControl
					// logs in first.
					if (device.getUserID() < 0) {
						mPlayBackControl.loginDevice(mWindowStruct, device, channel);
					} else {
						mPlayBackControl.startPlayBack(mWindowStruct, device, channel, isNeedSearchFile);
					}
					return;
				}
			}
		}
	}

	public void startPlayBackFinish(WindowStruct window, DeviceInfo device, ChannelInfo channel, boolean bSuccess, boolean bNeedSearchFile) {
		if (bSuccess) {
			mDevice = device;
			mChannel = channel;
			// Passes playback status 1 to the activity.
			mActivity.setPlayBackStatus(1);
			// The portrait bar is gone in landscape and visible in portrait.
			mTimeBar.setVisibility(mActivity.isLandscape() ? View.GONE : View.VISIBLE);
			updateTimeBar();
			// The poll starts only on success; repeated successes do not add chains, since
			// openPlayBackCallBack ignores calls while open.
			openPlayBackCallBack();
		}
	}

	/** Stops the window; isClearChannel also forgets its channel. */
	public void deletePlayBackWindow(boolean isClearChannel) {
		// The window is stopped in both cases; with isClearChannel false the channel is kept, so
		// the bar stays and a seek can restart playback.
		mPlayBackControl.stopPlayBack(mWindowStruct);
		if (isClearChannel) {
			mItemContainer.setHaveLiveChannel(false);
			mChannel = null;
			// INVISIBLE keeps the bar's space in the layout, unlike the GONE of
			// hidePortraitTimeBar.
			mTimeBar.setVisibility(View.INVISIBLE);
		}
	}

	public void openPlayBackCallBack() {
		// The guard prevents a second chain, which would poll twice per period.
		if (!mIsCallBackOpen) {
			mIsCallBackOpen = true;
			mHandler.postDelayed(mCallBackRunnable, CALLBACK_PERIOD);
		}
	}

	public void closePlayBackCallBack() {
		mIsCallBackOpen = false;
		// Removing the queued run and clearing the flag together end the chain even if a run still
		// executes after this call.
		mHandler.removeCallbacks(mCallBackRunnable);
	}

	private long getSeekTime(int progress) {
		// Progress counts seconds after the search start; e.g. progress 90 with a 10:00:00 start
		// gives 10:01:30.
		return mWindowStruct.getTimeBarShowInfo().getSearchFileStartTime().getTimeInMillis() + progress * 1000L;
	}

	/** The bar spans the search range in seconds; the text shows the time and the range. */
	private void updateTimeBar() {
		TimeBarShowInfo info = mWindowStruct.getTimeBarShowInfo();
		long start = info.getSearchFileStartTime().getTimeInMillis();
		long stop = info.getSearchFileStopTime().getTimeInMillis();
		// The maximum is the range length in seconds, e.g. 3600 for a one-hour range; the progress
		// is the scroll time's offset from the start in seconds.
		mSeekBar.setMax((int) ((stop - start) / 1000));
		mSeekBar.setProgress((int) ((info.getScrollTime() - start) / 1000));
		// The text reads "scroll time   (start ~ stop)", all in mTimeFormat.
		mTimeText.setText(mTimeFormat.format(new Date(info.getScrollTime())) + "   (" + mTimeFormat.format(new Date(start))
				+ " ~ " + mTimeFormat.format(new Date(stop)) + ")");
	}

	public void hidePortraitTimeBar() {
		mTimeBar.setVisibility(View.GONE);
	}

	public void showPortraitTimeBar() {
		// Without a channel the bar keeps its space but shows nothing.
		mTimeBar.setVisibility(mChannel == null ? View.INVISIBLE : View.VISIBLE);
	}

	public void showLandscapeToolbarFrame() {
		mLandscapeToolbar.showControlbar();
	}

	public void hideLandscapeToolbarFrame() {
		mLandscapeToolbar.hideControlbar();
	}

	/** The window fills the container, whose size the layout sets for each orientation. */
	public void measureWindows() {
		mItemContainer.requestLayout();
	}

	/** A touch on the window reports to the listener (used in landscape). */
	public void setLandscapeTouchListener(final TouchLandscapeListener listener) {
		mItemContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (MotionEvent.ACTION_DOWN == event.getAction()) {
					listener.onTouchLandscape();
				}
				// Returning false leaves the event to the container's own handling; the listener
				// only observes ACTION_DOWN.
				return false;
			}
		});
	}

	/** One shot at a time, in the activity's background task. */
	public void requestShotPicture() {
		if (mIsStillShotPicture) {
			return;
		}
		// Set before the task starts, so taps made while a shot is pending are dropped.
		mIsStillShotPicture = true;
		mActivity.new HandleTask(PlayBackActivity.PLAYBACK_TASK_ACTION.PICTURE_SHOT, mWindowStruct).execute();
	}

	/** Returns 1 when the window's picture was written as a JPEG file. */
	public int requestPicShot(WindowStruct window) {
		// The file is named by the current time to the millisecond, a 17-digit name plus ".jpg",
		// in the picture directory.
		File file = new File(Utility.getPictureDir(), new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()) + ".jpg");
		return window.getPlayBack().capturePicture(file) ? 1 : 0;
	}

	public void setStillShotPicture(boolean isStillShot) {
		mIsStillShotPicture = isStillShot;
	}

	public void showCapturePicToastFrame() {
		CustomToast.makeText(mActivity, R.string.playback_capture_saved, Toast.LENGTH_SHORT).show();
	}
}
