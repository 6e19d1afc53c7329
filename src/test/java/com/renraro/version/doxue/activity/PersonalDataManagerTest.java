/*
 * Edits the profile from the personal centre through PersonalDataManager and its name, email and
 * phone screens, checking each change in the preferences and on return, then checks the password
 * change. open clicks a row, checks the started intent and builds that screen, remembering the
 * opening activity and its intent in parent and request; back hands the child's result code and
 * intent to parent through receiveResult. Because back reads those fields, every back must follow
 * the open of that child, and the test resets them by hand to return from the manager to the
 * centre.
 */
package com.renraro.version.doxue.activity;

import static com.renraro.version.doxue.login.LoginActivityTest.logInAs;
import static com.renraro.version.doxue.login.LoginActivityTest.toasted;
import static com.renraro.version.doxue.login.LoginActivityTest.type;
import static com.renraro.version.doxue.login.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.example.doxue.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiServer;

/** Profile editing from the personal centre: each change goes to the server and shows on return. */
@RunWith(RobolectricTestRunner.class)
public class PersonalDataManagerTest {

	@Before
	public void startServer() {
		ApiServer.start();
		ApiServer.reset();
	}

	/**
	 * Set by open and read by back; they always describe the last screen opened.
	 */
	private Activity parent;
	private Intent request;

	/** Taps a row of parent and starts the screen it asks for. */
	private <T extends Activity> T open(Activity from, int row, Class<T> screen) {
		parent = from;
		from.findViewById(row).performClick();
		request = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), request.getComponent().getClassName());
		return Robolectric.buildActivity(screen, request).setup().get();
	}

	/** Hands the finished screen's result back to the screen that opened it. */
	private void back(Activity child) {
		// receiveResult matches request to the request code it was started with, so the parent
		// gets the result as if the child had finished on a device.
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("DOUXUE", Context.MODE_PRIVATE);
	}

	@Test
	public void changesAreKeptByTheServerAndShownOnReturn() throws Exception {
		PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class,
				logInAs("13800000000", "123456")).setup().get();
		PersonalDataManager manager = open(center, R.id.comment_list, PersonalDataManager.class);
		Intent toManager = request;
		assertEquals("小张", text(manager, R.id.user_signature));

		ChangeUsername name = open(manager, R.id.layout02, ChangeUsername.class);
		type(name, R.id.et_username, "张三丰");
		name.findViewById(R.id.sure_btn).performClick();
		// Waits for the reply to be saved as nickname before going back, so the manager reads the
		// new name on return.
		waitFor(() -> "张三丰".equals(prefs().getString("nickname", "")));
		name.goBack(null);
		back(name);
		assertEquals("张三丰", text(manager, R.id.user_signature));

		ChangeEmail email = open(manager, R.id.layout04, ChangeEmail.class);
		type(email, R.id.et_useremail, "san@mail.example");
		email.findViewById(R.id.sure_btn).performClick();
		waitFor(() -> "san@mail.example".equals(prefs().getString("email", "")));
		email.goBack(null);
		back(email);
		assertEquals("san@mail.example", text(manager, R.id.user_email));

		ChangeMobilePhone phone = open(manager, R.id.layout03, ChangeMobilePhone.class);
		type(phone, R.id.et_username, "13511112222");
		phone.findViewById(R.id.receive_code).performClick();
		// The code request must succeed before the code can be read from ApiServer as the last SMS
		// sent to this number.
		waitFor(() -> toasted("验证码获取成功！"));
		type(phone, R.id.et_code, ApiServer.lastSmsCode("13511112222"));
		phone.findViewById(R.id.sure_btn).performClick();
		// The phone screen finishes by itself once the change succeeds, unlike the name and email
		// screens, where goBack is called.
		waitFor(phone::isFinishing);
		back(phone);
		assertEquals("13511112222", text(manager, R.id.user_phone));
		assertFalse(ApiServer.askedInClear("/port/passport/change_mobile"));

		// Returning from the manager reuses back with parent and request set to the centre and the
		// intent that opened the manager.
		manager.goBack(null);
		parent = center;
		request = toManager;
		back(manager);
		assertEquals("张三丰", text(center, R.id.view_name));

		// Clearing the preferences and logging in again with the new number shows the server kept
		// the name and email, not just the local preferences.
		prefs().edit().clear().commit();
		logInAs("13511112222", "123456");
		assertEquals("张三丰", prefs().getString("nickname", ""));
		assertEquals("san@mail.example", prefs().getString("email", ""));
	}

	@Test
	public void passwordChangeNeedsTheRightOldPassword() throws Exception {
		logInAs("13800000000", "123456");
		ChangePassword a = Robolectric.buildActivity(ChangePassword.class).setup().get();
		type(a, R.id.old_pswd, "654321");
		type(a, R.id.new_pswd, "pw9999");
		type(a, R.id.conform_pswd, "pw9999");
		a.findViewById(R.id.image_btn).performClick();
		// A wrong old password must be refused with the server's message before the right one is
		// tried.
		waitFor(() -> toasted("原密码错误"));
		type(a, R.id.old_pswd, "123456");
		a.findViewById(R.id.image_btn).performClick();
		waitFor(() -> toasted("修改成功"));
		assertFalse(ApiServer.askedInClear("/port/passport/change_pwd"));
		// Logging in with the new password checks that the server now holds it.
		logInAs("13800000000", "pw9999");
	}
}
