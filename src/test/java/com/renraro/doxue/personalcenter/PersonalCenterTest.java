/*
 * Robolectric tests drive the personal-center screens (profile editor, feedback form, settings
 * page) against the local ApiServer and the app's SQLite helper. Before each test, setUp starts
 * and resets the server and stores a login row with uid 7, which these screens then read as the
 * current user. The static helpers (text, toast, open, checked, confirm) read views, poll toasts
 * and answer dialogs so each test reads as a short script of taps and checks. The settings tests
 * reopen SetMore several times, so the order of those opens matters.
 */
package com.renraro.doxue.personalcenter;

import static com.renraro.version.doxue.login.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import com.example.buttommenu01.MainActivity;
import com.example.doxue.R;
import com.renraro.doxue.sql.DBHelper;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {

    @Before
    public void setUp() {
        // Reset runs before every test so what one test saved on the server, such as the edited
        // profile, is not seen by the next.
        ApiServer.start();
        ApiServer.reset();
        // A row in DBHelper's user table is what the screens take as the logged-in user; uid 7 is
        // the profile the server answers for.
        ContentValues login = new ContentValues();
        login.put("uid", "7");
        new DBHelper(RuntimeEnvironment.getApplication()).insert(login);
    }

    /**
     * Compares against the newest toast only, so an older toast with the same text does not count;
     * it returns false while no toast has been shown, which lets waitFor keep polling.
     */
    public static boolean toast(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Casts to EditText, so it only suits the input fields of these screens.
     */
    static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    @Test
    public void userInfoShowsTheProfileSavesItAndReturnsItToTheMyTab() throws Exception {
        // setup() runs the activity through create, start and resume, but the profile arrives
        // later, so the test polls until the name field is filled.
        UserInfoManager a = Robolectric.buildActivity(UserInfoManager.class).setup().get();
        waitFor(() -> text(a, R.id.text01).equals("小张"));
        assertTrue(((RadioButton) a.findViewById(R.id.radioMale)).isChecked());
        assertEquals("北京大学", text(a, R.id.text04));
        assertEquals("每天进步一点点", text(a, R.id.text05));

        ((EditText) a.findViewById(R.id.text01)).setText("张三");
        // Choosing female here is checked again after the reopen below, proving the gender was
        // saved too.
        a.findViewById(R.id.radioFemale).performClick();
        ((EditText) a.findViewById(R.id.text05)).setText("新的签名");
        // menu_right is the save action in the header; success is reported only by the toast.
        a.findViewById(R.id.menu_right).performClick();
        waitFor(() -> toast("修改成功"));
        // Going back returns the edited name and signature to the caller with result code 21 and
        // finishes the screen.
        a.goBack(null);
        assertEquals(21, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("张三", result.getStringExtra("username"));
        assertEquals("新的签名", result.getStringExtra("signature"));
        assertTrue(a.isFinishing());

        // A fresh instance loads from the server again, so seeing the new values shows the save
        // reached it, not just the old screen's fields.
        UserInfoManager again = Robolectric.buildActivity(UserInfoManager.class).setup().get();
        waitFor(() -> text(again, R.id.text01).equals("张三"));
        assertTrue(((RadioButton) again.findViewById(R.id.radioFemale)).isChecked());
        assertEquals("新的签名", text(again, R.id.text05));
    }

    @Test
    public void userInfoForAUidTheServerNoLongerKnowsSaysSo() throws Exception {
        // A second row with uid 99 is added after setUp's uid 7; the test expects the screen to
        // ask for 99, which the server does not know, so an error toast appears and the name stays
        // empty.
        ContentValues gone = new ContentValues();
        gone.put("uid", "99");
        new DBHelper(RuntimeEnvironment.getApplication()).insert(gone);
        UserInfoManager a = Robolectric.buildActivity(UserInfoManager.class).setup().get();
        waitFor(() -> toast("网络异常，请稍后重试"));
        assertEquals("", text(a, R.id.text01));
    }

    @Test
    public void feedBackSendsTextAndEmailAndRefusesAnEmptyText() throws Exception {
        // Only the email is filled, so the comment text is empty and the toast appears at once,
        // without waiting for the network.
        FeedBack a = Robolectric.buildActivity(FeedBack.class).setup().get();
        ((EditText) a.findViewById(R.id.comment_text02)).setText("me@mail.example");
        a.findViewById(R.id.menu_right).performClick();
        assertEquals("输入不能为空！", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.comment_text04)).setText("希望增加更多课程");
        a.findViewById(R.id.menu_right).performClick();
        waitFor(() -> toast("提交成功"));
        // The feedback path must not be among the requests that askedInClear reports.
        assertFalse(ApiServer.askedInClear("/port/comment/do_feedback_add"));
    }

    /**
     * Each call builds a new SetMore, so anything it shows after a reopen must have been stored,
     * not kept in memory.
     */
    static SetMore open() {
        return Robolectric.buildActivity(SetMore.class).setup().get();
    }

    static boolean checked(Activity a, int id) {
        return ((RadioButton) a.findViewById(id)).isChecked();
    }

    /**
     * Clicks the positive button of the newest dialog, then idles the main looper so the work that
     * click posts finishes before the asserts.
     */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void clarityAndNetworkAreKeptAcrossReopens() {
        SetMore a = open();
        // On first open the defaults are radio03 for clarity and wifi_radio02 for the network
        // option.
        assertTrue(checked(a, R.id.radio03) && checked(a, R.id.wifi_radio02));
        a.findViewById(R.id.radio01).performClick();
        a.findViewById(R.id.wifi_radio01).performClick();
        // Leaving the screen stores the current choices, which the next open reads back.
        a.goBack(null);
        SetMore b = open();
        assertTrue(checked(b, R.id.radio01) && checked(b, R.id.wifi_radio01));
        b.findViewById(R.id.radio02).performClick();
        b.goBack(null);
        SetMore c = open();
        assertTrue(checked(c, R.id.radio02) && checked(c, R.id.wifi_radio01));
        // Two saves still leave one settings row, because saving deletes the old row before
        // inserting (see DBHelperTest).
        assertEquals(1, new DBHelper(c).querySettable().getCount());
    }

    @Test
    public void cacheSizeIsShownAndDropsAfterAClearAndAboutOpens() throws Exception {
        // 2048 zero bytes in the cache dir show as 2048 / 1024 = "2.00KB"; after the clear the
        // size reads "0.00B".
        Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "img.cache").toPath(), new byte[2048]);
        SetMore a = open();
        TextView size = a.findViewById(R.id.set_huancun);
        assertEquals("2.00KB", size.getText().toString());
        a.findViewById(R.id.set_huancun_delete).performClick();
        confirm();
        assertEquals("0.00B", size.getText().toString());

        a.findViewById(R.id.about_doxue).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AboutDoxue.class.getName(), next.getComponent().getClassName());
        // Building AboutDoxue from the captured intent checks that it starts without throwing.
        Robolectric.buildActivity(AboutDoxue.class, next).setup();
    }

    @Test
    public void logoutEmptiesTheUserAndCartAndClosesTheTabHost() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        ContentValues cart = new ContentValues();
        cart.put("vid", "12");
        db.insert_BuiedTable(cart);
        // The uid is also kept in the DOUXUE preferences; logout must empty it along with the user
        // and cart tables.
        RuntimeEnvironment.getApplication().getSharedPreferences("DOUXUE", Context.MODE_PRIVATE).edit().putString("uid", "7").commit();
        // The tab host is started before SetMore so logout has a host activity to finish as well.
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();

        SetMore a = open();
        a.findViewById(R.id.exit_btn_layout_set).performClick();
        confirm();
        assertEquals(0, db.query().getCount());
        assertEquals(0, db.queryBuied().getCount());
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("DOUXUE", Context.MODE_PRIVATE).getString("uid", ""));
        // Logout finishes both the settings screen and the tab host.
        assertTrue(a.isFinishing() && host.isFinishing());
    }
}
