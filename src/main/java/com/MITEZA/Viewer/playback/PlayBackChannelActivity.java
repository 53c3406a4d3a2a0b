/*
 * Lets the user set the start and stop of the playback search range and pick a channel to play
 * back. The two time texts show TimeBarShowInfo's default search range. Tapping one opens a dialog
 * of five WheelViews (year, month, day, hour, minute) preset from that end of the range, and OK
 * writes the picked values back and refreshes the texts. Tapping a channel in the list stores it
 * as GlobalAppManager's playback item and closes the screen with RESULT_OK. The wheel array and
 * the minimum year are fields that each new dialog replaces, and the dialog's listeners read them
 * from there.
 */
package com.MITEZA.Viewer.playback;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.MITEZA.Viewer.R;
import com.MITEZA.Viewer.channelmanager.ChannelExpandableListAdapter;
import com.MITEZA.Viewer.channelmanager.SelectedItemInfo;
import com.MITEZA.Viewer.channelmanager.ShowChildInfo;
import com.MITEZA.Viewer.channelmanager.ShowGroupInfo;
import com.MITEZA.Viewer.global.GlobalAppManager;
import com.MITEZA.Viewer.playback.widgets.NumericWheelAdapter;
import com.MITEZA.Viewer.playback.widgets.OnWheelChangedListener;
import com.MITEZA.Viewer.playback.widgets.OnWheelScrollListener;
import com.MITEZA.Viewer.playback.widgets.WheelView;

import java.util.Calendar;

/**
 * Picks the search range (a wheel picker for each end) and the channel to play back; a channel tap
 * stores it in GlobalAppManager and returns RESULT_OK.
 */
public class PlayBackChannelActivity extends Activity {
	private static final String TAG = "PlayBackChannelActivity";
	private static final int YEAR_SPAN = 10;
	/**
	 * Static, so only the first onCreate while the class stays loaded resets the default range;
	 * later instances show the range the user last picked.
	 */
	private static boolean sIsDefaultTimeSet = false;

	private TextView mStartText;
	private TextView mStopText;
	/**
	 * Replaced on each showTimePicker; updateDays, getPickedTime and the dialog's listeners read
	 * the wheels through this field, not through locals.
	 */
	private WheelView[] mWheels;
	/**
	 * First year of the year wheel, the current year minus YEAR_SPAN; a picked year is mMinYear
	 * plus the wheel's item, so item 0 is ten years ago.
	 */
	private int mMinYear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The default range must exist before showSearchTime below reads it.
		if (!sIsDefaultTimeSet) {
			TimeBarShowInfo.setDefaultSearchCalendar();
			sIsDefaultTimeSet = true;
		}
		setContentView(R.layout.playback_channel);
		mStartText = (TextView) findViewById(R.id.playback_start_time_text);
		mStopText = (TextView) findViewById(R.id.playback_stop_time_text);
		showSearchTime();
		mStartText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimePicker(0);
			}
		});
		mStopText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimePicker(1);
			}
		});

		final ChannelExpandableListAdapter adapter = new ChannelExpandableListAdapter(this, ShowGroupInfo.createGroupList(true));
		ExpandableListView listView = (ExpandableListView) findViewById(R.id.playback_channel_list);
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The child is read back from the adapter at the tapped positions, and its device
				// ID, channel type and number become the stored playback item.
				ShowChildInfo child = (ShowChildInfo) adapter.getChild(groupPosition, childPosition);
				GlobalAppManager.getInstance().setPlayBackSelectedItem(
						new SelectedItemInfo(child.getDeviceID(), child.getChannelType(), child.getChannelNo()));
				// RESULT_OK tells the caller that a new item was stored; returning true below
				// consumes the click.
				setResult(RESULT_OK);
				finish();
				return true;
			}
		});
	}

	private void showSearchTime() {
		// Index 0 is the start and index 1 the stop, each as year, month, day, hour, minute; the
		// month here is one-based, as showTimePicker subtracts 1 from it for the wheel.
		int[][] time = TimeBarShowInfo.getDefaultSearchTime();
		mStartText.setText(getString(R.string.playback_start_time) + "  " + TimeBarShowInfo.createTimeString(time[0]));
		mStopText.setText(getString(R.string.playback_stop_time) + "  " + TimeBarShowInfo.createTimeString(time[1]));
	}

	/** index 0 edits the start, 1 the stop. */
	private void showTimePicker(final int index) {
		final int titleId = index == 0 ? R.string.playback_start_time : R.string.playback_stop_time;
		View view = getLayoutInflater().inflate(R.layout.playback_time_picker, null);
		int[] ids = { R.id.playback_wheel_year, R.id.playback_wheel_month, R.id.playback_wheel_day,
				R.id.playback_wheel_hour, R.id.playback_wheel_minute };
		mWheels = new WheelView[ids.length];
		for (int i = 0; i < ids.length; i++) {
			mWheels[i] = (WheelView) view.findViewById(ids[i]);
		}
		// For example, in a year numbered Y the wheel starts at Y-10, so a stored year Y-3 becomes
		// item 7.
		mMinYear = Calendar.getInstance().get(Calendar.YEAR) - YEAR_SPAN;
		mWheels[0].setAdapter(new NumericWheelAdapter(mMinYear, mMinYear + YEAR_SPAN));
		mWheels[1].setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		mWheels[2].setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
		mWheels[3].setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		mWheels[4].setAdapter(new NumericWheelAdapter(0, 59, "%02d"));

		// Month and day are one-based in the stored time but zero-based as wheel items, hence the
		// -1; hours and minutes map directly. A stored year outside the wheel's span is clamped by
		// setCurrentItem.
		int[] time = TimeBarShowInfo.getDefaultSearchTime()[index];
		mWheels[0].setCurrentItem(time[0] - mMinYear);
		mWheels[1].setCurrentItem(time[1] - 1);
		// The day wheel is sized to the preset month first, so the day set next is clamped to that
		// month's length rather than to 31.
		updateDays();
		mWheels[2].setCurrentItem(time[2] - 1);
		mWheels[3].setCurrentItem(time[3]);
		mWheels[4].setCurrentItem(time[4]);

		// OK passes getPickedTime, with its zero-based month, to the start or stop update by
		// index, then redraws both texts; cancel changes nothing.
		final Dialog dialog = new AlertDialog.Builder(this).setTitle(titleId).setView(view)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (index == 0) {
							TimeBarShowInfo.upDateDefaultSearchStartCalendar(getPickedTime());
						} else {
							TimeBarShowInfo.upDateDefaultSearchStopCalendar(getPickedTime());
						}
						showSearchTime();
					}
				}).setNegativeButton(android.R.string.cancel, null).show();

		// the day wheel follows the month; the title shows the time picked when a scroll ends
		OnWheelChangedListener changedListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		mWheels[0].addChangingListener(changedListener);
		mWheels[1].addChangingListener(changedListener);
		OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				int[] t = getPickedTime();
				// getPickedTime gives a zero-based month, while createTimeString gets the
				// one-based month that getDefaultSearchTime stores, so month item 2 is shown as
				// month 3.
				t[1]++;
				dialog.setTitle(getString(titleId) + "  " + TimeBarShowInfo.createTimeString(t));
			}
		};
		for (WheelView wheel : mWheels) {
			wheel.addScrollingListener(scrollListener);
		}
	}

	private void updateDays() {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		// Calendar months are zero-based like the month wheel's item, so the item goes in
		// unchanged; clear() resets the other fields, and day 1 keeps the month from rolling over.
		// getActualMaximum then gives 28 to 31, e.g. 29 for item 1 in a leap year.
		cal.set(mMinYear + mWheels[0].getCurrentItem(), mWheels[1].getCurrentItem(), 1);
		// When the new month is shorter, WheelView.setAdapter clamps the current day, e.g. day 31
		// becomes day 30 on moving to a 30-day month.
		mWheels[2].setAdapter(new NumericWheelAdapter(1, cal.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
	}

	/** Year, zero-based month, day, hour, minute, as upDateDefaultSearch*Calendar take them. */
	private int[] getPickedTime() {
		// Day item 0 is day 1, hence the +1; the month stays zero-based.
		return new int[] { mMinYear + mWheels[0].getCurrentItem(), mWheels[1].getCurrentItem(),
				mWheels[2].getCurrentItem() + 1, mWheels[3].getCurrentItem(), mWheels[4].getCurrentItem() };
	}
}
