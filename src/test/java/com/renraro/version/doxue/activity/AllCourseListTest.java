/*
 * Drives the pull-to-refresh gesture on the all-course list of MainActivityViewPager with raw
 * touch events. AsyncTask work goes into a PausedExecutorService, so background loads run only
 * when run() is called; run() then advances the main looper one second so the results are
 * delivered to the list. The test checks that the refresh header neither opens a course nor counts
 * as a row, while the first real row still opens CourseInfo.
 */
package com.renraro.version.doxue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import com.example.doxue.R;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AllCourseListTest {

	/**
	 * Holds every AsyncTask queued by the screen until runAll, letting the test check what is
	 * pending.
	 */
	private final PausedExecutorService executor = new PausedExecutorService();

	@Before
	public void setUp() {
		ApiServer.start();
		ApiServer.reset();
		// Must be set before the activity is built, or its first load would run on the default
		// executor.
		ShadowPausedAsyncTask.overrideExecutor(executor);
		ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true); // a finger on the screen
	}

	private void run() {
		executor.runAll();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static void touch(ListView list, int action, int y) {
		// MotionEvent.obtain(downTime 0, eventTime 0, action, x 50, y, metaState 0); only y
		// changes between events.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, y, 0));
	}

	@Test
	public void pullingDownRefreshesAndTheHeaderIsNoRow() {
		MainActivityViewPager a = Robolectric.buildActivity(MainActivityViewPager.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_daily_one);
		run();
		// More than two items means at least one course beyond the extra list rows.
		assertTrue(list.getAdapter().getCount() > 2);

		// Down at y 10, thirteen moves from 50 to 650 in steps of 50, then up at 650: a 640-pixel
		// drag downward.
		touch(list, MotionEvent.ACTION_DOWN, 10);
		for (int y = 50; y <= 650; y += 50) {
			touch(list, MotionEvent.ACTION_MOVE, y);
		}
		touch(list, MotionEvent.ACTION_UP, 650);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.VISIBLE, a.findViewById(R.id.refreshing).getVisibility());
		// The refresh is only queued at this point; it runs at the next run().
		assertTrue(executor.hasQueuedTasks()); // the screen asks for page 1 again

		// Child 0 is the refresh header; a tap at half its height must start nothing.
		int header = list.getChildAt(0).getHeight();
		touch(list, MotionEvent.ACTION_DOWN, header / 2);
		touch(list, MotionEvent.ACTION_UP, header / 2);
		run();
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(View.GONE, a.findViewById(R.id.refreshing).getVisibility());

		// Child 1 is the first course row; a tap 5 pixels below its top opens CourseInfo.
		touch(list, MotionEvent.ACTION_DOWN, list.getChildAt(1).getTop() + 5);
		touch(list, MotionEvent.ACTION_UP, list.getChildAt(1).getTop() + 5);
		run();
		assertEquals(CourseInfo.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
