/*
 * Shows the chapters (groups) and videos (children) of a course in an expandable list with a
 * checkbox per video, then passes the checked videos' ids and titles to the download manager's
 * `MainActivity`. `groups` and `childs` are taken from static fields of `CourseBuiedDetails` at
 * creation. `childCheckBox` mirrors `childs` shape for shape, holding one boolean per video under
 * the key `C_CB`. Both the click listener and the adapter read these same lists. `initCheckBox`
 * therefore has to fill every flag before the adapter binds a row.
 */
package com.renraro.doxue.course;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.doxue.R;
import com.renraro.doxue.download.manager.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseAddToDowmloadList extends Activity {

	/**
	 * These are the very list objects held by `CourseBuiedDetails`, read by reference.
	 */
	private List<Map<String, String>> groups;
	List<List<Map<String, String>>> childs = new ArrayList<List<Map<String, String>>>();
	private ExpandableListView elv;
	ExpandableAdapter viewAdapter;
	private String type;
	List<List<Map<String, String>>> video_ids = new ArrayList<List<Map<String, String>>>();
	/**
	 * `childCheckBox[i][j]` is a one-entry map from `C_CB` to the checked state of `childs[i][j]`.
	 */
	List<List<Map<String, Boolean>>> childCheckBox = new ArrayList<List<Map<String, Boolean>>>();
	private static final String C_CB = "C_CB";
	String CheckedItem = "";
	private TextView text_selected_data;
	/**
	 * Counts the flags currently true and is shown as "(n)" in `text_selected_data`.
	 */
	private int select_count = 0;
	private ArrayList<String> video_array = new ArrayList<String>();
	private ArrayList<String> video_array_title = new ArrayList<String>();
	
	private RelativeLayout select_all_btn;
	private RelativeLayout do_download_action;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_download_list);
		
		Bundle extras = getIntent().getExtras();
		type = extras.getString("type");
		groups = CourseBuiedDetails.groups;
		childs = CourseBuiedDetails.childs;
		
		initCheckBox();// 把所有复选框设置为false
		// Must follow `initCheckBox`, because `getChildView` and the click listener index into
		// `childCheckBox` for every child.
		initTableContents();
		initBottomBtn();
	}
	
	private void initBottomBtn(){
		select_all_btn = (RelativeLayout) findViewById(R.id.select_all_btn);
		//全选
		select_all_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
			}
			});
		
		do_download_action = (RelativeLayout) findViewById(R.id.do_download_action);
		do_download_action.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Only the current selection is sent, with the titles the download manager files them under.
				video_array.clear();
				video_array_title.clear();
				// Walks groups, then children, in order, so the ids come out in list order.
				// Example: with video 1 of group 0 and video 0 of group 1 checked, the result is
				// [id(0,1), id(1,0)].
				for(int i =0;i<groups.size();i++){
					for(int j=0;j<childs.get(i).size();j++){
						if(childCheckBox.get(i).get(j).get(C_CB).equals(true)){
							video_array.add(childs.get(i).get(j).get("video_id"));
							video_array_title.add(childs.get(i).get(j).get("child"));
						}
					}
				}
				Log.d("1111111111111videoarray",""+String.valueOf(video_array));
				
				// The two extras are parallel lists: the title at each index belongs to the video
				// id at the same index.
				Intent intent = new Intent(CourseAddToDowmloadList.this,MainActivity.class);
				intent.putStringArrayListExtra("video_array", video_array);
				intent.putStringArrayListExtra("video_array_title", video_array_title);
				startActivity(intent);
			}
			});
		
	}
	
    private void initTableContents(){
    	
	    text_selected_data = (TextView) findViewById(R.id.text_selected_data);

		elv = (ExpandableListView) findViewById(R.id.download_course_listview);
		elv.setDivider(null);
		viewAdapter = new ExpandableAdapter(this, groups, childs, childCheckBox);
		
		elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// The visible checkbox is toggled first, and the stored flag below is flipped to
				// match, so the row shows the same state after rebinding.
				CheckBox checkBox = (CheckBox) v.findViewById(R.id.multiple_checkbox);
				checkBox.toggle();

				// Flips the flag and moves the count with it. Example: with two checked, clicking
				// a checked video sets it false and shows "(1)".
				if (childCheckBox.get(groupPosition).get(childPosition).get(C_CB).booleanValue() == true) {
					childCheckBox.get(groupPosition).get(childPosition).put(C_CB, false);
					text_selected_data.setText("("+(--select_count)+")");
				} else {
					childCheckBox.get(groupPosition).get(childPosition).put(C_CB, true);
					text_selected_data.setText("("+(++select_count)+")");
					
					String video_id = childs.get(groupPosition).get(childPosition).get("video_id");
					
					Log.d("11111111111", video_id);
					
				}

				CheckedItem = "";
				Toast.makeText(CourseAddToDowmloadList.this, CheckedItem,
						Toast.LENGTH_LONG).show();

				String text = childs.get(groupPosition).get(childPosition).get("child");

				Toast.makeText(getBaseContext(), text, Toast.LENGTH_SHORT).show();

				// Returning true marks the click as handled.
				return true;
			}
		});
		
		elv.setAdapter(viewAdapter);
    }

	// 初始化CheckBox
	private void initCheckBox() {
		// Creates one false flag for every child. `groups.size()` sets the outer loop, so `childs`
		// needs at least that many inner lists.
		for (int i = 0; i < groups.size(); i++) {
			List<Map<String, Boolean>> childCB = new ArrayList<Map<String, Boolean>>();
			for (int j = 0; j < childs.get(i).size(); j++) {
				Map<String, Boolean> curCB = new HashMap<String, Boolean>();
				childCB.add(curCB);
				curCB.put(C_CB, false);
			}
			childCheckBox.add(childCB);
		}
	}

	public void goBack(View v) {
    	finish();
    }
	

	/**
	 * Receives the same `childCheckBox` list the activity updates, so a flag changed on click
	 * shows when the row is bound again.
	 */
	class ExpandableAdapter extends BaseExpandableListAdapter {
		List<Map<String, String>> groups;
		List<List<Map<String, String>>> childs;
		List<List<Map<String, Boolean>>> childCheckBox = new ArrayList<List<Map<String, Boolean>>>();
		private Context context;

		public ExpandableAdapter(Context context,
				List<Map<String, String>> groups,
				List<List<Map<String, String>>> childs,
				List<List<Map<String, Boolean>>> childCheckBox) {
			this.groups = groups;
			this.childs = childs;
			this.context = context;
			this.childCheckBox = childCheckBox;
		}

		public Object getChild(int groupPosition, int childPosition) {
			return childs.get(groupPosition).get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Inflates a new layout on every call and ignores `convertView`, so each row's state comes
		 * only from the maps. The keys used are `child`, `duration`, `order` and `isfree`.
		 */
		@SuppressLint("NewApi")
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			String text = ((Map<String, String>) getChild(
					groupPosition, childPosition)).get("child");
			String duration = ((Map<String, String>) getChild(
					groupPosition, childPosition)).get("duration");
			String order_child = ((Map<String, String>) getChild(
					groupPosition, childPosition)).get("order");
			String isfree = ((Map<String, String>) getChild(
					groupPosition, childPosition)).get("isfree");
			String isStudy = ((Map<String, String>) getChild(
					groupPosition, childPosition)).get("isStudy");
			
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout linearLayout = (LinearLayout) inflater.inflate(
					R.layout.activity_course_child_checkbox, null);

			// ********************************* 勾选状态
			CheckBox checkBox = (CheckBox) linearLayout
					.findViewById(R.id.multiple_checkbox);
			// Restores the checkbox from the stored flag, because inflated rows start from the
			// layout's default.
			checkBox.setChecked(childCheckBox.get(groupPosition).get(childPosition).get(C_CB));
			// ********************************* 课程序号
			TextView tv = (TextView) linearLayout
					.findViewById(R.id.childTo);
			 tv.setText(order_child + " " + text);
			// ********************************* 课程时长
			TextView child_course_time = (TextView) linearLayout
					.findViewById(R.id.child_course_time);
			child_course_time.setText(duration);
			// ********************************* 显示是否收费
			ImageView imageView02 = (ImageView) linearLayout.findViewById(R.id.imageView02);
			// Hides the icon only for "0"; every other value leaves it visible. Each child map
			// needs an `isfree` entry, since `equals` is called on it.
			if(isfree.equals("0")){
				imageView02.setVisibility(View.INVISIBLE);
			}

			return linearLayout;
		}

		public int getChildrenCount(int groupPosition) {
			return childs.get(groupPosition).size();
		}

		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		public int getGroupCount() {
			return groups.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Group maps supply the title under "group" and the displayed index under "order".
			String text = groups.get(groupPosition).get("group");
			String order = groups.get(groupPosition).get("order");
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RelativeLayout relativeayout = (RelativeLayout) inflater.inflate(
					R.layout.activity_course_group, null);
			TextView textView = (TextView) relativeayout.findViewById(R.id.group_textView);
			textView.setText(text);
			 TextView course_xuhao = (TextView)
			 relativeayout.findViewById(R.id.course_xuhao);
			 course_xuhao.setText(order);
			return relativeayout;
		}

		public boolean hasStableIds() {
			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

}
