/*
 * Tests CourseInfo, the page of a course not yet bought. The first test waits for the text fields
 * and teacher image from get_video_view, checks that only the free lesson plays, that paid lessons
 * are refused with a toast, and that quick buy passes image, title, price and vid to
 * BuiedGotoOrder. The second test saves an edited server reply under the unbuied_course11
 * preference and holds all network tasks, so the screen draws only that saved copy.
 */
package com.renraro.version.doxue.activity;

import static com.renraro.version.doxue.activity.CourseTabsTest.text;
import static com.renraro.version.doxue.login.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.example.doxue.R;
import com.renraro.version.net.HttpRequest;
import com.renraro.version.utils.MbaParameters;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

/** CourseInfo: a course not bought, from get_video_view. */
@RunWith(RobolectricTestRunner.class)
public class CourseInfoTest {

	@Before
	public void startServer() {
		ApiServer.start();
		ApiServer.reset();
		// The DOUXUE preference uid marks user 7 as logged in for this screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("DOUXUE", Context.MODE_PRIVATE).edit().putString("uid", "7").commit();
	}

	@Test
	public void showsTheCourseAndPlaysOnlyItsFreeLesson() throws Exception {
		CourseInfo a = Robolectric.buildActivity(CourseInfo.class, new Intent().putExtra("vid", "11")).setup().get();
		ImageView teacher = (ImageView) a.findViewById(R.id.teacher_image);
		// Text and teacher image arrive separately, so the wait needs both.
		waitFor(() -> text(a, R.id.course_name).length() > 0 && teacher.getDrawable() != null);
		// Six fields joined with "|" are compared in one assertion.
		assertEquals("考研英语阅读精讲|124.00|5|陈老师|考研英语阅读精讲：2章视频课程。|英语名师，授课十年，擅长阅读与写作。",
				text(a, R.id.course_name) + "|" + text(a, R.id.course_price) + "|" + text(a, R.id.zhangjie) + "|"
						+ text(a, R.id.teacher_name) + "|" + text(a, R.id.course_introduce) + "|" + text(a, R.id.teacher_introduce));
		ExpandableListView chapters = (ExpandableListView) a.findViewById(R.id.expandableListView);
		assertEquals(2, chapters.getExpandableListAdapter().getGroupCount());

		// The free-video button opens MediaPlayActivityFree with the first lesson, v1111, and its
		// title.
		a.findViewById(R.id.course_free_video).performClick();
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals("com.bokecc.sdk.mobile.demo.play.MediaPlayActivityFree v1111 考研英语阅读精讲 第1讲", play.getComponent().getClassName()
				+ " " + play.getStringExtra("videoId") + " " + play.getStringExtra("videoTitle"));
		chapters.expandGroup(0);
		// Position 2 of the expanded first chapter is a paid lesson: nothing starts and a toast
		// asks to buy first.
		chapters.performItemClick(null, 2, 0);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("请先购买课程！", ShadowToast.getTextOfLatestToast());

		// Quick buy passes the course image URL, title, price and vid as extras.
		a.findViewById(R.id.quick_buy).performClick();
		Intent buy = shadowOf(a).getNextStartedActivity();
		assertEquals(BuiedGotoOrder.class.getName() + " http://m.courses.example/static/c11.png 考研英语阅读精讲 124.00 11",
				buy.getComponent().getClassName() + " " + buy.getStringExtra("course_image_url") + " "
						+ buy.getStringExtra("course_title_data") + " " + buy.getStringExtra("course_price_data") + " "
						+ buy.getStringExtra("course_vid_data"));
	}

	@Test
	public void aChapterWithAnIncompleteLessonIsLeftOut() throws Exception {
		MbaParameters p = new MbaParameters();
		p.add("vid", "11");
		// Fetches the same reply the screen would get, using HttpRequest.openUrl with the vid
		// parameter.
		JSONObject reply = new JSONObject(HttpRequest.openUrl(RuntimeEnvironment.getApplication(),
				"https://m.courses.example/port/video/get_video_view", "GET", p));
		// Removes isStudy from the first lesson of the second chapter.
		reply.getJSONObject("data").getJSONArray("dir").getJSONObject(1).getJSONArray("jielist").getJSONObject(0).remove("isStudy");
		// The screen reads its cached copy from the key "unbuied_course" followed by the vid.
		RuntimeEnvironment.getApplication().getSharedPreferences("DOUXUE", Context.MODE_PRIVATE).edit().putString("unbuied_course11", reply.toString()).commit();
		// This executor is never run, so the network request never completes.
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService()); // only the cached copy is drawn
		CourseInfo a = Robolectric.buildActivity(CourseInfo.class, new Intent().putExtra("vid", "11")).setup().get();
		ExpandableListView chapters = (ExpandableListView) a.findViewById(R.id.expandableListView);
		// The chapter with the incomplete lesson is dropped entirely, leaving one group; expanded,
		// 4 flat items are 1 group and 3 lessons.
		assertEquals(1, chapters.getExpandableListAdapter().getGroupCount());
		chapters.expandGroup(0);
		assertEquals(4, chapters.getCount());
	}
}
