/*
 * Checks that DataSet keeps download entries between inits: entries seeded by download for user 7
 * are read back by init, and a removal lasts only if saveData runs before the next init.
 */
package com.bokecc.sdk.mobile.demo.util;

import static com.renraro.doxue.download.manager.Downloads.download;
import static org.junit.Assert.assertEquals;

import com.bokecc.sdk.mobile.demo.model.DownloadInfo;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataSetTest {

    @Before
    public void setUp() {
        // Each test starts ApiServer and resets it before seeding any downloads.
        stubserver.ApiServer.start();
        stubserver.ApiServer.reset();
    }

    @Test
    public void savedEntriesAreWhatInitReadsBack() {
        download("7", "考研英语阅读精讲", "v1111", "考研英语阅读精讲 第1讲", "v1112", "考研英语阅读精讲 第2讲");
        // This removal is not saved, so the init below reads the stored list again and still finds
        // both lessons.
        DataSet.removeDownloadInfo("考研英语阅读精讲 第1讲");
        DataSet.init(RuntimeEnvironment.getApplication());
        List<DownloadInfo> infos = DataSet.getDownloadInfos();
        assertEquals(2, infos.size());
        DataSet.removeDownloadInfo("考研英语阅读精讲 第1讲");
        // saveData writes the list with the first lesson gone, so the next init reads back one
        // entry.
        DataSet.saveData();
        DataSet.init(RuntimeEnvironment.getApplication());
        infos = DataSet.getDownloadInfos();
        assertEquals(1, infos.size());
        DownloadInfo info = infos.get(0);
        assertEquals("考研英语阅读精讲 第2讲", info.getVideo_title());
        // Entries seeded by download are expected back as FINISH, with user, course title and
        // video id kept as given.
        assertEquals(DownloadInfo.FINISH, info.getStatus());
        assertEquals("v1112", info.getVideoId());
        assertEquals("7", info.getUser());
        assertEquals("考研英语阅读精讲", info.getCoursetitle());
    }
}
