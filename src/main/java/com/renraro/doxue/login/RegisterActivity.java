/*
 * Runs a phone-number sign-up screen where the user asks for an SMS-style verification code and
 * then submits phone, password and code. Each server call runs on a new background thread through
 * a Runnable field, which reads the JSON "flag" and "msg" fields and posts them in a Bundle to a
 * Handler that shows a toast on the UI thread. Requesting a code also starts a 65-second countdown
 * on the code button. Each Handler is assigned just before its thread starts, and the Runnable
 * dereferences it when posting the result.
 */
package com.renraro.doxue.login;

import android.app.Activity;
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
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.doxue.R;
import com.renraro.cuplmba.utils.Utils;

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

/**
 * Handles clicks on the code button and the submit button itself; the agreement row and the back
 * buttons use their own handlers.
 */
public class RegisterActivity extends Activity implements View.OnClickListener{
	
	private EditText phone_number,input_code,input_password;
	private TextView code_btn;
	private RelativeLayout register_sure_btn,register_xieyi_layout;
	private LinearLayout menu_right;
	private ProgressDialog mDialog;
	/**
	 * Replaced with a new countdown on each accepted code request.
	 */
	private TimeCount time;
	private String mobileStr;
	private RegisterActivity instance;
	/**
	 * Null until the first code request, because it is only created in code_btn_void.
	 */
	private MyHandler myHandler;
	/**
	 * Null until the first submit click creates it.
	 */
	private MyHandler01 myHandler01;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_register);
		instance =this;
		initView();
	}
	
	public void initView(){
		register_xieyi_layout = (RelativeLayout) findViewById(R.id.register_xieyi_layout);
		register_xieyi_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RegisterActivity.this,UserAgreement.class);
				startActivity(intent);
			}
		});
		phone_number = (EditText) findViewById(R.id.phone_number);
		input_code = (EditText) findViewById(R.id.input_code);
		code_btn = (TextView) findViewById(R.id.code_btn);
		input_password = (EditText) findViewById(R.id.input_password);
		register_sure_btn = (RelativeLayout) findViewById(R.id.register_sure_btn);
		code_btn.setOnClickListener(this);
		register_sure_btn.setOnClickListener(this);
		// Caps the verification code field at 4 characters.
		input_code.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
	}
	
	public void goBack(View v){
		finish();
	}
	
	public void goBack01(View v){
		finish();
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.code_btn:
			// peekDecorView can return null while the window has no decor view yet, so the
			// keyboard is only hidden when a view exists.
			View code_view = getWindow().peekDecorView();
			if (code_view != null) {		
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(code_view.getWindowToken(),
						0);
			}
			code_btn_void();
			break;
		case R.id.register_sure_btn:
			View sure_view = getWindow().peekDecorView();
			if (sure_view != null) {		
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(sure_view.getWindowToken(),
						0);
			}
			// Created here on the UI thread so the no-argument Handler binds to the main looper
			// and can update views from handleMessage.
			myHandler01 = new MyHandler01();
			Thread thread01 = new Thread(requestThread01);
			thread01.start();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order: empty text, then Utils.isMobileNO, and only input passing both starts
	 * the countdown and the request. With an empty field the first toast shows and no timer or
	 * thread starts.
	 */
	public void code_btn_void(){
		mobileStr = phone_number.getText().toString();
		if (TextUtils.isEmpty(mobileStr)) {
			Toast.makeText(getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT)
					.show();
		} else if (!Utils.isMobileNO(mobileStr)) {
			Toast.makeText(getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT)
					.show();
		}else {
			Toast.makeText(getApplicationContext(), "正在获取验证码", Toast.LENGTH_SHORT)
			.show();
			// 65000 ms total with 1000 ms ticks. Integer division in onTick turns 64999 ms left
			// into "64".
			time = new TimeCount(65000, 1000);
			time.start();
			myHandler = new MyHandler();
			Thread thread = new Thread(requestThread);
			thread.start();
		}
		
	}
	
	class MyHandler01 extends Handler {
		public MyHandler01() {
		}

		public MyHandler01(Looper L) {
			super(L);
		}

		// 接收数据
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 在这里可以进行UI操作
			Bundle b = msg.getData();
			String result_state = b.getString("result_state");
			String msg_code = b.getString("msg_code");
		
			// A flag of "1" means success. Any other flag shows the server's "msg" text instead.
			if(result_state.equals("1")){
				Toast.makeText(getApplicationContext(), "注册成功！", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getApplicationContext(), msg_code+"", Toast.LENGTH_SHORT).show();
				// Re-enables the code button after a failed registration so the user can request a
				// new code.
				code_btn.setEnabled(true);
			}
		}
	}
	
	Runnable requestThread01 = new Runnable() {

		@Override
		public void run() {

			String url = "https://m.school.example/port/passport/reg";
			HttpPost post = new HttpPost(url);
			 // Form fields are read from the views on this background thread at the moment it
			 // runs, not at click time.
			 List<NameValuePair> params = new ArrayList<NameValuePair>(); 
             //添加手机号、密码和验证码参数
             params.add(new BasicNameValuePair("phone", phone_number.getText().toString()));
             params.add(new BasicNameValuePair("password", input_password.getText().toString()));
             params.add(new BasicNameValuePair("verify", input_code.getText().toString()));
             try {
                 //将参数封装到HttpEntity中,并指定编码
                 HttpEntity entity = new UrlEncodedFormEntity(params,"UTF-8");
                 //将指定了参数的HttpEntity作为参数设置到HttpPost当中
                 post.setEntity(entity);
                 //自带客户端
                 DefaultHttpClient client = new DefaultHttpClient();
                 //执行post
                 HttpResponse response  = client.execute(post);
                 
                 // Both "flag" and "msg" must be present. JSONObject.getString throws
                 // JSONException otherwise, which is caught below, and in that case no message
                 // reaches the handler and no toast appears.
                 String data01 = EntityUtils.toString(response.getEntity());
         		JSONObject jb = new JSONObject(data01);
				String result_state = jb.getString("flag").toString();
				String msg_code = jb.getString("msg").toString();

				Bundle b = new Bundle();
				b.putString("result_state", result_state);
				b.putString("msg_code", msg_code);

				Message msg = new Message();
				msg.setData(b);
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
	
	/*定时器 */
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
			// Set on every tick, so the button stays unclickable for the whole countdown.
			code_btn.setClickable(false);// 防止重复点击
			code_btn.setText("倒计时"+millisUntilFinished / 1000 + "秒");
		}
	}
	
	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		// 接收数据
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 在这里可以进行UI操作
			Bundle b = msg.getData();
			String result_state = b.getString("result_state");
			String msg_code = b.getString("msg_code");

			// Same flag convention as registration: "1" is success, anything else shows the server
			// message.
			if(result_state.equals("1")){
				Toast.makeText(getApplicationContext(), "验证码获取成功！", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getApplicationContext(), msg_code+"", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	Runnable requestThread = new Runnable() {

		@Override
		public void run() {
			// Uses the commons-httpclient API, unlike the registration request, which uses
			// org.apache.http.
			HttpClient httpClient = new HttpClient();
			GetMethod httpGet = new GetMethod(
					"https://m.school.example/port/passport/get_reg_verify?phone="+phone_number.getText().toString());
			try {
				// Waits 700 ms before sending. An interrupt here skips the request and posts
				// nothing.
				Thread.sleep(700);
				httpClient.executeMethod(httpGet);
				byte[] testByte = httpGet.getResponseBody();
				// Decodes the body with the platform default charset.
				String data01 = new String(testByte);
				JSONObject jb = new JSONObject(data01);
				String result_state = jb.getString("flag").toString();
				String msg_code = jb.getString("msg").toString();

				Bundle b = new Bundle();
				b.putString("result_state", result_state);
				b.putString("msg_code", msg_code);

				Message msg = new Message();
				msg.setData(b);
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
}
