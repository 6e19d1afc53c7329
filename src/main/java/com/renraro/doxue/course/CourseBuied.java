/*
 * Lists the courses a user has bought in a paging `AutoListView01`. `onCreate` reads the user id
 * and the watch history from `DBHelper`. `loadData` then fetches one page on a worker thread and
 * builds the rows, each with its last-watched title matched by course id. The result is posted to
 * `handler` with `what` 0 for a refresh or 1 for a load-more. `handler` replaces or appends the
 * shown list depending on `page`, and item clicks open `CourseBuiedDetails` with the clicked
 * course's id from `vid`.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.example.doxue.R;
import com.renraro.autolistview.widget.AutoListView01;
import com.renraro.cuplmba.utils.CourseBuiedUtils;
import com.renraro.doxue.adapter.CourseBuiedAdapter;
import com.renraro.doxue.sql.DBHelper;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseBuied extends Activity implements AutoListView01.OnRefreshListener, AutoListView01.OnLoadListener{

	/**
	 * The rows the adapter shows: replaced when `page` is 1 and appended to after that.
	 */
	ArrayList<CourseBuiedUtils> CourseBuiedUtils = new ArrayList<CourseBuiedUtils>();
	ArrayList<CourseBuiedUtils> CourseBuiedUtils_add = new ArrayList<CourseBuiedUtils>();
	/**
	 * The page requested: reset to 1 on refresh and incremented before each load-more.
	 */
	private int page = 1;
	/**
	 * Filled by the worker thread once per received item; `vid` keeps course ids in row order for
	 * item clicks.
	 */
	ArrayList<String> video_id = new ArrayList<String>();
	ArrayList<String> vid = new ArrayList<String>();
	/**
	 * Parallel lists from the watch history: `looked_title.get(m)` belongs to `looked_vid.get(m)`.
	 */
	ArrayList<String> looked_vid = new ArrayList<String>();
	ArrayList<String> looked_title = new ArrayList<String>();
	private AutoListView01 lstv;
	private CourseBuiedAdapter adapter;
	private LinearLayout my_comment;
	private String uid_query;
	public static CourseBuied instance = null;
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();

			int i = page;

			// Example: after 10 rows, a page-2 result of 10 items grows the list to 20. On page 1
			// the list object itself is replaced by the bundle's list.
			if (page > 1) {
				CourseBuiedUtils_add = b.getParcelableArrayList("data_set");
				for (int y = 0; y < CourseBuiedUtils_add.size(); y++) {
					CourseBuiedUtils.add(CourseBuiedUtils_add.get(y));
				}
			} else {
				CourseBuiedUtils.clear();
				CourseBuiedUtils = b.getParcelableArrayList("data_set");
			}
			Log.d("11111111111111111", ""+CourseBuiedUtils);
			
			// 0: refresh, 1: load more
			switch (msg.what) {
			// The list object was replaced, so a new adapter is built around it.
			case 0:
				lstv.onRefreshComplete();
				adapter = new CourseBuiedAdapter(CourseBuied.this, CourseBuiedUtils);
				lstv.setAdapter(adapter);
				break;
			// Load-more appends to the existing list in place, so the current adapter sees the new
			// rows via `notifyDataSetChanged`.
			case 1:
				lstv.onLoadComplete();
				break;
			}

			lstv.setResultSize(CourseBuiedUtils.size());
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_course_buied);
		instance = this;
		
		DBHelper db = new DBHelper(getApplicationContext());
		Cursor cursor = db.query();
		// Keeps the uid of the last row; with no rows `uid_query` stays null and the URL carries
		// "null".
		while (cursor.moveToNext()) {
			uid_query = cursor.getString(cursor.getColumnIndex("uid"));
			Log.d("", uid_query);
		}
		
		// The history is loaded before `initList` starts the first fetch, so that fetch can match
		// against it.
		Cursor cursor01 = db.queryLooked();
		while (cursor01.moveToNext()) {
			String lookedtitle = cursor01.getString(cursor01.getColumnIndex("videotitle"));
			String lookedvid = cursor01.getString(cursor01.getColumnIndex("vid"));
			looked_vid.add(lookedvid);
			looked_title.add(lookedtitle);
		}

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initList();
	}

	public void initList() {

		lstv = (AutoListView01) findViewById(R.id.course_buied__listview);
		lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				// List positions run one ahead of `vid`. Example: with 10 rows, index 3 opens
				// `vid.get(2)` and index 11 opens nothing.
				if(CourseBuiedUtils.size() + 1 != index){
					Intent intent = new Intent(CourseBuied.this,CourseBuiedDetails.class);
					intent.putExtra("vid", vid.get(index-1));
					startActivity(intent);
				}
			}
		});
		adapter = new CourseBuiedAdapter(this, CourseBuiedUtils);
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		initData();
	}

	private void initData() {

		loadData(0);
	}

	private void loadData(final int what) {

		new Thread(new Runnable() {
			// This local list shadows the field, so the worker never touches the shown list; it
			// hands its rows over through the Bundle.
			ArrayList<CourseBuiedUtils> CourseBuiedUtils = new ArrayList<CourseBuiedUtils>();
			String uid  = uid_query;
			
			@Override
			@SuppressLint("SimpleDateFormat")
			public void run() {

				HttpClient httpclient = new HttpClient();

				// `page` is read when the thread runs, after `onRefresh` or `onLoad` has already
				// set it.
				String url = "http://m.learning.example/port/ucenter/get_myvideo_list?uid=" + uid + "&page=" + page;
				GetMethod httpget = new GetMethod(url);
				
				try {
					Thread.sleep(700);
					httpclient.executeMethod(httpget);
					byte[] by = httpget.getResponseBody();
					// Decoded with the platform default charset.
					String response = new String(by);

					JSONObject obj01 = new JSONObject(response);
					 
					// `data` is expected to be a JSON array of objects with `imgurl`,
					// `video_title`, `video_id` and `id`.
					String data = obj01.getString("data").toString();
	           	    
	           	    JSONArray array = new JSONArray(data);

	           	    for (int j = 0; j < array.length(); j++) {

	           	    	String looked_lastdate = "";
	           		    	
	           		    JSONObject obj = array.getJSONObject(j);
	           		    
	           		    String imgurl = obj.getString("imgurl").toString();
	           		    String text01 = obj.getString("video_title").toString();
	           		    video_id.add(obj.getString("video_id").toString());
	           		    vid.add(obj.getString("id").toString());
	           		    
	           		    String vid_type = obj.getString("id").toString();
	           	    	Log.d("vid_type", vid_type);
	           		    Log.d("vid_type", ""+looked_vid);
	           		    // Compares the course id with every history entry, and the last match
	           		    // wins. Example: `looked_vid` ["5","7","5"] with titles [a,b,c] and id "5"
	           		    // gives "c".
	           		    if(looked_vid.size()>0){
	           		    	for(int m=0;m<looked_vid.size();m++){
	               			if(vid_type.equals(looked_vid.get(m)) && !vid_type.equals("")){
	               				looked_lastdate = looked_title.get(m);
	               			}
	               		}
	           		    }
           		    	
	           		String text02 = "最近观看：" + looked_lastdate;
	           	    // Without a match the row says "暂无观看记录" instead of a last-watched title.
	           	    if(looked_lastdate.equals("")){
	           	    	text02 = "暂无观看记录" ;
	           	    }
	           	    String text03 = "共缓存0节";

	           	    CourseBuiedUtils CourseBuiedUtils_data = new CourseBuiedUtils(imgurl, text01, text02, text03, "", "");
				 	CourseBuiedUtils.add(CourseBuiedUtils_data);
	           		    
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

				// Runs after any caught exception as well, so the rows parsed so far, possibly
				// none, are still posted and the list's refresh or load state completes.
				Bundle b = new Bundle();
				b.putParcelableArrayList("data_set", CourseBuiedUtils);
				Message msg = handler.obtainMessage();
				// Selects the refresh (0) or load-more (1) branch in `handler`.
				msg.what = what;
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onRefresh() {
		// Resets paging and the click-id list together, so `vid` lines up with the replaced rows.
		page = 1;
		vid.clear();
		loadData(0);
	}

	@Override
	public void onLoad() {
		// Incremented before the fetch, so the request asks for the next page.
		page++;
		loadData(1);
	}
	
	public void goBack(View v) {
    	finish();
    }

}
