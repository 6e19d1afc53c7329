package com.renraro.doxue.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import com.example.doxue.R;
import com.renraro.doxue.sql.DBHelper;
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
public class PersonalCenterTest {

    @Before
    public void setUp() {
        ApiServer.start();
        ApiServer.reset();
        ContentValues login = new ContentValues();
        login.put("uid", "7");
        new DBHelper(RuntimeEnvironment.getApplication()).insert(login);
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    public static boolean toast(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    @Test
    public void userInfoShowsTheProfileSavesItAndReturnsItToTheMyTab() throws Exception {
        UserInfoManager a = Robolectric.buildActivity(UserInfoManager.class).setup().get();
        waitFor(() -> text(a, R.id.text01).equals("小张"));
        assertTrue(((RadioButton) a.findViewById(R.id.radioMale)).isChecked());
        assertEquals("北京大学", text(a, R.id.text04));
        assertEquals("每天进步一点点", text(a, R.id.text05));

        ((EditText) a.findViewById(R.id.text01)).setText("张三");
        a.findViewById(R.id.radioFemale).performClick();
        ((EditText) a.findViewById(R.id.text05)).setText("新的签名");
        a.findViewById(R.id.menu_right).performClick();
        waitFor(() -> toast("修改成功"));
        a.goBack(null);
        assertEquals(21, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("张三", result.getStringExtra("username"));
        assertEquals("新的签名", result.getStringExtra("signature"));
        assertTrue(a.isFinishing());

        UserInfoManager again = Robolectric.buildActivity(UserInfoManager.class).setup().get();
        waitFor(() -> text(again, R.id.text01).equals("张三"));
        assertTrue(((RadioButton) again.findViewById(R.id.radioFemale)).isChecked());
        assertEquals("新的签名", text(again, R.id.text05));
    }

    @Test
    public void feedBackSendsTextAndEmailAndRefusesAnEmptyText() throws Exception {
        FeedBack a = Robolectric.buildActivity(FeedBack.class).setup().get();
        ((EditText) a.findViewById(R.id.comment_text02)).setText("me@mail.example");
        a.findViewById(R.id.menu_right).performClick();
        assertEquals("输入不能为空！", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.comment_text04)).setText("希望增加更多课程");
        a.findViewById(R.id.menu_right).performClick();
        waitFor(() -> toast("提交成功"));
    }
}
