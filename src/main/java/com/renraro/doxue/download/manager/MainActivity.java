/*
 * Queues the chosen lessons of the course that CourseBuiedDetails shows, then displays downloads
 * in progress. onCreate first loads the saved entries through DataSet.init. When the intent
 * carries both lesson lists, queue adds or re-queues each lesson for the logged-in user, saves the
 * list and starts DownloadService. The button opens MyCourseAddToDowmloadList in download mode,
 * and DownloadingFragment shows the list.
 */
package com.renraro.doxue.download.manager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.bokecc.sdk.mobile.demo.download.DownloadService;
import com.bokecc.sdk.mobile.demo.download.DownloadingFragment;
import com.bokecc.sdk.mobile.demo.model.DownloadInfo;
import com.bokecc.sdk.mobile.demo.util.DataSet;
import com.example.doxue.R;
import com.renraro.doxue.course.CourseBuiedDetails;
import com.renraro.doxue.course.MyCourseAddToDowmloadList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The download manager of the bought course that CourseBuiedDetails shows. Its button opens the
 * lesson chooser; the lessons chosen there (extras video_array, video_array_title) are queued for
 * the logged-in user and downloaded by DownloadService. The list shows the downloads in progress.
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_goto_download);
		// Must come before queue: queue looks entries up in DataSet, and saveData writes nothing
		// until init has set its file.
		DataSet.init(this);
		ArrayList<String> videoIds = getIntent().getStringArrayListExtra("video_array");
		ArrayList<String> videoTitles = getIntent().getStringArrayListExtra("video_array_title");
		// The two lists are paired by index; queue reads both at each index up to videoIds' size.
		if (videoIds != null && videoTitles != null) {
			queue(videoIds, videoTitles);
		}
		findViewById(R.id.download_img_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, MyCourseAddToDowmloadList.class);
				intent.putExtra("type", "download");
				startActivity(intent);
			}
		});
		// Only on a fresh start; after recreation the fragment manager restores the existing
		// fragment, and adding another would stack two lists.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, new DownloadingFragment()).commit();
		}
	}

	private void queue(List<String> videoIds, List<String> videoTitles) {
		String uid = getSharedPreferences("DOUXUE", MODE_PRIVATE).getString("uid", "");
		for (int i = 0; i < videoIds.size(); i++) {
			// Matched by title and user, so a lesson already queued for this user is not added
			// twice. A failed one goes back to WAIT for the service to retry, and any other
			// existing entry is left as it is.
			DownloadInfo queued = DataSet.find(videoTitles.get(i), uid);
			if (queued == null) {
				DataSet.addDownloadInfo(new DownloadInfo(videoIds.get(i), videoTitles.get(i),
						isfree(videoIds.get(i)), uid, CourseBuiedDetails.imageurl,
						CourseBuiedDetails.course_title, DownloadInfo.WAIT, 0));
			} else if (queued.getStatus() == DownloadInfo.ERROR) {
				queued.setStatus(DownloadInfo.WAIT);
			}
		}
		DataSet.saveData();
		// Each start queues one more pass over the list, and a pass takes only WAIT or DOWNLOAD
		// entries, so lessons an earlier pass finished are not fetched again.
		startService(new Intent(this, DownloadService.class));
	}

	/**
	 * Finds the lesson's isfree value in CourseBuiedDetails.childs by video_id; a lesson not found
	 * there counts as "0".
	 */
	private static String isfree(String videoId) {
		for (List<Map<String, String>> lessons : CourseBuiedDetails.childs) {
			for (Map<String, String> lesson : lessons) {
				if (videoId.equals(lesson.get("video_id"))) {
					return lesson.get("isfree");
				}
			}
		}
		return "0";
	}
}
