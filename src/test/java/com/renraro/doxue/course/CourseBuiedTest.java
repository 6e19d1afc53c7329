/*
 * Covers the bought-courses list and its detail screen for user 7. Purchases come from ApiServer's
 * order endpoint and are then marked paid directly. A bought course is listed, opens its details,
 * plays free and paid lessons and remembers the last one watched. A refresh lists a newer purchase
 * first.
 */
package com.renraro.doxue.course;

import static com.renraro.version.doxue.login.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bokecc.sdk.mobile.demo.play.MediaPlayActivity;
import com.bokecc.sdk.mobile.demo.play.MediaPlayActivityFree;
import com.example.doxue.R;
import com.renraro.doxue.download.manager.MainActivity;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CourseBuiedTest {
	@Before
	public void setUp() {
		Support.server("7");
	}

	/** An order made through the server's createOrder, then paid by the stand-in's own call. */
	private void buy(String course) throws Exception {
		// For course "12" the vids field is the JSON {"0":{"0":"12"}}, URL-encoded because it
		// travels in a form body.
		String vids = URLEncoder.encode("{\"0\":{\"0\":\"" + course + "\"}}", "UTF-8");
		String body = Support.post("/port/video/createOrder", "uid=7&vids=" + vids);
		// The order response's data.rechargeid names the order that gets marked paid.
		ApiServer.markOrderPaid(new JSONObject(body).getJSONObject("data").getString("rechargeid"));
	}

	private CourseBuied bought() throws Exception {
		final CourseBuied a = Robolectric.buildActivity(CourseBuied.class).setup().get();
		// The list loads in the background; both the vid list and the row data must hold one entry
		// before rows are read.
		waitFor(() -> a.vid.size() == 1 && a.CourseBuiedUtils.size() == 1);
		return a;
	}

	@Test
	public void paidCourseOpensAndPlaysAndIsRemembered() throws Exception {
		buy("12");
		CourseBuied a = bought();
		assertEquals("考研英语写作突破", a.CourseBuiedUtils.get(0).getData02());
		assertEquals("暂无观看记录", a.CourseBuiedUtils.get(0).getData03());
		((ListView) a.findViewById(R.id.course_buied__listview)).performItemClick(null, 1, 0);
		// The tapped row passes the course id as vid.
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals("12", open.getStringExtra("vid"));

		final CourseBuiedDetails d = Robolectric.buildActivity(CourseBuiedDetails.class, open).setup().get();
		final ExpandableListView elv = (ExpandableListView) d.view1.findViewById(R.id.expandableListView);
		// The expandable list gets its adapter only after the course details arrive.
		waitFor(() -> elv.getExpandableListAdapter() != null);
		assertEquals("考研英语写作突破", ((TextView) d.findViewById(R.id.book_title)).getText().toString());
		assertEquals(3, elv.getExpandableListAdapter().getChildrenCount(0));
		// With no lesson chosen yet, the play button only raises a toast.
		d.findViewById(R.id.button_free_re).performClick();
		assertEquals("请在列表中选择视频播放", ShadowToast.getTextOfLatestToast());
		// Once group 0 is expanded its rows take flat positions: 0 is the group, 1 and 2 its first
		// two lessons.
		elv.expandGroup(0);
		elv.performItemClick(null, 1, 0);
		// The first lesson opens the free player; the second opens the paid player with its video
		// id and title.
		assertEquals(MediaPlayActivityFree.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		elv.performItemClick(null, 2, 0);
		Intent play = shadowOf(d).getNextStartedActivity();
		assertEquals(MediaPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("v1212", play.getStringExtra("videoId"));
		assertEquals("考研英语写作突破 第2讲", play.getStringExtra("videoTitle"));
		// After a lesson has played, the same button starts that lesson again.
		d.findViewById(R.id.button_free_re).performClick();
		assertEquals("v1212", shadowOf(d).getNextStartedActivity().getStringExtra("videoId"));
		d.findViewById(R.id.layout_download_btn).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		// A freshly built list shows the last-watched line for lesson 2 instead of the no-history
		// text.
		assertEquals("最近观看：考研英语写作突破 第2讲", bought().CourseBuiedUtils.get(0).getData03());
	}

	@Test
	public void refreshShowsANewPurchaseFirstAndOpensIt() throws Exception {
		buy("12");
		final CourseBuied a = bought();
		// The second purchase is made after the list loaded, so only onRefresh can bring it in.
		buy("11");
		a.onRefresh();
		waitFor(() -> a.CourseBuiedUtils.size() == 2);
		// The newer purchase, course 11, comes first, and tapping the first course row opens it.
		assertEquals("考研英语阅读精讲", a.CourseBuiedUtils.get(0).getData02());
		((ListView) a.findViewById(R.id.course_buied__listview)).performItemClick(null, 1, 0);
		assertEquals("11", shadowOf(a).getNextStartedActivity().getStringExtra("vid"));
	}
}
