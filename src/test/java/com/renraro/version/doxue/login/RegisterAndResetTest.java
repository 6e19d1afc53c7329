/*
 * Registers a new number with RegisterActivity and resets an existing number's password with
 * ForgotPassword. Both read the SMS code from ApiServer.lastSmsCode after the success toast shows
 * it was sent. In each flow a code off by one must be refused before the real code is accepted,
 * and neither request path may be asked for over plain http. A final logInAs with the new
 * credentials proves the server kept the change, since it fails on timeout if the login does not
 * finish the screen. A third test follows the agreement link into ImageAdapterWebview and checks
 * its title and loaded URL.
 */
package com.renraro.version.doxue.login;

import static com.renraro.version.doxue.login.LoginActivityTest.logInAs;
import static com.renraro.version.doxue.login.LoginActivityTest.toasted;
import static com.renraro.version.doxue.login.LoginActivityTest.type;
import static com.renraro.version.doxue.login.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.doxue.R;
import com.renraro.version.doxue.activity.ImageAdapterWebview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;

/** Registration and password reset by the SMS code in the stand-in's outbox. */
@RunWith(RobolectricTestRunner.class)
public class RegisterAndResetTest {

	@Before
	public void startServer() {
		// reset reseeds the data, so the registered number and the changed password do not carry
		// into other tests.
		ApiServer.start();
		ApiServer.reset();
	}

	/** Another code of four digits than the one sent. */
	private static String wrong(String code) {
		// Adds one modulo 10000 and pads to four digits: "0420" gives "0421", "9999" gives "0000".
		// A null code, when no SMS was recorded, makes parseInt throw NumberFormatException.
		return String.format("%04d", (Integer.parseInt(code) + 1) % 10000);
	}

	@Test
	public void registersWithTheSentCodeOnly() throws Exception {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.et_username, "13600000000");
		a.findViewById(R.id.receive_code).performClick();
		// Waiting for the success toast makes sure the server has recorded the code before
		// lastSmsCode reads it; otherwise it could return null.
		waitFor(() -> toasted("验证码获取成功！"));
		String code = ApiServer.lastSmsCode("13600000000");
		type(a, R.id.et_password, "pw1234");
		type(a, R.id.et_code, wrong(code));
		a.findViewById(R.id.register_layout).performClick();
		// The wrong code must be refused; the same activity is then reused with the real code.
		waitFor(() -> toasted("验证码错误"));
		type(a, R.id.et_code, code);
		a.findViewById(R.id.register_layout).performClick();
		waitFor(() -> toasted("注册成功！"));
		// Both the code request and the registration must have come over https.
		assertFalse(ApiServer.askedInClear("/port/passport/get_reg_verify") || ApiServer.askedInClear("/port/passport/reg"));
		// logInAs asserts nothing itself, but its waitFor fails the test if the new account cannot
		// log in.
		logInAs("13600000000", "pw1234");
	}

	@Test
	public void opensTheAgreementInTheWebPageScreen() {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		a.findViewById(R.id.text_02).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		// The started intent is handed to the new activity, so whatever it carries reaches
		// ImageAdapterWebview.
		ImageAdapterWebview page = Robolectric.buildActivity(ImageAdapterWebview.class, next).setup().get();
		assertEquals("用户协议", ((TextView) page.findViewById(R.id.image_title)).getText().toString());
		// Robolectric's WebView shadow records the URL passed to the last loadUrl call.
		assertEquals("http://m.school-portal.example/index/page/yonghuxieyi?type=1",
				shadowOf((WebView) page.findViewById(R.id.webview_Test_ID)).getLastLoadedUrl());
	}

	@Test
	public void resetsThePasswordWithTheSentCodeOnly() throws Exception {
		ForgotPassword a = Robolectric.buildActivity(ForgotPassword.class).setup().get();
		type(a, R.id.et_username, "13800000000");
		a.findViewById(R.id.receive_code).performClick();
		waitFor(() -> toasted("验证码获取成功！"));
		String code = ApiServer.lastSmsCode("13800000000");
		type(a, R.id.edit_new_password, "newpw1");
		type(a, R.id.et_code, wrong(code));
		a.findViewById(R.id.set_new_pasw_layout).performClick();
		waitFor(() -> toasted("验证码错误"));
		// After the wrong code the screen must stay open so the user can try again.
		assertFalse(a.isFinishing());
		type(a, R.id.et_code, code);
		a.findViewById(R.id.set_new_pasw_layout).performClick();
		// The right code finishes the screen; the toast is read only afterwards, so it must
		// already have been shown by then.
		waitFor(a::isFinishing);
		assertTrue(toasted("密码重置成功！"));
		assertFalse(ApiServer.askedInClear("/port/passport/get_findpwd_verify")
				|| ApiServer.askedInClear("/port/passport/get_findpwd_pwdreset"));
		logInAs("13800000000", "newpw1");
	}
}
