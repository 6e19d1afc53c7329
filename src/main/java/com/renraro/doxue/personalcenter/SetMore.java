/*
 * Settings screen for video clarity, the network choice, the local cache and logging out. onCreate
 * shows the cache size string. initData then loads the saved clarity and wifi values, and initView
 * sets the radio buttons from them, so initData must run first. The radio listeners only change
 * the clarity and wifi fields, and goBack and the Back key write those fields to the settings
 * table before finishing. Logging out clears the user, purchase and preference data and finishes
 * both this screen and the main activity.
 */
package com.renraro.doxue.personalcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.sdk.mobile.demo.util.DataSet;
import com.example.buttommenu01.MainActivity;
import com.example.doxue.R;
import com.renraro.doxue.sql.DBHelper;

import java.util.ArrayList;

public class SetMore extends Activity implements View.OnClickListener {

	private RelativeLayout about_doxue, set_huancun_delete, exit_btn_layout_set;
	AlertDialog.Builder dialog;
	private String huancun_data;
	private TextView set_huancun;
	/**
	 * Default used when the settings table has no row; initView maps it to radio03.
	 */
	private String clarity = "高清";// 视频清晰度
	private String wifi = "wifi";// 移动网络设置
	/**
	 * Collects the uid values read around the logout delete; they are only logged.
	 */
	private ArrayList<String> count = new ArrayList<String>();
	private ArrayList<String> count_01 = new ArrayList<String>();
	private SharedPreferences.Editor editor;
	private SharedPreferences preferences;
	private DBHelper db;
	private RadioGroup radioGroup, radioGroup_wifi;
	private RadioButton radio01, radio02, radio03, wifi_radio01, wifi_radio02;
	/**
	 * Set to "have" when initData finds a saved settings row, which tells the save path to delete
	 * that row before inserting.
	 */
	private String have_data = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_set_more);
		preferences = getSharedPreferences("DOUXUE", Context.MODE_PRIVATE);
		editor = preferences.edit();
		// If the size lookup throws, huancun_data stays null and is still passed to set_huancun.
		try {
			huancun_data = DataCleanManager.getTotalCacheSize(getBaseContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		//当前网络类型
		ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		if (info != null) {
			info.getType();
		}
		initData();
		initView();
	}

	private void initData() {
		db = new DBHelper(getApplicationContext());
		// Every row is read, so with several rows the last row's values win.
		Cursor cursor = db.querySettable();
		while (cursor.moveToNext()) {
			clarity = cursor.getString(cursor.getColumnIndex("clarity"));
			wifi = cursor.getString(cursor.getColumnIndex("wifi"));
			have_data = "have";
			Log.d("", wifi);
		}
	}

	private void initView() {
		exit_btn_layout_set = (RelativeLayout) findViewById(R.id.exit_btn_layout_set);
		exit_btn_layout_set.setOnClickListener(this);

		set_huancun = (TextView) findViewById(R.id.set_huancun);
		set_huancun.setText(huancun_data);
		set_huancun_delete = (RelativeLayout) findViewById(R.id.set_huancun_delete);
		set_huancun_delete.setOnClickListener(this);

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radio01 = (RadioButton) findViewById(R.id.radio01);
		radio02 = (RadioButton) findViewById(R.id.radio02);
		radio03 = (RadioButton) findViewById(R.id.radio03);
		// The checked option gets the mulu_bg color and the other two get qingxidu. "高清" maps to
		// radio03, "清晰" to radio02, and any other value, "普通" included, to radio01.
		if (clarity.equals("高清")) {
			radio01.setTextColor(getResources().getColor(R.color.qingxidu));
			radio02.setTextColor(getResources().getColor(R.color.qingxidu));
			radio03.setTextColor(getResources().getColor(R.color.mulu_bg));
			radio03.setChecked(true);
		} else if (clarity.equals("清晰")) {
			radio01.setTextColor(getResources().getColor(R.color.qingxidu));
			radio02.setTextColor(getResources().getColor(R.color.mulu_bg));
			radio03.setTextColor(getResources().getColor(R.color.qingxidu));
			radio02.setChecked(true);
		} else {
			radio01.setTextColor(getResources().getColor(R.color.mulu_bg));
			radio02.setTextColor(getResources().getColor(R.color.qingxidu));
			radio03.setTextColor(getResources().getColor(R.color.qingxidu));
			radio01.setChecked(true);
		}
		//设置视频清晰度
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				//普通
				if (checkedId == radio01.getId()) {
					radio01.setTextColor(getResources()
							.getColor(R.color.mulu_bg));
					radio02.setTextColor(getResources().getColor(
							R.color.qingxidu));
					radio03.setTextColor(getResources().getColor(
							R.color.qingxidu));
					// radio01 stores "普通", which the initial mapping sends back to radio01 on the
					// next visit.
					clarity = "普通";
					//清晰
				} else if (checkedId == radio02.getId()) {
					radio01.setTextColor(getResources().getColor(
							R.color.qingxidu));
					radio02.setTextColor(getResources()
							.getColor(R.color.mulu_bg));
					radio03.setTextColor(getResources().getColor(
							R.color.qingxidu));
					clarity = "清晰";
				} else {
					//高清
					radio01.setTextColor(getResources().getColor(
							R.color.qingxidu));
					radio02.setTextColor(getResources().getColor(
							R.color.qingxidu));
					radio03.setTextColor(getResources()
							.getColor(R.color.mulu_bg));
					clarity = "高清";
				}

			}
		});

		// 设置移动网络
		radioGroup_wifi = (RadioGroup) findViewById(R.id.radioGroup_wifi);
		wifi_radio01 = (RadioButton) findViewById(R.id.wifi_radio01);
		wifi_radio02 = (RadioButton) findViewById(R.id.wifi_radio02);
		// Only the exact value "wifi" selects wifi_radio02; "4G" or any other value selects
		// wifi_radio01.
		if (wifi.equals("wifi")) {
			wifi_radio02.setTextColor(getResources().getColor(R.color.mulu_bg));
			wifi_radio01.setTextColor(getResources()
					.getColor(R.color.qingxidu));
			wifi_radio02.setChecked(true);
		} else {
			wifi_radio01.setTextColor(getResources().getColor(R.color.mulu_bg));
			wifi_radio02.setTextColor(getResources()
					.getColor(R.color.qingxidu));
			wifi_radio01.setChecked(true);
		}
		//设置网络类型
		radioGroup_wifi
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						//3/4g
						if (checkedId == wifi_radio01.getId()) {
							wifi_radio01.setTextColor(getResources().getColor(
									R.color.mulu_bg));
							wifi_radio02.setTextColor(getResources().getColor(
									R.color.qingxidu));
							wifi = "4G";
						} else {
							//wifi
							wifi_radio01.setTextColor(getResources().getColor(
									R.color.qingxidu));
							wifi_radio02.setTextColor(getResources().getColor(
									R.color.mulu_bg));
							wifi = "wifi";
						}

					}
				});

		// 关于页面
		about_doxue = (RelativeLayout) findViewById(R.id.about_doxue);
		about_doxue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SetMore.this, AboutDoxue.class);
				startActivity(intent);
			}
		});
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//清空缓存
		case R.id.set_huancun_delete:
			dialog = new AlertDialog.Builder(this);
			dialog.setTitle("提示");
			dialog.setMessage("删除缓存？");
			dialog.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
							// After clearing, the size is read again so the label shows what
							// remains; if that read throws, the old text stays.
							DataCleanManager.clearAllCache(getBaseContext());
							try {
								huancun_data = DataCleanManager
										.getTotalCacheSize(getBaseContext());
								set_huancun.setText(huancun_data);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			dialog.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {

						}
					});
			dialog.create().show();
			break;
//确认退出
		case R.id.exit_btn_layout_set:
			dialog = new AlertDialog.Builder(this);
			dialog.setTitle("提示");
			dialog.setMessage("确认退出？");
			dialog.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
							// Reads and logs the uids from db.query, deletes every row of
							// Doxue_table01 with direct SQL, then reads db.query again and logs
							// whatever it still returns.
							Cursor cursor = db.query();
							while (cursor.moveToNext()) {
								String uid_query = cursor.getString(cursor
										.getColumnIndex("uid"));
								count.add(uid_query);
								Log.d("", uid_query);
							}
							db.getWritableDatabase().execSQL(
									"delete from Doxue_table01");
							Cursor cursor02 = db.query();
							while (cursor02.moveToNext()) {
								String uid_query = cursor02.getString(cursor02
										.getColumnIndex("uid"));
								count.add(uid_query);
								Log.d("", uid_query);
							}
							//清空所有数据
							Cursor cursor01 = db.queryBuied();
							while (cursor01.moveToNext()) {
								String vid_query = cursor01.getString(cursor01
										.getColumnIndex("vid"));
								count_01.add(vid_query);
								Log.d("", vid_query);
							}
							db.del02();
							for (int j = 0; j < count_01.size(); j++) {
								db.delBuiedTable(j + 1);
							}
							// A fresh editor clears every key in the preferences file, and commit
							// writes the change before returning.
							preferences.edit().clear().commit();
							DataSet.saveData();
							SetMore.this.finish();
							// Finishes the running tab host too.
							MainActivity.instance.finish();
						}
					});
			dialog.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {

						}
					});
			dialog.create().show();
			break;
		default:
			break;
		}
	}
//设置返回
	public void goBack(View v) {
		// If a row was loaded, it is deleted first and the current values are then inserted, so
		// the loaded row is replaced rather than kept beside the new one.
		ContentValues values = new ContentValues();
		values.put("clarity", clarity);
		values.put("wifi", wifi);
		if (have_data.equals("have")) {
			db.delSettable();
		}
		db.insert_SetTable(values);
		finish();
	}
//监听back按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Saves the settings the same way as goBack, then finishes; false is returned for every
		// key, so Back is not reported as handled.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			ContentValues values = new ContentValues();
			values.put("clarity", clarity);
			values.put("wifi", wifi);
			if (have_data.equals("have")) {
				db.delSettable();
			}
			db.insert_SetTable(values);
			finish();
			break;
		}
		return false;
	}
}
