/*
 * Signs a user in with a login name and password, then caches the returned profile locally. A
 * login click checks the network status first, then that neither trimmed field is empty. It then
 * hands both values in MbaParameters to a LoginTask together with this activity's handler. The
 * handler acts only on what 0: it parses msg.obj as JSON and saves the user fields and token to
 * the "DOUXUE" preferences. It then opens the personal center and finishes. The username saved
 * there pre-fills the field the next time this screen opens; other buttons open the
 * forgot-password and registration screens.
 */
package com.renraro.version.doxue.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.doxue.R;
import com.renraro.version.doxue.activity.BaseActivity;
import com.renraro.version.doxue.activity.PersonalCenterActivity;
import com.renraro.version.task.LoginTask;
import com.renraro.version.utils.MbaParameters;
import com.renraro.version.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText et_username, et_password;
	private ImageView left_image,register_button;
	private RelativeLayout login_layout;
	/**
	 * username is kept in a field so the handler can store it once the response arrives.
	 */
	private String username, password, last_username;
	private String token, uid, nickname, ctime, phone, email, location, headimg,
			signature;

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_activity_login);
		// 获取共享参数
		preferences = getSharedPreferences("DOUXUE", MODE_PRIVATE);
		last_username = preferences.getString("username", "");
		editor = preferences.edit();
		initView();
	}

	/**
	 * 组件的初始化
	 */
	private void initView() {
		et_username = (EditText) findViewById(R.id.et_username);
		et_username.setText(last_username);
		et_password = (EditText) findViewById(R.id.et_password);
		left_image = (ImageView) findViewById(R.id.left_image);
		login_layout = (RelativeLayout) findViewById(R.id.login_layout);
		register_button =(ImageView)findViewById(R.id.register_button);
		left_image.setOnClickListener(this);
		login_layout.setOnClickListener(this);
		register_button.setOnClickListener(this);	
	}

	/**
	 * 返回上一个页面
	 */
	public void goBack(View v) {
		this.finish();
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.login_layout:
			// Both values are trimmed here, so leading or trailing spaces are neither checked nor
			// sent.
			username = et_username.getText().toString().trim();
			password = et_password.getText().toString().trim();
			// The network check comes first, so empty-field dialogs appear only while a connection
			// is reported.
			if (checkNetWorkStatus(this)) {
			if (TextUtils.isEmpty(username)) {
				Utils.showDialog01(this, "用户名不能为空");
			} else {
				if (TextUtils.isEmpty(password)) {
					Utils.showDialog01(this, "密码不能为空");
				} else {
					// 进行网络请求
					MbaParameters parameters = new MbaParameters();
					parameters.add("loginname", username);
					parameters.add("password", password);
					LoginTask loginTask = new LoginTask(this, handler);
					loginTask.execute(parameters);
				}
			}
			}else{
				Toast.makeText(this, "网络没有连接!", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.left_image:
			// 进入设置密码页面
			intent = new Intent(this, ForgotPassword.class);
			startActivity(intent);
			break;
		case R.id.register_button:
			intent=new Intent(this,RegisterActivity.class);
			startActivity(intent);
		default:
			break;
		}
	}

	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 0:
				// Expects {"data":{"token":...,"user":{"uid",...}}}. getString returns the nested
				// objects as text, which is then parsed again; a missing key throws JSONException
				// and skips the remaining saves.
				String result = (String) msg.obj;
				try {
					JSONObject root = new JSONObject(result);
					String data = root.getString("data");
					JSONObject dataObj = new JSONObject(data);
					String user = dataObj.getString("user");
					token = dataObj.getString("token");
					JSONObject userObj = new JSONObject(user);
					uid = userObj.getString("uid");
					nickname = userObj.getString("uname");
					ctime = userObj.getString("ctime");
					phone = userObj.getString("phone");
					email = userObj.getString("email");
					location = userObj.getString("location");
					headimg = userObj.getString("headimg");
					signature = userObj.getString("signature");

					// Saves the name as typed by the user, not a server value; onCreate reads it
					// back to pre-fill the login field.
					editor.putString("username", username);
					editor.putString("uid", uid);
					editor.putString("token", token);
					editor.putString("nickname", nickname);
					editor.putString("ctime", ctime);
					editor.putString("phone", phone);
					editor.putString("email", email);
					editor.putString("location", location);
					editor.putString("headimg", headimg);
					editor.putString("signature", signature);
					// commit writes synchronously on the UI thread, so the saved values exist
					// before the next activity starts.
					editor.commit();

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sits after the try block, so navigation happens whether or not parsing
				// succeeded.
				Intent intent = new Intent(LoginActivity.this ,PersonalCenterActivity.class);
				startActivity(intent);
				finish();
				break;
				default:
					break;
			}
		}
	};
}
