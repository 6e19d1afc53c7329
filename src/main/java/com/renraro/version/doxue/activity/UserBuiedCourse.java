/*
 * Lists the user's bought courses. onRefresh runs once from onCreate and again on the list's pull
 * to refresh; it fetches the courses on a plain thread, with uid and token from preferences, and
 * turns each JSON item into a CourseBuiedUtils. It then posts the whole list to the handler, which
 * replaces the shared courses list on the main thread and updates the list view and adapter. A tap
 * opens one of two detail screens with the course's vid.
 */
package com.renraro.version.doxue.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.example.doxue.R;
import com.renraro.autolistview.widget.AutoListView02;
import com.renraro.cuplmba.utils.CourseBuiedUtils;
import com.renraro.version.adapter.CourseAllBuiedAdapter;
import com.renraro.version.exception.MbaException;
import com.renraro.version.net.HttpRequest;
import com.renraro.version.utils.MbaParameters;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的课程：已购课程列表（get_myvideo_list_all），点击进入课程页
 */
public class UserBuiedCourse extends BaseActivity implements AutoListView02.OnRefreshListener {

	private AutoListView02 lstv;
	/**
	 * The adapter holds this same instance, so the handler must clear and refill it rather than
	 * assign a new list.
	 */
	private ArrayList<CourseBuiedUtils> courses = new ArrayList<CourseBuiedUtils>();
	private CourseAllBuiedAdapter adapter;

	/**
	 * Created during construction on the main thread, so its messages run there, where touching
	 * the list view is allowed.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			courses.clear();
			courses.addAll((ArrayList<CourseBuiedUtils>) msg.obj);
			lstv.onRefreshComplete();
			lstv.setResultSize(courses.size());
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_personal_course);
		lstv = (AutoListView02) findViewById(R.id.loaddataview);
		adapter = new CourseAllBuiedAdapter(this, courses);
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// Positions are offset by one from courses; row 0 and rows past the last course
				// are ignored.
				if (index < 1 || index > courses.size()) {
					return;
				}
				CourseBuiedUtils course = courses.get(index - 1);
				Intent intent = new Intent(UserBuiedCourse.this,
						course.getData05().equals("0") ? CourseWritenDetail.class : CourseBuiedDetails.class);
				intent.putExtra("vid", course.getData06());
				startActivity(intent);
			}
		});
		onRefresh();
	}

	@Override
	public void onRefresh() {
		final MbaParameters parameters = new MbaParameters();
		parameters.add("uid", preferences.getString("uid", ""));
		parameters.add("token", preferences.getString("token", ""));
		parameters.add("kctype", "1");
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<CourseBuiedUtils> list = new ArrayList<CourseBuiedUtils>();
				try {
					String response = HttpRequest.openUrl(UserBuiedCourse.this,
							"https://m.courses.example/port/ucenter/get_myvideo_list_all", "GET", parameters);
					JSONArray array = new JSONArray(new JSONObject(response).getString("data"));
					for (int j = 0; j < array.length(); j++) {
						JSONObject obj = array.getJSONObject(j);
						String jieNum = obj.getString("jieNum");
						// A jieNum of 12 with duration_hours 30 gives "12节/30小时"; a jieNum of "0"
						// gives an empty line.
						String text02 = jieNum.equals("0") ? "" : jieNum + "节/" + obj.getString("duration_hours") + "小时";
						list.add(new CourseBuiedUtils(obj.getString("imgurl"), text02, obj.getString("video_title"), "",
								jieNum, obj.getString("id")));
					}
				} catch (MbaException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sent even after a failure, so the empty list clears the screen and still reaches
				// onRefreshComplete.
				handler.sendMessage(handler.obtainMessage(0, list));
			}
		}).start();
	}

	public void goBack(View v) {
		finish();
	}
}
