/*
 * Builds one download row from the download_list layout. videoTitle fills the title text, with a
 * free marker added when isfree is "1". The row also shows the status label, the bar and the
 * progress text. The bar and text views are kept so setProgress and setProgressText can update the
 * row later without inflating again.
 */
package com.bokecc.sdk.mobile.demo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.doxue.R;

/**
 * One download row: the lesson title, its status, a progress bar and the progress text.
 */
public class DownloadView extends LinearLayout {
	/**
	 * Kept only for getTitle; the visible title text comes from videoTitle.
	 */
	private String title;
	private ProgressBar progressBar;
	private TextView progressRate;

	public DownloadView(Context context, String isfree, String title, String statusInfo,
			String progressText, int progress, String videoTitle) {
		super(context);
		this.title = title;
		LayoutInflater.from(context).inflate(R.layout.download_list, this);
		((TextView) findViewById(R.id.videoIdText)).setText("1".equals(isfree) ? videoTitle + "（免费）" : videoTitle);
		((TextView) findViewById(R.id.download_doing)).setText(statusInfo);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		progressRate = (TextView) findViewById(R.id.progressRate);
		setProgress(progress);
		setProgressText(progressText);
	}

	public String getTitle() {
		return title;
	}

	public void setProgress(int progress) {
		progressBar.setProgress(progress);
	}

	public void setProgressText(String progressText) {
		progressRate.setText(progressText);
	}
}
