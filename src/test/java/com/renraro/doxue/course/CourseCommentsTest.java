/*
 * Drives the comment list of one course the way a user reaches it. setUp opens CourseDetails for
 * vid 11, clicks its comment button and builds CourseComments from the intent that click started.
 * It then waits until the two comments ApiServer holds after reset have loaded. write opens
 * MyComment through the list's own button, types a text, submits it and waits for the resulting
 * toast, so each test can check the list, the comment screen or both. After a submission the
 * checks read CourseComments.instance, where the new comment shows up.
 */
package com.renraro.doxue.course;

import static com.renraro.version.doxue.login.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.example.doxue.R;
import com.renraro.cuplmba.utils.CommentUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CourseCommentsTest {
	private ActivityController<CourseComments> list;

	@Before
	public void setUp() throws Exception {
		// Stores uid 9 as the logged-in user before any screen opens, so every screen below runs
		// with a user.
		Support.server("9");
		// As the home list opens a course page, whose 评论 button opens the reviews.
		CourseDetails page = Robolectric.buildActivity(CourseDetails.class, new Intent().putExtra("vid", "11")).setup().get();
		ArrayList<View> button = new ArrayList<View>();
		page.getWindow().getDecorView().findViewsWithText(button, "评论", View.FIND_VIEWS_WITH_TEXT);
		button.get(0).performClick();
		// Building from getNextStartedActivity keeps the extras the course page put on the intent,
		// so the course id travels on to this list.
		list = Robolectric.buildActivity(CourseComments.class, shadowOf(page).getNextStartedActivity()).setup();
		// waitFor polls until the background load fills the list; two is the number of comments
		// the server starts with.
		waitFor(() -> list.get().CommentUtils.size() == 2);
	}

	private MyComment write(String text) throws Exception {
		list.get().findViewById(R.id.my_comment).performClick();
		Intent i = shadowOf(list.get()).getNextStartedActivity();
		// The course id has to pass from the course page through the list to the comment screen.
		assertEquals("11", i.getStringExtra("vid"));
		MyComment c = Robolectric.buildActivity(MyComment.class, i).setup().get();
		((EditText) c.findViewById(R.id.comment_text)).setText(text);
		c.findViewById(R.id.menu_right).performClick();
		// Both outcomes, accepted and refused, end in a toast, so waiting for any toast covers
		// either case.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return c;
	}

	@Test
	public void listsReviewsAndAddsOne() throws Exception {
		assertEquals("小张", list.get().CommentUtils.get(0).getData02());
		assertEquals("阅读方法很实用。", list.get().CommentUtils.get(0).getData03());
		// The expected date comes from the same epoch milliseconds and month-day pattern, so it
		// follows the test machine's time zone rather than a fixed string.
		assertEquals(new SimpleDateFormat("MM月dd日").format(new Date(1702000000000L)), list.get().CommentUtils.get(0).getData04());
		assertEquals("http://m.courses.example/static/head7.png", list.get().CommentUtils.get(0).getData01());
		MyComment c = write("学完很有收获");
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertTrue(c.isFinishing());
		// Once the list reloads, the submitted comment sits at index 0, newest first, making three
		// in all.
		waitFor(() -> CourseComments.instance.CommentUtils.size() == 3);
		assertEquals("小王", CourseComments.instance.CommentUtils.get(0).getData02());
		assertEquals("学完很有收获", CourseComments.instance.CommentUtils.get(0).getData03());
	}

	@Test
	public void shortPageShowsAllLoaded() {
		assertEquals(View.VISIBLE, list.get().findViewById(R.id.loadFull).getVisibility());
		assertEquals(View.GONE, list.get().findViewById(R.id.more).getVisibility());
	}

	@Test
	public void emptyReviewIsRefused() throws Exception {
		MyComment c = write("");
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(c.isFinishing());
	}

	@Test
	public void loadMoreShowsTheNextPage() throws Exception {
		// Nine more comments make eleven, one more than a refresh shows: the refresh fills 10 rows
		// and onLoad fetches the last one.
		for (int i = 0; i < 9; i++) {
			Support.post("/port/video/do_review_add", "vid=11&uid=8&txt=r" + i);
		}
		list.get().onRefresh();
		waitFor(() -> list.get().CommentUtils.size() == 10);
		final CourseComments a = list.get();
		// onLoad is awaited by a change in the CommentUtils_add reference, since the wait below
		// looks for a new object there rather than a size.
		final Object before = a.CommentUtils_add;
		a.onLoad();
		waitFor(() -> a.CommentUtils_add != before);
		assertEquals(11, a.CommentUtils.size());
		// With newest first, index 10 is the oldest comment, one of the two present from the
		// start.
		assertEquals("讲得很清楚，推荐！", a.CommentUtils.get(10).getData03());
	}

	@Test
	public void reusedRowShowsNoLatePhotoOfAnotherReviewer() {
		String url = "http://m.courses.example/static/i25.png"; // fetched by no screen
		// The first row has a photo URL and the second an empty one; the helper checks the comment
		// adapter's photo view when a row is reused.
		com.renraro.doxue.asynk.AsyncImageLoaderTest.reusedRowAfterALateImage(new com.renraro.doxue.adapter.CommentAdapter(list.get(), new ArrayList<>(
				java.util.Arrays.asList(new CommentUtils(url, "小张", "好", "01月01日"), new CommentUtils("", "小王", "好", "01月02日")))), R.id.photo_comment, url);
	}
}
