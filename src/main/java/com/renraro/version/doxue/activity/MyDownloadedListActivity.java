/*
 * Hosts the downloaded-courses fragment in a container and closes on the back control.
 */
package com.renraro.version.doxue.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bokecc.sdk.mobile.demo.download.DownloadedFragment01;
import com.example.doxue.R;

/**
 * 已下载的课程：显示离线下载列表 DownloadedFragment01
 */
public class MyDownloadedListActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_activity_view_download);
		// Only on a fresh start: after recreation the fragment manager restores the fragment
		// itself, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, new DownloadedFragment01()).commit();
		}
	}

	public void goBack(View v) {
		finish();
	}
}
