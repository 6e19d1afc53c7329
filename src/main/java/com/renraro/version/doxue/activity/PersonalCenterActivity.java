/*
 * Shows the signed-in user's profile and bought courses, and checks for an app update. Nickname,
 * avatar and sign-up time come from the "DOUXUE" preferences. The course list is first filled from
 * the JSON reply cached under "buied_course_list". A worker thread then fetches it again and hands
 * the result to the Handler, which swaps lists and adapters on the UI thread; only a reply whose
 * flag is "1" overwrites the cache. If the network is up at creation, CheckVersionTask compares
 * the server's version with the installed one; accepting the dialog downloads the APK, down()
 * returns to the UI thread, and update() opens the installer only after a package name and
 * signature check.
 */
package com.renraro.version.doxue.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bokecc.sdk.mobile.demo.util.DataSet;
import com.example.doxue.R;
import com.renraro.autolistview.widget.AutoListView02;
import com.renraro.circleimage.CircularImage;
import com.renraro.cuplmba.utils.CourseBuiedUtils;
import com.renraro.doxue.asynk.AsyncImageLoader;
import com.renraro.version.adapter.CourseBuiedAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Timer;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks on the menu rows through OnClickListener and pull-to-refresh on the course list
 * through OnRefreshListener.
 */
public class PersonalCenterActivity extends com.renraro.doxue.BaseActivity implements
		View.OnClickListener, AutoListView02.OnRefreshListener {

	private SharedPreferences preferences;
    private RelativeLayout comment_list;
    private TextView my_course,study_log,class_request,zixun;
    private ImageView goto_select_course;
    private AutoListView02 lstv;
    private String uid,token,have_cache;
    /**
     * Courses parsed from the cached reply in initData. The item click handler reads from it only
     * while the live list is empty.
     */
    ArrayList<CourseBuiedUtils> CourseBuiedUtils_cache = new ArrayList<CourseBuiedUtils>();
    /**
     * Live course list filled by the Handler. It is replaced when page is 1 and extended when page
     * is above 1.
     */
    ArrayList<CourseBuiedUtils> CourseBuiedUtils = new ArrayList<CourseBuiedUtils>();
	ArrayList<CourseBuiedUtils> CourseBuiedUtils_add = new ArrayList<CourseBuiedUtils>();
	private CircularImage user_photo_view;
	private TextView view_name,register_time;
	private CourseBuiedAdapter adapter;
	private String nickname,ctime,headimg,ctime_change,uid_query;
	private AsyncImageLoader imageLoader;
	private Context context;
	private RelativeLayout have_no_course_layout;
	private SharedPreferences.Editor editor;
	private boolean isRefresh = false;
	/**
	 * Decides in the Handler whether incoming data replaces or extends the live list. onRefresh
	 * resets it to 1.
	 */
	private int page = 1;
	/**
	 * These per-course lists grow during both cache parsing and every fetch. onRefresh clears vid
	 * and duration but not video_id.
	 */
	ArrayList<String> video_id = new ArrayList<String>();
    ArrayList<String> vid = new ArrayList<String>();
    ArrayList<String> duration = new ArrayList<String>();
    ArrayList<String> looked_vid = new ArrayList<String>();
    ArrayList<String> looked_title = new ArrayList<String>();
    /**
     * Static reference set in onCreate and handed to CheckVersionTask.
     */
    public static PersonalCenterActivity instance;
    private int sdcardVersion;
  	private String sdcardVersion_name;
    /**
     * Filled by CheckVersionTask.doInBackground and compared in onPostExecute with the installed
     * values read in checkVersion.
     */
    private String service_version = "";
  	private String service_version_name = "";
  	private String downloadNewVersionUrl;
  	private String downloadNewVersionIntroduce;
  	private CheckVersionTask checkVersionTask;
  	private ProgressDialog pBar;
    /**
     * Set to "1" by the dialog's negative button. While it is "1", the update condition in
     * onPostExecute is true whatever the versions are.
     */
    public String type = "";
    Timer autoGallery = new Timer();

	/**
	 * Created with the activity, so it is bound to the main looper. loadData's worker sends
	 * results here, and down() posts to it, so every list, adapter and dialog change runs on the
	 * UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// what 2 is sent only on failure, with msg.obj holding either the server's msg or the
			// default network text from loadData.
			if (msg.what == 2) {
				// 加载失败：保留已显示的课程，只提示
				lstv.onRefreshComplete();
				Toast.makeText(getBaseContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
				return;
			}
			Bundle b = msg.getData();
			// Example: page 1 with 5 courses replaces the list; a later page 2 with 3 courses
			// appends them, giving 8.
			if (page > 1) {
				CourseBuiedUtils_add = b.getParcelableArrayList("data_set");
				for (int y = 0; y < CourseBuiedUtils_add.size(); y++) {
					CourseBuiedUtils.add(CourseBuiedUtils_add.get(y));
				}
			} else {
				CourseBuiedUtils = b.getParcelableArrayList("data_set");
			}
			Log.d("11111111111111111", ""+CourseBuiedUtils);
			switch (msg.what) {
			// A refresh builds a new adapter over the live list, which replaces the cache-backed
			// adapter set in initData. The empty-state layout shows only when the reply had no
			// courses.
			case 0:
				lstv.onRefreshComplete();
				adapter = new CourseBuiedAdapter(getBaseContext(),CourseBuiedUtils);
				if (CourseBuiedUtils.size()==0) {
					have_no_course_layout.setVisibility(View.VISIBLE);
				} else {
					have_no_course_layout.setVisibility(View.GONE);
				}
				lstv.setAdapter(adapter);
				break;

			// Load-more keeps the existing adapter; the notifyDataSetChanged call below redraws it
			// with the appended rows.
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
		setContentView(R.layout.version_personalcenter);//设置页面的xml显示
		instance = this;
		context = getBaseContext();
		imageLoader = new AsyncImageLoader(context);
		preferences = getBaseContext().getSharedPreferences("DOUXUE", Context.MODE_PRIVATE);
		nickname = preferences.getString("nickname", "");
		headimg = preferences.getString("headimg", "");
		ctime = preferences.getString("ctime", "");
		if (!TextUtils.isEmpty(ctime)) {
			long lcc_time_b = Long.valueOf(ctime); 
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");   
			ctime_change = sdf.format(new Date(lcc_time_b*1000)); 
		}
		editor = preferences.edit();
		uid = preferences.getString("uid", "");
		token = preferences.getString("token", "");
		have_cache = preferences.getString("buied_course_list", "");

		initView();
		DataSet.init(this);
		com.renraro.doxue.BaseActivity baseActivity = new com.renraro.doxue.BaseActivity();
		if (baseActivity.checkNetWorkStatus(getBaseContext())) {
			// An AsyncTask instance can be executed only once, and checkVersion runs the one built
			// here.
			checkVersionTask = new CheckVersionTask(instance);
			checkVersion();
		}
	}

	/**
	 * 检查版本更新
	 */
	private void checkVersion() {
		// Installed version code and name are captured before the task starts, so onPostExecute
		// has both sides to compare.
		sdcardVersion = getAPKVersion();
		sdcardVersion_name = getAPKVersion_name();
		checkVersionTask.execute();
	}

	/**
	 * 检查版本更新
	 */
	class CheckVersionTask extends AsyncTask<Void, Integer, Integer> {

		private PersonalCenterActivity context;

		CheckVersionTask(PersonalCenterActivity mainActivity) {
			context = mainActivity;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Void... params) {

			HttpClient httpclient = new HttpClient();
			String url = "http://m.courses.example/port/comment/get_new_version";
			GetMethod httpget = new GetMethod(url);
			try {
				httpclient.executeMethod(httpget);
				byte[] by = httpget.getResponseBody();
				String response = new String(by);
				JSONObject obj = new JSONObject(response);
				String flag = obj.getString("flag");// 获取返回数据中的flag的值
				final String flag_msg = obj.getString("msg");
				// flag为1表示获取成功
				if (flag.equals("1")) {
					String data = obj.getString("data");
					// 解析版本信息
					JSONObject obj01 = new JSONObject(data);
					service_version = obj01.getString("versionCode");
					service_version_name = obj01.getString("versionName");
					downloadNewVersionUrl = obj01.getString("address");
					downloadNewVersionIntroduce = obj01.getString("msg");
					return 1;
				} else {
					// Toast只能在主线程显示
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, flag_msg, Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			// 没有取到版本信息时不提示更新
			if (integer == null) {
				return;
			}
			String sdcardVersion01 = sdcardVersion + "";
			String sdcardVersion01_name = sdcardVersion_name;
			// 版本号或版本名与服务器不一致时提示更新
			if (!service_version.equals(sdcardVersion01)||type.equals("1")||
					!service_version_name.equals(sdcardVersion01_name)) {
				Dialog dialog = new AlertDialog.Builder(PersonalCenterActivity.this)
						.setTitle("系统更新")
						// 设置对话框标题

						.setMessage(downloadNewVersionIntroduce)
						// 设置显示的内容

						.setPositiveButton("立即更新",
								new DialogInterface.OnClickListener() { // 添加确定按钮
									@Override
									public void onClick(DialogInterface dialog,
											int which)
									// 确定按钮的响应事件
									{

										// The progress dialog is built here because downFile calls
										// pBar.show() and expects it to exist.
										pBar = new ProgressDialog(PersonalCenterActivity.this);
										pBar.setTitle("正在下载");
										pBar.setMessage("请稍候...");
										pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
										downFile(downloadNewVersionUrl);
									}
								})

						.setNegativeButton("下次再说",
								new DialogInterface.OnClickListener() { // 添加返回按钮
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton)
									// 响应事件
									{
										type = "1";
									}

								}).create();
				dialog.show();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}

	/**
	 * 获取APK版本
	 */
	private int getAPKVersion() {
		// Returns 0 when the package lookup fails, which then differs from any server code other
		// than "0".
		int sdcardVersion = 0;
		try {
			sdcardVersion = context.getPackageManager().getPackageInfo(
					"com.example.doxue", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return sdcardVersion;
	}
	
	/**
	 * 获取APK版本_name
	 */
	private String getAPKVersion_name() {
		// Falls back to "1.0" when the package lookup fails.
		String sdcardVersion = "1.0";
		try {
			sdcardVersion = context.getPackageManager().getPackageInfo(
					"com.example.doxue", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return sdcardVersion;
	}

	/**
	 * Binds the views, registers click and refresh listeners, then starts loading courses and the
	 * avatar. Both initData and initPhotoImage depend on the views found above.
	 */
	private void initView() {
		user_photo_view = (CircularImage)findViewById(R.id.user_photo_view);
		view_name = (TextView)findViewById(R.id.view_name);
		view_name.setText(nickname);
		register_time = (TextView)findViewById(R.id.register_time);
		register_time.setText("注册时间："+ctime_change);
		my_course = (TextView)findViewById(R.id.my_course);
		study_log = (TextView)findViewById(R.id.study_log);
		class_request = (TextView)findViewById(R.id.class_request);
		zixun = (TextView)findViewById(R.id.zixun);
		have_no_course_layout = (RelativeLayout)findViewById(R.id.have_no_course_layout);
		comment_list = (RelativeLayout)findViewById(R.id.comment_list);
		goto_select_course = (ImageView)findViewById(R.id.goto_select_course);
		my_course.setOnClickListener(this);
		study_log.setOnClickListener(this);
		class_request.setOnClickListener(this);
		zixun.setOnClickListener(this);
		comment_list.setOnClickListener(this);
		goto_select_course.setOnClickListener(this);
		lstv = (AutoListView02) findViewById(R.id.loaddataview);
		lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// Rows are read at index - 1, and index size + 1 is ignored. Example: with 3
				// courses, index 1 opens the first course and index 4 does nothing.
				if (CourseBuiedUtils.size() + 1 != index ) {
					if (CourseBuiedUtils.size()==0 && CourseBuiedUtils_cache.size() + 1 == index) {
						return;
					}
					// Before the first successful fetch the live list is empty, so clicks resolve
					// against the cached list. getData05 equal to "0" selects CourseWritenDetail;
					// any other value selects CourseBuiedDetails.
					if (CourseBuiedUtils.size()==0) {
						if (CourseBuiedUtils_cache.get(index-1).getData05().equals("0")) {
							Intent intent = new Intent(PersonalCenterActivity.this,CourseWritenDetail.class);
							intent.putExtra("vid", CourseBuiedUtils_cache.get(index-1).getData06());
							startActivity(intent);
						}else {
							Intent intent = new Intent(PersonalCenterActivity.this,CourseBuiedDetails.class);
							intent.putExtra("vid", CourseBuiedUtils_cache.get(index-1).getData06());
							startActivity(intent);
						}
					} else {
						if (CourseBuiedUtils.get(index - 1).getData05().equals("0")) {
							Intent intent = new Intent(PersonalCenterActivity.this,CourseWritenDetail.class);
							intent.putExtra("vid",CourseBuiedUtils.get(index - 1).getData06());
							startActivity(intent);
						}else {
							Intent intent = new Intent(PersonalCenterActivity.this,CourseBuiedDetails.class);
							intent.putExtra("vid",CourseBuiedUtils.get(index - 1).getData06());
							startActivity(intent);
						}
						
					}
				}
			}
		});
		lstv.setOnRefreshListener(this);

		initData();
		initPhotoImage();
	}

	/**
	 * Does nothing when no avatar URL is stored. A non-null bitmap returned directly by the loader
	 * is set at once.
	 */
	private void initPhotoImage() {
		if (!TextUtils.isEmpty(headimg)) {
			Bitmap bitmap= imageLoader.loadImage(user_photo_view, headimg);
            if(bitmap!=null) {
            	user_photo_view.setImageBitmap(bitmap);
            }
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//跳转到个人资料管理页面
		case R.id.comment_list:
			Intent personalDataManager = new Intent(this, PersonalDataManager.class);  
			startActivityForResult(personalDataManager, 100);  
			break;
		//跳转到我的课程页面
		case R.id.my_course:
			Intent userBuiedCourse = new Intent(this, UserBuiedCourse.class);  
			startActivity(userBuiedCourse);
			break;
		//跳转到已下载列表
		case R.id.class_request:
			Intent outLineDownloadFragment = new Intent(this, MyDownloadedListActivity.class);  
			startActivity(outLineDownloadFragment);
			break;
		//跳转到主页面
		case R.id.study_log:
			Intent mainActivityViewPager01 = new Intent(this, MainActivityViewPager.class);  
			startActivity(mainActivityViewPager01);
			break;
		//跳转到礼包介绍页
		case R.id.zixun:
			Intent introduceLibao = new Intent(this, IntroduceLibao.class);  
			startActivity(introduceLibao);
			break;
		//跳转到选课的主页面
		case R.id.goto_select_course:
			Intent mainActivityViewPager = new Intent(this, MainActivityViewPager.class);  
			startActivity(mainActivityViewPager);
			break;
		}
	}

	/**
	 * 先显示缓存的已购课程，联网时再从服务器加载
	 */

	private void initData() {
        if(!TextUtils.isEmpty(have_cache)) {
            try {
                JSONObject jsonObject = new JSONObject(have_cache);		
                    String data = jsonObject.getString("data").toString();
                    JSONArray array = new JSONArray(data);
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject obj = array.getJSONObject(j);
                        String imgurl = obj.getString("imgurl").toString();
                        String text01 = obj.getString("video_title").toString();
                        video_id.add(obj.getString("video_id").toString());
                        vid.add(obj.getString("id").toString());
                        duration.add(obj.getString("jieNum"));
                        String text02 = obj.getString("jieNum").toString() + "节/" + obj.getString("duration_hours").toString() + "小时";
                        String text03 = "有效期至：2016/07/03";
                        CourseBuiedUtils CourseBuiedUtils_data = new CourseBuiedUtils(imgurl, text02, text01, text03,obj.getString("jieNum"),obj.getString("id"));
                        CourseBuiedUtils_cache.add(CourseBuiedUtils_data);
                    }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The cache-backed adapter is attached before any network call, so stored courses appear
        // at once; the Handler replaces it after a successful fetch.
        adapter = new CourseBuiedAdapter(getBaseContext(),CourseBuiedUtils_cache);
        lstv.setAdapter(adapter);
		if (!checkNetWorkStatus(getBaseContext())) {
			Toast.makeText(getBaseContext(), "没有连接网络！", Toast.LENGTH_SHORT).show();
		} else {
			loadData(0);
		}
	}

	/**
	 * Runs on a new thread. It waits 700 ms, then requests the list with uid and token. Rows go
	 * into a local list that shadows the field, so the live list is only touched later in the
	 * Handler. failure starts as the default network message, so any exception ends with what 2.
	 */
	private void loadData(final int what) {
		new Thread(new Runnable() {
			ArrayList<com.renraro.cuplmba.utils.CourseBuiedUtils> CourseBuiedUtils = new ArrayList<CourseBuiedUtils>();
			String failure = "网络异常，请稍后重试";

			@SuppressLint("SimpleDateFormat")
			@Override
			public void run() {
				
				HttpClient httpclient = new HttpClient();
				String url = "https://m.courses.example/port/ucenter/get_myvideo_list_all?uid=" + uid + "&token="
						+ token  +"&kctype=1" ;
				GetMethod httpget = new GetMethod(url);
				try {
					Thread.sleep(700);
					httpclient.executeMethod(httpget);
					byte[] by = httpget.getResponseBody();
					String response = new String(by);
					JSONObject obj01 = new JSONObject(response);
						String data = obj01.getString("data").toString();
						JSONArray array = new JSONArray(data);
						for (int j = 0; j < array.length(); j++) {
							JSONObject obj = array.getJSONObject(j);
							String imgurl = obj.getString("imgurl").toString();
							String text01 = obj.getString("video_title").toString();
							video_id.add(obj.getString("video_id").toString());
							vid.add(obj.getString("id").toString());
							duration.add(obj.getString("jieNum"));
							String text02;
							if (obj.getString("jieNum").equals("0")) {
								text02 = "";
							}else {
								text02 = obj.getString("jieNum").toString() + "节/" + obj.getString("duration_hours").toString() + "小时";
							}
							String text03 = "有效期至：2016/07/03";
							CourseBuiedUtils CourseBuiedUtils_data = new CourseBuiedUtils(imgurl, text02, text01, text03,obj.getString("jieNum"),obj.getString("id"));
							CourseBuiedUtils.add(CourseBuiedUtils_data);
						}
					// 只有成功的回复才替换缓存
					failure = obj01.getString("flag").equals("1") ? null : obj01.getString("msg");
					if (failure == null) {
						editor.putString("buied_course_list", response);
						editor.commit();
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

				// The bundle is always attached, but the Handler ignores it for what 2. Otherwise
				// what passes through, 0 for a refresh or 1 for load-more.
				Bundle b = new Bundle();
				b.putParcelableArrayList("data_set", this.CourseBuiedUtils);
				Message msg = handler.obtainMessage();
				msg.what = failure == null ? what : 2;
				msg.obj = failure;
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onRefresh() {
		if (!checkNetWorkStatus(getBaseContext())) {
			Toast.makeText(getBaseContext(), "没有连接网络！", Toast.LENGTH_SHORT).show();
			lstv.onRefreshComplete();
		} else {
			loadData(0);
			duration.clear();
			vid.clear();
			page = 1;
		}
	}
	private long exitTime = 0;
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean fl = false;
		// 捕获返回键按下的事件
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				// 再按一次退出
				exitApp();
			}
			fl = true;
		} else {
			fl = super.dispatchKeyEvent(event);
		}
		return fl;
	}
	/**
	 * exitTime starts at 0, so the first press always shows the toast. Example: a first press at
	 * time t sets exitTime to t. A press at t+1500 is within 2000 ms and finishes the activity; a
	 * press at t+2500 shows the toast again and restarts the window.
	 */
	private void exitApp() {
		if ((System.currentTimeMillis() - exitTime) > 2000) {// 如果两次按键时间间隔大于2秒，则不退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();// 将系统当前的时间赋值给exitTime
		} else {
			finish();
		}
	}
	
	/**
	 * 下载更新文件
	 * @param url
	 */
	public void downFile(final String url) {
		pBar.show();
		new Thread() {
			@Override
			public void run() {
				DefaultHttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						File file = new File(
								Environment.getExternalStorageDirectory(),
								"DoXue.apk");
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
						}
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					down();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Called from the download thread. Posting through the Handler moves the dialog cancel and the
	 * installer launch onto the UI thread.
	 */
	public void down() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				pBar.cancel();
				update();
			}
		});
	}

	/**
	 * 版本更新程序
	 */
	public void update() {
		File apk = new File("/sdcard/DoXue.apk");
		if (!isSignedLikeInstalledApp(apk)) {
			apk.delete();
			Toast.makeText(this, "安装包校验失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Fails when the archive cannot be parsed, carries no signatures, or declares another package
	 * name. Arrays.equals then compares both signature arrays element by element in order.
	 * Example: installed [A] against archive [A] is true, and [A] against [B] is false.
	 */
	private boolean isSignedLikeInstalledApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
	//接受修改资料界面的返回值
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        // Result code 21 re-reads nickname and headimg from preferences and redraws the name and
        // avatar. Other result codes change nothing.
        if (21 == resultCode ) {  
        	nickname = preferences .getString("nickname", "");
			view_name.setText(nickname);
			headimg = preferences .getString("headimg", "");
			initPhotoImage();
        }
        super.onActivityResult(requestCode, resultCode, data);  
    }  
	
	@Override 
    public void onDestroy() {  
        // Pairs with DataSet.init(this) in onCreate and runs before the superclass teardown.
        DataSet.saveData();  
        super.onDestroy();  
    } 
}
