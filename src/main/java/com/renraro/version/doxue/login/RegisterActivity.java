/*
 * Registration screen where the user enters a phone number, requests a verification code for it,
 * then submits phone, password and code. Each network call runs on a plain background thread and
 * passes the server's flag and msg back in a Bundle. A Handler built on the main thread receives
 * them, shows toasts and adjusts the code button. A TimeCount countdown keeps the code button
 * locked after a request until it expires or a failed reply cancels it. Two text links open the
 * user agreement and privacy policy pages in ImageAdapterWebview.
 */
package com.renraro.version.doxue.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.doxue.R;
import com.renraro.cuplmba.utils.Utils;
import com.renraro.version.doxue.activity.BaseActivity;
import com.renraro.version.doxue.activity.ImageAdapterWebview;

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

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private EditText phone_number;
	private EditText input_code;
	private TextView code_btn; // 获取验证码按钮
	private EditText input_password;
	private RelativeLayout register_sure_btn;
	private ImageView register_button;
	private TextView text_02;
	private TextView text_04;
	private RegisterActivity instance;
	private LinearLayout menu_right;
	private ProgressDialog mDialog;
	private MyHandler myHandler;
	private TimeCount time;
	private String mobileStr;
	private MyHandler01 myHandler01;
	private RelativeLayout register_xieyi_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_activity_register);

		initView();
	}

	private void initView() {
		phone_number = (EditText) findViewById(R.id.et_username);
		
		input_code = (EditText) findViewById(R.id.et_code); // 验证码
		code_btn = (TextView) findViewById(R.id.receive_code);
		input_password = (EditText) findViewById(R.id.et_password);
		register_sure_btn = (RelativeLayout) findViewById(R.id.register_layout); // 注册按钮
		register_button = (ImageView) findViewById(R.id.register_button); // 返回按钮
		text_02 = (TextView) findViewById(R.id.text_02);
		text_04 = (TextView) findViewById(R.id.text_04);
		text_02.setOnClickListener(this);
		text_04.setOnClickListener(this);
		code_btn.setOnClickListener(this);
		
		register_sure_btn.setOnClickListener(this);
		register_button.setOnClickListener(this);
		
		// Caps the verification code field at 4 characters, whether typed or pasted.
		input_code.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.receive_code: // 获取验证码
			// peekDecorView returns null until the window's decor exists, so the keyboard is
			// hidden only when there is a window token to pass.
			View view0 = getWindow().peekDecorView();
			if (view0 != null) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view0.getWindowToken(), 0);
			}
			code_btn_void();
			break;
			
		case R.id.register_layout: // 注册按钮
			View view = getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			// Created here on the main thread, so handleMessage runs there and may touch views; it
			// must be assigned before the thread starts because the runnable sends to this field.
			myHandler01 = new MyHandler01();
			Thread thread01 = new Thread(requestThread01);
			thread01.start();
			break;
			
		case R.id.text_02:
			// Both links open the same web view activity with a title and a url extra; only the
			// page and title differ between the two cases.
			Intent intent02 = new Intent(RegisterActivity.this, ImageAdapterWebview.class);
			intent02.putExtra("title", "用户协议");
			intent02.putExtra("url", "http://m.school-portal.example/index/page/yonghuxieyi?type=1");
			startActivity(intent02);
			break;
			
		case R.id.text_04:
			Intent intent04 = new Intent(RegisterActivity.this, ImageAdapterWebview.class);
			intent04.putExtra("title", "隐私政策");
			intent04.putExtra("url", "http://m.school-portal.example/index/page/yinsizhengce?type=1");
			startActivity(intent04);
			
			break;
			
		case R.id.register_button: 
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 
	 * 获取验证码
	 */
	public void code_btn_void() {

		// Validation comes first: an empty number, or one Utils.isMobileNO rejects, only shows a
		// toast, and neither the countdown nor the request starts.
		mobileStr = phone_number.getText().toString();

		if (TextUtils.isEmpty(mobileStr)) {
			Toast.makeText(this.getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
		} else if (!Utils.isMobileNO(mobileStr)) {
			Toast.makeText(this.getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this.getApplicationContext(), "正在获取验证码", Toast.LENGTH_SHORT).show();
			// 65000 ms in total, ticking every 1000 ms; onTick shows whole seconds, e.g. 30500 ms
			// left shows 30 because integer division drops the remainder.
			time = new TimeCount(65000, 1000);
			time.start();
			// Assigned before the thread starts, since requestThread sends to this field as soon
			// as the reply is parsed.
			myHandler = new MyHandler();
			Thread thread = new Thread(requestThread);
			thread.start();
		}
	}

	/**
	 * Runs off the main thread and reads the phone field again rather than mobileStr. It sends a
	 * GET and forwards the JSON flag and msg to myHandler. Every caught exception is only logged
	 * and no message is sent, so the button stays locked until the countdown ends.
	 */
	Runnable requestThread = new Runnable() {
		@Override
		public void run() {
			HttpClient httpClient = new HttpClient();
			String getUrl = "https://m.school-portal.example/port/passport/get_reg_verify?phone=" + phone_number.getText().toString();
			GetMethod httpGet = new GetMethod(getUrl);
			try {
				// Waits 700 ms before the request; an interrupt during the wait skips the request
				// entirely.
				Thread.sleep(700);
				httpClient.executeMethod(httpGet);
				byte[] bytes = httpGet.getResponseBody();
				// new String(bytes) decodes the body with the platform default charset.
				String response = new String(bytes);
				JSONObject json = new JSONObject(response);
				String result_state = json.getString("flag").toString();// 返回是否成功
				String msg_code = json.getString("msg").toString();// 返回的msg
				Bundle bundle = new Bundle();
				bundle.putString("result_state", result_state);
				bundle.putString("msg_code", msg_code);
				Message msg = new Message();
				msg.setData(bundle);
				myHandler.sendMessage(msg);
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Closes the screen like the back image does; it has the public void (View) shape that an XML
	 * onClick attribute needs.
	 */
	public void goBack(View v) {
		finish();
	}

	class MyHandler extends Handler {
		/**
		 * The no-argument constructor binds to the looper of the creating thread; the Looper form
		 * lets a caller pick another.
		 */
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String result_state = bundle.getString("result_state");
			String msg_code = bundle.getString("msg_code");
			// Flag "1" means the code was sent; the countdown keeps running, so the button stays
			// locked. Any other flag stops the timer early, restores the retry label, re-enables
			// the button and shows the server's msg. Appending an empty string turns a null msg
			// into the text null.
			if (result_state.equals("1")) {
				Toast.makeText(RegisterActivity.this.getApplicationContext(), "验证码获取成功！", Toast.LENGTH_SHORT).show();
			} else {
				time.cancel();
				code_btn.setText("重新获取");
				code_btn.setClickable(true);
				Toast.makeText(RegisterActivity.this.getApplicationContext(), msg_code + "", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			code_btn.setText("重新获取");
			code_btn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Each tick reapplies setClickable(false), so the button stays locked for the whole
			// countdown.
			code_btn.setClickable(false);
			code_btn.setText("倒计时" + millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * Posts phone, password and verify as a UTF-8 form body read straight from the fields. Like
	 * the code request, it forwards flag and msg to myHandler01 and only logs failures, in which
	 * case no toast appears.
	 */
	Runnable requestThread01 = new Runnable() {
		public void run() {
			// 创建httpPost
			String url = "https://m.school-portal.example/port/passport/reg";
			HttpPost post = new HttpPost(url);

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("phone", phone_number.getText().toString()));
			params.add(new BasicNameValuePair("password", input_password.getText().toString()));
			params.add(new BasicNameValuePair("verify", input_code.getText().toString()));
			try {
				// 设置请求参数
				HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
				post.setEntity(entity);
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse response = httpClient.execute(post);
				String re = EntityUtils.toString(response.getEntity());
				JSONObject json = new JSONObject(re);
				String result_state = json.getString("flag").toString();// 返回是否成功
				String msg_result = json.getString("msg").toString();// 返回的msg

				Bundle bundle = new Bundle();
				bundle.putString("result_state", result_state);
				bundle.putString("msg_code", msg_result);
				Message msg = new Message();
				msg.setData(bundle);
				myHandler01.sendMessage(msg);
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	class MyHandler01 extends Handler {
		public MyHandler01() {
		}

		public MyHandler01(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String result_state = bundle.getString("result_state");
			String msg_code = bundle.getString("msg_code");
			// Flag "1" only shows a success toast and the screen stays open; otherwise the
			// server's msg is shown and setEnabled(true) is called on the code button.
			if (result_state.equals("1")) {
				Toast.makeText(RegisterActivity.this.getApplicationContext(),"注册成功！", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RegisterActivity.this.getApplicationContext(), msg_code + "", Toast.LENGTH_SHORT).show();
				code_btn.setEnabled(true);
			}
		}
	}
}
