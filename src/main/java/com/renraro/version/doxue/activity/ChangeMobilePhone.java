/*
 * Binds a new mobile number through two posts to the same endpoint: type "0" asks for a
 * verification code to be sent to the number, and type "1" submits the number, code and uid to
 * make the change. Each call runs as a Runnable on a new Thread with a blocking HttpClient post.
 * The parsed flag and msg travel in a Bundle to a Handler that is created on the main thread just
 * before the thread starts. Requesting a code also starts a 65 second TimeCount, which is
 * cancelled early if the request fails. A confirmed change saves the number and finishes with
 * result code 24.
 */
package com.renraro.version.doxue.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.doxue.R;
import com.renraro.cuplmba.utils.Utils;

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

public class ChangeMobilePhone  extends BaseActivity implements View.OnClickListener{
	
	private EditText phone_number;
	private EditText input_code;
	
	private TextView code_btn;
	
	private String mobileStr;
	private MyHandler myHandler;
	private MyHandler01 myHandler01;
	
	private TimeCount time;
	
	private String uid;
	private String code;
	
	private ImageView sure_btn;
	
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_activity_bind_new_phone);
		preferences = getSharedPreferences("DOUXUE", Context.MODE_PRIVATE);
		// Read once at creation and sent only in the confirm request. An absent uid is an empty
		// string.
		uid = preferences.getString("uid", "");
		
		editor = preferences.edit();
		initView();
	}
	
	private void initView(){
		phone_number = (EditText) findViewById(R.id.et_username);
		input_code = (EditText) findViewById(R.id.et_code);
		sure_btn = (ImageView) findViewById(R.id.sure_btn);
		
		code_btn = (TextView) findViewById(R.id.receive_code);
		code_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Hiding the soft keyboard needs a window token, so this step is skipped while the
				// decor view does not exist yet.
				View view = getWindow().peekDecorView();
                if(view != null)
                {
                InputMethodManager inputmanger = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(),0);
                }
				code_btn_void();
			}
		});
		
		sure_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				View view = getWindow().peekDecorView();
                if(view != null)
                {
                InputMethodManager inputmanger = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(),0);
                }
                code = input_code.getText().toString();
				// Only the code is checked here. The number sent is whatever the phone field holds
				// when the thread runs.
				if(TextUtils.isEmpty(code)){
					Toast.makeText(getBaseContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
				}else{
					// The handler is created on the main thread before the thread starts. This way
					// run() never sees a null field, and the reply is handled on the main looper.
					myHandler01 = new MyHandler01();
					Thread thread01 = new Thread(requestThread01);
					thread01.start();
				}
			}
		});
	}

		/**
		 * Asks the server to send a code, with "type" 0 marking this step. Any network or parse
		 * error becomes a failure message, so the countdown still stops.
		 */
		Runnable requestThread = new Runnable() {
			@Override
			public void run() {
				String url = "https://m.edu-portal.example/port/passport/change_mobile";
				HttpPost post = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				params.add(new BasicNameValuePair("phone", phone_number.getText().toString()));
				params.add(new BasicNameValuePair("type", "0"));
				
				try {
					HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
					post.setEntity(entity);
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpResponse response = httpClient.execute(post);
					// The body must be a JSON object with flag and msg. A missing field throws
					// JSONException and takes the failure path.
					String data01 = EntityUtils.toString(response.getEntity());
					JSONObject obj = new JSONObject(data01);
					String flag = obj.getString("flag").toString();
					String msg_result = obj.getString("msg").toString();
					
					Bundle bundle = new Bundle();
					bundle.putString("result_state", flag);
					bundle.putString("msg_code", msg_result);
					
					Message msg = new Message();
					msg.setData(bundle);
					myHandler.sendMessage(msg);
					
				} catch (HttpException e) {
					e.printStackTrace();
					sendFailure(myHandler);
				} catch (IOException e) {
					e.printStackTrace();
					sendFailure(myHandler);
				} catch (JSONException e) {
					e.printStackTrace();
					sendFailure(myHandler);
				}
			}
		};

		/**
		 * Confirms the change with "type" 1 plus the entered code and the uid. The reply goes to
		 * MyHandler01.
		 */
		Runnable requestThread01 = new Runnable() {
			@Override
			public void run() {
				String url = "https://m.edu-portal.example/port/passport/change_mobile";
				HttpPost post = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("phone", phone_number.getText().toString()));
				params.add(new BasicNameValuePair("type", "1"));
				params.add(new BasicNameValuePair("code", code));
				params.add(new BasicNameValuePair("uid", uid));
				
				try {
					HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
					post.setEntity(entity);
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpResponse response = httpClient.execute(post);
					String data01 = EntityUtils.toString(response.getEntity());
					JSONObject obj = new JSONObject(data01);
					String flag = obj.getString("flag").toString();
					String msg_result = obj.getString("msg").toString();
					
					Bundle bundle = new Bundle();
					bundle.putString("result_state", flag);
					bundle.putString("msg_code", msg_result);
					
					Message msg = new Message();
					msg.setData(bundle);
					myHandler01.sendMessage(msg);
				} catch (HttpException e) {
					e.printStackTrace();
					sendFailure(myHandler01);
				} catch (IOException e) {
					e.printStackTrace();
					sendFailure(myHandler01);
				} catch (JSONException e) {
					e.printStackTrace();
					sendFailure(myHandler01);
				}
			}
		};

		// 请求失败时按失败的回复处理：停止倒计时并提示
		private void sendFailure(Handler handler) {
			// Uses flag "0", which both handlers treat as failure. For MyHandler01 that means only
			// a toast, and the screen stays open.
			Bundle bundle = new Bundle();
			bundle.putString("result_state", "0");
			bundle.putString("msg_code", "网络异常，请稍后重试");
			Message msg = new Message();
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	
	@Override
	public void onClick(View v) {
		// Does the same as the receive_code listener, for a view whose id is code_btn.
		switch (v.getId()) {
		case R.id.code_btn:
			View view = getWindow().peekDecorView();
            if(view != null)
            {
            InputMethodManager inputmanger = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(),0);
            }
			code_btn_void();break;
		}
	}
	
	public void code_btn_void(){
		mobileStr = phone_number.getText().toString();
		if (TextUtils.isEmpty(mobileStr)) {
			Toast.makeText(getApplicationContext(), "请输入手机号码",Toast.LENGTH_SHORT).show();
		} else {
			// Utils.isMobileNO decides which formats are accepted. Only a number that passes
			// starts the countdown and the request.
			if (!Utils.isMobileNO(mobileStr)) {
				Toast.makeText(getApplicationContext(), "请输入正确的手机号码",Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "正在获取验证码",Toast.LENGTH_SHORT).show();
				
				// 65000 ms with 1000 ms ticks: the label starts near 65 seconds and counts down.
				// For example, 64350 ms left shows 64 because of integer division.
				time = new TimeCount(65000, 1000);
				time.start();
    			
    			myHandler = new MyHandler();
				Thread thread = new Thread(requestThread);
				thread.start();
    		}
		}	
	}

    class MyHandler extends Handler{

		public MyHandler() {
		}

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String resultState = bundle.getString("result_state");
			String msg_code = bundle.getString("msg_code");

			// On success the countdown keeps running. On any other flag it is cancelled and the
			// button is enabled again at once, so the user can retry.
			if (resultState.equals("1")) {
				Toast.makeText(getApplicationContext(), "验证码获取成功！", Toast.LENGTH_SHORT).show();
			} else {
				time.cancel();
				code_btn.setText("重新获取");
	    		code_btn.setClickable(true);
				Toast.makeText(getApplicationContext(), String.valueOf(msg_code),Toast.LENGTH_SHORT).show();
			}
		}
	}
    
    class MyHandler01 extends Handler{

		public MyHandler01() {
		}

		public MyHandler01(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String resultState = bundle.getString("result_state");
			String msg_code = bundle.getString("msg_code");

			if (resultState.equals("1")) {
				Toast.makeText(getApplicationContext(), msg_code, Toast.LENGTH_SHORT).show();
				
				// Stores mobileStr, the number captured when the code was requested, rather than
				// reading the field again.
				editor.putString("phone", mobileStr);
				editor.commit();
				
				Intent data = new Intent();
				// Result code 24 with an empty Intent tells the caller the number changed.
				setResult(24, data);
				finish();
			} else {
				Toast.makeText(getApplicationContext(), msg_code, Toast.LENGTH_SHORT).show();
			}
		}
	}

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
			// Disables the button on every tick, so it stays unclickable for the whole countdown.
			// onFinish and a failed code request both make it clickable again.
			code_btn.setClickable(false);
    		code_btn.setText("倒计时"+millisUntilFinished / 1000+"秒");
		}
	}
}
