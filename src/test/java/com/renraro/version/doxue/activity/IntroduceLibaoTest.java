/*
 * Tests the package overview IntroduceLibao: the banner gallery with its dot indicators, the list
 * of package groups under two header views, and the copy of groups and banners shown without a
 * network. AsyncTasks go to a paused executor, so requests and image loads run only inside until,
 * which alternates running them with advancing the main looper. The h1000dp qualifier gives a tall
 * screen, so all group rows are laid out as list children, which the child counts in groups rely
 * on.
 */
package com.renraro.version.doxue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.doxue.R;
import com.renraro.questionbank.view.MyGallery;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class IntroduceLibaoTest {

	/**
	 * Static so that setUp can install it and the static until helper can drain it; it holds every
	 * task until runAll.
	 */
	private static final PausedExecutorService executor = new PausedExecutorService();

	@Before
	public void setUp() {
		ApiServer.start();
		ApiServer.reset();
		// Every AsyncTask started from here on queues on this executor instead of running by
		// itself.
		ShadowPausedAsyncTask.overrideExecutor(executor);
	}

	/** Runs the background work (requests, images) and the main looper until done. */
	static void until(BooleanSupplier done) {
		// At most 20 rounds, each running all queued tasks and then 500 ms of main-looper time;
		// tasks queued by a result callback run in the next round. After 10 seconds of simulated
		// time the assert fails if done is still false.
		for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
			executor.runAll();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		assertTrue(done.getAsBoolean());
	}

	/** The list with its two headers (pull header, banners) and the groups once they are in. */
	private static ListView groups(IntroduceLibao a, int count) {
		ListView list = (ListView) a.findViewById(R.id.lv_home_msg);
		// With 2 groups the list must hold 4 children: pull header, banner header, then the group
		// rows at indices 2 and 3.
		until(() -> list.getChildCount() == 2 + count);
		return list;
	}

	private static String started(IntroduceLibao a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void bannersTurnWithTheirDotsAndOpenTheirPage() {
		IntroduceLibao a = Robolectric.buildActivity(IntroduceLibao.class).setup().get();
		MyGallery gallery = (MyGallery) a.findViewById(R.id.banner_gallery);
		LinearLayout dots = (LinearLayout) a.findViewById(R.id.ll_focus_indicator_container);
		// Both banners must load before their dots are checked, one dot per banner.
		until(() -> gallery.getAdapter().getCount() == 2);
		assertEquals(2, dots.getChildCount());

		gallery.setSelection(1);
		// After selecting banner 1, dot 1 must switch to ic_focus, and dot 0 must then show
		// ic_focus_select.
		until(() -> shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId() == R.drawable.ic_focus);
		assertEquals(R.drawable.ic_focus_select, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());

		// The click on gallery position 3 must start ImageAdapterWebview with the banner's title
		// and URL as extras.
		gallery.performItemClick(null, 3, 3);
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageAdapterWebview.class.getName(), page.getComponent().getClassName());
		assertEquals("写作范文讲义", page.getStringExtra("title"));
		assertEquals("http://m.school-portal.example/course/get_video_view?vid=13&type=1", page.getStringExtra("url"));
	}

	@Test
	public void groupsWithSeveralPackagesOpenEachPackageAndAllCourses() {
		IntroduceLibao a = Robolectric.buildActivity(IntroduceLibao.class).setup().get();
		// The observer is registered before the groups arrive, so told becomes true only if the
		// adapter notifies its observers when the data comes in.
		boolean[] told = {false};
		((ListView) a.findViewById(R.id.lv_home_msg)).getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				told[0] = true;
			}
		});
		ListView list = groups(a, 2);
		assertTrue(told[0]); // the list itself hears of the new groups
		// Child 3 is the second group: it has several packages, so image_view03 shows while
		// image_view04 stays hidden, and the first group at child 2 hides image_view03.
		View row = list.getChildAt(3);
		assertEquals("全程套餐", ((TextView) row.findViewById(R.id.youhui_title)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.image_view03).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.image_view04).getVisibility());
		assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.image_view03).getVisibility());

		row.findViewById(R.id.image_view03).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(LibaoIntroduce.class.getName(), open.getComponent().getClassName());
		// The package id travels to LibaoIntroduce as the aid extra.
		assertEquals("3", open.getStringExtra("aid"));

		a.allCourse(null);
		assertEquals(MainActivityViewPager.class.getName(), started(a));
	}

	@Test
	public void offlineTheCachedGroupsAndBannersShow() {
		// A first, online instance loads the groups, which leaves the copy that the second
		// instance, built with no active network, must show.
		groups(Robolectric.buildActivity(IntroduceLibao.class).setup().get(), 2);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);

		IntroduceLibao a = Robolectric.buildActivity(IntroduceLibao.class).setup().get();
		ListView list = groups(a, 2);
		assertEquals("笔试套餐", ((TextView) list.getChildAt(2).findViewById(R.id.youhui_title)).getText().toString());
		assertEquals(2, ((MyGallery) a.findViewById(R.id.banner_gallery)).getAdapter().getCount());
		// The missing network is also reported by a toast.
		assertEquals("没有连接网络！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aGroupWithOnePackageShowsOnlyItsImage() {
		// Writes a one-group list under libao_info and goes offline, so the screen must build its
		// rows from this JSON: one package with aid 5 and an empty image.
		RuntimeEnvironment.getApplication().getSharedPreferences("DOUXUE", Context.MODE_PRIVATE).edit().putString("libao_info",
				"[{\"title\":\"单科套餐\",\"desc\":\"\",\"items\":[{\"aid\":\"5\",\"image\":\"\"}]}]").commit();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// One group gives three children, so the row is at index 2, and all three extra image
		// views must be hidden.
		View row = groups(Robolectric.buildActivity(IntroduceLibao.class).setup().get(), 1).getChildAt(2);
		for (int id : new int[] {R.id.image_view02, R.id.image_view03, R.id.image_view04}) {
			assertEquals(View.GONE, row.findViewById(id).getVisibility());
		}
	}
}
