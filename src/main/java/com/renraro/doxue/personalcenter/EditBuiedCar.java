/*
 * Lists the purchased-course rows stored locally and lets the user tick rows and delete them.
 * initData loads each row from db.queryBuied into buiedCarUtils and builds childCheckBox, a
 * parallel list with one single-key map per row holding its ticked state. The adapter and the
 * click listener share that list. Row clicks flip the entry at the clicked position. do_delete
 * walks the same positions, deletes ticked rows from the database and then from both lists, and
 * rebuilds the adapter. Leaving returns result code 20 with an empty Intent.
 */
package com.renraro.doxue.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.example.doxue.R;
import com.renraro.cuplmba.utils.BuiedCarUtils;
import com.renraro.doxue.adapter.EditBuiedCarAdapter;
import com.renraro.doxue.sql.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditBuiedCar extends Activity{
	private ListView buied_course_delete_listview;
	private EditBuiedCarAdapter adapter;
	public ArrayList<BuiedCarUtils> buiedCarUtils = new ArrayList<BuiedCarUtils>();//已购买课程
	private DBHelper db;
	private String imgurl;
	private String title;
	private String price;
	private CheckBox multiple_checkbox;
	private final String C_CB = "C_CB";
	/**
	 * Index i here matches index i in buiedCarUtils; each map holds one Boolean under the C_CB
	 * key.
	 */
	private List<Map<String, Boolean>> childCheckBox = new ArrayList<Map<String, Boolean>>();
	/**
	 * After a click, select-all or delete has run, this refers to the same list object as
	 * childCheckBox, so do_delete reads the states the clicks wrote.
	 */
	private List<Map<String, Boolean>> childCheckBox_01 = new ArrayList<Map<String, Boolean>>();
	/**
	 * Holds, as strings, the positions of rows deleted in one do_delete pass; it is cleared at the
	 * end of that pass.
	 */
	public ArrayList<String> log_count = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_editbuiedcar);
		initView();
		initData();
	}

	/**
	 * Must run after initView because it sets the adapter on the ListView found there. The loop
	 * reads every row, so the imgurl, title and price fields keep only the last row's values.
	 * initCheckBox runs after the loop so that it gets one entry per loaded row.
	 */
	private void initData() {
		db = new DBHelper(getApplicationContext());
		Cursor cursor = db.queryBuied();
		while (cursor.moveToNext()) {
			String vid_query = cursor.getString(cursor.getColumnIndex("vid"));
			imgurl = cursor.getString(cursor.getColumnIndex("imgurl"));
			title = cursor.getString(cursor.getColumnIndex("title"));
			price = cursor.getString(cursor.getColumnIndex("price"));
			BuiedCarUtils buiedCarUtils_list = new BuiedCarUtils(imgurl, title, price, vid_query);
			buiedCarUtils.add(buiedCarUtils_list);
		}
		initCheckBox();
		adapter = new EditBuiedCarAdapter(EditBuiedCar.this, buiedCarUtils, childCheckBox);
		buied_course_delete_listview.setAdapter(adapter);
	}

	private void initView() {
		buied_course_delete_listview = (ListView)findViewById(R.id.buied_course_delete_listview);
		buied_course_delete_listview.setBackgroundResource(0);
		buied_course_delete_listview.setDivider(null);
		buied_course_delete_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The CheckBox inside the clicked row view is toggled directly, while the matching
				// map is replaced with a new one holding the flipped value; both must agree for
				// the delete to pick the row.
				multiple_checkbox = (CheckBox)view.findViewById(R.id.multiple_checkbox);
				multiple_checkbox.toggle();
				
				boolean checked = childCheckBox.get(position).get(C_CB);
					if(!checked){
						Map<String, Boolean> curCB = new HashMap<String, Boolean>();
						curCB.put(C_CB, true);
						childCheckBox.set(position, curCB);
					}else{
						Map<String, Boolean> curCB = new HashMap<String, Boolean>();
						curCB.put(C_CB, false);
						childCheckBox.set(position, curCB);
					}
					Log.d("111", ""+String.valueOf(childCheckBox));

					childCheckBox_01 = childCheckBox;

			}
		});
		
		
	}

	//获取每个CB的状态
	private void initCheckBox() {
		// Appends one false entry per item in buiedCarUtils and does not clear the list first.
		for (int j = 0; j < buiedCarUtils.size(); j++) {
				Map<String, Boolean> curCB = new HashMap<String, Boolean>();
				curCB.put(C_CB, false);
				childCheckBox.add(curCB);
		}
	}
	//获取全选状态
	private void initCheckBox_SelectAll() {
		// Replaces every entry with true, then notifies the adapter so each row redraws as ticked.
		childCheckBox.clear();
		for (int j = 0; j < buiedCarUtils.size(); j++) {
			Map<String, Boolean> curCB = new HashMap<String, Boolean>();
			curCB.put(C_CB, true);
			childCheckBox.add(curCB);
		}
		childCheckBox_01 = childCheckBox;
		adapter.notifyDataSetChanged();
		buied_course_delete_listview.invalidate();
	}
	//返回按钮
	public void goBack(View v){
		Intent data = new Intent();
		setResult(20, data);
		finish();
	}
	//确认删除
	public void do_delete(View v){
		Log.d("456", "" + childCheckBox_01);
		int size = childCheckBox_01.size();
		for (int i = 0; i < size; i++) {
			Log.d("123", "" + childCheckBox_01);
			
			// A ticked row whose getData04 value holds a comma is deleted by its getData02 value
			// through delBuiedTableDaLiBao; any other ticked row is deleted by the getData04 value
			// through delBuiedTable01.
			if (childCheckBox_01.get(i).get(C_CB).toString().equals("true")) {
				String vid_info = buiedCarUtils.get(i).getData04();
				if (vid_info.indexOf(",") >= 0) {
					String vid_info_title = buiedCarUtils.get(i).getData02();
					db.delBuiedTableDaLiBao(vid_info_title);
					log_count.add(i+"");
				} else {
					db.delBuiedTable01(vid_info);
					log_count.add(i+"");
					Log.d("123", "" + childCheckBox);
				}
				
			}
			
		}
		if (log_count.size() >0) {
			// Positions were added in ascending order, so removing from the end keeps the lower
			// ones valid. With rows 1 and 3 of 5 ticked, index 3 is removed, then index 1; in
			// forward order, old row 3 would first shift to index 2.
			for (int j = log_count.size()-1; j >= 0; j--) {
				String logIndex = log_count.get(j).toString();
				buiedCarUtils.remove(Integer.parseInt(logIndex));
				childCheckBox.remove(Integer.parseInt(logIndex));
			}
		}
		log_count.clear();
		Log.d("123", "" + buiedCarUtils);
		initCheckBox();
		Log.d("123", "" + childCheckBox);
		childCheckBox_01 = childCheckBox;
		// A new adapter is built over the trimmed lists so the ListView redraws from the updated
		// data.
		adapter = new EditBuiedCarAdapter(EditBuiedCar.this, buiedCarUtils, childCheckBox);
		buied_course_delete_listview.setAdapter(adapter);
	}
	//监听back按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent data = new Intent();
			setResult(20, data);
			finish();
			break;
		}
		// Returns false for every key, Back included, so the event is not reported as handled;
		// Back finishes with result 20 like goBack.
		return false;
	} 
}
