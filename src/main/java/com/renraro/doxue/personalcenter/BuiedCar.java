/*
 * Shows the courses saved in the local purchased-cart table, lets the user tick rows and see the
 * running total, and then opens CommitOrderForm for the ticked rows. The course list and the
 * per-row selection flags live in two public static lists that share the same index order.
 * CommitOrderForm reads these lists directly, so they must stay filled until that screen has built
 * its order. The lists are cleared when the user leaves, and they are rebuilt when EditBuiedCar
 * returns result code 20.
 */
package com.renraro.doxue.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.doxue.R;
import com.renraro.cuplmba.utils.BuiedCarUtils;
import com.renraro.doxue.adapter.BuiedCarAdapter;
import com.renraro.doxue.sql.DBHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 已购物车
 *
 */
public class BuiedCar extends Activity {
	private ListView buied_course_listview;// 已购listview
	private BuiedCarAdapter adapter;
	/**
	 * One entry per cart row, in database order. Index i here matches index i in childCheckBox.
	 */
	public static ArrayList<BuiedCarUtils> buiedCarUtils = new ArrayList<BuiedCarUtils>();
	private CheckBox multiple_checkbox;// listview头多选按钮
	/**
	 * Each entry is a single-key map, C_CB to selected, with one per row. A row's flag is changed
	 * by replacing its map, not by editing it.
	 */
	public static List<Map<String, Boolean>> childCheckBox = new ArrayList<Map<String, Boolean>>();// 用于储存item
	private TextView comment_price;
	private double do_price;//计算价格的变量
	DBHelper db;

	private String title;// 标题
	private String imgurl;// 图片url
	private String price;// 价格
	private RelativeLayout do_pay;// 去结算
	private CheckBox checkbox_selectall;
	private BuiedCar instance;
	/**
	 * CommitOrderForm looks up the literal "C_CB", so this key must keep the same text.
	 */
	private String C_CB = "C_CB";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_buied_car);
		instance=this;
		// initView must run first, because initData writes to title_02 and the click handler
		// writes to comment_price.
		initView();
		initData();
	}

	private void initData() {
		db = new DBHelper(getApplicationContext());
		// The list is static and outlives a recreate, so clearing it first stops the rows from
		// being added twice.
		buiedCarUtils.clear();// 重建时不重复添加
		Cursor cursor = db.queryBuied();
		while (cursor.moveToNext()) {
			String vid_query = cursor.getString(cursor.getColumnIndex("vid"));// 课程id
			imgurl = cursor.getString(cursor.getColumnIndex("imgurl"));
			title = cursor.getString(cursor.getColumnIndex("title"));
			price = cursor.getString(cursor.getColumnIndex("price"));
			BuiedCarUtils buiedCarUtils_list = new BuiedCarUtils(imgurl, title,price,vid_query);
			buiedCarUtils.add(buiedCarUtils_list);
		}
		title_02.setText("("+buiedCarUtils.size()+")");
		// Runs after the list is filled so that childCheckBox gets exactly one false flag per row.
		initCheckBox();
		buied_course_listview = (ListView) findViewById(R.id.buied_course_listview);
		buied_course_listview.setBackgroundResource(0);
		buied_course_listview.setDivider(null);
		adapter = new BuiedCarAdapter(this, buiedCarUtils, childCheckBox);
		buied_course_listview.setAdapter(adapter);
		
		buied_course_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int index,long id) {
				multiple_checkbox = (CheckBox) v.findViewById(R.id.multiple_checkbox);
				multiple_checkbox.toggle();// 当点击后，checkbox的选择状态将会取反
				// Unboxing the stored flag assumes initCheckBox created an entry for this index.
				boolean checked = childCheckBox.get(index).get(C_CB);
				if (!checked) {
					Map<String, Boolean> curCB = new HashMap<String, Boolean>();
					curCB.put(C_CB, true);
					childCheckBox.set(index, curCB);
				} else {
					Map<String, Boolean> curCB = new HashMap<String, Boolean>();
					curCB.put(C_CB, false);
					childCheckBox.set(index, curCB);
				}
				Log.d("111", ""+childCheckBox);
				adapter.notifyDataSetChanged();
				// 计算总价格
				double price_add = 0;
				// The total is rebuilt from every selected row on each click instead of being
				// adjusted by one row. For example, selected prices "12.5" and "30" give 42.5,
				// shown as "￥42.50".
				for (int i = 0; i < childCheckBox.size(); i++) {
					if (childCheckBox.get(i).get(C_CB).equals(true)) {
						double itemPrice = Double.parseDouble(buiedCarUtils.get(i).getData03().toString());
						price_add = price_add + itemPrice;
					}
				}
				// The pattern forces two decimals, so 7 is shown as "7.00".
				DecimalFormat df = new DecimalFormat("######0.00");
				String price_add_data = df.format(price_add);
				comment_price.setText("￥"+price_add_data);
				do_price=price_add;
				
		}});
		
	}

	private TextView title_02;// 标题

	private void initView() {
		title_02 = (TextView) findViewById(R.id.title_02);
		multiple_checkbox = (CheckBox) findViewById(R.id.multiple_checkbox);
		comment_price = (TextView) findViewById(R.id.comment_price);
		menu_right_edit = (LinearLayout) findViewById(R.id.menu_right_edit);
		menu_right_edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editDatas();
			}
		});
		
		do_pay = (RelativeLayout) findViewById(R.id.do_pay_relative);
		do_pay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// count stays 1 until a selected row is found. The order screen is then started
				// once and the loop stops, so several selections still open only one screen.
				int count=1;
				if (childCheckBox.size()>0) {		
					for (int i = 0; i < childCheckBox.size(); i++) {
						if (childCheckBox.get(i).get(C_CB).equals(true)) {
							count=2;
							Intent intent=new Intent(BuiedCar.this,CommitOrderForm.class);
							startActivity(intent);
							break;
						}
					}
					if(count==1){
						Toast.makeText(BuiedCar.this.getBaseContext(), "未选择订单！", Toast.LENGTH_SHORT).show();
					}
			    }else{
					Toast.makeText(BuiedCar.this.getBaseContext(), "未选择订单！", Toast.LENGTH_SHORT).show();

				}
			}
		});
	}

	private LinearLayout menu_right_edit;
	/*
	 * 初始化checkbox
	 */
	private void initCheckBox() {
		// Resets every row to unselected.
		childCheckBox.clear();
		for (int j = 0; j < buiedCarUtils.size(); j++) {
			Map<String, Boolean> curCB = new HashMap<String, Boolean>();
			curCB.put(C_CB, false);
			childCheckBox.add(curCB);
		}
	}

	/*
	 * 初始化checkbox01
	 */
	private void initCheckBox01() {
		// Same as initCheckBox, but marks every row as selected.
		childCheckBox.clear();
		for (int j = 0; j < buiedCarUtils.size(); j++) {
			Map<String, Boolean> curCB = new HashMap<String, Boolean>();
			curCB.put(C_CB, true);
			childCheckBox.add(curCB);
		}
	}
	
	// 编辑事件
	public void editDatas() {
		Intent intent=new Intent(BuiedCar.this,EditBuiedCar.class);
		// Request code 100. Only result code 20 from the edit screen triggers a reload.
		startActivityForResult(intent, 100);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Clearing the shared lists and then recreating runs onCreate again, which re-reads the
		// database and resets every selection.
		if (20== resultCode) {
			buiedCarUtils.clear();
			childCheckBox.clear();
			instance.recreate();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	/*
	 * 返回事件
	 */
	public void goBack(View v) {
		// Empties the shared lists before closing so that no stale rows or selections stay in
		// static memory.
		buiedCarUtils.clear();
		childCheckBox.clear();
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does the same cleanup as goBack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			buiedCarUtils.clear();
			childCheckBox.clear();
			finish();
		}
		return false;
	}
}
