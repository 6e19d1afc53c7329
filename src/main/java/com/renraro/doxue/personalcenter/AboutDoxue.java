/*
 * A static page with no title bar that only shows its layout and closes on the back control.
 */
package com.renraro.doxue.personalcenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.example.doxue.R;

/**
 * 关于: the about page, opened from the settings screen.
 */
public class AboutDoxue extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView, or requesting the feature throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_doxue);
	}

	public void goBack(View v) {
		finish();
	}
}
