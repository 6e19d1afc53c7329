/*
 * Walks the account screens against ApiServer: login, registration with an SMS code, the
 * forgotten-password path through SetNewPassword, and a request made without network. Each test
 * types into the EditTexts, clicks a button and waits for the toast, because server replies arrive
 * on another thread. Checks made before any request is sent read the toast at once. backOnline
 * runs after every test, so a test that goes offline leaves no later test without network. Beside
 * the visible result, the tests check the stored user data and that ApiServer.askedInClear saw
 * none of the account paths.
 */
package com.renraro.doxue.login;

import static com.renraro.doxue.personalcenter.PersonalCenterTest.toast;
import static com.renraro.version.doxue.login.LoginActivityTest.offline;
import static com.renraro.version.doxue.login.LoginActivityTest.online;
import static com.renraro.version.doxue.login.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import com.example.doxue.R;
import com.renraro.doxue.personalcenter.FeedBack;
import com.renraro.doxue.sql.DBHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @Before
    public void setUp() {
        ApiServer.start();
        ApiServer.reset();
    }

    @After
    public void backOnline() {
        // online("https") undoes offline("https"), and as an @After method it runs even when a
        // test fails.
        online("https");
    }

    static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static LoginActivity login(String tab, String user, String password) {
        // tab_select decides where a successful login goes: tab_gologin returns a result, while
        // tab2_04 opens FeedBack.
        Intent start = new Intent().putExtra("tab_select", tab).putExtra("course_type", "");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
        type(a, R.id.username_text, user);
        type(a, R.id.password_text, password);
        a.findViewById(R.id.login_btn_layout_set).performClick();
        return a;
    }

    @Test
    public void loginRefusesEmptyAndWrongInputThenStoresTheUserAndReturnsToTheMyTab() throws Exception {
        LoginActivity a = login("tab_gologin", "13800000000", "");
        // An empty field is refused before any request, so the toast is already there without
        // waiting.
        assertEquals("输入不能为空，请检查输入", ShadowToast.getTextOfLatestToast());
        type(a, R.id.password_text, "000000");
        a.findViewById(R.id.login_btn_layout_set).performClick();
        // The server refuses a wrong password, and the screen stays open for another try.
        waitFor(() -> toast("输入错误，请检查输入"));
        assertFalse(a.isFinishing());
        type(a, R.id.password_text, "123456");
        a.findViewById(R.id.login_btn_layout_set).performClick();
        waitFor(() -> toast("登录成功！"));
        // A successful login ends with result code 22 and the nickname in the result intent.
        assertEquals(22, shadowOf(a).getResultCode());
        assertEquals("小张", shadowOf(a).getResultIntent().getStringExtra("nickname"));

        Cursor c = new DBHelper(a).query();
        // moveToLast reads the row this login added, the last one in the table.
        assertTrue(c.moveToLast());
        assertEquals("7", c.getString(c.getColumnIndex("uid")));
        String stored = c.getString(c.getColumnIndex("password"));
        // The password column must hold something longer than six characters that does not contain
        // the typed password, so it is not kept as typed.
        assertTrue(stored.length() > 6 && !stored.contains("123456"));
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("DOUXUE", Context.MODE_PRIVATE);
        assertEquals("7", prefs.getString("uid", ""));
        assertEquals("小张", prefs.getString("user_nickname", ""));
        assertEquals("每天进步一点点", prefs.getString("signature", ""));
        // The login request must not appear among the requests ApiServer saw in clear.
        assertFalse(ApiServer.askedInClear("/port/passport/login"));
    }

    @Test
    public void registerGetsAnSmsCodeRegistersAndShowsTheServersRefusals() throws Exception {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TextView codeBtn = a.findViewById(R.id.code_btn);
        type(a, R.id.phone_number, "1380000");
        codeBtn.performClick();
        // A seven-digit number fails the local check without any request.
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(a, R.id.phone_number, "13800000000");
        codeBtn.performClick();
        // The server refuses a number that is already registered.
        waitFor(() -> toast("该手机号已注册"));

        type(a, R.id.phone_number, "13600000000");
        codeBtn.performClick();
        waitFor(() -> toast("验证码获取成功！"));
        // Once a code is sent, the button turns into a countdown.
        assertTrue(codeBtn.getText().toString().startsWith("倒计时"));
        String code = ApiServer.lastSmsCode("13600000000");
        type(a, R.id.input_password, "pass99");
        // Picks a code sure to differ from the real one: 0000, or 1111 when the real code is 0000.
        type(a, R.id.input_code, code.equals("0000") ? "1111" : "0000");
        a.findViewById(R.id.register_sure_btn).performClick();
        waitFor(() -> toast("验证码错误"));
        type(a, R.id.input_code, code);
        a.findViewById(R.id.register_sure_btn).performClick();
        waitFor(() -> toast("注册成功！"));
        // Neither the code request nor the registration may be seen in clear.
        assertFalse(ApiServer.askedInClear("/port/passport/get_reg_verify") || ApiServer.askedInClear("/port/passport/reg"));

        // The agreement link opens UserAgreement, whose WebView must load the agreement page given
        // here.
        a.findViewById(R.id.register_xieyi_layout).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(UserAgreement.class.getName(), next.getComponent().getClassName());
        UserAgreement agreement = Robolectric.buildActivity(UserAgreement.class, next).setup().get();
        assertEquals("http://m.school-portal.example/index/page/yonghuxieyi?type=1",
                shadowOf((WebView) agreement.findViewById(R.id.user_agreement)).getLastLoadedUrl());
    }

    @Test
    public void forgotPasswordSendsACodeAndSetNewPasswordResetsWithIt() throws Exception {
        ForgotPassword f = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        type(f, R.id.phone_number, "13500000000");
        f.findViewById(R.id.code_btn).performClick();
        // Unlike registration, the reset path refuses a number that is not registered.
        waitFor(() -> toast("该手机号未注册"));
        type(f, R.id.phone_number, "13800000000");
        f.findViewById(R.id.code_btn).performClick();
        waitFor(() -> toast("验证码获取成功！"));
        type(f, R.id.input_code, ApiServer.lastSmsCode("13800000000"));
        f.findViewById(R.id.next_sure_btn).performClick();
        Intent next = shadowOf(f).getNextStartedActivity();
        assertEquals(SetNewPassword.class.getName(), next.getComponent().getClassName());
        // SetNewPassword receives the phone number from ForgotPassword through the intent.
        assertEquals("13800000000", next.getStringExtra("phone"));

        SetNewPassword s = Robolectric.buildActivity(SetNewPassword.class, next).setup().get();
        type(s, R.id.new_password, "newpw1");
        type(s, R.id.new_password_again, "newpw2");
        s.findViewById(R.id.todo_sure_btn).performClick();
        // Two different passwords are refused locally, with no request.
        assertEquals("两次密码输入不一致！", ShadowToast.getTextOfLatestToast());
        type(s, R.id.new_password_again, "newpw1");
        s.findViewById(R.id.todo_sure_btn).performClick();
        waitFor(() -> toast("密码重置成功！"));
        // A successful reset closes both SetNewPassword and the ForgotPassword screen beneath it.
        assertTrue(s.isFinishing() && f.isFinishing());
        assertFalse(ApiServer.askedInClear("/port/passport/get_findpwd_verify")
                || ApiServer.askedInClear("/port/passport/get_findpwd_pwdreset"));

        login("tab2_04", "13800000000", "123456");
        // After the reset, the old password no longer logs in.
        waitFor(() -> toast("输入错误，请检查输入"));
        LoginActivity a = login("tab2_04", "13800000000", "newpw1");
        waitFor(() -> toast("登录成功！"));
        // A login from tab2_04 opens FeedBack and finishes the login screen.
        assertEquals(FeedBack.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void setNewPasswordWithoutNetworkSaysSoAndStays() throws Exception {
        // Starts SetNewPassword directly with the extras ForgotPassword would pass, skipping the
        // code steps.
        Intent start = new Intent().putExtra("phone", "13800000000").putExtra("verify", "1234");
        SetNewPassword s = Robolectric.buildActivity(SetNewPassword.class, start).setup().get();
        type(s, R.id.new_password, "newpw1");
        type(s, R.id.new_password_again, "newpw1");
        // The network goes off only after the screen is set up, so only the reset request fails.
        offline("https");
        s.findViewById(R.id.todo_sure_btn).performClick();
        waitFor(() -> toast("网络异常，请稍后重试"));
        // The screen stays open so the user can retry.
        assertFalse(s.isFinishing());
    }
}
