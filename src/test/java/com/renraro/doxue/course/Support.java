package com.renraro.doxue.course;

import android.content.ContentValues;

import com.renraro.doxue.sql.DBHelper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;

import stubserver.ApiServer;

/** Test helpers: the stand-in server, a uid stored the way the login screen stores it, a form POST. */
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

	/** POSTs an url-encoded form to the stand-in server and answers the body. */
	static String post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://m.courses.example" + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
