/*
 * Shows and edits the signed-in user's profile. onCreate reads the uid from the local account
 * table through DBHelper, then an AsyncTask fetches the profile by HTTP GET and fills the name,
 * sex, college and signature fields. Tapping menu_right starts a worker thread that POSTs the
 * edited fields, and MyHandler shows the server's message as a toast on the main thread. A reply
 * flag of "0" records the new name and signature, which goBack and the back key hand to the caller
 * with result code 21. The uid, the fetched values and the change state are fields shared by the
 * UI thread, the worker thread and the task.
 */
package com.renraro.doxue.personalcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.example.doxue.R;
import com.renraro.doxue.sql.DBHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.GetMethod;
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

public class UserInfoManager extends Activity {
	private EditText text01;
	private RadioButton radioMale;
	private RadioButton radioFemale;
	private EditText text04;
	private EditText text05;
	private LinearLayout menu_right;
	private String college;
	private String uname;
	private String sex;
	private String location;
	private String signature;
	/**
	 * Holds the uid of the last row read in onCreate. If the table has no rows it stays null, and
	 * string concatenation then makes the GET URL end in uid=null.
	 */
	private String uid_query;
	/**
	 * province, city and area are set only by onActivityResult with result code 20; until then
	 * they are posted as empty strings.
	 */
	private String province = "";
	private String city = "";
	private String area = "";
	/**
	 * Becomes "1" only after a save reply with flag "0"; goBack and onKeyDown check it to decide
	 * whether to return result 21 with the saved values.
	 */
	private String do_change = "0";
	private String signature_text = "";
	private String username = "";
	/**
	 * Label text of the checked radio button. It starts as 男, so if the group is never touched the
	 * POST sends sex 1.
	 */
	private String sex_type = "男";
	private MyHandler myHandler;
	private Thread thread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_info);
		text01 = (EditText) findViewById(R.id.text01);
		radioMale = (RadioButton) findViewById(R.id.radioMale);
		radioFemale = (RadioButton) findViewById(R.id.radioFemale);
		text04 = (EditText) findViewById(R.id.text04);
		text05 = (EditText) findViewById(R.id.text05);
		menu_right = (LinearLayout) findViewById(R.id.menu_right);
		menu_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The handler is created here, on the main thread, so it binds to the main looper
				// and can touch views when the worker posts to it; each tap starts a fresh thread.
				myHandler = new MyHandler();
				thread = new Thread(requestThread);
				thread.start();
			}
		});
		// 获取单选按钮资源
		RadioGroup group = (RadioGroup) this.findViewById(R.id.radioGroup);

		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// Reads the checked button's label rather than its id; the worker later maps that
				// label to the numeric sex code.
				int radioButtonId = arg0.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) UserInfoManager.this
						.findViewById(radioButtonId);
				sex_type = rb.getText().toString();
			}
		});
		DBHelper db = new DBHelper(getApplicationContext());
		Cursor cursor = db.query();
		// Walks every row, so if several accounts are stored the uid of the last row wins.
		while (cursor.moveToNext()) {
			uid_query = cursor.getString(cursor.getColumnIndex("uid"));
			Log.d("", uid_query);
		}
		// Started only after uid_query is set, because doInBackground builds its URL from it.
		UpdateTextTask task = new UpdateTextTask(this);
		task.execute();

	}

	Runnable requestThread = new Runnable() {

		@Override
		public void run() {
			// Hides the soft keyboard before the request; peekDecorView returns null if the window
			// has no decor yet, so the check skips that case.
			View view = getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			HttpPost post = new HttpPost(
					"http://m.eduportal.example/port/ucenter/set_info");
			NameValuePair pair1 = new BasicNameValuePair("uid", uid_query);
			NameValuePair pair2 = new BasicNameValuePair("uname", text01
					.getText().toString());
			// The label 女 sends "2"; any other label, including the default 男, sends "1".
			String sex = "1";
			if (sex_type.equals("女")) {
				sex = "2";
			} else {
				sex = "1";
			}
			NameValuePair pair3 = new BasicNameValuePair("sex", sex);
			NameValuePair pair4 = new BasicNameValuePair("intention_college",
					text04.getText().toString());
			NameValuePair pair5 = new BasicNameValuePair("signature", text05
					.getText().toString());
			@SuppressWarnings("unused")
			String location_1 = province + city + area;
			NameValuePair pair6 = new BasicNameValuePair("province", province);
			NameValuePair pair7 = new BasicNameValuePair("city", city);
			NameValuePair pair8 = new BasicNameValuePair("area", area);
			pairs.add(pair1);
			pairs.add(pair2);
			pairs.add(pair3);
			pairs.add(pair4);
			pairs.add(pair5);
			pairs.add(pair6);
			pairs.add(pair7);
			pairs.add(pair8);
			try {
				// Form-encodes the eight pairs as UTF-8 so that non-ASCII names and signatures
				// reach the server intact.
				HttpEntity entity = new UrlEncodedFormEntity(pairs, "UTF-8");
				post.setEntity(entity);
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse response = httpClient.execute(post);
				String data = EntityUtils.toString(response.getEntity());
				JSONObject obj = new JSONObject(data);
				// A missing flag or msg key throws JSONException, which reports failure as message
				// 1, the same as a network error.
				String flag = obj.getString("flag").toString();
				String msg_info = obj.getString("msg").toString();
				Bundle b = new Bundle();
				b.putString("result_state", msg_info);
				b.putString("flag", flag);
				Message msg = new Message();
				msg.setData(b);
				// A new Message has what 0, so handleMessage treats it as a server reply rather
				// than a failure.
				myHandler.sendMessage(msg);

			} catch (HttpException e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(1);
			} catch (IOException e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(1);
			} catch (JSONException e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(1);
			}
		}

	};

	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 此处可以更新UI
			if (msg.what == 1) {// 保存失败
				Toast.makeText(getApplicationContext(), "网络异常，请稍后重试",
						Toast.LENGTH_SHORT).show();
				return;
			}
			Bundle b = msg.getData();
			// A flag of "0" counts as a successful save: the current name and signature text are
			// kept for return to the caller. The server's msg is shown in every case.
			if (b.getString("flag").equals("0")) {
				do_change = "1";
				signature_text = text05.getText().toString();
				username = text01.getText().toString();

			}
			String msg_info = b.getString("result_state");
			Toast.makeText(getApplicationContext(), msg_info,
					Toast.LENGTH_SHORT).show();
		}
	}

	class UpdateTextTask extends AsyncTask<Void, Integer, Integer> {
		private UserInfoManager context;

		UpdateTextTask(UserInfoManager userInfoManager) {
			context = userInfoManager;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Void... params) {
			String url01 = "";
			HttpClient httpclient = new HttpClient();
			url01 = "http://m.eduportal.example/port/ucenter/get_user_info" + "?uid="
					+ uid_query;
			GetMethod httpget = new GetMethod(url01);
			try {
				httpclient.executeMethod(httpget);
				byte[] by = httpget.getResponseBody();
				// Decodes the body with the platform default charset.
				String response = new String(by);
				// The profile sits under "data"; getString yields its text, which is parsed again
				// as an object.
				String data = new JSONObject(response).getString("data");
				JSONObject obj01 = new JSONObject(data);
				uname = obj01.getString("uname");
				sex = obj01.getString("sex");
				location = obj01.getString("location");
				college = obj01.getString("intention_college");
				// Keys are read in order, so a missing key stops the reads there. For example, if
				// location is absent, sex is already set while college and signature stay null.
				signature = obj01.getString("signature");
			} catch (HttpException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The return value is unused; onPostExecute decides success from the sex field
			// instead.
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Integer integer) {
			// sex is still null when the request failed or the JSON broke before the sex key was
			// read.
			if (sex != null) {
				setData();
			} else {// 获取失败
				Toast.makeText(getApplicationContext(), "网络异常，请稍后重试",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	private void setData() {
		text01.setText(uname);
		// Only "1" selects the male button; any other code, such as "2", selects the female
		// button. sex is then replaced by the matching label.
		if (sex.equals("1")) {
			sex = "男";
			radioMale.setChecked(true);
		} else {
			sex = "女";
			radioFemale.setChecked(true);
		}
		text04.setText(college);
		text05.setText(signature);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 20 carries the province, city and area extras.
		if (20 == resultCode) {
			province = data.getExtras().getString("province");
			city = data.getExtras().getString("city");
			area = data.getExtras().getString("area");
			String result = province + " " + city + " " + area;
			text05.setText("321");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns the saved name and signature with result code 21 only if a save succeeded; otherwise
	 * it finishes without setting a result.
	 */
	public void goBack(View v) {
		if (do_change.equals("1")) {
			Intent data = new Intent();
			data.putExtra("username", username);
			data.putExtra("signature", signature_text);
			setResult(21, data);
			UserInfoManager.this.finish();
		} else {
			UserInfoManager.this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same rule as goBack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (do_change.equals("1")) {
				Intent data = new Intent();
				data.putExtra("username", username);
				data.putExtra("signature", signature_text);
				setResult(21, data);
				UserInfoManager.this.finish();
			} else {
				UserInfoManager.this.finish();
			}
		}
		return false;
	}
}
