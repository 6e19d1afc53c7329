/*
 * Lists one course's finished downloads for the logged-in user and plays the tapped one. onCreate
 * filters DataSet's entries by FINISH status, user and course title. It keeps the entries in
 * downloadInfos and builds two row lists in the same order, so a tapped position indexes the entry
 * to play. The player gets the lesson's id and title and looks for the same CCDownload path by
 * title.
 */
package com.bokecc.sdk.mobile.demo.download;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bokecc.sdk.mobile.demo.adapter.VideoListViewAdapter;
import com.bokecc.sdk.mobile.demo.model.DownloadInfo;
import com.bokecc.sdk.mobile.demo.play.MediaPlayActivity;
import com.bokecc.sdk.mobile.demo.util.DataSet;
import com.example.doxue.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded lessons of one course (extra course_title) of the logged-in user; a tap plays the
 * lesson, whose file the player finds by its title. Back returns result 20.
 */
public class MainDownloadViewItem extends Activity {
	/**
	 * Same order as the adapter's rows; the click listener indexes it by row position.
	 */
	private List<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video_item_listview);
		String courseTitle = getIntent().getStringExtra("course_title");
		String uid = getSharedPreferences("DOUXUE", MODE_PRIVATE).getString("uid", "");
		((TextView) findViewById(R.id.course_title)).setText(courseTitle);
		// For each kept entry, pairs gets its title and pairs01 its size text, each with the play
		// icon.
		List<Pair<String, Integer>> pairs = new ArrayList<Pair<String, Integer>>();
		List<Pair<String, Integer>> pairs01 = new ArrayList<Pair<String, Integer>>();
		for (DownloadInfo downloadInfo : DataSet.getDownloadInfos()) {
			// Written as uid.equals(user), so an entry with a null user simply fails the test.
			if (downloadInfo.getStatus() == DownloadInfo.FINISH && uid.equals(downloadInfo.getUser())
					&& downloadInfo.getCoursetitle().equals(courseTitle)) {
				File file = new File(Environment.getExternalStorageDirectory() + "/CCDownload",
						downloadInfo.getVideo_title() + ".mp4");
				downloadInfos.add(downloadInfo);
				pairs.add(new Pair<String, Integer>(downloadInfo.getVideo_title(), R.drawable.play01));
				// File.length() gives 0 for a missing file, so such a lesson shows 0 KB. The
				// integer division truncates: 5,242,880 bytes gives 5120 KB, and 1,536 bytes gives
				// 1 KB.
				pairs01.add(new Pair<String, Integer>(file.length() / 1024 + " KB", R.drawable.play01));
			}
		}
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(new VideoListViewAdapter(this, pairs, pairs01, new ArrayList<String>()));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DownloadInfo downloadInfo = downloadInfos.get(position);
				Intent intent = new Intent(MainDownloadViewItem.this, MediaPlayActivity.class);
				intent.putExtra("videoId", downloadInfo.getVideoId());
				intent.putExtra("videoTitle", downloadInfo.getVideo_title());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The result must be set before super.onBackPressed finishes the activity, or the caller
		// would not receive it.
		setResult(20, new Intent());
		super.onBackPressed();
	}
}
