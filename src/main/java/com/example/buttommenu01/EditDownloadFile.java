/*
 * Lets the user pick finished downloads and delete them. initData keeps only DataSet entries whose
 * status is FINISH, as (title, icon) pairs. childCheckBox holds one flag map per pair at the same
 * index, so the two lists must be changed together. Row taps and select-all set these flags; the
 * delete button walks them, removes the matching records and local .mp4 files, saves DataSet and
 * rebuilds the adapter. Leaving the screen returns result code 20.
 */
package com.example.buttommenu01;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bokecc.sdk.mobile.demo.model.DownloadInfo;
import com.bokecc.sdk.mobile.demo.util.DataSet;
import com.example.doxue.R;
import com.renraro.doxue.adapter.EditDownloadFilesAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditDownloadFile extends Activity {

	private ListView have_download_listview;
	private EditDownloadFilesAdapter adapter;
	/**
	 * One map per list row, each holding the key C_CB mapped to whether that row is selected;
	 * entry i describes pairs01 entry i.
	 */
	private List<Map<String, Boolean>> childCheckBox=new ArrayList<Map<String, Boolean>>();
	/**
	 * Starts as a separate empty list; a row tap or select-all points it at childCheckBox, and
	 * only then does the delete loop see any entries.
	 */
	private List<Map<String, Boolean>> childCheckBox_01=new ArrayList<Map<String, Boolean>>();
	private List<Pair<String, Integer>> pairs01;// 存放文件信息。
	private RelativeLayout do_delete_action,select_allinfo_btn;
	private final String C_CB = "C_CB";
	private CheckBox multiple_checkbox;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉系统自带的标题头。
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_have_download);
		initView();
		initData();
	}

	// 这个方法，是用来为界面上的列表赋值的。
	private void initData() {
		// 传递参数，传递保存在Dataset中的信息List列表。
		List<DownloadInfo> downloadInfos = DataSet.getDownloadInfos();
		// 将Dataset中的信息存入pairs列表中，准备在listview中展示。
		pairs01 = new ArrayList<Pair<String, Integer>>();
		for (DownloadInfo downloadInfo : downloadInfos) {
			// 这里面要注意，一个重要的判断，就是根据状态来判断是否已经下载！
			if (downloadInfo.getStatus() == DownloadInfo.FINISH) {
				Pair<String, Integer> pair01 = new Pair<String, Integer>(
						downloadInfo.getVideo_title(), R.drawable.play01);
				pairs01.add(pair01);
			}
		}
		initCheckBox();
		
		adapter = new EditDownloadFilesAdapter(getBaseContext(), pairs01,childCheckBox);;
		
		// 设置显示列表。
		have_download_listview.setAdapter(adapter);

	}
	
	/**
	 * Appends one unselected flag per item in pairs01; in initData the list starts empty, so flag
	 * j lines up with pair j.
	 */
	private void initCheckBox() {
		for (int j = 0; j < pairs01.size(); j++) {
			Map<String, Boolean> curCB = new HashMap<String, Boolean>();
			curCB.put(C_CB, false);
			childCheckBox.add(curCB);
		}
	}

	private void initView() {
		have_download_listview = (ListView) findViewById(R.id.have_download_listview);
		have_download_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				multiple_checkbox = (CheckBox) view
						.findViewById(R.id.multiple_checkbox);
				multiple_checkbox.toggle();
				
				
				// 切换该项在选中状态列表中的记录。
				boolean b = childCheckBox.get(position).get(C_CB);
				if(b==false)
				{
					Map<String, Boolean> curCB = new HashMap<String, Boolean>();
					curCB.put(C_CB, true);
					childCheckBox.set(position, curCB);
				}else{
					Map<String, Boolean> curCB = new HashMap<String, Boolean>();
					curCB.put(C_CB, false);
					childCheckBox.set(position, curCB);
				}
				Log.d("111", "" + childCheckBox);
				// Both fields now refer to the same list object, so later changes made through
				// either one are seen by the delete handler.
				childCheckBox_01=childCheckBox;
			}

		});
		do_delete_action = (RelativeLayout) findViewById(R.id.do_delete_action);
		do_delete_action.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("456", "" + childCheckBox_01);
				// 从后往前删除选中的项目及其本地文件。
				for(int i=childCheckBox_01.size()-1;i>=0;i--)
				{
					if(childCheckBox_01.get(i).get("C_CB").toString().equals("true"))
					{
						String fileName = pairs01.get(i).first;
						DataSet.removeDownloadInfo(pairs01.get(i).first);
						// The local file is looked up by title under CCDownload on external
						// storage, with .mp4 added; a missing file is skipped.
						File file01 = new File(Environment
								.getExternalStorageDirectory()
								+ "/CCDownload",
								pairs01.get(i).first+".mp4");
						if (file01.exists()) {
							file01.delete();
						}
						Log.d("123", ""+childCheckBox);
						pairs01.remove(i);
						childCheckBox.remove(i);
						
					}
				}
				// DataSet is persisted once after all removals, and a fresh adapter is then built
				// over the shortened lists.
				DataSet.saveData();
				Log.d("123", ""+childCheckBox);
				initCheckBox();
				Log.d("123", ""+childCheckBox);
				childCheckBox_01=childCheckBox;
				adapter = new EditDownloadFilesAdapter(
						getBaseContext(), pairs01,childCheckBox);
				// 设置显示列表。
				have_download_listview.setAdapter(adapter);
			}
			
		});
		select_allinfo_btn = (RelativeLayout) findViewById(R.id.select_allinfo_btn);
		select_allinfo_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initCheckBox_SelectAll();
			}
			
		});
		
	}

	private void initCheckBox_SelectAll() {
		// The list is cleared and refilled in place because the adapter was constructed with this
		// list object; every row becomes selected.
		childCheckBox.clear();
		for (int j = 0; j < pairs01.size(); j++) {
			Map<String, Boolean> curCB = new HashMap<String, Boolean>();
			curCB.put(C_CB, true);
			childCheckBox.add(curCB);
		}
		childCheckBox_01=childCheckBox;
		adapter.notifyDataSetChanged();
		have_download_listview.invalidate();
	}

	// 返回上一层头上的按钮事件。
	public void goBack(View v) {
		Intent data = new Intent();
		// Result code 20 with an empty intent is sent both from the header button and from the
		// back key.
		setResult(20, data);
		finish();
	}

	// 系统自带的返回按钮的功能。
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			Intent data = new Intent();
			setResult(20, data);
			finish();
		}
		return false;
	}

}
