/*
 * Exercises the launcher MainActivity against the local ApiServer: the tab bar, the home list
 * paged from the server, its offline behaviour, the "my" tab logged out and logged in, fragment
 * recreation, the version-check dialog and the double-back exit. login() writes the same database
 * row and DOUXUE prefs the app reads, so a test can switch to logged-in partway through. start()
 * blocks until the first page of 13 entries has arrived, so every test built on it begins with a
 * filled list.
 */
package com.example.buttommenu01;

import static com.renraro.version.doxue.login.LoginActivityTest.offline;
import static com.renraro.version.doxue.login.LoginActivityTest.online;
import static com.renraro.version.doxue.login.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.doxue.R;
import com.renraro.doxue.course.CourseBuied;
import com.renraro.doxue.course.CourseDetails;
import com.renraro.doxue.course.DaLiBao;
import com.renraro.doxue.login.LoginActivity;
import com.renraro.doxue.personalcenter.BuiedCar;
import com.renraro.doxue.personalcenter.FeedBack;
import com.renraro.doxue.personalcenter.SetMore;
import com.renraro.doxue.personalcenter.UserInfoManager;
import com.renraro.doxue.sql.DBHelper;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

/** Flow A's launcher with the stand-in server: the tabs, the home list, the "my" tab, the version check, back. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
	/**
	 * Avatar address stored at login; the photo view carries it as its tag, which lets tests check
	 * which image was bound without decoding pixels.
	 */
	private static final String HEAD = "http://m.courses.example/static/head7.png";

	@Before
	public void setUp() {
		ApiServer.start();
		ApiServer.reset();
		// The field is static and a cancelled update dialog sets it to "1", so it is cleared here
		// to keep that value from carrying into the next test.
		MainActivity.type = "";
	}

	/** The row and prefs that doxue LoginActivity stores on login. */
	private static void login() {
		// Column names and values match what the login screen stores, so screens that read the
		// database see a logged-in user with uid 7.
		ContentValues values = new ContentValues();
		values.put("username", "13800000000");
		values.put("password", "123456");
		values.put("uid", "7");
		values.put("imgurl", HEAD);
		values.put("nickname", "小张");
		values.put("signature", "每天进步一点点");
		new DBHelper(RuntimeEnvironment.getApplication()).insert(values);
		// commit() writes synchronously, so the prefs are in place before the next line of the
		// caller runs.
		RuntimeEnvironment.getApplication().getSharedPreferences("DOUXUE", Context.MODE_PRIVATE).edit().putString("uid", "7")
				.putString("user_nickname", "小张").putString("signature", "每天进步一点点").commit();
	}

	private static MainActivity start() throws InterruptedException {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Rows arrive from the server on another thread; waitFor polls until the home fragment
		// holds the 13 entries of the first page.
		waitFor(() -> home(a).firstPageAdapterUtils.size() == 13);
		return a;
	}

	private static WelcomeFragment home(MainActivity a) {
		// The home tab is whichever fragment sits in R.id.content at the time of the call.
		return (WelcomeFragment) a.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the row at position with no row view and returns the Intent it started, or null if it
	 * started none.
	 */
	private static Intent tap(MainActivity a, int position) {
		((ListView) a.findViewById(R.id.mainpage_listview)).performItemClick(null, position, 0);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void startShowsTheTabsAndTheHomeListFromTheServer() throws Exception {
		MainActivity a = start();
		assertTrue(((RadioButton) a.findViewById(R.id.radio0)).isChecked());
		assertEquals("我的", ((RadioButton) a.findViewById(R.id.radio1)).getText().toString());
		ListView list = (ListView) a.findViewById(R.id.mainpage_listview);
		// The adapter builds rows on request, so getView with no recycled view gives a fresh row
		// whose text can be read.
		assertEquals("考研英语大礼包", text(list.getAdapter().getView(1, null, list), R.id.text_info_01));
		assertEquals("3", home(a).course_id.get(2));
		View course = list.getAdapter().getView(4, null, list);
		assertEquals("考研英语阅读精讲", text(course, R.id.text_info_01));
		assertEquals("陈老师", text(course, R.id.text_info_02));
		assertTrue(text(course, R.id.text_info_03).matches("共\\d+节"));
		assertEquals("￥124.00", text(course, R.id.how_much_text));
		ImageView image = (ImageView) course.findViewById(R.id.image_view_list);
		// The cover image loads asynchronously; the wait ends once the view holds a decoded bitmap
		// 64 pixels wide.
		waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64);
		assertEquals(View.VISIBLE, a.findViewById(R.id.more).getVisibility());
	}

	@Test
	public void reachingTheEndLoadsTheLastPageAndPullingRefreshesPageOne() throws Exception {
		MainActivity a = start();
		ListView list = (ListView) a.findViewById(R.id.mainpage_listview);
		// Selecting the second-to-last row counts as reaching the end: 13 rows plus the 5 of the
		// last page make 18, and loadFull replaces the more footer.
		list.setSelection(list.getCount() - 2);
		waitFor(() -> home(a).firstPageAdapterUtils.size() == 18);
		assertEquals("25", home(a).course_id.get(17));
		assertEquals(View.VISIBLE, a.findViewById(R.id.loadFull).getVisibility());

		// After the pull only page one is kept, so the count drops from 18 back to 13 and the more
		// footer returns.
		pull(list);
		waitFor(() -> home(a).firstPageAdapterUtils.size() == 13);
		assertEquals(View.VISIBLE, a.findViewById(R.id.more).getVisibility());
	}

	private static void pull(ListView list) {
		// Row 1 is selected and the looper idled so the list sits at its top before the drag
		// starts.
		list.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		// The finger moves from y 10 through 40, 70 and so on to 1180, 39 moves of 30 pixels,
		// before it lifts at 1200.
		for (int y = 40; y < 1200; y += 30) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 1200, 0));
	}

	@Test
	public void withNoNetworkLoadMoreAndPullKeepTheShownRowsAndSaySo() throws Exception {
		MainActivity a = start();
		ListView list = (ListView) a.findViewById(R.id.mainpage_listview);
		// HTTP requests are cut until online runs in the finally block, so a failed assertion
		// cannot leave later tests offline.
		offline("http");
		try {
			list.setSelection(list.getCount() - 2);
			waitFor(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(13, home(a).firstPageAdapterUtils.size());
			// Clearing the first toast means the next wait can only pass on a new one raised by
			// the pull.
			ShadowToast.reset();
			pull(list);
			waitFor(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(13, home(a).firstPageAdapterUtils.size());
			// Both failures leave the first page in place with the same course ids.
			assertEquals("3", home(a).course_id.get(2));
		} finally {
			online("http");
		}
	}

	@Test
	public void theHomeAndMyTabsComeBackWhenTheirHostIsRecreated() throws Exception {
		login();
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		Fragment[] tabs = {new WelcomeFragment(""), new MyInfoFragment("")};
		for (Fragment tab : tabs) {
			host.get().getSupportFragmentManager().beginTransaction().replace(android.R.id.content, tab).commit();
			// The commit runs asynchronously; idling makes the fragment attached before recreate
			// saves the host's state.
			shadowOf(Looper.getMainLooper()).idle();
			host.recreate();
			Fragment again = host.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
			assertEquals(tab.getClass(), again.getClass());
			if (again instanceof WelcomeFragment) {
				waitFor(() -> ((WelcomeFragment) again).firstPageAdapterUtils.size() == 13);
			} else {
				assertEquals("小张", text(again.getView(), R.id.personal_title));
			}
		}
	}

	@Test
	public void aRowOpensLoginWhenLoggedOutAndThePackageOrCourseWhenLoggedIn() throws Exception {
		MainActivity a = start();
		// Logged out, a row opens LoginActivity and passes on the row's type, the tab marker
		// "tab1" and its vid.
		Intent i = tap(a, 1);
		assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("大礼包", i.getStringExtra("course_type"));
		assertEquals("tab1", i.getStringExtra("tab_select"));
		assertEquals("1", i.getStringExtra("vid"));
		assertEquals("一般课程", tap(a, 4).getStringExtra("course_type"));

		// login() after start() changes where the same rows lead, so the logged-in check happens
		// at tap time.
		login();
		i = tap(a, 1);
		assertEquals(DaLiBao.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("vid"));
		i = tap(a, 4);
		assertEquals(CourseDetails.class.getName(), i.getComponent().getClassName());
		assertEquals("11", i.getStringExtra("vid"));
	}

	private static View myTab(MainActivity a) {
		// The click commits a fragment change asynchronously; idling makes findFragmentById return
		// the "my" tab rather than home.
		a.findViewById(R.id.radio1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return a.getSupportFragmentManager().findFragmentById(R.id.content).getView();
	}

	@Test
	public void myTabRowsLeadToLoginWhenLoggedOut() throws Exception {
		MainActivity a = start();
		View tab = myTab(a);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.image_to_login).getVisibility());
		assertEquals(View.INVISIBLE, tab.findViewById(R.id.personal_title).getVisibility());
		int[] rows = {R.id.frame_select01, R.id.frame_select02, R.id.frame_select03, R.id.frame_select04, R.id.frame_select05};
		// Each of the five rows, logged out, opens LoginActivity with tab_select "tab2_0" plus its
		// 1-based index: k 0 gives "tab2_01", k 4 gives "tab2_05".
		for (int k = 0; k < rows.length; k++) {
			tab.findViewById(rows[k]).performClick();
			Intent i = shadowOf(a).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
			assertEquals("tab2_0" + (k + 1), i.getStringExtra("tab_select"));
		}
		tab.findViewById(R.id.image_to_login).performClick();
		// Unlike the rows, the login image starts its screen for a result, so the result can be
		// delivered to it below.
		ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("tab_gologin", login.intent.getStringExtra("tab_select"));
		login(); // what the login screen stores before it answers 22
		// Result code 22 with nickname and signature extras makes the tab fill in place and save
		// the new signature to the DOUXUE prefs.
		shadowOf(a).receiveResult(login.intent, 22, new Intent().putExtra("nickname", "小张").putExtra("signature", "加油"));
		assertEquals(HEAD, tab.findViewById(R.id.user_photo).getTag());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.personal_title).getVisibility());
		assertEquals("小张", text(tab, R.id.personal_title));
		assertEquals("加油", RuntimeEnvironment.getApplication().getSharedPreferences("DOUXUE", Context.MODE_PRIVATE).getString("signature", ""));
	}

	@Test
	public void myTabShowsTheUserAndItsRowsOpenTheirScreensWhenLoggedIn() throws Exception {
		login();
		MainActivity a = start();
		View tab = myTab(a);
		assertEquals(View.INVISIBLE, tab.findViewById(R.id.image_to_login).getVisibility());
		assertEquals("小张", text(tab, R.id.personal_title));
		assertEquals("每天进步一点点", text(tab, R.id.personal_signature));
		ImageView photo = (ImageView) tab.findViewById(R.id.user_photo);
		assertEquals(HEAD, photo.getTag());
		waitFor(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 64);

		// Row 03 is left out of the loop because it opens UserInfoManager for a result, handled
		// separately below.
		int[] rows = {R.id.frame_select01, R.id.frame_select02, R.id.frame_select04, R.id.frame_select05};
		Class<?>[] screens = {CourseBuied.class, BuiedCar.class, FeedBack.class, SetMore.class};
		for (int k = 0; k < rows.length; k++) {
			tab.findViewById(rows[k]).performClick();
			assertEquals(screens[k].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		tab.findViewById(R.id.frame_select03).performClick();
		ShadowActivity.IntentForResult info = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(UserInfoManager.class.getName(), info.intent.getComponent().getClassName());
		// Code 21 carries the edited name and signature, which the tab shows without being
		// rebuilt.
		shadowOf(a).receiveResult(info.intent, 21, new Intent().putExtra("username", "张三").putExtra("signature", "新签名"));
		assertEquals("张三", text(tab, R.id.personal_title));
		assertEquals("新签名", text(tab, R.id.personal_signature));
	}

	@Test
	public void versionCheckAsksOnlyForANewerVersionRemembersACancelAndRefusesAnUnsignedPackage() throws Exception {
		start();
		// With ApiServer's default version no update dialog appears.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Set to a version the server reports as newer, so the next start shows the update dialog.
		ApiServer.setAppVersion("2", "2.0");
		start();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("系统更新", shadowOf(dialog).getTitle().toString());
		// The negative button cancels; after the looper runs, MainActivity.type is "1".
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", MainActivity.type);

		// MainActivity.type is not cleared here, so the third start runs with the "1" the cancel
		// left while the server and dialog record are reset.
		ShadowAlertDialog.reset();
		ApiServer.reset();
		start();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button goes on to the update, which must end with the package-check-failed
		// toast.
		waitFor(() -> "安装包校验失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void backOnceWarnsAndTwiceWithinTwoSecondsCloses() throws Exception {
		MainActivity a = start();
		// Both dispatches run back to back with no time let pass in between, well inside the
		// two-second window, so the second finishes the activity.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		a.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.dispatchKeyEvent(back);
		assertTrue(a.isFinishing());
	}
}
