package com.bokecc.sdk.mobile.demo.play;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.doxue.R;
import com.renraro.doxue.localfileutils.Constants;

import java.io.File;

/**
 * Plays a bought lesson (extras "videoId", "videoTitle"): the downloaded file
 * CCDownload/<videoTitle>.mp4 on external storage when it is there, else the lesson's video
 * from the server at Constants.VIDEO_FILE_URL.
 */
public class MediaPlayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.media_play);
		String videoId = getIntent().getStringExtra("videoId");
		String videoTitle = getIntent().getStringExtra("videoTitle");
		((TextView) findViewById(R.id.videoIdText)).setText(videoTitle);
		VideoView videoView = (VideoView) findViewById(R.id.playerSurfaceView);
		videoView.setMediaController(new MediaController(this));
		File file = new File(Environment.getExternalStorageDirectory() + "/CCDownload", videoTitle + ".mp4");
		if (file.exists()) {
			videoView.setVideoPath(file.getPath());
		} else {
			videoView.setVideoURI(Uri.parse(Constants.VIDEO_FILE_URL + Uri.encode(videoId)));
		}
		videoView.start();
	}
}
