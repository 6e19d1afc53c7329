/*
 * Runs ChangeUsernameTask and GetWritenInfoTask against ApiServer and calls HttpRequest.openUrl
 * directly. Each task reports through a Handler on the main looper, which records every message's
 * what and string obj in arrival order. run starts a task, blocks for its result, then idles the
 * looper so the posted message is handled. The tests check three things: a POSTed name with
 * non-ASCII text and form metacharacters comes back unchanged, a paged query returns the expected
 * ids, and a failing request surfaces as MbaException.
 */
package com.renraro.version.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renraro.version.exception.MbaException;
import com.renraro.version.task.ChangeUsernameTask;
import com.renraro.version.task.GetWritenInfoTask;
import com.renraro.version.utils.MbaParameters;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

	private final List<Integer> whats = new ArrayList<Integer>();
	private final List<String> bodies = new ArrayList<String>();
	/**
	 * Messages posted by the tasks reach this handler only when the main looper is idled, which
	 * run does.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			whats.add(msg.what);
			bodies.add((String) msg.obj);
		}
	};
	private Activity activity;

	@Before
	public void setUp() {
		ApiServer.start();
		ApiServer.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * get waits up to 10 s for the background work and throws TimeoutException past that. The idle
	 * that follows delivers whatever the task posted to the handler.
	 */
	private void run(AsyncTask<MbaParameters, Integer, String> task, MbaParameters params) throws Exception {
		task.execute(params);
		task.get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Arguments are read as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
	 * on the last key.
	 */
	private static MbaParameters params(String... pairs) {
		MbaParameters p = new MbaParameters();
		for (int i = 0; i < pairs.length; i += 2) {
			p.add(pairs[i], pairs[i + 1]);
		}
		return p;
	}

	@Test
	public void postSendsAUtf8FormThatTheServerStores() throws Exception {
		// The space, '&', '=' and '+' in the name must be percent-encoded, or the server would
		// split or change the form. For example, a raw '+' would be decoded by ApiServer as a
		// space, giving "c d".
		run(new ChangeUsernameTask(activity, handler), params("uid", "7", "uname", "新名字 a&b=c+d"));
		// Exactly one message came back, with what 0.
		assertEquals("[0]", whats.toString());
		assertEquals("0", new JSONObject(bodies.get(0)).getString("flag"));
		// Reading the user back through a separate GET shows the server stored the new name, not
		// just echoed it.
		String info = HttpRequest.openUrl(activity, "http://m.school-portal.example/port/ucenter/get_user_info", "GET",
				params("uid", "7"));
		assertEquals("新名字 a&b=c+d", new JSONObject(info).getJSONObject("data").getString("uname"));
	}

	@Test
	public void getOverHttpsSendsTheQuery() throws Exception {
		run(new GetWritenInfoTask(activity.getBaseContext(), handler),
				params("PB_page", "2", "pagesize", "2", "vcattype", "2"));
		// One message with what 1 whose body is a JSON array; page 2 of size 2 holds ids 21 and
		// 24.
		assertEquals("[1]", whats.toString());
		JSONArray list = new JSONArray(bodies.get(0));
		assertEquals(2, list.length());
		assertEquals("21", list.getJSONObject(0).getString("id"));
		assertEquals("24", list.getJSONObject(1).getString("id"));
	}

	@Test
	public void aFailedRequestThrowsMbaException() {
		try {
			// openUrl must throw MbaException here instead of returning a body; fail() runs only
			// if it returns.
			HttpRequest.openUrl(activity, "http://m.courses.example/static/none.png", "GET", params("aid", null));
			fail();
		} catch (MbaException expected) {
		}
	}
}
