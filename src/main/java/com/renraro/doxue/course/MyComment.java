/*
 * Sends a comment for the item named by the "vid" extra. A tap on menu_right starts
 * CommentTextTask. Its background step reads the uid from the local database and posts vid, uid
 * and the typed text as a form. It stores the reply's flag and msg in this activity's fields.
 * onPostExecute then shows msg and, when flag is "1", closes this screen and recreates
 * CourseComments.instance.
 */
package com.renraro.doxue.course;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.doxue.R;
import com.renraro.doxue.sql.DBHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpException;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyComment extends Activity implements View.OnClickListener {
	private LinearLayout menu_right;
	private EditText comment_text;
	/**
	 * Written in the background step and read in onPostExecute. flag stays null until a reply is
	 * parsed.
	 */
	private String msg;
	private String flag;
	private String vid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_book_comment);

		Bundle extra = this.getIntent().getExtras();
		vid = extra.getString("vid");

		comment_text = (EditText) findViewById(R.id.comment_text);

		menu_right = (LinearLayout) findViewById(R.id.menu_right);
		menu_right.setOnClickListener(this);
	}

	public void goBack(View v) {
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.menu_right:
			// Each tap starts a new task, so repeated taps send the comment again.
			CommentTextTask commentTextTask = new CommentTextTask(this);
			commentTextTask.execute();

			break;
		}
	}

	@SuppressLint("NewApi")
	class CommentTextTask extends AsyncTask<Void, Integer, Integer> {

		private Context context;

		CommentTextTask(Context context) {
			this.context = context;

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Integer doInBackground(Void... params) {
			List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			// 读取本地保存的uid
			DBHelper db = new DBHelper(getApplicationContext());
			Cursor cursor = db.query();
			String uid = "";

			// The uid of the last row read wins. With an empty table, uid stays "".
			while (cursor.moveToNext()) {

				uid = cursor.getString(cursor.getColumnIndex("uid"));

				Log.d("", uid);
			}
			cursor.close();
			db.close();
			// Shown when the request fails before the server's msg is read.
			msg = "网络异常，请稍后重试";
			String txt = comment_text.getText().toString();
			HttpPost httpPost = new HttpPost(
					"http://m.doxue.com/port/video/do_review_add");
			NameValuePair pairs1 = new BasicNameValuePair("vid", vid);
			NameValuePair pairs2 = new BasicNameValuePair("uid", uid);
			NameValuePair pairs3 = new BasicNameValuePair("txt", txt);
			params1.add(pairs1);
			params1.add(pairs2);
			params1.add(pairs3);

			try {
				// 把数据字段打包发送
				HttpEntity entity = new UrlEncodedFormEntity(params1, "UTF-8");
				httpPost.setEntity(entity);
				// 获得返回数据

				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpPost);
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				JSONObject obj01 = new JSONObject(strResult);
				// flag is read before msg. If "flag" is missing, msg keeps the network error text.
				// If only "msg" is missing, flag is set but msg keeps that text.
				flag = obj01.getString("flag");
				msg = obj01.getString("msg");
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The result is not used; onPostExecute works only from msg and flag.
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(Integer result) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			// Written with the constant first, so a null flag, for example after a failed request,
			// counts as failure.
			if ("1".equals(flag)) {
				MyComment.this.finish();
				CourseComments.instance.recreate();
			} else {
				Log.d("msg", String.valueOf(msg));
			}
		}

	}
}
