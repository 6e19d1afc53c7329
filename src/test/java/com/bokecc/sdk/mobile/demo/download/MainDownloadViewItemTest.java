/*
 * Robolectric test of the offline path. A lesson set up by Downloads.download shows as the single
 * row of its course screen, and tapping it starts the player with the lesson's videoId. The player
 * points its VideoView at the file path Downloads.file gives for the lesson title, and leaving the
 * course screen returns 20.
 */
package com.bokecc.sdk.mobile.demo.download;

import static com.renraro.doxue.download.manager.Downloads.download;
import static com.renraro.doxue.download.manager.Downloads.file;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.VideoView;

import com.bokecc.sdk.mobile.demo.play.MediaPlayActivity;
import com.example.doxue.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainDownloadViewItemTest {

    @Before
    public void setUp() {
        // Start, then reset, before every test, so each test sees a freshly reset server.
        stubserver.ApiServer.start();
        stubserver.ApiServer.reset();
    }

    @Test
    public void aDownloadedLessonPlaysFromItsFile() {
        download("7", "考研英语阅读精讲", "v1112", "考研英语阅读精讲 第2讲");
        MainDownloadViewItem course = Robolectric.buildActivity(MainDownloadViewItem.class,
                new Intent(RuntimeEnvironment.getApplication(), MainDownloadViewItem.class)
                        .putExtra("course_title", "考研英语阅读精讲")).setup().get();
        ListView lessons = (ListView) course.findViewById(R.id.listView);
        assertEquals(1, lessons.getAdapter().getCount());

        // performItemClick with position 0 stands in for tapping the first row; no real view is
        // needed.
        lessons.performItemClick(null, 0, 0);
        Intent play = shadowOf(course).getNextStartedActivity();
        assertEquals("v1112", play.getStringExtra("videoId"));
        // The captured intent is replayed into a real player, so the test checks what gets played
        // and not only what was sent.
        MediaPlayActivity player = Robolectric.buildActivity(MediaPlayActivity.class, play).setup().get();
        VideoView video = (VideoView) player.findViewById(R.id.playerSurfaceView);
        assertEquals(file("考研英语阅读精讲 第2讲").getPath(), shadowOf(video).getVideoPath());

        course.onBackPressed();
        assertEquals(20, shadowOf(course).getResultCode());
    }
}
