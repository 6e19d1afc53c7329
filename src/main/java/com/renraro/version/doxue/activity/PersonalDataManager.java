/*
 * Shows the nickname, phone and email held in the inherited preferences and opens one editor per
 * row with request code 100. When an editor answers 20, 22 or 24, the three fields are read again
 * from preferences; any other result leaves them as they are.
 */
package com.renraro.version.doxue.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.doxue.R;

/**
 * 个人资料管理：昵称、手机号、邮箱和密码，修改后返回 21 给个人中心
 */
public class PersonalDataManager extends BaseActivity {

	private TextView user_signature, user_phone, user_email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_activity_ziliao_manager);
		user_signature = (TextView) findViewById(R.id.user_signature);
		user_phone = (TextView) findViewById(R.id.user_phone);
		user_email = (TextView) findViewById(R.id.user_email);
		findViewById(R.id.layout02).setOnClickListener(this);
		findViewById(R.id.layout03).setOnClickListener(this);
		findViewById(R.id.layout04).setOnClickListener(this);
		findViewById(R.id.layout07).setOnClickListener(this);
		showData();
		// Set up front so the caller gets 21 however the screen is left, whether by goBack or by
		// the system back key.
		setResult(21);
	}

	private void showData() {
		user_signature.setText(preferences.getString("nickname", ""));
		user_phone.setText(preferences.getString("phone", ""));
		user_email.setText(preferences.getString("email", ""));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout02:
			startActivityForResult(new Intent(this, ChangeUsername.class), 100);
			break;
		case R.id.layout03:
			startActivityForResult(new Intent(this, ChangeMobilePhone.class), 100);
			break;
		case R.id.layout04:
			startActivityForResult(new Intent(this, ChangeEmail.class), 100);
			break;
		case R.id.layout07:
			startActivityForResult(new Intent(this, ChangePassword.class), 100);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// showData only redisplays what preferences already hold; a result of 0, for example,
		// redraws nothing.
		if (resultCode == 20 || resultCode == 22 || resultCode == 24) {
			showData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void goBack(View v) {
		finish();
	}
}
