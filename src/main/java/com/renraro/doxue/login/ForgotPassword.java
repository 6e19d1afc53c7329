/*
 * Password-recovery screen: asking for a code checks the phone number, starts a 65-second
 * countdown that locks the code button, and fetches the code on a worker thread whose JSON reply
 * reaches MyHandler on the main thread. The next button only checks that both fields are
 * non-empty, then hands the phone number and typed code to SetNewPassword without checking the
 * code here. The handler has to exist before the worker starts, and a failed request cancels the
 * countdown and restores the button.
 */
package com.renraro.doxue.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.doxue.R;
import com.renraro.cuplmba.utils.Utils;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends Activity implements View.OnClickListener {
	private RelativeLayout next_sure_btn;// 确定
	private TextView code_btn;// 获取验证码
	private TimeCount time;// 时间倒计时
	/**
	 * Built anew on each code request from the click handler on the main thread, so its messages
	 * are handled on the main thread.
	 */
	private MyHandler myHandler;
	private EditText phone_number;// 手机号
	private EditText input_code;// 验证码
	private ProgressDialog mDialog;
	AlertDialog.Builder dialog;
	/**
	 * Number taken at the latest code request; the worker itself reads the phone field again when
	 * it builds the URL.
	 */
	private String mobileStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		setContentView(R.layout.activity_forgot_password);

		// Static reference that goBack works through.
		instance = this;
		init();
	}

	public static ForgotPassword instance;

	public void init() {
		phone_number = (EditText) findViewById(R.id.phone_number);
		input_code = (EditText) findViewById(R.id.input_code);

		// 限制验证码输入框的输入长度
		InputFilter[] filter = new InputFilter[1];
		// Caps the code field at 4 characters; further typed characters are dropped.
		filter[0] = new InputFilter.LengthFilter(4);
		input_code.setFilters(filter);
		code_btn = (TextView) findViewById(R.id.code_btn);
		next_sure_btn = (RelativeLayout) findViewById(R.id.next_sure_btn);
		code_btn.setOnClickListener(this);
		next_sure_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 获取验证码
		case R.id.code_btn:
			// Empty input and input rejected by Utils.isMobileNO each only show a toast; only a
			// number that passes both checks starts the countdown and the request.
			mobileStr = phone_number.getText().toString();
			if (TextUtils.isEmpty(mobileStr)) {
				Toast.makeText(getApplicationContext(), "请输入手机号码",
						Toast.LENGTH_SHORT).show();
			} else {
				boolean isMobileNo = Utils.isMobileNO(mobileStr);
				if (!isMobileNo) {
					Toast.makeText(getApplicationContext(), "请输入正确的手机号码",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "正在获取验证码",
							Toast.LENGTH_SHORT).show();

					// 65000 ms total with a tick every 1000 ms; each tick keeps the button
					// unclickable until onFinish re-enables it.
					time = new TimeCount(65000, 1000);// 构造CountDownTimer对象
					time.start();// 开始计算

					// The handler is assigned before the thread starts, so run() never finds
					// myHandler unset when it posts its result.
					myHandler = new MyHandler();
					Thread thread2 = new Thread(requestThread);
					thread2.start();

				}
			}
			break;
		// 下一步
		case R.id.next_sure_btn:

			// 关闭键盘
			View view = getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}

			// 判断手机输入框和验证码输入框，是否为空
			if (phone_number.getText().toString().equals("")
					|| input_code.getText().toString().equals("")) {

				dialog = new AlertDialog.Builder(this);
				dialog.setTitle("提示");
				dialog.setMessage("文本框不能为空，请输入！");
				dialog.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				dialog.create().show();
			} else {
				// 跳转
				Intent intent = new Intent(ForgotPassword.this,
						SetNewPassword.class);
				intent.putExtra("phone", phone_number.getText().toString());
				intent.putExtra("verify", input_code.getText().toString());
				startActivity(intent);
			}

			break;
		default:
			break;
		}
	}

	public void goBack(View v) {

		instance.onDestroy();
		finish();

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
			code_btn.setClickable(false);// 防止重复点击
			// Integer division truncates, e.g. 30500 ms left shows 倒计时30秒.
			code_btn.setText("倒计时" + millisUntilFinished / 1000 + "秒");
		}
	}

	Runnable requestThread = new Runnable() {

		@Override
		public void run() {

			// Runs on the worker thread; the phone number in the URL is the field's text at this
			// moment.
			HttpClient client = new HttpClient();

			String url = "https://m.edusite.example/port/passport/get_findpwd_verify?phone="
					+ phone_number.getText().toString();
			GetMethod method = new GetMethod(url);

			try {
				// Waits 700 ms before sending the request.
				Thread.sleep(700);

				client.executeMethod(method);
				byte[] responseBody = method.getResponseBody();
				// Decodes the reply with the platform default charset before JSON parsing.
				String strResponse = new String(responseBody);
				JSONObject obj = new JSONObject(strResponse);

				// Both "flag" and "data" must be present; a missing key throws JSONException and
				// the failure message 1 is sent instead.
				String resultState = obj.getString("flag").toString();
				String msg_code = obj.getString("data").toString();

				Bundle bundle = new Bundle();
				bundle.putString("result_state", resultState);
				bundle.putString("msg_code", msg_code);

				// A new Message has what 0, so the handler takes it as a server reply rather than
				// the failure code 1.
				Message msg = new Message();
				msg.setData(bundle);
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
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, including after a failure message has been sent.
				method.releaseConnection();
			}
		}
	};

	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// CountDownTimer.cancel does not call onFinish, so onFinish is called directly to
			// reset the button text and make it clickable again.
			if (msg.what == 1) {// 请求失败：停止倒计时
				Toast.makeText(getApplicationContext(), "网络异常，请稍后重试",
						Toast.LENGTH_SHORT).show();
				time.cancel();
				time.onFinish();
				return;
			}
			Bundle bundle = msg.getData();

			String resultState = bundle.getString("result_state");
			String msg_code = bundle.getString("msg_code");

			// "1" means the code was sent; any other flag shows the reply's data string as the
			// toast text.
			if (resultState.equals("1")) {
				Toast.makeText(getApplicationContext(), "验证码获取成功！",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), msg_code + "",
						Toast.LENGTH_SHORT).show();
			}

		}
	}
}
