/*
 * Checks PersonalCenterActivity and UserBuiedCourse against ApiServer: bought courses listed and
 * opened, the empty state, the update dialog, a refused load that keeps the cached courses, and no
 * dialog when the version cannot be fetched. buy places and pays an order through the app's own
 * HttpRequest before the screens load, logInAs returns the intent a screen is started with, and
 * waitFor polls until the background loads show. opened clicks every data row and records which
 * screen each opens with which vid, so the centre and the my-courses list can be compared with one
 * map.
 */
package com.renraro.version.doxue.activity;

import static com.renraro.version.doxue.login.LoginActivityTest.logInAs;
import static com.renraro.version.doxue.login.LoginActivityTest.offline;
import static com.renraro.version.doxue.login.LoginActivityTest.online;
import static com.renraro.version.doxue.login.LoginActivityTest.toasted;
import static com.renraro.version.doxue.login.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bokecc.sdk.mobile.demo.model.DownloadInfo;
import com.bokecc.sdk.mobile.demo.util.DataSet;
import com.example.doxue.R;
import com.renraro.version.net.HttpRequest;
import com.renraro.version.utils.MbaParameters;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.ApiServer;

/** The personal centre and "my courses" with the bought courses of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterActivityTest {

	@Before
	public void startServer() {
		ApiServer.start();
		ApiServer.reset();
	}

	/** Orders the courses for uid at the stand-in and marks the order paid. */
	private static void buy(String uid, String vids) throws Exception {
		MbaParameters order = new MbaParameters();
		order.add("uid", uid);
		order.add("vids", vids);
		// Posts uid and vids to createOrder, reads data.rechargeid from the JSON reply and marks
		// that order paid; vids is a JSON object of objects, so {"0":{"0":"11","1":"13"}} orders
		// courses 11 and 13.
		ApiServer.markOrderPaid(new JSONObject(HttpRequest.openUrl(RuntimeEnvironment.getApplication(),
				"https://m.courses.example/port/video/createOrder", "POST", order))
				.getJSONObject("data").getString("rechargeid"));
	}

	private static int rows(ListView list) {
		// -1 while no adapter is set, so a wait for a row count cannot match before the list is
		// filled; otherwise the count minus header and footer views.
		return list.getAdapter() == null ? -1
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Clicks each data row; maps the screen it opens to the vid it is given. */
	private static Map<String, String> opened(Activity a, ListView list) {
		Map<String, String> m = new HashMap<String, String>();
		// Positions run from 1 to rows, which takes position 0 to be the single header.
		for (int k = 1; k <= rows(list); k++) {
			list.performItemClick(null, k, 0);
			Intent i = shadowOf(a).getNextStartedActivity();
			// Keyed by class name, one entry per screen, which fits the two courses here because
			// they open different screens.
			m.put(i.getComponent().getClassName(), i.getStringExtra("vid"));
		}
		return m;
	}

	private static ListView list(View v) {
		// Depth-first search for the first ListView in a view tree; returns null when there is
		// none, and a view that is no ViewGroup ends the loop at once.
		if (v instanceof ListView) {
			return (ListView) v;
		}
		for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
			ListView found = list(((ViewGroup) v).getChildAt(k));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String startedBy(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void listsTheBoughtCoursesAndOpensThem() throws Exception {
		// The order is for uid 7, the account that this phone number logs into, so the centre must
		// list two rows.
		buy("7", "{\"0\":{\"0\":\"11\",\"1\":\"13\"}}");
		PersonalCenterActivity a = Robolectric.buildActivity(PersonalCenterActivity.class,
				logInAs("13800000000", "123456")).setup().get();
		assertEquals("小张", ((TextView) a.findViewById(R.id.view_name)).getText().toString());
		assertTrue(((TextView) a.findViewById(R.id.register_time)).getText().toString().startsWith("注册时间：2023/11/1"));
		ListView list = (ListView) a.findViewById(R.id.loaddataview);
		waitFor(() -> rows(list) == 2);
		assertNotNull(((ImageView) a.findViewById(R.id.user_photo_view)).getDrawable());
		// With the server's default version no update dialog may have been shown.
		assertFalse("系统更新".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		Map<String, String> expected = new HashMap<String, String>();
		// Course 11 must open CourseBuiedDetails and course 13 CourseWritenDetail, each with its
		// vid.
		expected.put(CourseBuiedDetails.class.getName(), "11");
		expected.put(CourseWritenDetail.class.getName(), "13");
		assertEquals(expected, opened(a, list));
		assertEquals(View.GONE, a.findViewById(R.id.have_no_course_layout).getVisibility());

		String pkg = "com.renraro.version.doxue.activity.";
		assertEquals(pkg + "PersonalDataManager", startedBy(a, R.id.comment_list));
		assertEquals(pkg + "MainActivityViewPager", startedBy(a, R.id.study_log));
		assertEquals(pkg + "IntroduceLibao", startedBy(a, R.id.zixun));
		a.findViewById(R.id.my_course).performClick();
		UserBuiedCourse mine = Robolectric.buildActivity(UserBuiedCourse.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		ListView mineList = (ListView) mine.findViewById(R.id.loaddataview);
		waitFor(() -> rows(mineList) == 2);
		assertEquals(expected, opened(mine, mineList));
		assertFalse(ApiServer.askedInClear("/port/ucenter/get_myvideo_list_all"));

		// Adds one finished download to DataSet directly, so the downloads screen built next must
		// list exactly one entry.
		DataSet.addDownloadInfo(new DownloadInfo("v1111", "第1讲", "1", "7", "", "考研英语阅读精讲", DownloadInfo.FINISH, 100));
		a.findViewById(R.id.class_request).performClick();
		MyDownloadedListActivity downloads = Robolectric.buildActivity(MyDownloadedListActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		// Idling the main looper lets the downloads screen post and fill its list before it is
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list(downloads.findViewById(R.id.fragment_container)).getCount());

		// The first back press only shows a toast and keeps the activity; the second finishes it.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(toasted("再按一次退出程序"));
		assertFalse(a.isFinishing());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	@Test
	public void showsNoCourseUntilOneIsBoughtAndPulledIn() throws Exception {
		PersonalCenterActivity a = Robolectric.buildActivity(PersonalCenterActivity.class,
				logInAs("13900000000", "654321")).setup().get();
		// This account has no bought course, so the empty layout shows; buying course 12 for uid 8
		// and calling onRefresh must then fill one row and hide it.
		waitFor(() -> a.findViewById(R.id.have_no_course_layout).getVisibility() == View.VISIBLE);
		assertEquals("com.renraro.version.doxue.activity.MainActivityViewPager", startedBy(a, R.id.goto_select_course));
		buy("8", "{\"0\":{\"0\":\"12\"}}");
		a.onRefresh();
		ListView list = (ListView) a.findViewById(R.id.loaddataview);
		waitFor(() -> rows(list) == 1);
		assertEquals(View.GONE, a.findViewById(R.id.have_no_course_layout).getVisibility());
	}

	@Test
	public void offersTheUpdateWhenTheServerHasAnotherVersion() throws Exception {
		// The server reports another version, so starting the centre must end in an alert with the
		// update title.
		ApiServer.setAppVersion("2", "2.0");
		Robolectric.buildActivity(PersonalCenterActivity.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("系统更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void aRefusedLoadKeepsTheCachedCourses() throws Exception {
		String cached = "{\"flag\":\"1\",\"data\":[{\"id\":\"11\",\"imgurl\":\"\",\"video_title\":\"考研英语阅读精讲\","
				+ "\"video_id\":\"v1111\",\"jieNum\":\"5\",\"duration_hours\":\"2\"}]}";
		android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("DOUXUE", Context.MODE_PRIVATE);
		// uid 7 with token "old" and a cached one-course list: the load is refused with a re-login
		// toast, yet the list must keep the cached row and the stored copy stay unchanged.
		prefs.edit().putString("uid", "7").putString("token", "old").putString("buied_course_list", cached).commit();
		PersonalCenterActivity a = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		waitFor(() -> toasted("请重新登录"));
		assertEquals(1, rows((ListView) a.findViewById(R.id.loaddataview)));
		assertEquals(View.GONE, a.findViewById(R.id.have_no_course_layout).getVisibility());
		assertEquals(cached, prefs.getString("buied_course_list", ""));
	}

	@Test
	public void noUpdateIsOfferedWhenTheVersionCannotBeHad() throws Exception {
		ApiServer.setAppVersion("2", "2.0");
		PausedExecutorService tasks = new PausedExecutorService();
		// Tasks are held in a paused executor and http is made unreachable, so runAll makes the
		// version check fail and idling delivers its result; online in finally restores http for
		// later tests even if the assert fails.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		offline("http");
		try {
			Robolectric.buildActivity(PersonalCenterActivity.class).setup();
			tasks.runAll();
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			online("http");
		}
	}
}
