/*
 * Fills an AutoListView with a mixed list of bundles and ordinary courses, and opens the matching
 * screen when a row is tapped. Three fragment lists are kept in step: the row at entry i, its id
 * in course_id and its type tag in dalibao_id all share index i. A worker thread builds a fresh
 * set of the three lists for the current page. handler, running on the thread that created the
 * fragment, then either replaces the fragment's lists with that set or extends them. onRefresh and
 * onLoad set page and the message code before each load, and handler reads page again to choose
 * between replacing and appending.
 */
package com.renraro.version.doxue.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.drocode.swithcer.GuideGallery;
import com.example.doxue.R;
import com.renraro.autolistview.widget.AutoListView;
import com.renraro.cuplmba.utils.FirstPageAdapterUtils;
import com.renraro.doxue.adapter.FirstPageAdapter01;
import com.renraro.doxue.course.CourseDetails;
import com.renraro.doxue.course.DaLiBao;
import com.renraro.doxue.login.LoginActivity;
import com.renraro.doxue.sql.DBHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Course list for the first page. Each load fetches the bundle list and the ordinary course list
 * for the current page and hands both to the handler. The suppression silences lint's objection to
 * the title constructor; the no-argument one is the one the system re-creates the fragment with.
 */
@SuppressLint("ValidFragment")
public class WelcomeFragment extends Fragment implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
    private Context context;
    private View view;
    private LinearLayout menu_left_set_back;
    public GuideGallery images_ga;
    private ImageView pointView;
    SharedPreferences preferences;
    public int do_index;
    public DBHelper helper;
    Uri uri;
    Intent intent;
    private String title;
    public List<String> urls;
    public WelcomeFragment instance = null;
    private int positon = 0;
    private Thread timeThread = null;
    public boolean timeFlag = true;
    private boolean isExit = false;
    Timer autoGallery = new Timer();
    int gallerypisition = 0;
    private int what_info;
    private FirstPageAdapter01 adapter;
    private int firstInt = 1;

    /**
     * Rows shown by the list, in the same order as course_id and dalibao_id. A page-1 result
     * replaces this reference with the batch's own list, and later pages append to it.
     */
    ArrayList<FirstPageAdapterUtils> firstPageAdapterUtils = new ArrayList<FirstPageAdapterUtils>();
    /**
     * Rows from the most recent batch, used only to report the batch size to the list on later
     * pages; a failed load resets it to empty.
     */
    ArrayList<FirstPageAdapterUtils> firstPageAdapterUtils_add = new ArrayList<FirstPageAdapterUtils>();

    private AutoListView lstv;
    /**
     * Page number put into both request URLs; starts at 1, is reset to 1 by onRefresh and is
     * raised by one in onLoad.
     */
    private int page = 1;

    // The system re-creates the fragment through this one.
    public WelcomeFragment() {
        this("");
    }

    public WelcomeFragment(String title) {
        this.title = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.version_activity_welcome_allcourse, container, false);
        instance = this;
        context = getActivity().getBaseContext();
        initList();
        return view;
    }

    public void initList() {
        lstv = (AutoListView) view.findViewById(R.id.mainpage_listview);
        lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int index, long id) {
                do_index = index;
                String uid_query = "";
                DBHelper db = new DBHelper(getActivity());
                // The loop keeps the uid of the last row the query returns; with no rows uid_query
                // stays empty and the tap goes to the login screen.
                Cursor cursor = db.query();
                while (cursor.moveToNext()) {
                    uid_query = cursor.getString(cursor.getColumnIndex("uid"));
                    Log.d("", uid_query);
                }
                // List positions map to entry index - 1, so with 13 rows positions 1 to 13 reach
                // entries 0 to 12, and position 14, one past the last row, is ignored.
                if (!(firstPageAdapterUtils.size() + 1 == index)) {
                    Log.d("123", "" + course_id);
                    Log.d("123", "" + firstPageAdapterUtils);
                    // The tapped entry's type tag picks the screen: the ordinary-course tag opens
                    // CourseDetails and the bundle tag opens DaLiBao, each only when a uid was
                    // found.
                    if (!uid_query.equals("") && dalibao_id.get(index - 1).equals("一般课程")) {
                        Intent intent = new Intent(getActivity(), CourseDetails.class);
                        intent.putExtra("vid", course_id.get(do_index - 1));
                        startActivity(intent);
                    } else if (!uid_query.equals("") && dalibao_id.get(index - 1).equals("大礼包")) {
                        Intent intent = new Intent(getActivity(), DaLiBao.class);
                        intent.putExtra("vid", course_id.get(do_index - 1));
                        startActivity(intent);
                    } else {
                        // Without a uid the login screen receives the tapped course's type tag and
                        // id, plus a fixed tab value.
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("course_type", dalibao_id.get(index - 1));
                        intent.putExtra("tab_select", "tab1");
                        intent.putExtra("vid", course_id.get(do_index - 1));
                        startActivity(intent);
                    }
                }
            }
        });
        preferences = getActivity().getApplicationContext().getSharedPreferences("DOXUE", Context.MODE_PRIVATE);
        preferences.getString("uid", "");

        // The adapter starts on the empty list; initData then asks for page 1 with code 0, so the
        // first result goes through the refresh path of handler.
        adapter = new FirstPageAdapter01(getActivity(), firstPageAdapterUtils);
        lstv.setAdapter(adapter);
        lstv.setOnRefreshListener(this);
        lstv.setOnLoadListener(this);
        initData();
    }

    private void initData() {
        loadData(0);
    }

    // 联网数据，分普通课程和大礼包课程两种请求
    private void loadData(final int what) {
        what_info = what;
        new Thread(new Runnable() {
            // These fields shadow the fragment's lists, so each thread fills its own batch and the
            // fragment's lists are changed only in handler.
            ArrayList<FirstPageAdapterUtils> firstPageAdapterUtils = new ArrayList<FirstPageAdapterUtils>();
            ArrayList<String> course_id_save = new ArrayList<String>();
            ArrayList<String> dalibao_id_save = new ArrayList<String>();

            @SuppressLint("NewApi")
            @Override
            public void run() {
                HttpClient httpclient = new HttpClient();
                HttpClient httpclient01 = new HttpClient();
                // Both URLs use page as onRefresh and onLoad set it before starting the thread.
                GetMethod httpget = new GetMethod("http://m.courses.example/port/video/get_video_list?pagesize=10&PB_page="
                        + page);
                GetMethod httpget01 = new GetMethod("http://m.courses.example/port/video/get_album_list?page=" + page);
                boolean done = false;
                try {
                    // Each load waits 700 ms before the first request; an interrupt here ends the
                    // load as failed.
                    Thread.sleep(700);
                    // 大礼包课程请求
                    httpclient01.executeMethod(httpget01);
                    byte[] by01 = httpget01.getResponseBody();
                    // The body is decoded with the platform's default charset.
                    String response01 = new String(by01);
                    JSONObject obj_libao = new JSONObject(response01);
                    String data_libao = obj_libao.getString("list").toString();
                    JSONArray array_libao = new JSONArray(data_libao);
                    // Bundles are read before courses, so within a batch bundle rows come first
                    // and ids and tags are added in the same order; 3 bundles and 10 courses give
                    // entries 0 to 2 tagged as bundles and 3 to 12 tagged as ordinary courses.
                    for (int k = 0; k < array_libao.length(); k++) {
                        JSONObject obj_libao01 = array_libao.getJSONObject(k);
                        String imgurl01 = obj_libao01.getString("imgurl").toString();
                        String video_title01 = obj_libao01.getString("album_title").toString();
                        // Bundle rows have no teacher, and their intro text fills the slot that
                        // course rows use for the lesson count.
                        String teacher_id01 = "";
                        course_id_save.add(obj_libao01.getString("id"));
                        dalibao_id_save.add("大礼包");
                        String duration01 = obj_libao01.getString("album_intro").toString();
                        String v_price01 = obj_libao01.getString("price").toString();
                        FirstPageAdapterUtils firstPageAdapterUtils_data = new FirstPageAdapterUtils(imgurl01,
                            video_title01, teacher_id01, duration01, v_price01);
                        firstPageAdapterUtils.add(firstPageAdapterUtils_data);
                    }
                    // 普通课程请求
                    httpclient.executeMethod(httpget);
                    byte[] by = httpget.getResponseBody();
                    String response = new String(by);
                    JSONObject obj01 = new JSONObject(response);
                    String data_list = obj01.getString("list").toString();
                    JSONArray array = new JSONArray(data_list);
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject obj = array.getJSONObject(j);
                        String imgurl = obj.getString("imgurl").toString();
                        String video_title = obj.getString("video_title").toString();
                        String teacher_id = obj.getString("teacher_name").toString();
                        // The lesson count from jieNum is wrapped in fixed text before and after
                        // the number.
                        String duration = "共" + obj.getString("jieNum").toString() + "节";
                        String v_price = obj.getString("t_price").toString();
                        course_id_save.add(obj.getString("id"));
                        dalibao_id_save.add("一般课程");
                        FirstPageAdapterUtils firstPageAdapterUtils_data = new FirstPageAdapterUtils(imgurl,
                            video_title, teacher_id, duration, v_price);
                        firstPageAdapterUtils.add(firstPageAdapterUtils_data);
                    }
                    // Reached only when both responses were parsed; if the course request fails
                    // after the bundles were read, the partial batch is still packed below, but
                    // handler ignores it because failed is set.
                    done = true;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (HttpException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The message is always sent, so the list's refresh or load indicator always gets
                // completed. After a failure the handler keeps the rows shown.
                Bundle b = new Bundle();
                b.putBoolean("failed", !done);
                // putParcelableArrayList requires FirstPageAdapterUtils to implement Parcelable.
                b.putParcelableArrayList("data_set", firstPageAdapterUtils);
                b.putStringArrayList("course_id_save", course_id_save);
                b.putStringArrayList("dalibao_id_save", dalibao_id_save);
                Message msg = handler.obtainMessage();
                // Code 0 comes from initData and onRefresh and code 1 from onLoad; handler uses it
                // to finish the matching list indicator.
                msg.what = what;
                msg.setData(b);
                handler.sendMessage(msg);
            }
        }).start();
    }

    private int do_refresh = 1;
    public ArrayList<String> course_id = new ArrayList<String>();
    public ArrayList<String> course_id_add = new ArrayList<String>();
    public ArrayList<String> dalibao_id = new ArrayList<String>();
    public ArrayList<String> dalibao_id_add = new ArrayList<String>();

    @Override
    public void onRefresh() {
        do_refresh = 2;
        // With page back at 1 and code 0, handler replaces all three lists and rebuilds the
        // adapter.
        page = 1;
        loadData(0);
    }

    @Override
    public void onLoad() {
        // page is raised before the thread starts, so the request asks for the next page and
        // handler appends the batch.
        page++;
        do_refresh = 1;
        loadData(1);
    }

    /**
     * Created when the fragment is constructed, so it is bound to that thread's looper and
     * handleMessage runs there, where the list views may be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            // On pages after the first, the batch is appended to all three lists in step. On page
            // 1 they are replaced outright. A failed load changes none of them and counts as an
            // empty batch.
            if (b.getBoolean("failed")) {
                Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                firstPageAdapterUtils_add = new ArrayList<FirstPageAdapterUtils>();
            } else if (page > 1) {
                firstPageAdapterUtils_add = b.getParcelableArrayList("data_set");
                course_id_add = b.getStringArrayList("course_id_save");
                dalibao_id_add = b.getStringArrayList("dalibao_id_save");
                for (int y = 0; y < firstPageAdapterUtils_add.size(); y++) {
                    firstPageAdapterUtils.add(firstPageAdapterUtils_add.get(y));
                }
                for (int y = 0; y < course_id_add.size(); y++) {
                    course_id.add(course_id_add.get(y));
                }
                for (int y = 0; y < dalibao_id_add.size(); y++) {
                    dalibao_id.add(dalibao_id_add.get(y));
                }
            } else {
                firstPageAdapterUtils = b.getParcelableArrayList("data_set");
                course_id = b.getStringArrayList("course_id_save");
                dalibao_id = b.getStringArrayList("dalibao_id_save");
            }

            Log.d("11111111111111111", "" + firstPageAdapterUtils);

            switch (msg.what) {
                case 0:
                    // The adapter is rebuilt because page 1 replaced firstPageAdapterUtils with a
                    // new list; this step is skipped when the fragment is no longer attached to an
                    // activity.
                    if (getActivity() != null) {
                        adapter = new FirstPageAdapter01(getActivity(), firstPageAdapterUtils);
                        lstv.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        lstv.onRefreshComplete();
                    }
                    break;
                case 1:
                    // The load path keeps the existing adapter, since its rows were appended in
                    // place to firstPageAdapterUtils above.
                    lstv.onLoadComplete();
                    break;
            }
            // The list gets the size of the latest batch. On page 1 that is the whole list, for
            // example 3 bundles plus 10 courses gives 13. A failed load gives 0, so no further page
            // is asked for (page may no longer match the rows) until a pull refreshes.
            if (page > 1 || b.getBoolean("failed")) {
                lstv.setResultSize(firstPageAdapterUtils_add.size());
            } else {
                lstv.setResultSize(firstPageAdapterUtils.size());
            }
            // Runs for both codes, so rows appended on the load path are redrawn.
            adapter.notifyDataSetChanged();
        }
    };

}
