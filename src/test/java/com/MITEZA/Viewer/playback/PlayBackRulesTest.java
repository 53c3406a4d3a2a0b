/*
 * Checks how the default playback search range is corrected when one end moves, and how the
 * numeric wheel adapter formats its items. setUp resets the defaults, then sets the stop to 10 May
 * 12:00 and the start to 9 May 12:00, with months passed 0-based as in Calendar. Each test moves
 * one end of that one-day range and reads both ends back with 1-based months.
 */
package com.MITEZA.Viewer.playback;

import com.MITEZA.Viewer.playback.widgets.NumericWheelAdapter;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.*;

public class PlayBackRulesTest {
	@Before
	public void setUp() {
		TimeBarShowInfo.setDefaultSearchCalendar();
		TimeBarShowInfo.upDateDefaultSearchStopCalendar(new int[] { 2024, 4, 10, 12, 0 });
		TimeBarShowInfo.upDateDefaultSearchStartCalendar(new int[] { 2024, 4, 9, 12, 0 });
	}

	@Test
	public void startMoreThanThreeDaysBeforeStop_pullsTheStopToThreeDays_andMonthsComeOutOneBased() {
		TimeBarShowInfo.upDateDefaultSearchStartCalendar(new int[] { 2024, 0, 30, 8, 15 });
		// The start of 30 Jan 08:15 lies more than three days before the 10 May stop, so the stop
		// is pulled in to 30 Jan plus three days, which is 2 Feb 08:15 in 2024.
		assertRange(new int[] { 2024, 1, 30, 8, 15 }, new int[] { 2024, 2, 2, 8, 15 });
	}

	@Test
	public void startAfterStop_putsTheStopOneMinuteLater() {
		TimeBarShowInfo.upDateDefaultSearchStartCalendar(new int[] { 2024, 4, 11, 23, 59 });
		// One minute after 11 May 23:59 rolls over to 12 May 00:00.
		assertRange(new int[] { 2024, 5, 11, 23, 59 }, new int[] { 2024, 5, 12, 0, 0 });
	}

	@Test
	public void stopMoreThanThreeDaysAfterStart_pullsTheStartToThreeDays() {
		TimeBarShowInfo.upDateDefaultSearchStopCalendar(new int[] { 2024, 11, 31, 0, 0 });
		assertRange(new int[] { 2024, 12, 28, 0, 0 }, new int[] { 2024, 12, 31, 0, 0 });
	}

	@Test
	public void stopBeforeStart_putsTheStartOneMinuteEarlier() {
		TimeBarShowInfo.upDateDefaultSearchStopCalendar(new int[] { 2024, 4, 1, 0, 0 });
		// One minute before 1 May 00:00 rolls back into 30 April.
		assertRange(new int[] { 2024, 4, 30, 23, 59 }, new int[] { 2024, 5, 1, 0, 0 });
	}

	@Test
	public void numericWheelAdapter_itemsAndLengths() {
		NumericWheelAdapter month = new NumericWheelAdapter(1, 12, "%02d");
		assertEquals(12, month.getItemsCount());
		assertEquals("01", month.getItem(0));
		assertEquals("12", month.getItem(11));
		// An index past the last item gives null rather than throwing.
		assertNull(month.getItem(12));
		assertEquals(2, month.getMaximumLength());

		assertEquals(1, new NumericWheelAdapter().getMaximumLength());
		// The maximum length is the width of the widest formatted item, here "-12" with its sign.
		assertEquals(3, new NumericWheelAdapter(-12, 5).getMaximumLength());
		assertEquals("-12", new NumericWheelAdapter(-12, 5).getItem(0));

		NumericWheelAdapter years = new NumericWheelAdapter(Arrays.asList(2023, 2024));
		assertEquals("2024", years.getItem(1));
		assertEquals(4, years.getMaximumLength());
		NumericWheelAdapter days = new NumericWheelAdapter(Arrays.asList(5, 28), "%02d");
		assertEquals("05", days.getItem(0));
		assertEquals(2, days.getItemsCount());
		assertEquals(2, days.getMaximumLength());
	}

	private static void assertRange(int[] start, int[] stop) {
		int[][] time = TimeBarShowInfo.getDefaultSearchTime();
		assertArrayEquals(start, time[0]);
		assertArrayEquals(stop, time[1]);
	}
}
