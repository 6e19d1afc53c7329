/*
 * Sends user feedback to a remote endpoint. onCreate prepares a FeedBackTask, and a click on
 * menu_right runs feedBack, which hides the soft keyboard, rejects empty input and starts the
 * task. The task reads the stored uid and posts it with the two text fields as a UTF-8 form. It
 * then parses the JSON reply and shows its msg in a Toast on the main thread.
 */
package com.renraro.doxue.personalcenter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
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

public class FeedBack extends Activity implements View.OnClickListener {
	private FeedBackTask feedBackTask;
	private LinearLayout menu_right;
	private EditText comment_text02,comment_text04;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);
		//上传意见后台任务
		feedBackTask =new FeedBackTask(FeedBack.this);
		initData();
	}
	//获取控件
	private void initData() {
		menu_right = (LinearLayout) findViewById(R.id.menu_right);
		menu_right.setOnClickListener(this);
		comment_text02 = (EditText) findViewById(R.id.comment_text02);
		comment_text04 = (EditText) findViewById(R.id.comment_text04);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_right:
			feedBack();
			break;

		default:
			break;
		}
	}
	//上传意见
	public void feedBack(){
		//点击button后，强制关闭软键盘
				 View view = getWindow().peekDecorView();
				 if (view != null) {
				  InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				  inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				 }
				 // Both fields must be non-empty, and only the exact empty string is rejected, so
				 // text made only of spaces passes.
				 if (comment_text02.getText().toString().equals("") || comment_text04.getText().toString().equals("")) {
					 Toast.makeText(getBaseContext(), "输入不能为空！", Toast.LENGTH_SHORT).show();
				} else {
					// 每个AsyncTask只能执行一次
					if (feedBackTask.getStatus() != AsyncTask.Status.PENDING) {
						feedBackTask = new FeedBackTask(FeedBack.this);
					}
					feedBackTask.execute();
				}
	}
	//返回按钮
		public void goBack(View v) {
			finish();
		}

	class FeedBackTask extends AsyncTask<Void, Integer, Integer> {
		/**
		 * Holds the activity, which onPostExecute uses as the Toast context.
		 */
		private FeedBack context;
		private String msg;
		private String flag; // 返回值

		FeedBackTask(FeedBack feedBack) {
			context = feedBack;

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Integer doInBackground(Void... params) {
			String uid_query = "";
			DBHelper db = new DBHelper(getBaseContext());
			Cursor cursor = db.query();
			// Keeps the uid of the last row returned; with no rows, the empty string is sent.
			while (cursor.moveToNext()) {
				uid_query = cursor.getString(cursor.getColumnIndex("uid"));
			}
			String url = "https://m.service.example/port/comment/do_feedback_add";
			HttpPost request = new HttpPost(url);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			// The phone field is always sent empty; email comes from comment_text02 and txt from
			// comment_text04.
			pairs.add(new BasicNameValuePair("phone", ""));// 手机号码
			pairs.add(new BasicNameValuePair("email", comment_text02.getText().toString()));// 邮箱
			pairs.add(new BasicNameValuePair("uid", uid_query));// uid
			pairs.add(new BasicNameValuePair("txt", comment_text04.getText().toString()));// 评论内容
			try {
				HttpEntity params_encode = new UrlEncodedFormEntity(pairs,
						"UTF-8");
				request.setEntity(params_encode);
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse response = httpClient.execute(request);
				String data = EntityUtils.toString(response.getEntity());
				JSONObject obj = new JSONObject(data);
				// flag is read first, so a reply without "flag" throws JSONException before msg is
				// set. A reply without "msg" does the same, and both cases show the failure text.
				flag = obj.getString("flag");
				msg = obj.getString("msg");
			} catch (HttpException e) {
				// Failures are printed; msg then stays null on this task, and doInBackground
				// always returns null.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Integer integer) {

			// Shows the server's "msg" text, or a failure text if the request or parsing failed.
			Toast.makeText(context, msg != null ? msg : "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

	}
	
}
