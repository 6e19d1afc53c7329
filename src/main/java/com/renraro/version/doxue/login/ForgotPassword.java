/*
 * Resets a forgotten password in two network steps: first request a verification code for a phone
 * number, then submit the phone, code and new password. Each step starts a Runnable on a new
 * background thread. The Runnable waits 700 ms, sends an HTTP GET and reads a JSON reply's "flag",
 * "data" and (for the reset) "msg". It posts these strings in a Bundle to a handler created on the
 * UI thread just before the thread starts. A flag of "1" means success. A failed code request
 * stops the countdown and re-enables the code button; a successful reset closes the screen.
 */
package com.renraro.version.doxue.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.doxue.R;
import com.renraro.cuplmba.utils.Utils;
import com.renraro.version.doxue.activity.BaseActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends BaseActivity implements View.OnClickListener {

	/**
	 * The background Runnables read these fields directly when they build their request URLs.
	 */
	private EditText edit_new_password, phone_number, input_code;
	private TextView code_btn;
	private String mobileStr;
	private ProgressDialog mDialog;
	private RelativeLayout next_sure_btn;
	AlertDialog.Builder dialog;
	/**
	 * Assigned in onClick before the reset thread is started, so requestThread01 always finds it
	 * set and bound to the UI thread's looper.
	 */
	private MyHandlerClass myHandler01;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_activity_forgotpswd);
		initView();
	}

	/**
	 * 组件的初始化
	 */
	private void initView() {
		edit_new_password = (EditText) findViewById(R.id.edit_new_password);
		phone_number = (EditText) findViewById(R.id.et_username);
		input_code = (EditText) findViewById(R.id.et_code);
		// Limits the verification code input to 4 characters.
		input_code.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				4) });
		code_btn = (TextView) findViewById(R.id.receive_code);
		next_sure_btn = (RelativeLayout) findViewById(R.id.set_new_pasw_layout);
		code_btn.setOnClickListener(this);
		next_sure_btn.setOnClickListener(this);
	}

	/**
	 * 返回上一个页面
	 */
	public void goBack(View v) {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.receive_code:
			mobileStr = phone_number.getText().toString();
			if (TextUtils.isEmpty(mobileStr)) {
				Toast.makeText(getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT)
						.show();
			} else {
				// Checks run in order: empty first, then the Utils.isMobileNO format check, so
				// only a non-empty, well-formed number starts the request.
				if (!Utils.isMobileNO(mobileStr)) {
					Toast.makeText(getApplicationContext(), "请输入正确的手机号码",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "正在获取验证码", Toast.LENGTH_SHORT).show();
					// 65000 ms in 1000 ms ticks: the button stays disabled and counts down in
					// whole seconds until onFinish re-enables it.
					time = new TimeCount(65000, 1000);
					time.start();
					// Created here on the UI thread before the worker starts, so the worker's
					// sendMessage has a handler to reach and handleMessage runs where views can be
					// touched.
					myHandler = new MyHandler();

					Thread thread = new Thread(requestThread);
					thread.start();
				}
			}
			break;
		case R.id.set_new_pasw_layout:
			// 隐藏软键盘

			View view = getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			// Compares the raw text without trimming, so a field holding only spaces passes this
			// check.
			if (phone_number.getText().toString().equals("")
					|| input_code.getText().toString().equals("")
					|| edit_new_password.getText().toString().equals("")) {
				dialog = new AlertDialog.Builder(this);
				dialog.setTitle("提示");
				dialog.setMessage("文本框不能为空，请输入！");
				dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				dialog.create().show();
			} else {
				Thread thread01 = new Thread(requestThread01);
				 myHandler01=new MyHandlerClass();
				 thread01.start();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * URL-encodes a query parameter value; falls back to the raw value.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	Runnable requestThread = new Runnable() {
		public void run() {
			HttpClient httpClient = new HttpClient();
			GetMethod httpGet = new GetMethod(
					"https://m.portal.example/port/passport/get_findpwd_verify?phone="
							+ phone_number.getText().toString());
			String resultState;
			String msg_code;

			try {
				Thread.sleep(700);
				httpClient.executeMethod(httpGet);
				byte[] responseBytes = httpGet.getResponseBody();
				// Decodes the body with the platform's default charset.
				String response = new String(responseBytes);
				JSONObject obj = new JSONObject(response);
				resultState = obj.getString("flag").toString();
				msg_code = obj.getString("data").toString();
				Bundle bundle = new Bundle();
				bundle.putString("result_state", resultState);
				bundle.putString("msg_code", msg_code);
				Message msg = new Message();
				msg.setData(bundle);
				// Sent only after all steps succeed; any caught exception just prints a stack
				// trace, so no message arrives and the countdown keeps running to its end.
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

	Runnable requestThread01 = new Runnable() {
		public void run() {
			HttpClient httpClient = new HttpClient();
			// All three query values go through encodeParam before being joined into the reset
			// URL.
			GetMethod httpGet = new GetMethod(
					"https://m.portal.example/port/passport/get_findpwd_pwdreset?phone="
							+ encodeParam(phone_number.getText().toString()) + "&newpwd="
							+ encodeParam(edit_new_password.getText().toString())
							+ "&verify=" + encodeParam(input_code.getText().toString()));
			String resultState;
			String msg_code, msg_code_info;

			try {
				Thread.sleep(700);
				httpClient.executeMethod(httpGet);
				byte[] responseBytes = httpGet.getResponseBody();
				String response = new String(responseBytes);
				JSONObject obj = new JSONObject(response);
				resultState = obj.getString("flag").toString();
				msg_code_info = obj.getString("msg").toString();
				msg_code = obj.getString("data").toString();
				Bundle bundle = new Bundle();
				bundle.putString("result_state", resultState);
				bundle.putString("msg_info", msg_code_info);
				bundle.putString("msg_code", msg_code);
				Message msg = new Message();
				msg.setData(bundle);
				// As with the code request, a failure before this point sends nothing, so the UI
				// shows no result.
				myHandler01.sendMessage(msg);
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

	// 定义一个handler
	private MyHandler myHandler;

	/**
	 * The no-argument constructor binds to the looper of the creating thread; onClick creates it
	 * on the UI thread.
	 */
	class MyHandler extends Handler {

		public MyHandler() {
		}

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 显示请求返回后的结果
			Bundle bundle = msg.getData();

			String resultState = bundle.getString("result_state");
			String msg_code = bundle.getString("msg_code");

			// On any flag other than "1", cancels the countdown and restores the button at once,
			// then shows the server's "data" text as the reason.
			if (resultState.equals("1")) {
				Toast.makeText(getApplicationContext(), "验证码获取成功！", Toast.LENGTH_SHORT).show();

			} else {
				time.cancel();
				code_btn.setText("重新获取");
				code_btn.setClickable(true);

				Toast.makeText(getApplicationContext(),
						msg_code + "", Toast.LENGTH_SHORT).show();

			}
		}
	};
	
	class  MyHandlerClass extends Handler{
		
		public MyHandlerClass() {
		}

		public MyHandlerClass(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();

			String resultState = bundle.getString("result_state");
			String msg_code = bundle.getString("msg_code");
			String msg_code_info = bundle.getString("msg_info");
			// Success closes this screen. On failure the server's "msg" text is shown and the
			// screen stays open for another try.
			if (resultState.equals("1")) {
				
				Toast.makeText(getApplicationContext(), "密码重置成功！", Toast.LENGTH_SHORT).show();
				finish();
			}else{
				Toast.makeText(getApplicationContext(),
						msg_code_info + "", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/* 定义一个倒计时的内部类 */
	private TimeCount time;

	/**
	 * While running, each tick disables the code button and shows the remaining whole seconds;
	 * finishing restores the retry label and makes it clickable again.
	 */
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

			code_btn.setClickable(false);
			// Integer division drops the fraction, e.g. 42300 ms left displays 42.
			code_btn.setText("倒计时" + millisUntilFinished / 1000 + "秒");
		}
	}
}
