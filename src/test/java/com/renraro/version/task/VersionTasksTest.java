/*
 * Runs PromoCodeInfoTask, RequestOrderInfoTask, CourseBuiedInfoTask and GoCrashInfoTask as a
 * caller would, against ApiServer. The handler keeps a copy of each reply, and reply waits for the
 * oldest one and checks its what before parsing its JSON. The tests check that a valid and an
 * invalid promo code are answered, and that a bought course opens only after
 * ApiServer.markOrderPaid. They also check that a crash log shows up in ApiServer.errorLogs.
 */
package com.renraro.version.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renraro.version.utils.MbaParameters;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;

/** The tasks no screen runs yet, the way a caller would run them. */
@RunWith(RobolectricTestRunner.class)
public class VersionTasksTest {

	private final List<Message> replies = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The looper recycles a message once handleMessage returns, so a copy from
			// Message.obtain is kept instead of msg itself.
			replies.add(Message.obtain(msg));
		}
	};
	private Activity activity;

	@Before
	public void setUp() {
		ApiServer.start();
		ApiServer.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static MbaParameters params(String... pairs) {
		MbaParameters p = new MbaParameters();
		for (int i = 0; i < pairs.length; i += 2) {
			p.add(pairs[i], pairs[i + 1]);
		}
		return p;
	}

	/** The JSON of the next reply, which must come with what. */
	private JSONObject reply(int what) throws Exception {
		// Up to 200 rounds, each advancing the looper clock 50 ms (which also runs delayed
		// messages) and sleeping 50 ms of real time. If no reply came, remove(0) throws
		// IndexOutOfBoundsException, which is how a timeout fails.
		for (int i = 0; i < 200 && replies.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		// Replies are taken oldest first, so successive calls match the order in which the tasks
		// answered.
		Message m = replies.remove(0);
		assertEquals(what, m.what);
		return new JSONObject((String) m.obj);
	}

	@Test
	public void promoCodesAreChecked() throws Exception {
		new PromoCodeInfoTask(activity, handler).execute(params("uid", "7", "code", "ZHE80"));
		JSONObject ok = reply(1).getJSONObject("data");
		assertEquals("0.8", ok.getString("discount"));
		assertEquals("0", ok.getString("type"));
		new PromoCodeInfoTask(activity, handler).execute(params("uid", "7", "code", "NOPE"));
		assertEquals("优惠码无效", reply(1).getString("msg"));
	}

	@Test
	public void aBoughtCourseOpensOnlyOnceItsOrderIsPaid() throws Exception {
		// vids is a JSON string naming course 12; the reply comes with what 6, and its data
		// carries the order's rechargeid.
		new RequestOrderInfoTask(activity, handler).execute(params("uid", "7", "vids", "{\"0\":{\"0\":\"12\"}}", "pay_type", "android"));
		String rechargeid = reply(6).getJSONObject("data").getString("rechargeid");
		new CourseBuiedInfoTask(activity, handler).execute(params("vid", "12", "uid", "7"));
		// Before payment the course reads as not bought.
		assertEquals("未购买该课程", reply(1).getString("msg"));

		// Throws IllegalArgumentException if no order has this id, so it also shows that the order
		// was stored.
		ApiServer.markOrderPaid(rechargeid);
		new CourseBuiedInfoTask(activity, handler).execute(params("vid", "12", "uid", "7"));
		// Once the order is paid, the same request returns the course's video data.
		assertEquals("考研英语写作突破", reply(1).getJSONObject("data").getJSONObject("video").getString("video_title"));
	}

	@Test
	public void crashLogsReachTheServer() throws Exception {
		// GoCrashInfoTask takes no handler, so the test polls ApiServer.errorLogs, which returns a
		// copy made under the store's lock. It waits up to 200 × 50 ms, after which get(0) throws
		// IndexOutOfBoundsException if nothing arrived.
		new GoCrashInfoTask(activity).execute(params("uid", "7", "log", "NullPointerException at Main"));
		for (int i = 0; i < 200 && ApiServer.errorLogs().isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertEquals("NullPointerException at Main", ApiServer.errorLogs().get(0).get("log"));
	}
}
