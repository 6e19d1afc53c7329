/*
 * Lets the user submit a new email address for the stored uid and, once the server accepts it,
 * saves that address to the DOUXUE preferences. The confirm tap rejects empty input, then sends
 * uid and email through ChangeEmailTask, whose reply reaches the handler as a JSON string. Leaving
 * by the back key or goBack returns result code 22 to the caller.
 */
package com.renraro.version.doxue.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.doxue.R;
import com.renraro.version.task.ChangeEmailTask;
import com.renraro.version.utils.MbaParameters;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeEmail extends BaseActivity{
	
	AlertDialog.Builder dialog;
	private ChangeEmail instance;
	private String uid;
	private ImageView sure_btn;
	private EditText et_useremail;
	private String email;
	private SharedPreferences.Editor editor;
	
	/**
	 * Handles only what 0. The server's msg is shown whether or not the change succeeded, but the
	 * address is stored only on flag "1".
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
					String flag = obj.getString("flag");
					
					if(flag.equals("1")){
						// Saves the email field, which holds the last submitted text, not whatever
						// the box holds when the reply arrives.
						editor.putString("email", email);
						editor.commit();						
					}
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
		setContentView(R.layout.version_activity_edit_useremail);
		instance = this;
		preferences = getSharedPreferences("DOUXUE", Context.MODE_PRIVATE);
		editor  = preferences.edit();
		// Read once at creation. An absent uid is sent as an empty string.
		uid = preferences.getString("uid", "");
		et_useremail = (EditText) findViewById(R.id.et_useremail);
		sure_btn = (ImageView) findViewById(R.id.sure_btn);
		sure_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				email = et_useremail.getText().toString();
				if(TextUtils.isEmpty(email)){
	            	dialog = new AlertDialog.Builder(ChangeEmail.this);
			        dialog.setTitle("提示");
			        dialog.setMessage("输入不能为空！");
			        // The listener is empty, so pressing the button only closes the dialog.
			        dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
		            dialog.create().show();
	            }else{
	            	MbaParameters parameters = new MbaParameters();
					parameters.add("uid", uid);
					parameters.add("email", email);

					ChangeEmailTask changeEmailTask = new ChangeEmailTask(instance, handler);
					changeEmailTask.execute(parameters);
	            }	
			}
		});
	}
	
	public void goBack(View v){
		Intent data = new Intent();
		setResult(22, data);
		finish();
	}
	
	/**
	 * On the back key, finishes with result 22, the same as goBack. It returns false for every
	 * key, so no key event is reported as handled here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent data = new Intent();
			setResult(22, data);
			finish();
		}
		return false;
	}
	
}
