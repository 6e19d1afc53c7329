/*
 * Shows a paged list of reviews for the video whose id arrives in the "vid" extra. Each load runs
 * on a new thread that fetches one page of JSON from the review endpoint, turns every entry into a
 * CommentUtils, and sends them in a Bundle to the main-thread handler. The handler replaces the
 * list on page 1 and appends on later pages, then ends the refresh or load-more indicator chosen
 * by msg.what (0 or 1). The shared page field drives both the URL and that merge choice, so it
 * must be set before loadData starts.
 */
package com.renraro.doxue.course;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;

import com.example.doxue.R;
import com.renraro.autolistview.widget.AutoListView;
import com.renraro.autolistview.widget.AutoListView.OnLoadListener;
import com.renraro.autolistview.widget.AutoListView.OnRefreshListener;
import com.renraro.cuplmba.utils.CommentUtils;
import com.renraro.doxue.adapter.CommentAdapter;
import com.renraro.doxue.sql.DBHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseComments extends Activity implements OnRefreshListener,
		OnLoadListener {
	private LinearLayout my_comment;
	/**
	 * Points at the most recently created instance; it is never cleared here.
	 */
	public static CourseComments instance = null;
	private AutoListView lstv;
	private CommentAdapter adapter;
	/**
	 * The list the adapter shows; a page-1 result replaces this reference rather than filling the
	 * old list.
	 */
	ArrayList<CommentUtils> CommentUtils = new ArrayList<CommentUtils>();
	ArrayList<CommentUtils> CommentUtils_add = new ArrayList<CommentUtils>();
	/**
	 * One-based page number sent in the URL; onRefresh resets it and onLoad increments it.
	 */
	private int page = 1;
	private String vid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_coment_list);

		// Throws if the activity is started without extras, so callers must pass "vid".
		vid = getIntent().getExtras().getString("vid");
		instance = this;

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		my_comment = (LinearLayout) findViewById(R.id.my_comment);
		my_comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CourseComments.this, MyComment.class);

				intent.putExtra("vid", vid);
				startActivity(intent);
			}
		});

		this.initList();

	}

	public void initList() {
		lstv = (AutoListView) findViewById(R.id.comment_listview);
		lstv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				// clicks on the footer item are ignored
				if ((CommentUtils.size() + 1) == index) {

				}

			}
		});

		adapter = new CommentAdapter(this, CommentUtils);
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);

		initData();
	}

	private void initData() {
		loadData(0);
	}

	/**
	 * `what` is echoed back in the message so the handler knows which indicator to finish: 0 for
	 * refresh, 1 for load more.
	 */
	private void loadData(int what) {
		new Thread(new Runnable() {
			@Override
			@SuppressLint("SimpleDateFormat")
			public void run() {

				// 实例化 CommentUtils ArrayList
				ArrayList<CommentUtils> commentUtils = new ArrayList<CommentUtils>();
				// 实例化网络请求方法
				HttpClient httpclient = new HttpClient();

				DBHelper db = new DBHelper(getApplicationContext());
				Cursor cursor = db.query();
				// Reads every row only to log its uid; nothing from the cursor reaches the
				// request.
				while (cursor.moveToNext()) {
					String uid = cursor.getString(cursor.getColumnIndex("uid"));

					Log.d("", uid);
				}
				cursor.close();
				db.close();
				String url = "http://m.coursehub.example/port/video/get_review_list?vid="
						+ vid + "&page=" + page;
				GetMethod httpget = new GetMethod(url);

				// Any caught failure leaves commentUtils empty or partly filled, but the message
				// below is still sent so the list's spinner stops.
				try {
					// 1. 延迟线程
					Thread.sleep(700);
					// 执行网络请求
					httpclient.executeMethod(httpget);
					// 返回的是Byte数组
					byte[] by = httpget.getResponseBody();
					String response = new String(by);
					// Expected shape is {"data":{"list":[...]}}, where each item carries a "user"
					// object with headimg and uname.
					JSONObject obj01 = new JSONObject(response);
					// 1.1 获取data内数据
					String data = obj01.getString("data").toString();
					JSONObject obj02 = new JSONObject(data);
					// 1.2 获取list 内数据
					String list = obj02.getString("list").toString();
					JSONArray array = new JSONArray(list);
					// 1.3 For循环遍历array内数据
					for (int j = 0; j < array.length(); j++) {
						JSONObject obj = array.getJSONObject(j);
						// user
						String user_info = obj.getString("user").toString();
						JSONObject obj03 = new JSONObject(user_info);

						String imgurl = obj03.getString("headimg").toString();
						String comment_user = obj03.getString("uname")
								.toString();

						String comment_content = obj
								.getString("review_description").toString();
						// ctime is in seconds, so it is scaled to milliseconds; for example 1000
						// becomes 1,000,000 ms before the month-day format.
						long lcc_time = Long.valueOf(obj.getString("ctime")
								.toString());
						SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
						String re_StrTime = sdf
								.format(new Date(lcc_time * 1000L));

						CommentUtils commentUtils_data = new CommentUtils(imgurl, comment_user, comment_content, re_StrTime);

						commentUtils.add(commentUtils_data);

					}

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
				b.putParcelableArrayList("data_set", commentUtils);
				Message msg = handler.obtainMessage();
				msg.what = what;
				msg.setData(b);
				handler.sendMessage(msg);

			}
		}).start();
	}

	/**
	 * Built on the main thread while the activity is constructed, so handleMessage can touch the
	 * views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();

			int i = page;
			// Page 2 or higher appends to the current list; for example page 3 adds its items
			// after those of pages 1 and 2.
			if (page > 1 ) {
				CommentUtils_add = b
						.getParcelableArrayList("data_set");
				for (int y = 0; y < CommentUtils_add.size(); y++) {
					CommentUtils.add(CommentUtils_add.get(y));
					

				}
			} else {
				// A fresh list object, which the adapter from initList does not hold; case 0
				// rebuilds the adapter for that reason.
				CommentUtils = b
						.getParcelableArrayList("data_set");
			}

			Log.d("11111111111111111", ""+CommentUtils);

			switch (msg.what) {
			case 0:
				lstv.onRefreshComplete();
				adapter = new CommentAdapter(
						CourseComments.this, CommentUtils);
				lstv.setAdapter(adapter);
				break;
			// Load more only appended to the existing list, so the current adapter is kept and
			// refreshed below.
			case 1:
				lstv.onLoadComplete();
				break;

			}

			// Tells the list view how many items it now has, which it uses to manage its footer
			// state.
			lstv.setResultSize(CommentUtils.size());
			adapter.notifyDataSetChanged();
		}

	};

	@Override
	public void onRefresh() {
		// Refresh always goes back to the first page so the result replaces the list.
		page = 1;
		loadData(0);
	}

	@Override
	public void onLoad() {
		// The page counter is bumped before the load thread reads it for the URL.
		page++;
		loadData(1);
	
	}

	public void goBack(View v) {
		this.finish();
	}
}
