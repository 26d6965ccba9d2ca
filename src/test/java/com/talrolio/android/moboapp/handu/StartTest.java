/*
 * Covers where the entry screen goes. On a first run it hands over to the three-page guide and
 * finishes itself, and a leftward fling on the guide's last page opens the home screen. Once home
 * has been opened, the entry screen goes straight to home.
 */
package com.talrolio.android.moboapp.handu;

import static com.talrolio.android.moboapp.Screens.follow;
import static com.talrolio.android.moboapp.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.Screens;
import com.talrolio.android.moboapp.activity.EntranceActivity;
import com.talrolio.android.moboapp.handu.activity.HanduGuideActivity;
import com.talrolio.android.moboapp.handu.activity.HanduMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		Screens.device();
	}

	@Test
	public void firstRunShowsTheGuideWhoseLastPageFlingsToHome() {
		EntranceActivity entrance = open(EntranceActivity.class);
		HanduGuideActivity guide = follow(entrance, HanduGuideActivity.class);
		assertTrue(entrance.isFinishing());

		ViewPager pages = (ViewPager) guide.findViewById(R.id.guidePages);
		assertEquals(3, pages.getAdapter().getCount());
		// Moves to the last page (index 2) and settles, so the pager is there before the touches
		// arrive.
		pages.setCurrentItem(2);
		Screens.settle();
		long t = SystemClock.uptimeMillis();
		// A drag from x 400 to x 100 over 20 ms, with y drifting only 5 pixels, is a leftward
		// fling past the last page, which the guide turns into opening home.
		guide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		guide.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 250, 302, 0));
		guide.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 305, 0));
		follow(guide, HanduMainActivity.class);
	}

	@Test
	public void laterRunsOpenTheHomeScreen() {
		// The test expects that opening home once is enough for the entry screen to skip the guide
		// from then on.
		open(HanduMainActivity.class);
		follow(open(EntranceActivity.class), HanduMainActivity.class);
	}
}
