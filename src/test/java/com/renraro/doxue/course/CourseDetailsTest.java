/*
 * Opens CourseDetails for a given vid with uid 7 logged in. The tests check what the page shows,
 * which lessons it lets play, and what its buy button writes to the cart table through DBHelper.
 * open waits until either the course image is set or a toast appears, so the same helper serves a
 * course that loads and one that fails. rows counts the cart rows of one vid and checks that each
 * one has the price 49.00.
 */
package com.renraro.doxue.course;

import static com.renraro.version.doxue.login.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bokecc.sdk.mobile.demo.play.MediaPlayActivityFree;
import com.example.doxue.R;
import com.renraro.doxue.personalcenter.BuiedCar;
import com.renraro.doxue.sql.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CourseDetailsTest {
	@Before
	public void setUp() {
		Support.server("7");
	}

	private CourseDetails open(String vid) throws InterruptedException {
		final CourseDetails a = Robolectric.buildActivity(CourseDetails.class, new Intent().putExtra("vid", vid)).setup().get();
		final ImageView image = (ImageView) a.findViewById(R.id.course_image);
		// A set image marks a successful load; a toast marks a failed one, as with vid 999.
		waitFor(() -> image.getDrawable() != null || ShadowToast.getTextOfLatestToast() != null);
		return a;
	}

	@Test
	public void showsTheCourseAndPlaysFreeLessons() throws Exception {
		CourseDetails a = open("11");
		assertEquals("考研英语阅读精讲", ((TextView) a.findViewById(R.id.book_title)).getText().toString());
		String intro = shadowOf((WebView) a.view2.findViewById(R.id.course_introduce)).getLastLoadDataWithBaseURL().data;
		// The introduction HTML handed to the WebView must carry an absolute image src; the HTML
		// is the failure message, so a mismatch prints it.
		assertTrue(intro, intro.contains("<img src=\"http://www.course-site.example/static/i11.png\""));
		ExpandableListView elv = (ExpandableListView) a.view1.findViewById(R.id.expandableListView);
		assertEquals(2, elv.getExpandableListAdapter().getGroupCount());
		assertEquals(3, elv.getExpandableListAdapter().getChildrenCount(0));
		// Flat positions count only the children of expanded groups: after expanding group 0,
		// position 0 is its header, 1 its first lesson and 2 its second.
		elv.expandGroup(0);
		// The first lesson is free, so it starts MediaPlayActivityFree with its video id and a
		// title made of the course title and the lesson.
		elv.performItemClick(null, 1, 0);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaPlayActivityFree.class.getName(), play.getComponent().getClassName());
		assertEquals("v1111", play.getStringExtra("videoId"));
		assertEquals("考研英语阅读精讲 第1讲", play.getStringExtra("videoTitle"));
		// The second lesson is paid: a toast asks the user to buy first, and no activity starts.
		elv.performItemClick(null, 2, 0);
		assertEquals("请您先购买本课程", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		// The free-lesson button plays the same first free lesson.
		a.findViewById(R.id.button_free_layout_01).performClick();
		assertEquals("v1111", shadowOf(a).getNextStartedActivity().getStringExtra("videoId"));
	}

	private int rows(DBHelper db, String vid) {
		int n = 0;
		Cursor c = db.queryBuied();
		while (c.moveToNext()) {
			// Rows of other vids are skipped, so a row without a price, such as the one inserted
			// for vid 11, does not trip the price check.
			if (vid.equals(c.getString(c.getColumnIndex("vid")))) {
				assertEquals("49.00", c.getString(c.getColumnIndex("price")));
				n++;
			}
		}
		return n;
	}

	@Test
	public void buyPutsTheCourseInTheCartOnce() throws Exception {
		CourseDetails a = open("12");
		DBHelper db = new DBHelper(a);
		// Two clicks must leave one row for vid 12: a repeated buy opens the cart again without a
		// second insert.
		for (int i = 0; i < 2; i++) {
			a.findViewById(R.id.quick_buy).performClick();
			assertEquals(BuiedCar.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
			assertEquals(1, rows(db, "12"));
		}
		// After its row is removed and a row for another course is added, buying again must still
		// leave exactly one row for 12, even though the table is no longer empty.
		db.delBuiedTable01("12");
		ContentValues other = new ContentValues();
		other.put("vid", "11");
		db.insert_BuiedTable(other);
		a.findViewById(R.id.quick_buy).performClick();
		assertEquals(1, rows(db, "12"));
	}

	@Test
	public void failedLoadShowsTheMessageAndKeepsBuyOff() throws Exception {
		CourseDetails a = open("999");
		assertEquals("课程不存在", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.quick_buy).performClick();
		a.findViewById(R.id.button_free_layout_01).performClick();
		// After a failed load, neither button starts anything and the cart table stays empty.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(0, new DBHelper(a).queryBuied().getCount());
	}
}
