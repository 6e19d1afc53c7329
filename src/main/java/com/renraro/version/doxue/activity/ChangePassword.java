/*
 * Collects the old password and the new one typed twice, checks them locally, and sends old, new
 * and uid through ChangePasswordTask. The task's reply reaches the handler as a JSON string, and
 * its msg is shown as a toast. Nothing is stored or changed on the device here.
 */
package com.renraro.version.doxue.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.doxue.R;
import com.renraro.version.task.ChangePasswordTask;
import com.renraro.version.utils.MbaParameters;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends BaseActivity{
	
	AlertDialog.Builder dialog;
	
	private EditText old_pswd;
	private EditText new_pswd;
	private EditText conform_pswd;
	
	private ImageView image_btn;
	
	private ChangePassword instance;
	
	private String uid;
	private String text01;
	private String text02;
	private String text03;
	
	/**
	 * Handles only what 0 and shows the server msg for success and failure alike, since flag is
	 * not read. An unparseable reply is only printed.
	 */
	private Handler handler = new Handler(){
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String result=(String) msg.obj;
				
				try {
					JSONObject obj = new JSONObject(result);
					String change_msg = obj.getString("msg");
					Toast.makeText(getBaseContext(), change_msg, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_activity_change_pswd);
		preferences = getSharedPreferences("DOUXUE", Context.MODE_PRIVATE);
		// Read once at creation. If no uid is stored, it is sent as an empty string.
		uid = preferences.getString("uid", "");
		instance = this;
		initView();
	}
	
	private void initView(){
		old_pswd = (EditText) findViewById(R.id.old_pswd);
		new_pswd = (EditText) findViewById(R.id.new_pswd);
		conform_pswd = (EditText) findViewById(R.id.conform_pswd);
		image_btn = (ImageView) findViewById(R.id.image_btn);
		
		image_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				text01 = old_pswd.getText().toString();
				text02 = new_pswd.getText().toString();
				text03 = conform_pswd.getText().toString();
				
				// If any of the three boxes is empty, the empty-input dialog appears and nothing
				// is sent.
				if(TextUtils.isEmpty(text01) || TextUtils.isEmpty(text02) || TextUtils.isEmpty(text03)){
					dialog = new AlertDialog.Builder(ChangePassword.this);
			        dialog.setTitle("提示");
			        dialog.setMessage("输入不能为空！");
			        // The empty listener simply lets the button close the dialog.
			        dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
		            dialog.create().show();
				}else{
					// The comparison is exact, including case and spaces, so "abc" and "abc "
					// differ and show the mismatch dialog. The old password is never compared with
					// the new one.
					if(!text02.equals(text03)){
						dialog = new AlertDialog.Builder(ChangePassword.this);
				        dialog.setTitle("提示");
				        dialog.setMessage("新密码不一致！");
				        dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						});
			            dialog.create().show();
					}else{
						MbaParameters parameters = new MbaParameters();
						parameters.add("oldpassword", text01);
						parameters.add("newpassword", text02);
						parameters.add("uid", uid);

						ChangePasswordTask changePasswordTask = new ChangePasswordTask(instance, handler);
						changePasswordTask.execute(parameters);
					}
				}
			}
		});
	}
	
	/**
	 * Closes the screen without setting a result.
	 */
	public void goBack(View v){
		finish();
	}

}
