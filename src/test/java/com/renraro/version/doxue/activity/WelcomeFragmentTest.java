/*
 * Adds WelcomeFragment to a bare FragmentActivity, lets it load its list from ApiServer, then taps
 * rows and checks which activity each tap starts and with which vid and course_type extras. The
 * first test shows that the target of a row changes once a user row with uid 7 is inserted through
 * DBHelper. The second test covers several cases. It pages in more rows with onLoad, and checks
 * that a refresh made while http is refused keeps the rows already shown. It also checks that a
 * recreated host fills the list again. Waiting always goes through LoginActivityTest.waitFor,
 * which runs the main looper, because loading and fragment commits finish only on it.
 */
package com.renraro.version.doxue.activity;

import static com.renraro.version.doxue.activity.CourseTabsTest.rows;
import static com.renraro.version.doxue.login.LoginActivityTest.offline;
import static com.renraro.version.doxue.login.LoginActivityTest.online;
import static com.renraro.version.doxue.login.LoginActivityTest.toasted;
import static com.renraro.version.doxue.login.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.example.doxue.R;
import com.renraro.doxue.sql.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.ApiServer;

/** The version WelcomeFragment in a host: packages, then courses; a row leads by login state. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeFragmentTest {

	@Before
	public void startServer() {
		// start binds the server only once per JVM, so later tests reuse it; reset then reseeds
		// its data so that a user or course change made by one test is not seen by the next.
		ApiServer.start();
		ApiServer.reset();
	}

	/**
	 * performItemClick with a null view and id 0 fires the list's item-click listener for that
	 * position. The intent is read from the host's shadow right after, so the tap must start an
	 * activity at once, or i is null and this throws. Missing extras print as "null", giving for
	 * example "com.renraro.doxue.course.DaLiBao 2 null".
	 */
	private static String tap(FragmentActivity host, ListView list, int row) {
		list.performItemClick(null, row, 0);
		Intent i = shadowOf(host).getNextStartedActivity();
		return i.getComponent().getClassName() + " " + i.getStringExtra("vid") + " " + i.getStringExtra("course_type");
	}

	@Test
	public void listsPackagesThenCoursesAndRowsLeadByLogin() throws Exception {
		// setup() takes the host through create, start and resume, so the fragment's view is built
		// once the transaction below runs.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		WelcomeFragment f = new WelcomeFragment("");
		// commit only schedules the transaction; it runs when waitFor idles the main looper.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		// getView() is checked first because it stays null until the commit has run.
		waitFor(() -> f.getView() != null && rows((ListView) f.getView().findViewById(R.id.mainpage_listview)) == 13);
		ListView list = (ListView) f.getView().findViewById(R.id.mainpage_listview);
		// With no user stored, row 1 leads to LoginActivity, carrying vid 1 and a course_type
		// extra.
		assertEquals("com.renraro.doxue.login.LoginActivity 1 大礼包", tap(host, list, 1));
		ContentValues user = new ContentValues();
		user.put("uid", "7");
		// After this row with uid 7 is written through DBHelper, taps no longer go to
		// LoginActivity: row 2 opens DaLiBao and row 4 opens CourseDetails, neither with a
		// course_type extra.
		new DBHelper(host).insert(user);
		assertEquals("com.renraro.doxue.course.DaLiBao 2 null", tap(host, list, 2));
		assertEquals("com.renraro.doxue.course.CourseDetails 11 null", tap(host, list, 4));
	}

	/**
	 * Null-safe so it can be polled before a fragment is attached or has a view.
	 */
	private static ListView list(WelcomeFragment f) {
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.mainpage_listview);
	}

	@Test
	public void loadMoreAddsPageTwoAFailedRefreshKeepsTheRowsAndARecreatedHostListsAgain() throws Exception {
		// The controller is kept so the same host can be recreated at the end.
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
		WelcomeFragment f = new WelcomeFragment("");
		c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		waitFor(() -> list(f) != null && rows(list(f)) == 13);
		// onLoad is called directly instead of scrolling the list; 13 rows become 13 + 5 = 18.
		f.onLoad();
		waitFor(() -> rows(list(f)) == 18); // page 2: the last 5 courses
		// offline changes commons-httpclient's static, JVM-wide protocol table. The finally block
		// restores http even if waitFor times out, or every later test in this JVM would have http
		// refused.
		offline("http");
		try {
			f.onRefresh();
			waitFor(() -> toasted("网络异常，请稍后重试"));
		} finally {
			online("http");
		}
		// The failed refresh must leave the 18 rows from before it in place.
		assertEquals(18, rows(list(f)));
		// recreate destroys the host and builds a new one; f belongs to the old host, so the
		// fragment is looked up again in the new one by container id. Waiting for 13 rows shows
		// the new list starts from the first page again.
		FragmentActivity again = c.recreate().get();
		waitFor(() -> rows(list((WelcomeFragment) again.getSupportFragmentManager().findFragmentById(android.R.id.content))) == 13);
	}
}
