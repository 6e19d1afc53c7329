package com.renraro.doxue.course;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;

import com.renraro.doxue.sql.DBHelper;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubserver.ApiServer;

/** Test helpers: the stand-in server, a uid stored the way the login screen stores it, waiting for loads. */
final class Support {
	private Support() {}

	static void server(String uid) {
		ApiServer.start();
		ApiServer.reset();
		if (uid != null) {
			ContentValues values = new ContentValues();
			values.put("username", "13800000000");
			values.put("password", "123456");
			values.put("uid", uid);
			values.put("imgurl", "");
			values.put("nickname", "");
			values.put("signature", "");
			new DBHelper(RuntimeEnvironment.getApplication()).insert(values);
		}
	}

	static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}
}
