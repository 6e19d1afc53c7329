/*
 * Login screen: the button checks both fields are non-empty, shows a progress dialog and runs
 * LoginThread, which posts the credentials to the login endpoint and fills the static user fields
 * from the reply. LoginThread reports what 0 or 1 to the handler on the main thread; on success
 * the handler stores a salted PBKDF2 hash of the password with the profile through DBHelper and
 * shared preferences, then opens the next screen chosen by the tab_select and course_type extras
 * given in onCreate. The launching intent must carry both extras, since equals is called on them.
 */
package com.renraro.doxue.login;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.doxue.R;
import com.renraro.doxue.BaseActivity;
import com.renraro.doxue.course.CourseBuied;
import com.renraro.doxue.course.CourseDetails;
import com.renraro.doxue.course.DaLiBao;
import com.renraro.doxue.personalcenter.BuiedCar;
import com.renraro.doxue.personalcenter.FeedBack;
import com.renraro.doxue.personalcenter.SetMore;
import com.renraro.doxue.personalcenter.UserInfoManager;
import com.renraro.doxue.sql.DBHelper;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	/**
	 * Static reference to the latest created instance, set in onCreate.
	 */
	public static LoginActivity instance;
	private EditText username_text, password_text;
	private RelativeLayout btn_login, back_password;
	public static Message msg;
	public static String password_save, username_login;
	private ProgressDialog mDialog;
	private String responseMsg = "";
	private String vid;
	private String tab_select;
	private String course_type = "";
	/**
	 * Set by loginServer on the worker thread and read later by the handler and goback on the main
	 * thread.
	 */
	public static String uid = "", nickname = "", signature = "";
	public static String headimg;// 存储个人头像
	// 处理登录结果
	Handler handler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 0:// 登录成功
				mDialog.cancel();
				Toast.makeText(getApplicationContext(), "登录成功！",
						Toast.LENGTH_SHORT).show();

				// 保存密码（只存加盐的单向散列“盐:PBKDF2值”，不存明文）
				String username = username_text.getText().toString();
				String password = password_text.getText().toString();
				// 16 random salt bytes and a 256-bit key from 10000 iterations give 24 Base64
				// characters, a colon and 44 Base64 characters, 69 in all.
				byte[] salt = new byte[16];
				new SecureRandom().nextBytes(salt);
				try {
					byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
							.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
					password = Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
				} catch (GeneralSecurityException e) {
					// If the algorithm is unavailable an empty string is stored and the row is
					// still inserted.
					password = "";
				}
				ContentValues values = new ContentValues();
				values.put("username", username);
				values.put("password", password);
				values.put("uid", uid);
				values.put("imgurl", headimg);
				values.put("nickname", nickname);
				values.put("signature", signature);
				helper = new DBHelper(getApplicationContext());
				helper.insert(values);
				// commit writes the preferences synchronously before the next screen opens.
				getSharedPreferences("DOUXUE", MODE_PRIVATE).edit().putString("uid", uid).putString("user_nickname", nickname)
						.putString("signature", signature).commit();
				Intent intent = new Intent();
				// --------tab1标签页
				// 当前界面属于tab1界面（进入的是课程详情），上一个界面的课程为一般课程
				if (tab_select.equals("tab1")
						&& course_type.equals("一般课程")) {

					intent.setClass(LoginActivity.this,
							CourseDetails.class);
					intent.putExtra("vid", vid);
					startActivity(intent);// 开启Intent
					finish();

				} else if (tab_select.equals("tab2_01")) {// --------tab2_购买课程界面
					intent.setClass(LoginActivity.this,
							CourseBuied.class);
					startActivity(intent);// 开启Intent
					finish();
				} else if (tab_select.equals("tab_gologin")) {
					goback();
				} else if (tab_select.equals("tab2_02")) {

					intent.setClass(LoginActivity.this,
							BuiedCar.class);
					startActivity(intent);// 开启Intent
					finish();

				} else if (tab_select.equals("tab2_03")) {
					intent.setClass(LoginActivity.this, UserInfoManager.class);
					startActivity(intent);// 开启Intent
					finish();
				} else if (tab_select.equals("tab2_04")) {
					intent.setClass(LoginActivity.this,
							FeedBack.class);
					startActivity(intent);// 开启Intent
					finish();
				} else if (tab_select.equals("tab2_05")) {

					intent.setClass(LoginActivity.this,
							SetMore.class);
					startActivity(intent);// 开启Intent
					finish();
				} else if (tab_select.equals("tab1")
						&& course_type.equals("大礼包")) {
					intent.setClass(LoginActivity.this,
							DaLiBao.class);
					intent.putExtra("vid", vid);
					startActivity(intent);// 开启Intent
					finish();
				} else {
					finish();
				}
				break;
			// Failure: loginServer returned false, whether from a wrong flag or from any
			// exception.
			case 1:
				mDialog.cancel();
				Toast.makeText(getApplicationContext(), "输入错误，请检查输入",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public static DBHelper helper;
	public static String brandname;
	public static String orgname;
	public static String address;
	public static String website;
	public static String mobile;
	public static String email;
	public static String weixin;
	public static String personal_photo_URL;// 用户照片URL
	public static String cookie_ID; // cookie唯一标识符
	public static Cookie appCookie; // 网络访问的cookie

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		instance = this;
		Intent intent = this.getIntent(); // 获取该Activity的启动Intent
		Bundle bundle = intent.getExtras();
		// Both extras are required; a missing one leaves a null that the equals calls below throw
		// on.
		tab_select = bundle.getString("tab_select");
		course_type = bundle.getString("course_type");
		// vid is read only when a course screen will be opened afterwards.
		if (tab_select.equals("tab1")) {
			vid = bundle.getString("vid");
		}
		if (course_type.equals("大礼包")) {
			vid = bundle.getString("vid");
		}
		username_text = (EditText) findViewById(R.id.username_text);
		password_text = (EditText) findViewById(R.id.password_text);
		btn_login = (RelativeLayout) findViewById(R.id.login_btn_layout_set);
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 用户名或密码为空
				if (username_text.getText().toString().equals("")
						|| password_text.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "输入不能为空，请检查输入",
							Toast.LENGTH_SHORT).show();
				} else {// 显示进度条并在线程中登录
					mDialog = new ProgressDialog(LoginActivity.this);
					mDialog.setTitle("登陆");
					mDialog.setMessage("正在登陆服务器，请稍后...");
					mDialog.show();
					// The dialog is created before the thread starts, so the handler can always
					// cancel it.
					Thread loginThread = new Thread(new LoginThread());
					loginThread.start();
				}
			}
		});
		back_password = (RelativeLayout) findViewById(R.id.login_btn_layout);
		back_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this,
						ForgotPassword.class);
				startActivity(intent);
			}
		});

		LinearLayout menu_right = (LinearLayout) findViewById(R.id.menu_right);
		menu_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				startActivity(intent);
			}
		});

	}

	// 线程，利用HttpPost方法联网先服务器发送用户名和密码
	class LoginThread implements Runnable {
		/**
		 * Reads the fields on this worker thread, then reports the outcome as what 0 or 1.
		 */
		public void run() {
			// 获取用户名和密码，请求访问服务器
			String username = username_text.getText().toString();
			String password = password_text.getText().toString();
			boolean bool = false;// 保存是否登陆成功
			bool = loginServer(username, password);

			System.out.println("----------------------------bool is :" + bool
					+ "----------response:" + responseMsg);
			// The obtained message is also kept in the static msg field.
			msg = handler.obtainMessage();
			if (bool) {
				msg.what = 0;
				handler.sendMessage(msg);
			}
			else {
				msg.what = 1;
				handler.sendMessage(msg);

			}
		}
	}

	/**
	 * 通过HttpPost方法访问服务器
	 * 
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 * @return 返回登陆是否成功
	 */
	private boolean loginServer(String username, String password) {
		// Returns true only when the request, both JSON parses and all four user fields succeed
		// and flag is "1"; any exception leaves false.
		boolean loginValidate = false;
		// 访问URL
		String urlPath = "https://m.edusite.example/port/passport/login";

		HttpPost post = new HttpPost(urlPath);
		// 将用户名和密码放入HttpPost中
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("loginname", username));
		params.add(new BasicNameValuePair("password", password));
		try {
			// Waits 700 ms before sending the request.
			Thread.sleep(700);
			// Sends loginname and password form-encoded as UTF-8.
			HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			post.setEntity(entity);
			HttpResponse httpResponse = new DefaultHttpClient().execute(post);
			String result = EntityUtils.toString(httpResponse.getEntity());

			// data and user are read as text and parsed again, so the reply must nest user inside
			// data.
			JSONObject obj = new JSONObject(result);
			String flag = obj.getString("flag");// 登录返回的标志，1为成功
			String msg = obj.getString("msg");
			String data = obj.getString("data");
			// 解析data
			JSONObject json_data = new JSONObject(data);
			String user = json_data.getString("user");

			// 解析json_data中的用户信息
			JSONObject json_user = new JSONObject(user);
			// The user fields are stored before flag is checked, so a reply with flag other than
			// "1" can still overwrite them.
			uid = json_user.getString("uid");
			nickname = json_user.getString("uname");
			headimg = json_user.getString("headimg");
			signature = json_user.getString("signature");

			if (flag.equals("1")) {
				loginValidate = true;
			} else {
				loginValidate = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return loginValidate;// 返回登陆是否成功
	}

	// 跳转回去
	public void goback() {
		Intent data = new Intent();
		data.putExtra("nickname", nickname);
		data.putExtra("signature", signature);
		setResult(22, data);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Closes without setting a result.
	 */
	public void goBack(View v) {

		finish();
	}
}
