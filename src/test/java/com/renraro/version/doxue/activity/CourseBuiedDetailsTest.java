/*
 * Tests CourseBuiedDetails, the screen for a bought course. It loads the course for the vid extra
 * from ApiServer, starts a player for each lesson tapped and keeps the last lesson in DBHelper's
 * looked table. That stored lesson is what the replay button plays, and the download button fills
 * static fields of com.renraro.doxue.course.CourseBuiedDetails for the download manager. The steps
 * in the first test depend on each other, so their order matters.
 */
package com.renraro.version.doxue.activity;

import static com.renraro.version.doxue.activity.CourseTabsTest.text;
import static com.renraro.version.doxue.login.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListView;

import com.example.doxue.R;
import com.renraro.doxue.sql.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

/** The version CourseBuiedDetails: a bought course's lessons, the last one watched, downloads. */
@RunWith(RobolectricTestRunner.class)
public class CourseBuiedDetailsTest {

	@Before
	public void startServer() {
		ApiServer.start();
		ApiServer.reset();
	}

	/**
	 * The course is chosen only by the vid string extra.
	 */
	private static CourseBuiedDetails open(String vid) {
		return Robolectric.buildActivity(CourseBuiedDetails.class, new Intent().putExtra("vid", vid)).setup().get();
	}

	/**
	 * Takes the next started intent, keeps the class name after its last dot and appends the
	 * videoId extra, as in "MediaPlayActivity v1112".
	 */
	private static String played(CourseBuiedDetails a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i.getComponent().getShortClassName().replaceFirst(".*\\.", "") + " " + i.getStringExtra("videoId");
	}

	@Test
	public void showsTheCourseAndPlaysTheLessonsTapped() throws Exception {
		CourseBuiedDetails a = open("11");
		// The title is filled after the course arrives, so the test polls until it is not empty.
		waitFor(() -> text(a, R.id.book_title).length() > 0);
		assertEquals("考研英语阅读精讲 ￥224.00", text(a, R.id.book_title) + " " + text(a, R.id.course_price));
		// The lesson list sits inside view1, one of the pager's pages, not directly in the
		// activity layout.
		ExpandableListView lessons = (ExpandableListView) a.view1.findViewById(R.id.expandableListView);
		assertEquals(2, lessons.getExpandableListAdapter().getGroupCount());
		// With group 0 expanded, flat position 0 is the group and positions 1 and 2 are its
		// lessons: the first opens MediaPlayActivityFree, the second MediaPlayActivity.
		lessons.expandGroup(0);
		lessons.performItemClick(null, 1, 0);
		assertEquals("MediaPlayActivityFree v1111", played(a));
		lessons.performItemClick(null, 2, 0);
		assertEquals("MediaPlayActivity v1112", played(a));
		// Only the last tapped lesson, v1112, is stored for course 11.
		Cursor looked = new DBHelper(a).queryLooked();
		assertEquals(1, looked.getCount());
		looked.moveToFirst();
		assertEquals("v1112 11", looked.getString(looked.getColumnIndex("videoid")) + " " + looked.getString(looked.getColumnIndex("vid")));

		// The replay button plays the stored lesson again.
		a.findViewById(R.id.button_free_re).performClick();
		assertEquals("MediaPlayActivity v1112", played(a));
		com.renraro.doxue.course.CourseBuiedDetails.childs = new java.util.ArrayList<>(); // no flow A page open
		// The download button hands the two lessons and the course title over through the static
		// fields and opens the download manager.
		a.findViewById(R.id.layout_download_btn).performClick();
		assertEquals("com.renraro.doxue.download.manager.MainActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, com.renraro.doxue.course.CourseBuiedDetails.childs.size());
		assertEquals("考研英语阅读精讲", com.renraro.doxue.course.CourseBuiedDetails.course_title);
		// xiangqing_002 moves the tab pager to page 1.
		a.findViewById(R.id.xiangqing_002).performClick();
		assertEquals(1, ((ViewPager) a.findViewById(R.id.tabpager)).getCurrentItem());
		a.goBack(null);
	}

	@Test
	public void aFailingAnswerShowsTheServersMessage() throws Exception {
		// For vid 999 the server's own error message is toasted; the wait also covers the loading
		// dialog being dismissed.
		CourseBuiedDetails a = open("999");
		waitFor(() -> "课程不存在".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", text(a, R.id.book_title));
		// With nothing loaded, replay starts no player and only shows a toast.
		a.findViewById(R.id.button_free_re).performClick();
		assertEquals("请在列表中选择视频播放", ShadowToast.getTextOfLatestToast());
		a.goBack(null);
	}
}
