/*
 * Drives the edit screen that the offline tab's right menu button opens. A checked lesson is
 * deleted from the list, from DataSet and from disk. Result code 20 then makes the host rebuild
 * its tab with the one remaining lesson.
 */
package com.example.buttommenu01;

import static com.renraro.doxue.download.manager.Downloads.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bokecc.sdk.mobile.demo.util.DataSet;
import com.example.doxue.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditDownloadFileTest {

    @Before
    public void setUp() {
        stubserver.ApiServer.start();
        stubserver.ApiServer.reset();
    }

    @Test
    public void deletingACheckedLessonRemovesItsEntryAndFileAndTheTabShowsTheRest() {
        download("7", "考研英语阅读精讲", "v1111", "考研英语阅读精讲 第1讲", "v1112", "考研英语阅读精讲 第2讲");
        FragmentActivity host = offlineTab();
        host.findViewById(R.id.menu_right).performClick();
        // The started Intent is kept because it builds the edit screen here and is handed back
        // with the result at the end.
        Intent request = shadowOf(host).getNextStartedActivity();
        EditDownloadFile edit = Robolectric.buildActivity(EditDownloadFile.class, request).setup().get();
        ListView rows = (ListView) edit.findViewById(R.id.have_download_listview);
        assertEquals(2, rows.getAdapter().getCount());

        // Clicking row 0 checks the first lesson, so the delete that follows removes that one:
        // rows go from 2 to 1 and its file is gone, while the second lesson's file stays.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        edit.findViewById(R.id.do_delete_action).performClick();
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(1, DataSet.getDownloadInfos().size());
        assertFalse(file("考研英语阅读精讲 第1讲").exists());
        assertTrue(file("考研英语阅读精讲 第2讲").exists());

        // goBack takes a view argument but is called with null; it must still set result code 20
        // and finish.
        edit.goBack(null);
        assertEquals(20, shadowOf(edit).getResultCode());
        // Robolectric does not pass results back between activities by itself, so receiveResult
        // gives code 20 to the host. idle() then runs the fragment work it queues, before the
        // container's children are counted.
        shadowOf(host).receiveResult(request, 20, new Intent());
        idle();
        assertEquals(2, ((ViewGroup) host.findViewById(R.id.fragment_container01)).getChildCount());
        // The rebuilt list's lesson count for the course now reads one lesson.
        assertEquals("共1节", text(shownList(host), 0, R.id.have_zhangjie));
    }
}
