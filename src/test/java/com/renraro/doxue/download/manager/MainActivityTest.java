/*
 * Follows the download flow from a bought course page to the download manager it opens, then to a
 * lesson chooser, and finally to the DownloadService run by Downloads.runService. It then checks
 * DataSet's download records, the files on disk and the broadcasts sent. The second test covers
 * the older chooser, CourseAddToDowmloadList, which lists the static CourseBuiedDetails.groups and
 * childs that the course page fills. pick expands a group and clicks a lesson by its flat
 * position, the way a tap reaches the list.
 */
package com.renraro.doxue.download.manager;

import static com.renraro.doxue.download.manager.Downloads.file;
import static com.renraro.doxue.download.manager.Downloads.runService;
import static com.renraro.version.doxue.login.LoginActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.bokecc.sdk.mobile.demo.model.DownloadInfo;
import com.bokecc.sdk.mobile.demo.util.DataSet;
import com.example.doxue.R;
import com.renraro.doxue.course.CourseAddToDowmloadList;
import com.renraro.doxue.course.CourseBuiedDetails;
import com.renraro.doxue.course.MyCourseAddToDowmloadList;
import com.renraro.doxue.localfileutils.Constants;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // ApiServer is reset before each test, so neither test sees state left by the other.
        stubserver.ApiServer.start();
        stubserver.ApiServer.reset();
    }

    @Test
    public void twoLessonsChosenOnABoughtCoursePageAreDownloadedToTheirFiles() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // uid 7 in the DOUXUE preferences is the user every download record must carry.
        app.getSharedPreferences("DOUXUE", Context.MODE_PRIVATE).edit().putString("uid", "7").commit();
        CourseBuiedDetails course = Robolectric.buildActivity(CourseBuiedDetails.class,
                new Intent(app, CourseBuiedDetails.class).putExtra("vid", "11")).setup().get();
        // The course page shows a dialog while it loads; the dialog closing marks the lessons as
        // loaded.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The download button opens MainActivity, which then opens the chooser from its own
        // button.
        course.findViewById(R.id.layout_download_btn).performClick();
        MainActivity manager = Robolectric.buildActivity(MainActivity.class,
                shadowOf(course).getNextStartedActivity()).setup().get();
        manager.findViewById(R.id.download_img_btn).performClick();
        MyCourseAddToDowmloadList chooser = Robolectric.buildActivity(MyCourseAddToDowmloadList.class,
                shadowOf(manager).getNextStartedActivity()).setup().get();
        ExpandableListView lessons = (ExpandableListView) chooser.findViewById(R.id.download_course_listview);
        // Lesson 0 of group 0 and lesson 1 of group 1 are the two downloads, matched below to
        // v1111 and v1122.
        pick(lessons, 0, 0);
        pick(lessons, 1, 1);
        // A device parcels the extras at startActivity; Robolectric keeps the lists, which the chooser clears next.
        for (String name : new String[] {"video_array", "video_array_title"}) {
            // The chooser's lists are private, so reflection swaps them; this must happen before
            // do_download_action, the click that hands them on.
            Field field = MyCourseAddToDowmloadList.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(chooser, new ArrayList<String>() {
                @Override
                public void clear() {
                }
            });
        }
        chooser.findViewById(R.id.do_download_action).performClick();
        // runService takes the service the new manager started, runs it to the end and idles the
        // main looper, so the records below are final.
        runService(Robolectric.buildActivity(MainActivity.class,
                shadowOf(chooser).getNextStartedActivity()).setup().get());

        List<DownloadInfo> infos = DataSet.getDownloadInfos();
        // There is one record per chosen lesson, in the order the lessons were picked.
        assertEquals(2, infos.size());
        String[] ids = {"v1111", "v1122"}, titles = {"考研英语阅读精讲 第1讲", "考研英语阅读精讲 第5讲"};
        for (int i = 0; i < 2; i++) {
            DownloadInfo info = infos.get(i);
            assertEquals(titles[i], info.getVideo_title());
            assertEquals(DownloadInfo.FINISH, info.getStatus());
            assertEquals("7", info.getUser());
            assertEquals("考研英语阅读精讲", info.getCoursetitle());
            // Each file, named after its lesson title, must match byte for byte what the server
            // serves at Constants.VIDEO_FILE_URL plus the video id.
            try (InputStream served = new URL(Constants.VIDEO_FILE_URL + ids[i]).openStream()) {
                assertArrayEquals(served.readAllBytes(), Files.readAllBytes(file(titles[i]).toPath()));
            }
        }
        int finished = 0;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Each finished download sends one demo.service.downloaded broadcast, so two lessons
            // give two.
            finished += "demo.service.downloaded".equals(sent.getAction()) ? 1 : 0;
        }
        assertEquals(2, finished);
    }

    @Test
    public void theOlderChooserOpensWithTheBoughtCoursesLessons() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Opening the bought course page fills the static groups and childs; only what the page
        // leaves there is used, not the page itself.
        Robolectric.buildActivity(CourseBuiedDetails.class,
                new Intent(app, CourseBuiedDetails.class).putExtra("vid", "11")).setup();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        CourseAddToDowmloadList chooser = Robolectric.buildActivity(CourseAddToDowmloadList.class,
                new Intent(app, CourseAddToDowmloadList.class).putExtra("type", "1")).setup().get();
        ExpandableListView lessons = (ExpandableListView) chooser.findViewById(R.id.download_course_listview);
        // Group and lesson counts must match the page's lists one for one.
        assertEquals(CourseBuiedDetails.groups.size(), lessons.getExpandableListAdapter().getGroupCount());
        for (int g = 0; g < CourseBuiedDetails.groups.size(); g++) {
            assertEquals(CourseBuiedDetails.childs.get(g).size(), lessons.getExpandableListAdapter().getChildrenCount(g));
        }
        pick(lessons, 1, 1);
        // The selection counter shows one chosen lesson.
        assertEquals("(1)", ((android.widget.TextView) chooser.findViewById(R.id.text_selected_data)).getText().toString());
        for (int press = 0; press < 2; press++) { // the manager gets the chosen lesson, once, at every press
            chooser.findViewById(R.id.do_download_action).performClick();
            Intent sent = shadowOf(chooser).getNextStartedActivity();
            assertEquals(List.of(CourseBuiedDetails.childs.get(1).get(1).get("video_id")), sent.getStringArrayListExtra("video_array"));
            assertEquals(List.of(CourseBuiedDetails.childs.get(1).get(1).get("child")), sent.getStringArrayListExtra("video_array_title"));
        }
    }

    private static void pick(ExpandableListView list, int group, int child) {
        list.expandGroup(group);
        // The child view is built and passed in as the clicked row.
        View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
        // A child has a flat position only while its group is expanded, which is why expandGroup
        // comes first; ExpandableListView gives -1 otherwise.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(row, flat, 0);
    }
}
