/*
 * Finishes a password reset. It takes the phone and verification code from the launching Intent,
 * checks that the two new-password fields match, and sends all three values as query parameters of
 * a GET on a background thread. The worker posts to MyHandlerClass, which is created in onCreate.
 * A message with what == 1 means the request or parsing failed, and any other message carries the
 * server's flag, msg and data in a Bundle. A "1" flag closes both this screen and
 * ForgotPassword.instance.
 */
package com.renraro.doxue.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.doxue.R;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.json.JSONException;
import org.json.JSONObject;

public class SetNewPassword extends Activity implements View.OnClickListener {
	private String phone, verify, password;

	private EditText new_password, new_password_again;
	private RelativeLayout be_sure_btn;
	private MyHandlerClass myHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_password);
		// Created before any click, so the worker thread always has a handler to post to.
		myHandler = new MyHandlerClass();
		
		// The launching Intent must carry extras with "phone" and "verify". getExtras returns null
		// when there are none, and the next line would then fail.
		Bundle b = getIntent().getExtras();
		phone = b.getString("phone");
		verify = b.getString("verify");
		
		new_password = (EditText) findViewById(R.id.new_password);
		new_password_again = (EditText) findViewById(R.id.new_password_again);
		be_sure_btn = (RelativeLayout) findViewById(R.id.todo_sure_btn);

		be_sure_btn.setOnClickListener(this);
	}

	public void goBack(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.todo_sure_btn:
			View view = getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		// Exact string comparison, so two empty fields also pass. For example, "abc" and "abd"
		// show the mismatch toast and start no thread.
		if(new_password_again.getText().toString().equals(new_password.getText().toString())){
			Thread thread = new Thread(requestThread);
			thread.start();
		}else{
			Toast.makeText(getApplicationContext(), "两次密码输入不一致！", Toast.LENGTH_SHORT).show();
		}
			
			break;
		default:
			break;
		}
	}

	Runnable requestThread = new Runnable() {

		@Override
		public void run() {
			HttpClient httpClient = new HttpClient();
			try {
				// Only the new password is URL-encoded. Phone and verify are inserted as received.
				GetMethod httpGet = new GetMethod(
						"https://m.school.example/port/passport/get_findpwd_pwdreset?phone="+phone+
						"&newpwd="+URLEncoder.encode(new_password.getText().toString(), "UTF-8")+"&verify="+verify);
				Thread.sleep(700);
				httpClient.executeMethod(httpGet);
				byte[] testByte = httpGet.getResponseBody();
				String data01 = new String(testByte);
				JSONObject jb = new JSONObject(data01);
				String result_state = jb.getString("flag").toString();
				String msg_info = jb.getString("msg").toString();
				// "data" must be present as well as "flag" and "msg", or a JSONException leads to
				// the network-error toast.
				String msg_code = jb.getString("data").toString();
				
				Bundle b = new Bundle();
				b.putString("result_state", result_state);
				b.putString("msg_info", msg_info);
				b.putString("msg_code", msg_code);

				Message msg = new Message();
				msg.setData(b);
				myHandler.sendMessage(msg);

			} catch (HttpException e) {
				e.printStackTrace();
				// An empty message carries what == 1 and no Bundle, which is the failure signal
				// the handler checks for.
				myHandler.sendEmptyMessage(1);
			} catch (IOException e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(1);
			} catch (JSONException e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};
	
	class MyHandlerClass extends Handler {
		public MyHandlerClass() {
		}

		public MyHandlerClass(Looper L) {
			super(L);
		}

		// 接收数据
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 在这里可以进行UI操作
			if (msg.what == 1) {// 请求失败
				Toast.makeText(getApplicationContext(), "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
				return;
			}
			Bundle b = msg.getData();
			String result_state = b.getString("result_state");
			String msg_code = b.getString("msg_code");
			String msg_code_info = b.getString("msg_info");

			if (result_state.equals("1")) {
				Toast.makeText(getApplicationContext(), "密码重置成功！", Toast.LENGTH_SHORT).show();
				// Closes the earlier reset screen through its static instance field so the user
				// does not return to it.
				ForgotPassword.instance.finish();
				finish();
			}else{
				// On failure the server's "msg" text is shown, not its "data" value.
				Toast.makeText(getApplicationContext(), msg_code_info+"", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
