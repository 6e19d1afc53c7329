/*
 * Covers the offline download tab and its two lists. The downloaded list groups user 7's lessons
 * by course with a lesson count and opens a course's lessons. The downloading list shows queued
 * lessons and their status after the download service runs. A row's context menu deletes a course
 * with its files. After the tab is shown again or its view rebuilt, exactly one receiver listens
 * for finished downloads.
 */
package com.example.buttommenu01;

import static com.renraro.doxue.download.manager.Downloads.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.bokecc.sdk.mobile.demo.download.DownloadedFragment01;
import com.bokecc.sdk.mobile.demo.download.MainDownloadViewItem;
import com.bokecc.sdk.mobile.demo.util.DataSet;
import com.example.doxue.R;
import com.renraro.doxue.download.manager.MainActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class OutLineDownloadFragmentTest {

    @Before
    public void setUp() {
        stubserver.ApiServer.start();
        stubserver.ApiServer.reset();
    }

    @Test
    public void downloadedTabShowsTheCoursesOfTheLoggedInUserOnly() {
        // User 8's course is seeded too, and it must not appear: the list shows one row for user
        // 7's course with its two lessons.
        download("8", "英语词汇速记", "v1411", "英语词汇速记 第1讲");
        download("7", "考研英语阅读精讲", "v1111", "考研英语阅读精讲 第1讲", "v1112", "考研英语阅读精讲 第2讲");
        FragmentActivity host = offlineTab();
        ListView downloaded = shownList(host);
        assertEquals(1, downloaded.getAdapter().getCount());
        assertEquals("考研英语阅读精讲", text(downloaded, 0, R.id.view_name));
        assertEquals("共2节", text(downloaded, 0, R.id.have_zhangjie));

        // A course row opens MainDownloadViewItem and passes the course title.
        downloaded.performItemClick(null, 0, 0);
        Intent item = shadowOf(host).getNextStartedActivity();
        assertEquals(MainDownloadViewItem.class.getName(), item.getComponent().getClassName());
        assertEquals("考研英语阅读精讲", item.getStringExtra("course_title"));
    }

    @Test
    public void theDownloadingTabShowsTheUsersLessonsWithTheirStatusAfterTheRefresh() {
        // choose queues two lessons for user 7, one with an unknown video id and one real, and
        // returns the download manager screen it used.
        download("8", "英语词汇速记", "nosuch", "别人的课时");
        MainActivity manager = choose("7", "考研英语阅读精讲", "nosuch", "缺失的课时", "v1111", "考研英语阅读精讲 第1讲");
        FragmentActivity host = offlineTab();
        host.findViewById(R.id.two).performClick();
        idle();
        ListView downloading = shownList(host);
        // Before the service runs, both queued lessons are listed and the first shows the waiting
        // status.
        assertEquals(2, downloading.getChildCount());
        assertEquals("等待下载", shown(downloading, R.id.download_doing));
        // Running the service and letting one second of main-looper time pass delivers the
        // refresh: the real lesson finishes and leaves the list, the unknown one stays marked
        // failed and has no file.
        runService(manager);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, downloading.getChildCount());
        assertEquals("缺失的课时", shown(downloading, R.id.videoIdText));
        assertEquals("下载失败", shown(downloading, R.id.download_doing));
        assertFalse(file("缺失的课时").exists());
    }

    /** The text of the first row as the list shows it. */
    private static String shown(ListView list, int id) {
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    @Test
    public void deleteFromACourseRowsMenuRemovesItsLessonsAndFiles() {
        download("7", "考研英语阅读精讲", "v1111", "考研英语阅读精讲 第1讲", "v1112", "考研英语阅读精讲 第2讲");
        FragmentActivity host = offlineTab();
        ListView downloaded = shownList(host);
        // ContextMenuBuilder is the platform's own menu class; createContextMenu asks the list to
        // fill it, and its first item must be the delete entry.
        ContextMenu menu = new ContextMenuBuilder(host);
        downloaded.createContextMenu(menu);
        assertEquals("删除", menu.getItem(0).getTitle().toString());

        // FEATURE_CONTEXT_MENU routes the item to the context-item handler; deleting the course
        // row removes both of its lessons, their files and the row.
        assertTrue(host.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, deleteFirstRow()));
        assertEquals(0, DataSet.getDownloadInfos().size());
        assertFalse(file("考研英语阅读精讲 第1讲").exists());
        assertEquals(0, downloaded.getAdapter().getCount());
    }

    /**
     * RoboMenuItem carries no menu info of its own, so getMenuInfo is overridden to point at list
     * position 0, with no view and id 0, and the group id is set to 20000001.
     */
    private static RoboMenuItem deleteFirstRow() {
        RoboMenuItem delete = new RoboMenuItem() {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        };
        delete.setGroupId(20000001);
        return delete;
    }

    @Test
    public void afterTheTabIsVisitedAgainOrItsListRebuiltOneListListensAndADeleteEmptiesIt() {
        download("7", "考研英语阅读精讲", "v1111", "考研英语阅读精讲 第1讲");
        // Uses the full launcher so the offline tab (radio2) is left for home (radio0) and shown
        // again.
        FragmentActivity tabs = Robolectric.buildActivity(com.example.buttommenu01.MainActivity.class).setup().get();
        for (int id : new int[] {R.id.radio2, R.id.radio0, R.id.radio2}) {
            tabs.findViewById(id).performClick();
            idle();
        }
        // Detaching and attaching the fragment tears down and rebuilds its view, with an idle
        // after each so every transaction has run.
        tabs.getSupportFragmentManager().beginTransaction().detach(DownloadedFragment01.instance).commit();
        idle();
        tabs.getSupportFragmentManager().beginTransaction().attach(DownloadedFragment01.instance).commit();
        idle();
        int listening = 0;
        // Counts application receivers whose filter has the finished-download action; more than
        // one would mean a revisit or rebuild registered another.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction("demo.service.downloaded")) listening++;
        }
        assertEquals(1, listening);
        // The delete must empty the list now on screen, showing the rebuilt list is the one that
        // reacts.
        assertTrue(tabs.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, deleteFirstRow()));
        assertEquals(0, shownList(tabs).getAdapter().getCount());
    }
}
