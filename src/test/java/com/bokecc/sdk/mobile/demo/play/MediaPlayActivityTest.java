/*
 * Checks where the player gets its video. The streaming subclass is expected to point at a server
 * URL carrying the videoId, which the stub API server answers as video/mp4. MediaPlayActivity
 * plays a file named after the title in CCDownload on external storage when one exists. The shared
 * play helper builds the given activity class, then checks the title text and that playback was
 * started.
 */
package com.bokecc.sdk.mobile.demo.play;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.doxue.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayActivityTest {

	private ShadowVideoView play(Class<? extends MediaPlayActivity> c, String id, String title) {
		Intent i = new Intent().putExtra("videoId", id).putExtra("videoTitle", title);
		MediaPlayActivity a = Robolectric.buildActivity(c, i).setup().get();
		assertEquals(title, ((TextView) a.findViewById(R.id.videoIdText)).getText().toString());
		ShadowVideoView v = shadowOf((VideoView) a.findViewById(R.id.playerSurfaceView));
		// START means the activity asked the VideoView to play, not only set its source.
		assertEquals(ShadowVideoView.START, v.getCurrentVideoState());
		return v;
	}

	@Test
	public void streamsTheLessonFromTheServer() throws Exception {
		ApiServer.start();
		String url = play(MediaPlayActivityFree.class, "v1111", "考研英语阅读精讲 第1讲").getVideoURIString();
		assertEquals("http://m.courses.example/port/video/file?videoId=v1111", url);
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		assertEquals("video/mp4", c.getContentType());
	}

	@Test
	public void playsTheDownloadedFileWhenThere() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "CCDownload");
		dir.mkdirs();
		File f = new File(dir, "第2讲.mp4");
		// An empty file is enough, since only its existence and path are checked.
		new FileOutputStream(f).close();
		assertEquals(f.getPath(), play(MediaPlayActivity.class, "v1112", "第2讲").getVideoPath());
	}
}
