package com.renraro.doxue.download.manager;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bokecc.sdk.mobile.demo.download.DownloadService;
import com.example.buttommenu01.OutLineDownloadFragment;
import com.renraro.doxue.course.CourseBuiedDetails;

import java.io.File;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test fixture: lessons downloaded the way the chooser hands them to the manager, and the offline tab. */
public class Downloads {

    /** Downloads (video id, title) pairs of one course for uid, who is then the logged-in user. */
    public static MainActivity download(String uid, String course, String... idsAndTitles) {
        MainActivity manager = choose(uid, course, idsAndTitles);
        runService(manager);
        return manager;
    }

    /** The manager as the chooser opens it, with the lessons queued and the service not yet run. */
    public static MainActivity choose(String uid, String course, String... idsAndTitles) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("DOUXUE", Context.MODE_PRIVATE).edit().putString("uid", uid).commit();
        CourseBuiedDetails.course_title = course;
        CourseBuiedDetails.imageurl = "http://m.courses.example/static/c11.png";
        ArrayList<String> ids = new ArrayList<String>(), titles = new ArrayList<String>();
        for (int i = 0; i < idsAndTitles.length; i += 2) {
            ids.add(idsAndTitles[i]);
            titles.add(idsAndTitles[i + 1]);
        }
        Intent intent = new Intent(app, MainActivity.class)
                .putStringArrayListExtra("video_array", ids).putStringArrayListExtra("video_array_title", titles);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Runs the download service that the activity started. */
    public static void runService(android.app.Activity activity) {
        Intent service = shadowOf(activity).getNextStartedService();
        Robolectric.buildIntentService(DownloadService.class, service).create().handleIntent();
        idle();
    }

    public static File file(String title) {
        return new File(Environment.getExternalStorageDirectory() + "/CCDownload", title + ".mp4");
    }

    /** The offline tab in a plain host activity. */
    public static FragmentActivity offlineTab() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                new OutLineDownloadFragment(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)).commit();
        idle();
        return host;
    }

    /** The list of the offline tab's child fragment that is shown (downloaded or downloading). */
    public static ListView shownList(FragmentActivity host) {
        ViewGroup tabs = (ViewGroup) host.findViewById(com.example.doxue.R.id.fragment_container01);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (tabs.getChildAt(i).getVisibility() == View.VISIBLE) return find(tabs.getChildAt(i));
        }
        return null;
    }

    private static ListView find(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = find(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    public static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
