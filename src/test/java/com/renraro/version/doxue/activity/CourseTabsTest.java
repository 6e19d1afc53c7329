/*
 * Tests the three course tabs of MainActivityViewPager: the first two load 10 rows at start and
 * the third loads 4 text courses once it is shown. The bottom markers follow the current page, and
 * load-more stops at the end. Each tab serves its cached first page when offline, the footer opens
 * nothing, and the tabs come back after recreation. The helpers find a tab's ListView through the
 * fragment manager, count rows without header and footer, and report what a tap started.
 */
package com.renraro.version.doxue.activity;

import static com.renraro.version.doxue.login.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.doxue.R;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

/** MainActivityViewPager's three course tabs against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CourseTabsTest {

	@Before
	public void startServer() {
		ApiServer.start();
		ApiServer.reset();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The short class name and vid of the screen that the last action started. */
	static String started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Returns null when nothing was started, which the footer taps rely on.
		return i == null ? null : i.getComponent().getShortClassName().replaceFirst(".*\\.", "") + " " + i.getStringExtra("vid");
	}

	static int rows(ListView list) {
		// For example, adapter count 12 with one header and one footer gives 10 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static MainActivityViewPager start() {
		return Robolectric.buildActivity(MainActivityViewPager.class).setup().get();
	}

	private static ListView tab(MainActivityViewPager a, int page) {
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<page>".
		Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page);
		// Null until the page's fragment and view exist, so waits on the third tab check for null
		// first.
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.lv_daily_one);
	}

	private static View foot(ListView list, int id) {
		// The last adapter position is the footer; a view is built for it to read its button or
		// progress bar.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(id);
	}

	private static String tap(MainActivityViewPager a, ListView list, int row) {
		list.performItemClick(null, row, 0);
		return started(a);
	}

	/**
	 * Visibility divided by GONE gives 0 for VISIBLE (0) and 1 for GONE (8), so "011" means only
	 * the first marker shows.
	 */
	private static String markers(Activity a) {
		return "" + a.findViewById(R.id.image_tv_guid1).getVisibility() / View.GONE
				+ a.findViewById(R.id.image_tv_guid2).getVisibility() / View.GONE
				+ a.findViewById(R.id.image_tv_guid3).getVisibility() / View.GONE;
	}

	@Test
	public void tabsListTheirCoursesAndFollowThePage() throws Exception {
		MainActivityViewPager a = start();
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		// ViewPager builds the current page and its neighbour, so tabs 0 and 1 load at start and
		// tab 2 only later.
		waitFor(() -> rows(tab(a, 0)) == 10 && rows(tab(a, 1)) == 10);
		assertEquals("011", markers(a));
		// The third bottom label switches to page 2; the markers become "110".
		a.findViewById(R.id.layout_bottom_tv_guid3).performClick();
		waitFor(() -> tab(a, 2) != null && rows(tab(a, 2)) == 4);
		assertEquals(2, pager.getCurrentItem());
		assertEquals("110", markers(a));
		ListView texts = tab(a, 2);
		pager.setCurrentItem(1);
		assertEquals("101", markers(a));
		pager.setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(texts, tab(a, 2)); // kept: a tab built again asks for its next page again
		// Row 1 follows the header at position 0: vid 11 opens CourseInfo, text course 13 opens
		// CourseWritenDetail.
		assertEquals("CourseInfo 11", tap(a, tab(a, 1), 1));
		assertEquals("CourseWritenDetail 13", tap(a, texts, 1));
	}

	@Test
	public void loadMoreRunsToTheEndAndAnEmptyDurationOpensTheTextCourse() throws Exception {
		MainActivityViewPager a = start();
		ListView all = tab(a, 0);
		waitFor(() -> rows(all) == 10);
		// The first press adds 5 rows (10 to 15) and shows the button again.
		foot(all, R.id.bt_foot).performClick();
		waitFor(() -> rows(all) == 15 && foot(all, R.id.bt_foot).getVisibility() == View.VISIBLE);
		// The second press brings nothing: the progress bar and button are hidden and the count
		// stays 15.
		foot(all, R.id.bt_foot).performClick();
		waitFor(() -> foot(all, R.id.ly_bar).getVisibility() == View.GONE);
		assertEquals(View.GONE, foot(all, R.id.bt_foot).getVisibility());
		assertEquals(15, rows(all));
		assertEquals("CourseInfo 11", tap(a, all, 1));
		// Row 3 is the course with an empty duration, which opens the text-course page.
		assertEquals("CourseWritenDetail 13", tap(a, all, 3));
	}

	@Test
	public void offlineEachTabShowsItsOwnCachedFirstPage() throws Exception {
		// An online start first stores every tab's first page, including the third tab's, for the
		// offline start below.
		MainActivityViewPager online = start();
		waitFor(() -> rows(tab(online, 0)) == 10 && rows(tab(online, 1)) == 10);
		online.findViewById(R.id.layout_bottom_tv_guid3).performClick();
		waitFor(() -> tab(online, 2) != null && rows(tab(online, 2)) == 4); // the text courses arrive last
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivityViewPager a = start();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("没有连接网络！", ShadowToast.getTextOfLatestToast());
		assertEquals(10, rows(tab(a, 0)));
		assertEquals(10, rows(tab(a, 1)));
		// Offline the load-more button is hidden.
		assertEquals(View.GONE, foot(tab(a, 1), R.id.bt_foot).getVisibility());
		assertEquals("CourseInfo 11", tap(a, tab(a, 1), 1));
		a.findViewById(R.id.layout_bottom_tv_guid3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, rows(tab(a, 2)));
		assertEquals("CourseWritenDetail 13", tap(a, tab(a, 2), 1));
	}

	@Test
	public void theFooterRowOpensNothingAndTheTabsComeBackAfterRecreation() throws Exception {
		// The controller is kept so the same activity can be recreated.
		ActivityController<MainActivityViewPager> c = Robolectric.buildActivity(MainActivityViewPager.class).setup();
		MainActivityViewPager a = c.get();
		waitFor(() -> rows(tab(a, 0)) == 10 && rows(tab(a, 1)) == 10);
		// Position 11 is the footer (header 0, rows 1 to 10); tapping it starts nothing.
		assertNull(tap(a, tab(a, 0), 11));
		assertNull(tap(a, tab(a, 1), 11));
		a.findViewById(R.id.layout_bottom_tv_guid3).performClick();
		waitFor(() -> tab(a, 2) != null && rows(tab(a, 2)) == 4);
		// Recreation rebuilds the activity and its fragments; the pager is expected back on page 2
		// with tabs 1 and 2 loaded.
		MainActivityViewPager b = c.recreate().get();
		waitFor(() -> tab(b, 2) != null && rows(tab(b, 2)) == 4 && tab(b, 1) != null && rows(tab(b, 1)) == 10);
		assertEquals("CourseWritenDetail 13", tap(b, tab(b, 2), 1));
		((ViewPager) b.findViewById(R.id.viewpager)).setCurrentItem(0);
		// Tab 0 reloads only after the pager returns to page 0.
		waitFor(() -> tab(b, 0) != null && rows(tab(b, 0)) == 10);
		assertEquals("CourseInfo 11", tap(b, tab(b, 0), 1));
	}
}
