/*
 * Launches the guide as the launcher entry and checks its pager: four pages, an indicator whose
 * selected dot follows the current page, and a go-to view that starts live view and finishes the
 * guide.
 */
package com.MITEZA.Viewer.guide;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.MITEZA.Viewer.R;
import com.MITEZA.Viewer.realplay.RealPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
	private GuideActivity launch() {
		// The launcher intent matches a start from the home screen, and the looper is idled so
		// posted setup work runs before the views are read.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return guide;
	}

	@Test
	public void goToImageOpensLiveViewAndLeavesGuide() {
		GuideActivity guide = launch();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
		assertEquals(4, pager.getAdapter().getCount());

		// Clicked without paging to it first; the click alone starts live view and finishes the
		// guide.
		guide.findViewById(R.id.guide_goto1).performClick();

		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(RealPlayActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void indicatorFollowsPage() {
		GuideActivity guide = launch();
		ViewGroup indicator = (ViewGroup) guide.findViewById(R.id.page_indicator);
		// Only the dot for the current page is selected: child 0 at start, child 2 after moving to
		// page 2.
		assertTrue(indicator.getChildAt(0).isSelected());

		((ViewPager) guide.findViewById(R.id.pager)).setCurrentItem(2);

		assertTrue(indicator.getChildAt(2).isSelected());
		assertFalse(indicator.getChildAt(0).isSelected());
	}
}
