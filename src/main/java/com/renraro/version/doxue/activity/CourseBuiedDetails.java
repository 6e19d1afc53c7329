/*
 * Shows a purchased course: onCreate reads the course "vid" from the intent, starts
 * CourseBuiedTask and sets up a two-page ViewPager holding a lesson list page and a detail page.
 * The task looks up the stored uid in the local database and fetches the course over HTTP. It
 * fills the static title, image, chapter and lesson fields, then onPostExecute closes the progress
 * dialog, sets dialog_doing to "0" and calls initData to bind them to the views. Lesson clicks are
 * written to a local watched-lesson table that the resume button reads back, and course state
 * lives in static fields that goBack and the back key reset.
 */
package com.renraro.version.doxue.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bokecc.sdk.mobile.demo.play.MediaPlayActivity;
import com.bokecc.sdk.mobile.demo.play.MediaPlayActivityFree;
import com.example.doxue.R;
import com.renraro.doxue.asynk.AsyncBitmapLoader;
import com.renraro.doxue.download.manager.MainActivity;
import com.renraro.doxue.sql.DBHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已购课程详情页面
 */
@SuppressLint({ "ResourceAsColor", "NewApi" })
public class CourseBuiedDetails extends Activity {
	// Static handle to the most recently created instance, assigned in onCreate.
	public static CourseBuiedDetails instance = null;
	private ImageView course_image;
	private TextView book_title;
	private TextView course_price;
	// Written by CourseBuiedTask on its worker thread and read in initData and the download click;
	// goBack and onKeyDown reset it to "".
	public static String course_title;
	public static String imageurl;
	private ViewPager mTabPager;
	private ImageView mTabImg;// 动画图片
	// Index of the page shown before the latest page change; onPageSelected compares against it to
	// choose the indicator's start and end positions.
	private int currIndex = 0;// 当前页卡编号
	private int zero = 0;
	// A quarter of the display width in pixels, set in onCreate; the tab indicator slides by this
	// amount between the two tabs.
	private int one;
	private int two;
	private int three;
	View view1, view2;
	private WebView course_introduce;
	RelativeLayout mulu_001, xiangqing_002;
	private ImageView tableofcontents_btn, tableofcontents_btn_01;
	private TextView text_mulu, text_xiangqing;
	private ExpandableListView elv;
	// One map per chapter with keys "group" (title) and "order"; entry i lines up with
	// childs.get(i), and the adapter and child click rely on that pairing.
	public static List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
	// Lesson maps per chapter, parallel to groups; the task appends to this list rather than
	// replacing it, so chapter indexes only line up when it starts empty, which is why goBack and
	// onKeyDown clear it.
	public static List<List<Map<String, String>>> childs = new ArrayList<List<Map<String, String>>>();
	// Receives the same chapter maps as groups, while childs01 gets only the lessons whose
	// "isfree" is "0"; both are appended to by the task and cleared on leaving.
	public static List<Map<String, String>> groups01 = new ArrayList<Map<String, String>>();
	public static List<List<Map<String, String>>> childs01 = new ArrayList<List<Map<String, String>>>();
	private String video_price;
	private TextView have_view;
	private DBHelper helper;
	private String text_paly;// 视频id号，点击查看此视频进行播放
	private String video_name;
	private ProgressDialog mDialog;
	// "1" while the first load is running and "0" once CourseBuiedTask has finished; the resume
	// and download buttons ignore clicks until it changes.
	private String dialog_doing = "1";
	private RelativeLayout layout_download_btn;
	// Sent as a query parameter by both tasks and stored with each watched-lesson row; the lesson
	// click parses it with Integer.parseInt, so it must be numeric there.
	private String vid;// 已购课程页面传递过来的该课程的id号
	private String course_detail_info;
	private RelativeLayout button_free_re;
	private AsyncBitmapLoader asyncBitmapLoader;

	// Created in onCreate but not started there; when run it sends a request with vid and the
	// stored uid, then opens the player for text_paly.
	CourseMediaPlayTask courseMediaPlayTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_course_buied_details_page);
		course_price = (TextView) findViewById(R.id.course_price);
		Bundle bundle = getIntent().getExtras();
		// Read before anything else because the resume button and CourseBuiedTask both need it.
		vid = bundle.getString("vid");
		// 播放本课程上次观看的视频
		button_free_re = (RelativeLayout) findViewById(R.id.button_free_re);
		// Resume button: finds this course's row in the watched-lesson table and opens the free
		// player when isfree is "1", the paid player when "0", and otherwise shows a toast asking
		// the user to pick a lesson.
		button_free_re.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!dialog_doing.equals("1")) {
					DBHelper db = new DBHelper(getApplicationContext());
					Cursor cursor = db.queryLooked();
					String videoid = "";
					String videotitle = "";
					String isfree = "";
					// Every row is scanned and each match overwrites the previous one, so the last
					// row for this vid wins; with no matching row isfree stays "" and the toast
					// branch runs.
					while (cursor.moveToNext()) {
						String videoid01 = cursor.getString(cursor
								.getColumnIndex("videoid"));
						String videotitle01 = cursor.getString(cursor
								.getColumnIndex("videotitle"));
						String isfree01 = cursor.getString(cursor
								.getColumnIndex("isfree"));
						String do_vid = cursor.getString(cursor
								.getColumnIndex("vid"));
						if (do_vid.equals(vid)) {
							videoid = videoid01;
							videotitle = videotitle01;
							isfree = isfree01;
						}
					}
					if (isfree.equals("1")) {
						Intent intent = new Intent(CourseBuiedDetails.this,
								MediaPlayActivityFree.class);
						intent.putExtra("videoId", videoid);
						intent.putExtra("videoTitle", videotitle);
						startActivity(intent);
					} else if (isfree.equals("0")) {
						Intent intent = new Intent(CourseBuiedDetails.this,
								MediaPlayActivity.class);
						intent.putExtra("videoId", videoid);
						intent.putExtra("videoTitle", videotitle);
						startActivity(intent);
					} else {
						Toast.makeText(CourseBuiedDetails.this.getBaseContext(),
								"请在列表中选择视频播放", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// Started before the pager, dialog and download button exist; this works because
		// onPostExecute runs on the main thread and so cannot run until onCreate has returned.
		CourseBuiedTask courseTextTask = new CourseBuiedTask(this);
		courseTextTask.execute();

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		instance = this;
		mTabPager = (ViewPager) findViewById(R.id.tabpager);
		mTabPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mulu_001 = (RelativeLayout) findViewById(R.id.mulu_001);
		tableofcontents_btn = (ImageView) findViewById(R.id.tableofcontents_btn);
		text_mulu = (TextView) findViewById(R.id.text_mulu);
		// Initial header state: the contents tab is drawn as selected and the detail tab as
		// unselected, matching page 0.
		tableofcontents_btn.setBackgroundResource(R.drawable.tableofcontents_1);
		text_mulu.setTextColor(getResources().getColor(R.color.white));
		xiangqing_002 = (RelativeLayout) findViewById(R.id.xiangqing_002);
		tableofcontents_btn_01 = (ImageView) findViewById(R.id.tableofcontents_btn_01);
		text_xiangqing = (TextView) findViewById(R.id.text_xiangqing);
		tableofcontents_btn_01.setBackgroundResource(R.drawable.ico_2);
		text_xiangqing.setTextColor(getResources().getColor(
				R.color.xiangqing_font));
		mulu_001.setOnClickListener(new MyOnClickListener(0));
		xiangqing_002.setOnClickListener(new MyOnClickListener(1));
		mTabImg = (ImageView) findViewById(R.id.img_tab_now);
		LayoutInflater mLi = LayoutInflater.from(this);
		view1 = mLi.inflate(R.layout.activity_table_contents, null);
		view2 = mLi.inflate(R.layout.activity_course_detail_info, null);
		Display currDisplay = getWindowManager().getDefaultDisplay();
		int displayWidth = currDisplay.getWidth();
		currDisplay.getHeight();
		// Example: a display 1080 px wide gives one = 270, two = 540 and three = 810.
		one = displayWidth / 4;
		two = one * 2;
		three = one * 3;
		final ArrayList<View> views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);

		// Adapter over a fixed two-view list; each page's key object is its View itself, so
		// isViewFromObject is an identity check.
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			// Adds the prebuilt view to the pager and returns that same view as the page key that
			// destroyItem and isViewFromObject later receive.
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}

		};

		mTabPager.setAdapter(mPagerAdapter);

		// Stays up until CourseBuiedTask's onPostExecute or the back key cancels it; touches
		// outside it do not dismiss it.
		mDialog = new ProgressDialog(this);
		mDialog.setMessage("正在加载数据，请稍后...");
		mDialog.show();
		mDialog.setCanceledOnTouchOutside(false);

		layout_download_btn = (RelativeLayout) findViewById(R.id.layout_download_btn);
		layout_download_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// new ArrayList(collection) copies only the outer list, so the copies share the
				// chapter and lesson maps but survive the clear() calls in goBack and onKeyDown.
				if (!dialog_doing.equals("1")) {
					// The download manager and its lesson chooser read the lists of the course package's CourseBuiedDetails.
					com.renraro.doxue.course.CourseBuiedDetails.groups = new ArrayList<Map<String, String>>(groups);
					com.renraro.doxue.course.CourseBuiedDetails.childs = new ArrayList<List<Map<String, String>>>(childs);
					com.renraro.doxue.course.CourseBuiedDetails.imageurl = imageurl;
					com.renraro.doxue.course.CourseBuiedDetails.course_title = course_title;
					Intent intent = new Intent(CourseBuiedDetails.this,
							MainActivity.class);
					startActivity(intent);
				}
			}

		});

		courseMediaPlayTask = new CourseMediaPlayTask(this);
	}

	// Runs from CourseBuiedTask.onPostExecute even after a failed load, binding whatever the
	// title, price and detail fields hold at that point.
	private void initData() {
		// 初始化图片数据
		course_image = (ImageView) findViewById(R.id.course_image);
		// 获取图片资源
		initImage();
		book_title = (TextView) findViewById(R.id.book_title);
		book_title.setText(course_title);
		course_price.setText(video_price);
		have_view = (TextView) findViewById(R.id.have_view);
		have_view.setVisibility(View.INVISIBLE);
		initTableContents();
	}

	// Builds the chapter list adapter on the current static groups and childs, wires the lesson
	// click, and renders the course detail into the WebView on the second page.
	private void initTableContents() {
		// 初始化目录界面
		elv = (ExpandableListView) view1.findViewById(R.id.expandableListView);
		elv.setDivider(null);
		ExpandableAdapter viewAdapter = new ExpandableAdapter(this, groups,
				childs);
		elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The clicked lesson map supplies the video id, title and isfree flag used both
				// for the watched-lesson record and for the player intent.
				text_paly = childs.get(groupPosition).get(childPosition)
						.get("video_id");
				String videoTitle = childs.get(groupPosition)
						.get(childPosition).get("child");
				String isfree = childs.get(groupPosition).get(childPosition)
						.get("isfree");

				ContentValues values = new ContentValues();
				values.put("videoid", text_paly);
				values.put("videotitle", videoTitle);
				values.put("isfree", isfree);
				values.put("vid", vid);
				// Calls delLookedTable with the numeric vid and then inserts the new row, so the
				// resume button later finds the lesson clicked here for this course.
				helper = new DBHelper(getApplicationContext());
				helper.delLookedTable(Integer.parseInt(vid));
				helper.insert_LookedTable(values);
				// Only "1" selects the free player; every other value, "0" included, opens the
				// paid player.
				if (isfree.equals("1")) {
					Intent intent = new Intent(CourseBuiedDetails.this,
							MediaPlayActivityFree.class);
					intent.putExtra("videoId", text_paly);
					intent.putExtra("videoTitle", videoTitle);
					startActivity(intent);
				} else {
					Intent intent = new Intent(CourseBuiedDetails.this,
							MediaPlayActivity.class);
					intent.putExtra("videoId", text_paly);
					intent.putExtra("videoTitle", videoTitle);
					startActivity(intent);
				}
				// Returning true marks the click as handled.
				return true;
			}

		});

		// 课程详情
		ArrayList<String> data_webview = new ArrayList<String>();
		course_introduce = (WebView) view2.findViewById(R.id.course_introduce);
		// 加载失败时详情为空
		if (course_detail_info == null) {
			course_detail_info = "";
		}
		String detailInfo = course_detail_info;
		// Collects quoted substrings from the detail HTML and keeps the first, third, fifth and so
		// on as image paths, each prefixed with the site's base address; for example the quoted
		// values "/a.jpg","x","/b.jpg","y" keep /a.jpg and /b.jpg.
		Pattern p = Pattern.compile("\"(.*?)\"");
		Matcher m = p.matcher(detailInfo);
		int i = 2;
		while (m.find()) {
			System.out.println(m.group());
			if (i % 2 == 0) {
				data_webview.add("http://www.edu-portal.example"
						+ m.group().replace("\"", ""));
			}
			i++;
		}
		Log.d("666", "" + data_webview);
		StringBuilder sb = new StringBuilder();
		// If any image path was found the page shows only those images at full width; otherwise
		// the detail text is shown as styled HTML.
		if (data_webview.size() > 0) {
			sb.append("<div>");
			sb.append("<table>");
			sb.append("<td>");
			for (int h = 0; h < data_webview.size(); h++) {
				sb.append("<tr> <img src=\"" + data_webview.get(h)
						+ "\"width=\"100%\"</tr>");
			}
			sb.append("</td>");
			sb.append("</table>");
			sb.append("</div>");
			// A null base URL is enough here because each image source was made absolute above.
			course_introduce.loadDataWithBaseURL(null, sb.toString(),
					"text/html", "utf-8", null);// loadDataWithBaseURL用于加载图片
		} else {
			// String.replace swaps every literal "em" substring, which turns em tags into bold h4
			// tags.
			course_detail_info = course_detail_info.replace("em",
					"h4 style=\"font-weight:bold;\"");
			sb.append("<div style=\"font-family:arial;color:#7a7a7a;font-size:18px;\">");
			sb.append("<table>");
			sb.append("<td>");
			sb.append("<tr>" + course_detail_info + "</tr>");
			sb.append("</td>");
			sb.append("</table>");
			sb.append("</div>");
			course_introduce.loadDataWithBaseURL(null, sb.toString(),
					"text/html", "utf-8", null);
		}
		// The adapter is set last, after the click listener and the WebView content are ready.
		elv.setAdapter(viewAdapter);

	}

	// 图片数据初始化
	private void initImage() {
		// A non-null return is shown at once; the callback sets the bitmap on the view it is given
		// when it is invoked.
		asyncBitmapLoader = new AsyncBitmapLoader();
		Bitmap bitmap = asyncBitmapLoader.loadBitmap(course_image, imageurl,
				new AsyncBitmapLoader.ImageCallBack() {

					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
					}
				});

		if (bitmap != null) {
			course_image.setImageBitmap(bitmap);
		}

	}

	// Resets the static course state and closes the screen, matching what the back key does.
	public void goBack(View v) {
		imageurl = "";
		course_title = "";
		groups.clear();
		childs.clear();
		groups01.clear();
		childs01.clear();

		finish();
	}

	// Tab header click: switches the pager to its page, and the page-change listener then restyles
	// the headers.
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mTabPager.setCurrentItem(index);
		}
	};

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@SuppressLint("ResourceAsColor")
		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			switch (arg0) {
			case 0:
				mulu_001.setBackgroundResource(R.color.mulu_bg);
				tableofcontents_btn
						.setBackgroundResource(R.drawable.tableofcontents_1);
				text_mulu.setTextColor(getResources().getColor(R.color.white));
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
					xiangqing_002
							.setBackgroundResource(R.color.xiangqing_bg);
					tableofcontents_btn_01
							.setBackgroundResource(R.drawable.ico_2);
					text_xiangqing.setTextColor(getResources().getColor(
							R.color.xiangqing_font));
				}
				break;
			case 1:
				xiangqing_002.setBackgroundResource(R.color.mulu_bg);
				tableofcontents_btn_01
						.setBackgroundResource(R.drawable.ico_1);
				text_xiangqing
						.setTextColor(getResources().getColor(R.color.white));

				if (currIndex == 0) {
					animation = new TranslateAnimation(zero, one, 0, 0);
					mulu_001.setBackgroundResource(R.color.xiangqing_bg);
					tableofcontents_btn
							.setBackgroundResource(R.drawable.tableofcontents);
					text_mulu.setTextColor(getResources().getColor(
							R.color.xiangqing_font));
				}
				break;
			}
			// Updated after the switch because both cases compare against the previous page.
			currIndex = arg0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			// The slide lasts 150 ms.
			animation.setDuration(150);
			mTabImg.startAnimation(animation);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	}

	// 返回键：清空课程数据并关闭页面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both branches clear the static course state and finish; while loading (dialog_doing not
		// "0") the progress dialog is also cancelled first.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (dialog_doing.equals("0")) {
				imageurl = "";
				course_title = "";
				groups.clear();
				childs.clear();
				groups01.clear();
				childs01.clear();
				finish();
			} else {
				imageurl = "";
				course_title = "";
				mDialog.cancel();
				groups.clear();
				childs.clear();
				groups01.clear();
				childs01.clear();
				finish();
			}
		}
		// Returns false for every key, so the system's default key handling still runs afterwards.
		return false;
	}

	// 根据数据库中的用户id加载课程详情与目录
	class CourseBuiedTask extends AsyncTask<Void, Integer, Integer> {
		/**
		 * Used for the toasts shown on failure.
		 */
		private Context context;

		CourseBuiedTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Void... params) {
			HttpClient httpclient = new HttpClient();
			DBHelper db = new DBHelper(getApplicationContext());
			Cursor cursor = db.query();
			String uid_query = "";
			while (cursor.moveToNext()) {
				uid_query = cursor.getString(cursor.getColumnIndex("uid"));
				Log.d("", uid_query);
			}
			String uid = uid_query;
			GetMethod httpget = new GetMethod(
					"http://m.edu-portal.example/port/video/get_video_view?vid="
							+ vid + "&uid=" + uid);
			try {
				Thread.sleep(700);
				httpclient.executeMethod(httpget);
				byte[] by = httpget.getResponseBody();
				// Decoded with the platform default charset.
				String response = new String(by);
				JSONObject obj = new JSONObject(response);
				// Only flag "1" fills the course fields; any other flag shows the server's "msg"
				// text, posted to the UI thread because this runs on a worker thread.
				if (obj.getString("flag").equals("1")) {
					String data = obj.getString("data");
					JSONObject obj01 = new JSONObject(data);
					String video = obj01.getString("video");
					JSONObject obj02 = new JSONObject(video);
					course_title = obj02.getString("video_title");
					datas.add(course_title);
					imageurl = obj02.getString("imgurl");
					datas.add(imageurl);
					String video_info = obj01.getString("video");
					JSONObject obj_info = new JSONObject(video_info);
					course_detail_info = obj_info.getString("video_intro");
					Log.d("11111111111", course_detail_info);
					String dir = obj01.getString("dir");
					String video_information = obj01.getString("video");
					JSONObject obj_video_info = new JSONObject(
							video_information);
					// The price is shown with a ￥ prefix.
					video_price = "￥" + obj_video_info.getString("v_price");
					video_name = obj_video_info.getString("video_title");
					JSONArray array = new JSONArray(dir);
					// Only groups is replaced with a fresh list; childs, groups01 and childs01 are
					// appended to.
					groups = new ArrayList<Map<String, String>>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						String group_video_title = object
								.getString("video_title");
						String order = object.getString("order");
						Map<String, String> group1 = new HashMap<String, String>();
						group1.put("group", group_video_title);
						group1.put("order", order);
						groups.add(group1);
						groups01.add(group1);
						String jielist = object.getString("jielist");
						JSONArray array_jie = new JSONArray(jielist);
						List<Map<String, String>> child1 = new ArrayList<Map<String, String>>();
						List<Map<String, String>> child2 = new ArrayList<Map<String, String>>();
						for (int j = 0; j < array_jie.length(); j++) {
							JSONObject object_jie = array_jie.getJSONObject(j);
							// xuhao is chapter index × 100 plus the lesson number, and jie_data is
							// "chapter.lesson" counted from 1; chapter index 1 and lesson index 2
							// give xuhao "103" and jie_data "2.3".
							String xuhao = String.valueOf(i * 100 + (j + 1));
							String jie_data = (i + 1) + "." + (j + 1);
							String video_id = object_jie.getString("video_id");
							String video_title = object_jie
									.getString("video_title");
							String duration = object_jie.getString("duration")
									.trim();
							String isfree = object_jie.getString("isfree");
							String isStudy = object_jie.getString("isStudy");
							String order_child = object_jie.getString("order");
							Map<String, String> child1Data1 = new HashMap<String, String>();
							child1Data1.put("video_id", video_id);
							child1Data1.put("child", video_title);
							child1Data1.put("isfree", isfree);
							child1Data1.put("isStudy", isStudy);
							child1Data1.put("duration", duration);
							child1Data1.put("order", order_child);
							child1Data1.put("xuhao", xuhao);
							child1Data1.put("jie_data", jie_data);
							child1.add(child1Data1);
							// Lessons with isfree "0" get a separate map copy in childs01, so that
							// list holds only those lessons.
							if (isfree.equals("0")) {
								Map<String, String> child1Data2 = new HashMap<String, String>();
								child1Data2.put("video_id", video_id);
								child1Data2.put("child", video_title);
								child1Data2.put("isfree", isfree);
								child1Data2.put("isStudy", isStudy);
								child1Data2.put("duration", duration);
								child1Data2.put("order", order_child);
								child1Data2.put("xuhao", xuhao);
								child1Data2.put("jie_data", jie_data);
								child2.add(child1Data2);
							}
						}
						childs.add(child1);
						childs01.add(child2);
					}
					Log.d("111111111111", "" + childs);
				} else {
					final String msg = obj.getString("msg");
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						}
					});
				}
				// 1 is also returned when the flag is not "1", so onPostExecute's network toast
				// appears only when an exception occurred.
				return 1;
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			// Runs on the main thread, so it can touch the views; initData is called whether or
			// not the load succeeded.
			mDialog.cancel();
			dialog_doing = "0";
			// 请求或解析失败时提示
			if (integer == null) {
				Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			initData();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}

	// 向服务器上报观看记录后进入视频播放界面
	class CourseMediaPlayTask extends AsyncTask<Void, Integer, Integer> {
		private Context context;

		CourseMediaPlayTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Void... params) {
			HttpClient httpclient = new HttpClient();
			DBHelper db = new DBHelper(getApplicationContext());
			Cursor cursor = db.query();
			String uid_query = "";
			while (cursor.moveToNext()) {
				uid_query = cursor.getString(cursor.getColumnIndex("uid"));
				Log.d("", uid_query);
			}
			String uid = uid_query;
			GetMethod httpget = new GetMethod(
					"http://m.edu-portal.example/port/video/get_video_watch?vid="
							+ vid + "&jid=" + uid);
			try {
				Thread.sleep(700);
				httpclient.executeMethod(httpget);
				byte[] by = httpget.getResponseBody();
				String response = new String(by);
				new JSONObject(response);
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			Intent intent = new Intent(CourseBuiedDetails.this,
					MediaPlayActivity.class);
			intent.putExtra("videoId", text_paly);
			startActivity(intent);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}

	// 目录列表的适配器
	@SuppressLint("NewApi")
	class ExpandableAdapter extends BaseExpandableListAdapter {
		private Context context;
		List<Map<String, String>> groups;
		List<List<Map<String, String>>> childs;

		public ExpandableAdapter(Context context,
				List<Map<String, String>> groups,
				List<List<Map<String, String>>> childs) {
			this.groups = groups;
			this.childs = childs;
			this.context = context;
		}

		@Override
		public Object getChild(final int groupPosition, final int childPosition) {
			return childs.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			String text = ((Map<String, String>) getChild(
					groupPosition, childPosition)).get("child");
			String duration = ((Map<String, String>) getChild(groupPosition,
					childPosition)).get("duration");
			String order = ((Map<String, String>) getChild(groupPosition,
					childPosition)).get("order");
			String isfree = ((Map<String, String>) getChild(groupPosition,
					childPosition)).get("isfree");
			String isStudy = ((Map<String, String>) getChild(groupPosition,
					childPosition)).get("isStudy");
			LinearLayout linearLayout = (LinearLayout) ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.activity_course_child, null);
			TextView tv = (TextView) linearLayout.findViewById(R.id.childTo);
			int groupNumber = groupPosition + 1;
			int childNumber = childPosition + 1;
			String groupText = String.valueOf(groupNumber);
			tv.setText(groupText + "." + childNumber + " " + text);
			TextView child_course_time = (TextView) linearLayout
					.findViewById(R.id.child_course_time);
			child_course_time.setText(duration);
			ImageView imageView02 = (ImageView) linearLayout
					.findViewById(R.id.imageView02);

			// imageView02 is hidden for lessons whose isfree is "0" and left visible for all
			// others.
			if (isfree.equals("0")) {
				imageView02.setVisibility(View.INVISIBLE);
			}
			return linearLayout;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childs.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		/**
		 * Ids are plain positions, consistent with hasStableIds returning false.
		 */
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			String text = groups.get(groupPosition).get("group");
			String order = groups.get(groupPosition).get("order");
			RelativeLayout linearLayout = (RelativeLayout) ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.activity_course_group, null);
			TextView textView = (TextView) linearLayout
					.findViewById(R.id.group_textView);
			textView.setText(text);
			TextView course_xuhao = (TextView) linearLayout
					.findViewById(R.id.course_xuhao);
			course_xuhao.setText(order);
			return linearLayout;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	// Collects the course title and image address as CourseBuiedTask parses them.
	private ArrayList<String> datas = new ArrayList<String>();

}
