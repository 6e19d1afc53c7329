/*
 * Drives CourseWritenDetail, CourseWritenDetail01 and CourseDetails under Robolectric against the
 * local ApiServer, which every test starts and resets first. open builds each screen with vid 13
 * in its intent, and page reads the URL its course_introduce WebView last loaded, so both course
 * pages are checked against the same address. The quick-buy tests differ only in the uid kept in
 * the DOUXUE preferences: with uid 7 the click leads to DoAlipay, without it the refusal ends as a
 * toast and no next screen.
 */
package com.renraro.version.doxue.activity;

import static com.renraro.version.doxue.activity.CourseTabsTest.started;
import static com.renraro.version.doxue.login.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.example.doxue.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

/** The text course page with its quick buy, and the two other course pages. */
@RunWith(RobolectricTestRunner.class)
public class CourseWritenDetailTest {

	@Before
	public void startServer() {
		ApiServer.start();
		// reset follows start so that orders placed by an earlier test do not carry into this one.
		ApiServer.reset();
	}

	private static <T extends Activity> T open(Class<T> c) {
		// setup() runs create, start and resume, so the views exist and the first page load has
		// been requested when the activity is returned.
		return Robolectric.buildActivity(c, new Intent().putExtra("vid", "13")).setup().get();
	}

	private static String page(Activity a) {
		// Robolectric's WebView shadow records loadUrl calls without fetching anything, so this
		// returns the URL string the activity asked for.
		return shadowOf((WebView) a.findViewById(R.id.course_introduce)).getLastLoadedUrl();
	}

	@Test
	public void showsTheTextCourseAndQuickBuyOpensPayment() throws Exception {
		// The uid is stored before the activity is built, so the order sent by quick buy is made
		// for user 7.
		RuntimeEnvironment.getApplication().getSharedPreferences("DOUXUE", Context.MODE_PRIVATE).edit().putString("uid", "7").commit();
		CourseWritenDetail a = open(CourseWritenDetail.class);
		assertEquals("http://m.courses.example/course/get_video_view?vid=13&type=1", page(a));
		a.findViewById(R.id.quick_buy).performClick();
		Intent[] pay = new Intent[1];
		// The order request answers after the click returns, so waitFor polls for the started
		// intent; it is kept in a one-element array because a lambda can only assign through an
		// effectively final reference.
		waitFor(() -> (pay[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(DoAlipay.class.getName() + " 29.00", pay[0].getComponent().getClassName() + " " + pay[0].getStringExtra("price"));
		// Marking the returned recharge id paid checks that the order really exists at the server.
		ApiServer.markOrderPaid(pay[0].getStringExtra("rechargeid"));
	}

	@Test
	public void aRefusedOrderShowsTheServersMessage() throws Exception {
		CourseWritenDetail a = open(CourseWritenDetail.class);
		a.findViewById(R.id.quick_buy).performClick();
		// No uid is stored in this test, so the order must end in this toast and no next activity
		// is expected.
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, started(a));
	}

	@Test
	public void theOtherCoursePagesOpenWithTheirLayouts() {
		CourseWritenDetail01 a = open(CourseWritenDetail01.class);
		assertEquals("http://m.courses.example/course/get_video_view?vid=13&type=1", page(a));
		// goBack must finish the screen even when given a null View.
		a.goBack(null);
		assertTrue(a.isFinishing());
		assertNotNull(open(CourseDetails.class).findViewById(R.id.teacher_introduce));
	}
}
