/*
 * Checks the image loaders against downloads that finish late. Each fetch is held on a
 * PausedExecutorService so the test decides when it completes. A finished image must reach only
 * views still tagged with its url, stay in memory for later loads, and not end up on a list row
 * reused for another item. reusedRowAfterALateImage is public and static and takes any adapter and
 * image id.
 */
package com.renraro.doxue.asynk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.doxue.R;
import com.renraro.cuplmba.utils.FirstPageAdapterUtils;
import com.renraro.doxue.WelcomeActivity;
import com.renraro.doxue.adapter.FirstPageAdapter;

import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AsyncImageLoaderTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * AsyncTask work is queued here and runs only when the test calls runAll or runNext.
	 */
	private final PausedExecutorService executor = new PausedExecutorService();

	@Before
	public void setUp() {
		stubserver.ApiServer.start();
		// Routes AsyncTask background work to the paused executor, so no fetch completes on its
		// own.
		ShadowPausedAsyncTask.overrideExecutor(executor);
	}

	@Test
	public void lateImageGoesOnlyToViewsStillTaggedWithItsUrl() {
		String url = "http://m.courses.example/static/i11.png"; // fetched by no screen, so no other test has it in memory
		AsyncImageLoader loader = new AsyncImageLoader(context);
		ImageView untagged = new ImageView(context);
		ImageView recycled = new ImageView(context);
		recycled.setTag(url);
		// Nothing is in memory for this url, so both calls return null and queue a fetch instead.
		assertNull(loader.loadImage(untagged, url));
		assertNull(loader.loadImage(recycled, url));
		recycled.setTag("http://m.courses.example/static/a2.png"); // the row now shows another item

		// runAll finishes the fetches; idling the main looper then delivers their results to the
		// views.
		executor.runAll();
		shadowOf(Looper.getMainLooper()).idle();

		assertNotNull(untagged.getDrawable());
		assertNull(recycled.getDrawable());
		// A different loader class returns the image at once, which shows the fetched bitmap stays
		// in memory where it can reach it.
		assertNotNull(new AsyncImageLoader01(context).loadImage(recycled, url)); // kept in memory
	}

	/** Binds item 0 (url0 not in memory) to a row, reuses the row for item 1, lets url0 arrive: it must stay out. */
	public static View reusedRowAfterALateImage(BaseAdapter adapter, int imageId, String url0) {
		// A separate executor holds this helper's fetches apart from any the caller's test set up.
		PausedExecutorService images = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(images);
		View row = adapter.getView(0, null, null);
		// Rebinding the same row to item 1 happens before item 0's fetch completes, just as a
		// scrolled list reuses rows.
		adapter.getView(1, row, null);
		// runNext completes only the first queued task, item 0's fetch, and idle posts its result.
		images.runNext();
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap late = new AsyncBitmapLoader().loadBitmap(new ImageView(RuntimeEnvironment.getApplication()), url0, null);
		assertNotNull(late);
		// The image is now in memory, yet the row must show a different bitmap object, the one for
		// item 1.
		assertNotSame(late, ((BitmapDrawable) ((ImageView) row.findViewById(imageId)).getDrawable()).getBitmap());
		return row;
	}

	@Test
	public void olderHomeListRowsShowNoLateImageOfAnotherCourse() {
		String url = "http://m.courses.example/static/i15.png"; // fetched by no screen
		// Item 0 has the url and item 1 an empty one, so only the first row binding starts a
		// fetch.
		reusedRowAfterALateImage(new FirstPageAdapter(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), Arrays.asList(
				new FirstPageAdapterUtils(url, "a", "", "", "1"), new FirstPageAdapterUtils("", "b", "", "", "2"))), R.id.image_view_list, url);
	}

	@Test
	public void nullOrEmptyUrlFetchesNothing() {
		// The callback fails the test if it is ever called.
		AsyncBitmapLoader.ImageCallBack fail = new AsyncBitmapLoader.ImageCallBack() {
			public void imageLoad(ImageView imageView, Bitmap bitmap) {
				throw new AssertionError("no image for an empty url");
			}
		};
		ImageView view = new ImageView(context);
		assertNull(new AsyncBitmapLoader().loadBitmap(view, null, fail));
		assertNull(new AsyncBitmapLoader().loadBitmap(view, "", fail));
		// Neither call queued work on the executor.
		assertFalse(executor.hasQueuedTasks());
	}
}
