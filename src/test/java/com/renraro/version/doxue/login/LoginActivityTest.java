/*
 * Tests LoginActivity against ApiServer and provides static helpers that other tests import.
 * waitFor drives the main looper until a condition holds. offline and online switch
 * commons-httpclient's protocol table, and type and toasted write fields and read the latest
 * toast. logIn fills and submits the form, while logInAs also waits for the screen to finish and
 * returns the intent it started. The tests check that empty fields give alert dialogs and that a
 * wrong password gives a toast without leaving the screen. They also check that a good login
 * stores the user in the "DOUXUE" preferences, opens PersonalCenterActivity, and never reaches the
 * login path over plain http.
 */
package com.renraro.version.doxue.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.example.doxue.R;
import com.renraro.version.doxue.activity.PersonalCenterActivity;

import java.util.function.BooleanSupplier;

import org.apache.commons.httpclient.protocol.DefaultProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.Protocol;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

/** Flow B's launcher against the stand-in server; its static helpers serve the other flow B tests. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void startServer() {
		// reset reseeds ApiServer's data, so a password changed by another test does not carry
		// into these logins.
		ApiServer.start();
		ApiServer.reset();
	}

	/** Runs the main looper until the condition (read once a round) holds, 10 s at most. */
	public static void waitFor(BooleanSupplier cond) throws InterruptedException {
		// Each round idles the looper, then checks the condition; on failure it asserts k < 200
		// and sleeps 50 ms. That makes at most 201 checks, with 200 sleeps of 50 ms, which is 10
		// s, before "timed out". The sleeps let task and server threads run between rounds.
		for (int k = 0; ; k++, Thread.sleep(50)) {
			// Runs everything posted to the main thread so far, such as task results and fragment
			// commits, which would otherwise not run.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return;
			assertTrue("timed out", k < 200);
		}
	}

	/** Until online(scheme), commons-httpclient refuses every connection of scheme ("http" or "https"). */
	public static void offline(String scheme) {
		Protocol.registerProtocol(scheme, new Protocol(scheme, new DefaultProtocolSocketFactory(), 1));
	}

	public static void online(String scheme) {
		// Once the override is removed, commons-httpclient registers the standard http or https
		// entry again on its next lookup.
		Protocol.unregisterProtocol(scheme);
	}

	/**
	 * Sets the text directly, without key events; a view with that id that is not an EditText
	 * gives a ClassCastException.
	 */
	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Only the latest toast counts, so a text shown earlier no longer matches once another toast
	 * is shown. With no toast at all the result is false.
	 */
	public static boolean toasted(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Returns right after the click without waiting, so each caller chooses what to wait for. The
	 * first test reads the alert dialog immediately, so the empty-field checks must show it
	 * without a looper round.
	 */
	static LoginActivity logIn(String name, String password) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.et_username, name);
		type(a, R.id.et_password, password);
		a.findViewById(R.id.login_layout).performClick();
		return a;
	}

	/** Logs in through the launcher and returns the intent it starts. */
	public static Intent logInAs(String name, String password) throws InterruptedException {
		LoginActivity a = logIn(name, password);
		// Waits until the activity finishes (10 s at most); the next started intent is null if it
		// finished without starting one.
		waitFor(a::isFinishing);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void refusesEmptyFieldsAndAWrongPassword() throws Exception {
		// Every logIn builds a fresh activity, and getLatestAlertDialog reads the dialog shown by
		// the most recent one.
		logIn("", "123456");
		assertEquals("用户名不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		logIn("13800000000", "");
		assertEquals("密码不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A wrong password must give the toast while the screen stays open and starts nothing.
		LoginActivity a = logIn("13800000000", "654321");
		waitFor(() -> toasted("用户名或密码错误"));
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void keepsTheUserAndOpensThePersonalCentre() throws Exception {
		Intent next = logInAs("13800000000", "123456");
		assertEquals(PersonalCenterActivity.class.getName(), next.getComponent().getClassName());
		// This activity is only built, not set up, just to reach the application context, whose
		// preferences show what the login stored.
		SharedPreferences p = Robolectric.buildActivity(LoginActivity.class).get().getApplicationContext()
				.getSharedPreferences("DOUXUE", Context.MODE_PRIVATE);
		assertEquals("7", p.getString("uid", ""));
		assertEquals("小张", p.getString("nickname", ""));
		assertEquals("13800000000", p.getString("username", ""));
		// The token's value is not checked, only that one was stored.
		assertFalse(p.getString("token", "").isEmpty());
		// ApiServer adds a path to its plain-http set whenever it is requested over an exchange
		// that is not HTTPS, since the last reset. Together with the stored user, false here shows
		// the login went over https.
		assertFalse(ApiServer.askedInClear("/port/passport/login"));
	}
}
