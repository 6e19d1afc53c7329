/*
 * Shows a paged list of gift packs and ordinary courses fetched from two web endpoints, and opens
 * a detail or login screen when a row is tapped. onCreateView calls initList, which wires up the
 * list, its adapter and the pull-to-refresh and load-more callbacks, then starts the first load.
 * loadData fetches one page on a worker thread and posts the parsed rows, ids and type labels to
 * handler, which replaces the lists on page 1 and appends to them on later pages. The rows, the
 * ids in course_id and the type labels in dalibao_id must keep the same length and order, since a
 * tap looks up all three by one position.
 */
package com.example.buttommenu01;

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
 * The title constructor is what the tab host calls; the empty one lets the system re-create the
 * fragment.
 */
@SuppressLint("ValidFragment")
public class WelcomeFragment extends Fragment implements AutoListView.OnRefreshListener,
		AutoListView.OnLoadListener {

	/**
	 * Points at this fragment once onCreateView has run; null before that.
	 */
	public WelcomeFragment instance = null;
	private int positon = 0;
	private Thread timeThread = null;
	public boolean timeFlag = true;
	private boolean isExit = false;
	private boolean cache = false;
	Timer autoGallery = new Timer();

	int gallerypisition = 0;
	public List<String> urls;
	private AutoListView lstv;

	private int firstInt = 1;
	ArrayList<FirstPageAdapterUtils> firstPageAdapterUtils = new ArrayList<FirstPageAdapterUtils>();
	private FirstPageAdapter01 adapter;
	private Context context;
	/**
	 * Holds the latest appended batch so that its size can be passed to setResultSize.
	 */
	ArrayList<FirstPageAdapterUtils> firstPageAdapterUtils_add = new ArrayList<FirstPageAdapterUtils>();
	ArrayList<FirstPageAdapterUtils> firstPageAdapterUtils_cache = new ArrayList<FirstPageAdapterUtils>();
	/**
	 * Page requested by the next load: onRefresh resets it to 1 and onLoad advances it before
	 * loading; handler reads it again on delivery to choose between replacing and appending.
	 */
	private int page = 1;
	private int do_refresh = 1;
	private View view;
	public int do_index;
	/**
	 * Id of each row, parallel to firstPageAdapterUtils; dalibao_id holds each row's type label,
	 * either 大礼包 or 一般课程, at the same position.
	 */
	public ArrayList<String> course_id = new ArrayList<String>();
	public ArrayList<String> course_id_add = new ArrayList<String>();
	public ArrayList<String> dalibao_id = new ArrayList<String>();
	public ArrayList<String> dalibao_id_add = new ArrayList<String>();
	private ImageView pointView;
	public GuideGallery images_ga;
	private String libao_datas;
	private String libao_other_datas;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private LinearLayout menu_left_set_back;
	private String title;
	public DBHelper helper;
	Intent intent;
	Uri uri;

	public WelcomeFragment(String title) {
		this.title = title;
	}		

	public WelcomeFragment() {
		this("");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.activity_welcome_tab1, container,
				false);
		instance = this;
		// Keeps the activity's base context for the toast shown on a failed load.
		context = getActivity().getBaseContext();
		initList();
		return view;

	}

	public void initList() {

		lstv = (AutoListView) view.findViewById(R.id.mainpage_listview);
		lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {

				do_index = index;
				// uid_query ends up with the uid of the last row the cursor returns, or stays
				// empty when there is none, which sends the tap to the login screen.
				String uid_query = "";
				DBHelper db = new DBHelper(getActivity());
				Cursor cursor = db.query();
				while (cursor.moveToNext()) {
					uid_query = cursor
							.getString(cursor.getColumnIndex("uid"));
					Log.d("", uid_query);
				}
				// Positions are shifted by one: position 1 maps to entry 0 of all three lists, so
				// with 12 rows positions 1 to 12 open items and position 13, one past the last
				// row, is ignored.
				if (firstPageAdapterUtils.size() + 1 != index) {
					Log.d("123",course_id+"");
					Log.d("123",firstPageAdapterUtils+"");
					if (!uid_query.equals("")
							&& dalibao_id.get(index - 1).equals("一般课程")) {// 判断是登陆还是未登陆
																		
						Intent intent = new Intent(getActivity(),
								CourseDetails.class);
						intent.putExtra("vid", course_id.get(do_index - 1));
						startActivity(intent);
					} else if (!uid_query.equals("")
							&& dalibao_id.get(index - 1).equals("大礼包")) {

						Intent intent = new Intent(getActivity(),
								DaLiBao.class);
						intent.putExtra("vid", course_id.get(do_index - 1));
						startActivity(intent);

					} else {
						// Taps without a stored uid, or with a type label matching neither branch,
						// go to login, carrying the type label, the tab name and the id.
						Intent intent = new Intent(getActivity(),
								LoginActivity.class);

						intent.putExtra("course_type", dalibao_id
								.get(index - 1));
						intent.putExtra("tab_select", "tab1");
						intent.putExtra("vid", course_id.get(do_index - 1));
						startActivity(intent);
					}
				}
			}
		});
		preferences = getActivity().getApplicationContext().getSharedPreferences(
				"DOXUE", Context.MODE_PRIVATE);
		editor = preferences.edit();
		preferences.getString("uid", "");

		// The first adapter wraps the still empty field list; a successful page-1 load later
		// replaces both.
		adapter = new FirstPageAdapter01(getActivity(), firstPageAdapterUtils);

		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		initData();

	}

	private void initData() {
		loadData(0);
	}

	private void loadData(final int what) {
		this.what_info = what;
		new Thread(new Runnable() {

			// These lists shadow the fragment's fields, so each load fills its own lists on the
			// worker thread and the fields are changed only in handler.
			ArrayList<FirstPageAdapterUtils> firstPageAdapterUtils = new ArrayList<FirstPageAdapterUtils>();
			ArrayList<String> course_id_save = new ArrayList<String>();
			ArrayList<String> dalibao_id_save = new ArrayList<String>();

			@Override
			@SuppressLint("NewApi")
			public void run() {

				boolean loaded = false;
				HttpClient httpclient = new HttpClient();
				HttpClient httpclient01 = new HttpClient();
				GetMethod httpget = new GetMethod(
						"http://m.learning.example/port/video/get_video_list?"
								+ "pagesize=10&PB_page=" + page);
				GetMethod httpget01 = new GetMethod(
						"http://m.learning.example/port/video/get_album_list?" + "page="
								+ page);
				try {
					// Each load waits 700 ms before its first request; an interrupt during the
					// wait skips both requests and counts as a failed load.
					Thread.sleep(700);
					// Gift packs are fetched and added first, then ordinary courses, so on every
					// page the packs come before the courses in all three lists.
					httpclient01.executeMethod(httpget01);
					byte[] by01 = httpget01.getResponseBody();
					String response01 = new String(by01);
					// Page 1 replies are saved raw in the preferences before parsing, so a reply
					// that fails to parse is still stored.
					if (page == 1) {
						editor.putString("libao_datas", response01);
						editor.commit();
					}
					JSONObject obj_libao = new JSONObject(response01);
					String data_libao = obj_libao.getString("list").toString();
					JSONArray array_libao = new JSONArray(data_libao);
					for (int k = 0; k < array_libao.length(); k++) {
						JSONObject obj_libao01 = array_libao.getJSONObject(k);
						String imgurl01 = obj_libao01.getString("imgurl")
								.toString();
						String video_title01 = obj_libao01.getString(
								"album_title").toString();
						// Gift packs have no teacher; their intro text fills the duration slot and
						// their price the price slot.
						String teacher_id01 = "";
						course_id_save.add(obj_libao01.getString("id"));
						dalibao_id_save.add("大礼包");
						String duration01 = obj_libao01.getString("album_intro")
								.toString();
						String v_price01 = obj_libao01.getString("price")
								.toString();
						FirstPageAdapterUtils firstPageAdapterUtils_data = new FirstPageAdapterUtils(
								imgurl01, video_title01, teacher_id01,
								duration01, v_price01);
						firstPageAdapterUtils.add(firstPageAdapterUtils_data);
					}
					httpclient.executeMethod(httpget);
					byte[] by = httpget.getResponseBody();
					String response = new String(by);
					if (page == 1) {
						editor.putString("libao_other_datas", response);
						editor.commit();
					}
					JSONObject obj01 = new JSONObject(response);
					String data_list = obj01.getString("list").toString();
					JSONArray array = new JSONArray(data_list);
					for (int j = 0; j < array.length(); j++) {
						JSONObject obj = array.getJSONObject(j);
						String imgurl = obj.getString("imgurl").toString();
						String video_title = obj.getString("video_title")
								.toString();
						String teacher_id = obj.getString("teacher_name")
								.toString();
						String duration = "";
						// A lesson count of "0" leaves the duration empty; "12" becomes 共12节.
						if (obj.getString("jieNum").equals("0")) {
							duration = "";
						} else {
							duration = "共" + obj.getString("jieNum").toString()
									+ "节";
						}

						String v_price = obj.getString("t_price").toString();

						course_id_save.add(obj.getString("id"));
						dalibao_id_save.add("一般课程");

						FirstPageAdapterUtils firstPageAdapterUtils_data = new FirstPageAdapterUtils(
								imgurl, video_title, teacher_id, duration,
								v_price);
						// 添加到里面
						firstPageAdapterUtils.add(firstPageAdapterUtils_data);
					}
					// Reached only when both replies were fetched and parsed; an exception in
					// either part drops the whole batch, including packs already parsed.
					loaded = true;

				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (HttpException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
	
				Bundle b = new Bundle();
				b.putParcelableArrayList("data_set", firstPageAdapterUtils);
				b.putStringArrayList("course_id_save", course_id_save);
				b.putStringArrayList("dalibao_id_save", dalibao_id_save);
				// The message is sent even on failure so that handler can end the pull or
				// load-more; what carries 0 for a refresh and 1 for a load-more.
				Message msg = handler.obtainMessage();
				msg.what = what;
				// arg1 is 0 when a request or its reply failed; then nothing of the batch is shown.
				msg.arg1 = loaded ? 1 : 0;
				msg.setData(b);
				handler.sendMessage(msg);

			}
		}).start();
	}

	/**
	 * Created as the fragment is constructed, so with no looper argument it runs on that thread,
	 * where the list and adapter may be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			Bundle b = msg.getData();
			// A failed load keeps the rows already shown: it ends the pull or load-more and the
			// footer stops loading more, so a pull starts again from page 1.
			if (msg.arg1 == 0) {
				Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
				if (msg.what == 0) {
					lstv.onRefreshComplete();
				} else {
					lstv.onLoadComplete();
				}
				lstv.setResultSize(0);
				return;
			}
			// Later pages append to the three field lists in place, so the adapter already holding
			// firstPageAdapterUtils sees the new rows; page 2 with 3 packs and 10 courses adds 13
			// rows.
			if (page > 1) {
				firstPageAdapterUtils_add = b
						.getParcelableArrayList("data_set");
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

				// Page 1 replaces the lists outright, which is why case 0 below builds a new
				// adapter around the new list.
				firstPageAdapterUtils = b.getParcelableArrayList("data_set");

				course_id = b.getStringArrayList("course_id_save");
				dalibao_id = b.getStringArrayList("dalibao_id_save");

			}
			Log.d("11111111111111111",""+firstPageAdapterUtils);
			switch (msg.what) {
			case 0:
				// If the fragment is no longer attached, the adapter is not rebuilt and the
				// refresh is not marked complete.
				if (getActivity() != null) {

					adapter = new FirstPageAdapter01(getActivity(),
							firstPageAdapterUtils);

					lstv.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					lstv.onRefreshComplete();
				}
				break;
			case 1:
				lstv.onLoadComplete();
				break;

			}

			// setResultSize gets the size of this batch alone, in line with the 0 passed after a
			// failure.
			if (page > 1) {
				lstv.setResultSize(firstPageAdapterUtils_add.size());
			} else {
				lstv.setResultSize(firstPageAdapterUtils.size());
			}
			// When case 0 was skipped, this notifies the previous adapter, which still holds the
			// old list.
			adapter.notifyDataSetChanged();
		}
	};
	private int what_info;

	/**
	 * A pull restarts from page 1 and is delivered as what 0, so handler replaces the list.
	 */
	@Override
	public void onRefresh() {
		do_refresh = 2;
		page = 1;
		loadData(0);
	}

	/**
	 * Advances the page before loading, so the first load-more after page 1 requests page 2 and
	 * its rows are appended.
	 */
	@Override
	public void onLoad() {
		page = page + 1;
		do_refresh = 1;
		loadData(1);
	}

}
