/*
 * Walks the package and course purchase screens against ApiServer with uid 7 stored in the DOUXUE
 * preferences before each test: LibaoIntroduce, BuiedCarLibao and BuiedCarLibaoNext for packages,
 * BuiedCar and BuiedGotoOrder for one course, each ending in DoAlipay. No executor is paused here,
 * so until sleeps between main-looper idles to give background requests time to answer. start
 * passes extras as name-value pairs, courses waits for the list rows, next waits for and checks
 * the next started screen, and pull drags the list to set off its refresh.
 */
package com.renraro.version.doxue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.doxue.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PackageOrderTest {

	@Before
	public void setUp() {
		ApiServer.start();
		ApiServer.reset();
		login("7");
	}

	private static void login(String uid) {
		RuntimeEnvironment.getApplication().getSharedPreferences("DOUXUE", Context.MODE_PRIVATE).edit().putString("uid", uid).commit();
	}

	private static void until(BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds of 50 ms of looper time plus 50 ms of real sleep, about 10 seconds in
		// all, before the assert fails.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits until the courses list holds n rows besides its pull header and footer. */
	private static ListView courses(Activity a, int n) throws InterruptedException {
		ListView list = (ListView) a.findViewById(R.id.lv_daily_one);
		// The adapter count includes the pull header and the footer, so 3 courses means a count of
		// 5.
		until(() -> list.getAdapter().getCount() == n + 2);
		return list;
	}

	private static <T extends Activity> T start(Class<T> screen, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// extras alternate name and value and must come in pairs; ("aid", "1") puts aid=1 in the
		// intent.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static Intent next(Activity a, Class<?> screen) throws InterruptedException {
		// The screen starts only after the click's request has answered, so this waits for it
		// before taking it.
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	private static void pull(ListView list) {
		// Press at y=10, move down in 50-pixel steps to y=650, then release there: a 640-pixel
		// drag, which the test expects to be enough to start a refresh.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 50; y <= 650; y += 50) {
			list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 650, 0));
	}

	@Test
	public void packagePageShowsItsCoursesRefreshesAndGoesToBuy() throws Exception {
		LibaoIntroduce a = start(LibaoIntroduce.class, "aid", "1");
		ListView list = courses(a, 3);
		assertEquals("考研英语大礼包", text(a, R.id.libao_title));
		assertEquals("阅读、写作、词汇三门课程打包优惠。", text(a, R.id.libao_info));
		assertEquals("199.00", text(a, R.id.taocan_text_data));
		TextView was = (TextView) a.findViewById(R.id.yuanjia_text_data);
		// The original price must be drawn struck through.
		assertTrue((was.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

		pull(list);
		// refreshing shows right after the drag, and until then waits for it to hide again when
		// the reload ends.
		assertEquals(View.VISIBLE, a.findViewById(R.id.refreshing).getVisibility());
		until(() -> a.findViewById(R.id.refreshing).getVisibility() == View.GONE);
		assertEquals(5, list.getAdapter().getCount()); // the same three courses, not six

		a.goto_buy(null);
		// Buying from the package page must pass its aid and the shown price on to the order
		// screen.
		Intent next = next(a, BuiedCarLibaoNext.class);
		assertEquals("1", next.getStringExtra("aid"));
		assertEquals("199.00", next.getStringExtra("price"));
	}

	@Test
	public void packageCartGoesOnToItsOrder() throws Exception {
		BuiedCarLibao a = start(BuiedCarLibao.class, "aid", "2", "album_title", "管理类联考大礼包", "album_intro", "数学与逻辑", "price", "159.00");
		assertEquals("管理类联考大礼包", text(a, R.id.course_title));
		// Title and price come straight from the intent extras, the price with a currency sign in
		// front.
		assertEquals("￥159.00", text(a, R.id.course_price));
		courses(a, 2);
		assertEquals("数学与逻辑两门课程打包优惠。", text(a, R.id.course_title01)); // from the server now

		a.findViewById(R.id.goto_buy).performClick();
		assertEquals("2", next(a, BuiedCarLibaoNext.class).getStringExtra("aid"));
	}

	@Test
	public void packageOrderOpensPaymentWithItsPrice() throws Exception {
		BuiedCarLibaoNext a = start(BuiedCarLibaoNext.class, "aid", "3");
		courses(a, 3);
		assertEquals("复试面试大礼包", text(a, R.id.course_title));
		// The package order shows the price for aid 3 once its three courses have loaded.
		assertEquals("129.00", text(a, R.id.true_price));

		a.findViewById(R.id.goto_buy).performClick();
		Intent pay = next(a, DoAlipay.class);
		assertEquals("129.00", pay.getStringExtra("price"));
		ApiServer.markOrderPaid(pay.getStringExtra("rechargeid")); // the order exists
	}

	@Test
	public void courseCartAndOrderOpenPaymentWithTheServersPrice() throws Exception {
		BuiedCar cart = start(BuiedCar.class, "course_image_url", "http://m.courses.example/static/c12.png",
				"course_title_data", "考研英语写作突破", "course_price_data", "49.00", "course_vid_data", "12");
		assertEquals("考研英语写作突破", text(cart, R.id.course_title));
		assertEquals("￥49.00", text(cart, R.id.course_price));
		cart.findViewById(R.id.goto_buy).performClick();
		// The cart passes the course vid on to the order screen under the same extra name.
		Intent order = next(cart, BuiedGotoOrder.class);
		assertEquals("12", order.getStringExtra("course_vid_data"));

		BuiedGotoOrder a = Robolectric.buildActivity(BuiedGotoOrder.class, order).setup().get();
		assertEquals("49.00", text(a, R.id.price_do));
		a.findViewById(R.id.goto_buy).performClick();
		Intent pay = next(a, DoAlipay.class);
		assertEquals("49.00", pay.getStringExtra("price"));
		ApiServer.markOrderPaid(pay.getStringExtra("rechargeid"));
	}

	@Test
	public void ordersTheServerRefusesShowItsMessage() throws Exception {
		// Course 99 is expected to be refused, and the server's message must appear as a toast.
		BuiedGotoOrder course = start(BuiedGotoOrder.class, "course_title_data", "?", "course_price_data", "1.00", "course_vid_data", "99");
		course.findViewById(R.id.goto_buy).performClick();
		until(() -> "课程不存在".equals(ShadowToast.getTextOfLatestToast()));

		// With the uid emptied, the package order must end in the login toast and start no payment
		// screen.
		login("");
		BuiedCarLibaoNext pack = start(BuiedCarLibaoNext.class, "aid", "1");
		courses(pack, 3);
		pack.findViewById(R.id.goto_buy).performClick();
		until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(pack).getNextStartedActivity());
	}
}
