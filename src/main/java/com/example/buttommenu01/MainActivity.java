/*
 * Main screen: a three-button bottom bar swaps a fresh fragment into R.id.content and changes each
 * button's top icon to show the active tab. On start it initialises DataSet and, if the network
 * check passes, reads the installed versionCode and runs CheckVersionTask. That task fetches the
 * server's version JSON off the UI thread and, back on the UI thread, offers an update dialog when
 * the versions differ. Accepting the dialog downloads DoXue.apk on a background thread and hands
 * it to the package installer only if its signatures match the installed app's. DataSet is saved
 * on state save and on destroy.
 */
package com.example.buttommenu01;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.bokecc.sdk.mobile.demo.util.DataSet;
import com.example.doxue.R;
import com.renraro.doxue.BaseActivity;
import com.renraro.doxue.download.manager.BXFileManager;
import com.renraro.doxue.localfileutils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Timer;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {
	Timer autoGallery = new Timer();

	private Context context;
	private Handler handler;

	// 返回
	private long exitTime = 0;

	// 底部按钮
	private RadioGroup radioGroup;
	private RadioButton radio0, radio1, radio2;

	// 当按钮一时所改变的图片
	private Drawable drawable, drawable02, drawable03, drawable04, drawable05,
			drawable06;
	private Button[] mTabs;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;

	private Fragment[] fragments;
	private int index;
	private int currentTabIndex;

	private ProgressDialog pBar;

	/**
	 * Set to the running activity in onCreate so other code can reach it statically.
	 */
	public static MainActivity instance;
	private BXFileManager bfm;

	private String service_version;

	/**
	 * Installed versionCode, filled by checkVersion before the update task starts; it is 0 if the
	 * package lookup fails.
	 */
	private int sdcardVersion;

	private String downloadNewVersionUrl;

	private String downloadNewVersionIntroduce;
	private String extSdCardPath;
	/**
	 * Becomes "1" once the user cancels the update dialog. Being static, it lasts for the whole
	 * process, and from then on the dialog is shown whenever a server version was read, even if it
	 * matches.
	 */
	public static String type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去掉系统自带的标题头。
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_fragment);
		context = this.getBaseContext();
		handler = new Handler();

		instance = this;
		bfm = BXFileManager.getInstance();
		extSdCardPath = FileUtils.getExtSdCardPath();
		
		// Initialised before the UI and before anything can call DataSet.saveData in
		// onSaveInstanceState or onDestroy.
		DataSet.init(this);
		initView();

		
		// 其中添加一个网络连接状态判断的小判断，如果网络状态正常才能执行检测版本更新的代码过程。
		BaseActivity baseActivity = new BaseActivity();
		boolean networkStatus = baseActivity.checkNetWorkStatus(this.getBaseContext());
		if (networkStatus == true) {
			CheckVersionTask checkVersionTask = new CheckVersionTask(this);
			// Runs synchronously before execute, so sdcardVersion is already set when
			// onPostExecute compares it with the server value.
			checkVersion();
			checkVersionTask.execute();
		}
	}
	
	/**
	 * 检查版本程序。
	 */

	private void checkVersion() {
		sdcardVersion = getAPKVersion();
	}

	/**
	 * 获取当前安装包的版本号。
	 */

	private int getAPKVersion() {
		// Stays 0 when the package is not found, so the later string comparison is made against
		// "0".
		int sdcardVersion = 0;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(
					"com.example.doxue", 0);
			sdcardVersion = packageInfo.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return sdcardVersion;

	}

	// 初始化控件。
	@SuppressLint("NewApi")
	private void initView() {
		radio0 = (RadioButton) findViewById(R.id.radio0);
		radio1 = (RadioButton) findViewById(R.id.radio1);
		radio2 = (RadioButton) findViewById(R.id.radio2);

		drawable = getResources().getDrawable(R.drawable.main_bottom_01);
		radio0.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable,
				null, null);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);

		// The change listener is attached after this call, so checking radio0 here does not run
		// it; the first WelcomeFragment is therefore committed by hand below.
		RadioButton rb = (RadioButton) radioGroup.findViewById(R.id.radio0);
		rb.setChecked(true);

		drawable02 = getResources().getDrawable(R.drawable.main_bottom_back01);
		drawable03 = getResources().getDrawable(R.drawable.main_bottom_back02);
		drawable04 = getResources().getDrawable(R.drawable.main_bottom_02);
		drawable05 = getResources().getDrawable(R.drawable.main_bottom_back03);
		drawable06 = getResources().getDrawable(R.drawable.main_bottom_03);
		radio1.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
				drawable04, null, null);
		radio2.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
				drawable06, null, null);
		// 最初始界面上的初始fragment。
		Fragment fg1 = new WelcomeFragment("");
		fragmentManager = getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.content, fg1);
		transaction.commit();
		// 添加用于响应单选点击操作的监听器。
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			// 重写onCheckedChanged()方法。
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 根据用户选中的按钮得到相应的id。
				switch (checkedId) {
				// 当按钮为radio0时，变换按钮的图片。
				case R.id.radio0:
					radio0.setCompoundDrawablesRelativeWithIntrinsicBounds(
							null, drawable, null, null);
					radio1.setCompoundDrawablesRelativeWithIntrinsicBounds(
							null, drawable04, null, null);
					radio2.setCompoundDrawablesRelativeWithIntrinsicBounds(
							null, drawable06, null, null);
					
					transaction = fragmentManager.beginTransaction();
					Fragment welcomeFragment = new WelcomeFragment("");
					transaction.replace(R.id.content, welcomeFragment);
					transaction.commit();
					break;
				// 当按钮为radio1时，变换按钮的图片。
				case R.id.radio1:
					radio0.setCompoundDrawablesRelativeWithIntrinsicBounds(
							null, drawable02, null, null);
					radio1.setCompoundDrawablesRelativeWithIntrinsicBounds(
							null, drawable03, null, null);
					radio2.setCompoundDrawablesRelativeWithIntrinsicBounds(
							null, drawable06, null, null);
					
					transaction = fragmentManager.beginTransaction();
					Fragment myInfoFragment = new MyInfoFragment("");
					transaction.replace(R.id.content, myInfoFragment);
					transaction.commit();
					break;
				// 当按钮为radio2时，变换按钮的图片。
				case R.id.radio2:
					radio0.setCompoundDrawablesRelativeWithIntrinsicBounds(
							null, drawable02, null, null);
					radio1.setCompoundDrawablesRelativeWithIntrinsicBounds(
							null, drawable04, null, null);
					radio2.setCompoundDrawablesRelativeWithIntrinsicBounds(
							null, drawable05, null, null);
					
					transaction = fragmentManager.beginTransaction();
					Fragment downloadFragment = new OutLineDownloadFragment(
							MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
					transaction.replace(R.id.content, downloadFragment);
					transaction.commit();
					break;
				}
				currentTabIndex = index;
			}
		});

	}

	// 系统自带的返回按钮的功能。
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = true;
		// Back is consumed for both press and release by returning true. Only the first,
		// non-repeated press calls exitApp, so holding the key down does not count as a second
		// press.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {

				exitApp();

			}

			return flag;
		}
		return super.dispatchKeyEvent(event);
	}

	private void exitApp() {
		// 判断2次点击事件时间
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	/**
	 * Inner task that writes the outer fields service_version, downloadNewVersionUrl and
	 * downloadNewVersionIntroduce from doInBackground; onPostExecute reads them on the UI thread
	 * after the background work ends.
	 */
	class CheckVersionTask extends AsyncTask<Void, Integer, Integer> {
		private MainActivity context;

		// 初始化构造函数
		CheckVersionTask(MainActivity context) {
			this.context = context;
		}

		/**
		 * 这里覆盖下面的方法可以在检测更新之前实现一个初始化的数据等。。 如构造对话框，或者其他的一修饰等。。。
		 */
		@Override
		protected void onPreExecute() {
		}

		/**
		 * 该方法获取服务器上最新版本的数据，保存版本号、下载地址和说明。
		 * 该链接所用的数据格式为json格式，要使用‘org.json.jar’包中的东西哟。。。
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			// 调用HttpClient的构造方法，获得客户端的默认实现。
			HttpClient httpclient = new HttpClient();
			// 请求服务器的网址。
			String url = "http://m.doxue.example/port/comment/get_new_version";
			// 调用GetMethod的构造实例，构造一个执行GET请求的方法，GET方法。
			GetMethod httpget = new GetMethod(url);
			try {
				httpclient.executeMethod(httpget);
				// The body bytes are decoded with the platform default charset and parsed as a
				// JSON object whose flag, msg and data keys are read; a missing key throws
				// JSONException, which is only printed.
				byte[] by = httpget.getResponseBody();
				// 获取运用httpclient发送get请求之后得到的反馈信息。
				String response = new String(by);
				// 利用org.json.package中的东西提供的方法将返回的字符串数据包装成json格式。
				JSONObject obj = new JSONObject(response);
				// 获得‘flag’对应的json值。
				String flag = obj.getString("flag");
				// 获得‘msg’对应的json值。
				String flag_msg = obj.getString("msg");
				// Only flag "1" fills the version fields; data is itself read as a string and then
				// parsed again as JSON.
				if (flag.equals("1")) {
					// 读取data中对应的值。
					String data = obj.getString("data");
					JSONObject obj01 = new JSONObject(data);
					service_version = obj01.getString("versionCode");
					downloadNewVersionUrl = obj01.getString("address");
					String downloadNewVersionUrlMain = downloadNewVersionUrl;
					downloadNewVersionIntroduce = obj01.getString("msg");

				} else {
					// Toast must be shown on the UI thread, and doInBackground runs on a worker
					// thread, so it is posted through runOnUiThread.
					context.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(context, flag_msg, Toast.LENGTH_SHORT).show();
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
			// The result is always null; onPostExecute decides only from the fields set above.
			return null;
		}

		protected void onProgressUpdate(Integer... progress) {
		}

		/**
		 * 当操作执行完成之后执行的操作方法。
		 * 比较本地与服务器上的版本号，不一致时弹出更新对话框。
		 */
		@Override
		protected void onPostExecute(Integer result) {
			String sdcardVersion01 = sdcardVersion + "";

			// service_version stays null when the request or parsing fails or when flag is not
			// "1", and then no dialog appears. The check is string inequality, not newer-than:
			// server "5" against installed 6 still prompts.
			if (service_version != null
					&& (!service_version.equals(sdcardVersion01) || type.equals("1"))) {
				Dialog dialog = new AlertDialog.Builder(MainActivity.this)
						.setTitle("系统更新")
						// 设置对话框标题
						.setMessage("发现新版本，请更新！")

						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										// pBar must exist before downFile is called, because
										// downFile shows it first thing.
										pBar = new ProgressDialog(
												MainActivity.this);
										pBar.setTitle("正在下载");
										pBar.setMessage("请稍候...");
										pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
										downFile(downloadNewVersionUrl);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									// 设置取消按钮
									public void onClick(DialogInterface dialog,
											int whichButton) {
										type = "1";
									}
								}).create();// 创建
				// 显示对话框
				dialog.show();
			}

		}

	}

	public void downFile(final String url) {
		pBar.show();
		// Network and file work run on a plain thread. The response is streamed to DoXue.apk in
		// external storage in 1024-byte chunks, and count totals the bytes written.
		new Thread() {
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
					// Reached only when writing finished without an IOException; down then
					// continues on the UI thread.
					down();

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}.start();

	}

	public void down() {
		// handler was created in onCreate on the main thread, so this runnable runs there, where
		// dialogs can be dismissed and activities started.
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				update();
			}
		});
	}

	public void update() {
		File apk = new File("/sdcard/DoXue.apk");
		// The installer is opened only when isSignedLikeInstalled accepts the file; otherwise a
		// toast reports the failed check and nothing is installed.
		if (!isSignedLikeInstalled(apk)) {
			Toast.makeText(this, "安装包校验失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Accepts the archive only if it parses, carries at least one signature, has this app's
	 * package name, and its signature set equals the installed app's. Using sets makes the
	 * comparison ignore order and duplicates; any lookup failure returns false.
	 */
	private boolean isSignedLikeInstalled(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			Signature[] installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES).signatures;
			if (installed == null || installed.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installed))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Download data is written whenever the system asks the activity to save state.
		DataSet.saveData();
	}

	@SuppressLint("SdCardPath")
	@Override
	protected void onDestroy() {
		Log.i("data", "save data... ...");
		super.onDestroy();

		// Saved again after super.onDestroy, so the last DataSet changes are persisted when the
		// activity goes away.
		DataSet.saveData();
	}

}
