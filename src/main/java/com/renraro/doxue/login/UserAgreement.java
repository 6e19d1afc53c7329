/*
 * Opens a full-screen page with no title bar, whose content is a WebView that loads the agreement
 * page; the back control closes it.
 */
package com.renraro.doxue.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.example.doxue.R;

/**
 * 用户协议: shows the site's user agreement page, opened from the registration screen.
 */
public class UserAgreement extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_agreement);
		WebView user_agreement = (WebView) findViewById(R.id.user_agreement);
		user_agreement.loadUrl("http://m.school-portal.example/index/page/yonghuxieyi?type=1");
	}

	public void goBack(View v) {
		finish();
	}
}
