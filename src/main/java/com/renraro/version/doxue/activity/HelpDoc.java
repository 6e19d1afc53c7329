/*
 * Shows the help document layout as a static screen with no data of its own, and goBack closes it.
 */
package com.renraro.version.doxue.activity;

import android.os.Bundle;
import android.view.View;

import com.example.doxue.R;

public class HelpDoc extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.version_activity_help_document);
		
	}
	
	public void goBack(View v) {
		finish();
	}

}
