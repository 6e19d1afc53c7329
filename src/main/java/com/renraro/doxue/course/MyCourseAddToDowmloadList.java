/*
 * Shows the chapters and videos of a purchased course as an expandable checklist and passes the
 * chosen videos to the download manager screen. onCreate takes the group and child lists from
 * static fields of CourseBuiedDetails, builds a matching grid of checked flags, binds it to the
 * adapter and wires up the bottom buttons. The flag grid childCheckBox is one list object shared
 * by the activity and the adapter: select-all, single taps and the download button read or rewrite
 * it in place, and the adapter reads it to draw each checkbox. The download button collects the
 * ids and titles of checked rows and starts MainActivity with them.
 */
package com.renraro.doxue.course;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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

/**************************************************************
 *  课程列表Activity (可添加缓存任务)
 **************************************************************/
public class MyCourseAddToDowmloadList extends Activity{
	/**
	 * Children per group, indexed [group][child]; each map supplies keys such as "child" (title),
	 * "video_id", "duration" and "isfree". It is replaced in onCreate by the list held in
	 * CourseBuiedDetails.
	 */
	List<List<Map<String,String>>> childs = new ArrayList<List<Map<String,String>>>(); //二级malist
	List<List<Map<String,String>>> video_ids = new ArrayList<List<Map<String,String>>>(); //二级malist
	/**
	 * Checked flags with the same [group][child] shape as childs, each under the key C_CB. This
	 * same list object is handed to the adapter, so it must be cleared and refilled, never
	 * reassigned.
	 */
	List<List<Map<String,Boolean>>> childCheckBox =new ArrayList<List<Map<String,Boolean>>>(); //二级maList
	List<List<Map<String,Boolean>>> childCheckBox_selectAll =new ArrayList<List<Map<String,Boolean>>>(); //二级maList
	private static final String C_CB = "C_CB";
	
	String CheckedItem = "";
	private String type;
	private FragmentActivity activity;
	
	//视频选中了几件
	private TextView text_selected_do;
	private TextView text_selected_data;
	/**
	 * Selection counter used only while the select-all button has never been pressed (selectall ==
	 * 1).
	 */
	private int select_count = 0;
	
	//选中的视频    video_array存视频id  video_array_title存视频标题
	private ArrayList<String> video_array = new ArrayList<String>();
	private ArrayList<String> video_array_title = new ArrayList<String>();
	
	//expandablailview
	private ExpandableListView elv;
	private List<Map<String,String>> groups; //一级maList
	ExpandableAdapter viewAdapter;
	
	
	private RelativeLayout select_all_btn; 			//	全选按钮
	private ImageView  selectall_imageview;			//	全选/取消图标
	/**
	 * Counts presses of the select-all button, starting at 1: an odd value means the next press
	 * selects everything, an even value means it clears everything.
	 */
	private int selectall = 1;	  					//	标记
	
	private RelativeLayout do_download_action; 						//	开始下载
	/**
	 * Selection counter used once select-all has been pressed at least once; initCheckBox resets
	 * it to 0 and initCheckBox01 sets it to the total number of children.
	 */
	private int select_count_data = 0; 						//	选中的项目
	public static int count = 1; 							// 标志位
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.activity_download_list);
		
		this.type = this.getIntent().getExtras().getString("type");
		// Both lists are read from static fields, so CourseBuiedDetails must have filled them
		// before this screen opens.
		groups = CourseBuiedDetails.groups;
		childs = CourseBuiedDetails.childs;
		// The flag grid must exist before initTableContents builds the adapter over it, or
		// getChildView would index an empty list.
		initCheckBox();
		initTableContents();
		initBottomBtn();
		
		downloadTask = new DownloadTask(this);
	}
	
	
	//底部按钮  start
	private DownloadTask downloadTask; 				// 异步
	
	private void initBottomBtn(){
		select_all_btn = (RelativeLayout) findViewById(R.id.select_all_btn);
		do_download_action = (RelativeLayout) findViewById(R.id.do_download_action);
		
		//全选&取消	
		select_all_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Example: the first press sees selectall 1 (odd), checks every row and sets it to
				// 2; the second press sees 2 (even), clears every row and sets it to 3.
				if(selectall % 2 == 0){
					initCheckBox();
					selectall += 1;
					selectall_imageview.setBackgroundResource(R.drawable.all_select);
					text_selected_do.setText("全 选");
					text_selected_data.setText("(0)");
				}else{
					initCheckBox01();
					selectall += 1;
					selectall_imageview.setBackgroundResource(R.drawable.cancel_all);
					text_selected_do.setText("取 消");
					text_selected_data.setText("("+select_count_data+")");
				}
				// The flags were rebuilt in place, so redrawing the list is enough for every
				// checkbox to show the new state.
				viewAdapter.notifyDataSetChanged();
			}
		});
		//开始下载
		do_download_action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Walks every group and child in display order, so the ids and titles come out in
				// the same order and index i of one list matches index i of the other.
				for(int i=0;i<groups.size();i++){
					for(int j=0;j<childs.get(i).size();j++){
						if(childCheckBox.get(i).get(j).get(C_CB).equals(true)){
							video_array.add(childs.get(i).get(j).get("video_id"));
							video_array_title.add(childs.get(i).get(j).get("child"));
						}
					}
				}

				Log.d("1111111111111videoarray", ""+String.valueOf(video_array));
				Intent intent=new Intent(MyCourseAddToDowmloadList.this,MainActivity.class);

				intent.putStringArrayListExtra("video_array", video_array);
				intent.putStringArrayListExtra("video_array_title", video_array_title);
				startActivity(intent);
				// Emptying the lists means the next tap gathers the current selection again
				// instead of appending to the previous one.
				video_array.clear();
				video_array_title.clear();
			}
		});
		
	}
	/*	底部按钮	   end	 */
	

	//课程内容列表    start
	private void initTableContents(){
		text_selected_do = (TextView) findViewById(R.id.text_selected_do);
		selectall_imageview = (ImageView) findViewById(R.id.selectall_imageview);
		text_selected_data = (TextView) findViewById(R.id.text_selected_data);
		
		elv = (ExpandableListView) findViewById(R.id.download_course_listview);
		elv.setDivider(null);
		// The adapter receives the activity's own childCheckBox list, which lets the flag changes
		// made below reach the drawn checkboxes.
		viewAdapter = new ExpandableAdapter(this,groups,childs,childCheckBox);
		elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Tapping anywhere on the row flips the checkbox view directly; the flag update
				// below keeps the grid in step so redraws show the same state.
				CheckBox cb =  (CheckBox) v.findViewById(R.id.multiple_checkbox);
				cb.toggle();
				
				// Uses select_count_data once select-all has been pressed, because that counter is
				// the one the select-all handlers set; before that it uses select_count.
				if(selectall > 1){
					if(childCheckBox.get(groupPosition).get(childPosition).get(C_CB)){
						childCheckBox.get(groupPosition).get(childPosition).put(C_CB,false);
						text_selected_data.setText("("+(--select_count_data)+")");
					}else{
						childCheckBox.get(groupPosition).get(childPosition).put(C_CB,true);
						text_selected_data.setText("("+(++select_count_data)+")");
						String videoId=childs.get(groupPosition).get(childPosition).get("video_id");
						Log.d("11111111111", videoId);
					}
				}else{
					if(childCheckBox.get(groupPosition).get(childPosition).get(C_CB)){
						childCheckBox.get(groupPosition).get(childPosition).put(C_CB,false);
						text_selected_data.setText("("+(--select_count)+")");
					}else{
						childCheckBox.get(groupPosition).get(childPosition).put(C_CB,true);
						text_selected_data.setText("("+(++select_count)+")");
						String videoId=childs.get(groupPosition).get(childPosition).get("video_id");
						Log.d("11111111111", videoId);
					}
				}
				CheckedItem = "";
				String text = childs.get(groupPosition).get(childPosition).get("child");
				Toast.makeText(getBaseContext(), text, Toast.LENGTH_SHORT).show();
			// Returning true marks the tap as handled by this listener.
			return true;
			}
		});
			      
		elv.setAdapter(viewAdapter);
	}
	/*	课程内容列表 end	 */
	
	
	//单选单个选择字节点（全部取消）     start
	private void initCheckBox(){
		select_count_data = 0;
		// Cleared in place rather than replaced, so the adapter keeps pointing to the live grid;
		// one false flag is added for every child of every group.
		childCheckBox.clear();
		for (int i = 0 ; i < groups.size() ; i++) { 
			List<Map<String,Boolean>> childCB = new ArrayList<Map<String,Boolean>>();        
		    for (int j = 0 ; j < childs.get(i).size() ; j++ ){
		    	Map<String,Boolean> curCB = new HashMap<String,Boolean>();
		    	curCB.put(C_CB, false);
		    	childCB.add(curCB);
		    }
		   childCheckBox.add(childCB);
		}
		Log.d("tag", "" + childCheckBox);
	}
	
	//全部选中
	private void initCheckBox01(){
		select_count_data = 0;
		childCheckBox.clear();
		for (int i = 0 ; i < groups.size() ; i++) { 
			List<Map<String,Boolean>> childCB = new ArrayList<Map<String,Boolean>>();        
		    for (int j = 0 ; j < childs.get(i).size() ; j++ ){
		    	Map<String,Boolean> curCB = new HashMap<String,Boolean>();
		    	curCB.put(C_CB, true);
		    	childCB.add(curCB);
		    	// Example: groups with 2, 3 and 1 children leave select_count_data at 6, which the
		    	// select-all button then shows as "(6)".
		    	select_count_data++;
		    }
		   childCheckBox.add(childCB);
		}
		Log.d("tag", "" + childCheckBox);
	}
	
	
	/*	异步任务  start  */
	class DownloadTask extends AsyncTask<Void, Integer, Integer> {
		private MyCourseAddToDowmloadList context;
		
		DownloadTask(MyCourseAddToDowmloadList myCourseAddToDowmloadList){
			context = myCourseAddToDowmloadList;
		}
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		
		@Override
		protected void onPostExecute(Integer values) {
		}
	}
	
	//绑定BaseExpandableListAdapter start
	class ExpandableAdapter extends BaseExpandableListAdapter{

		/**
		 * Holds the data it draws: groups for headers, childs for rows and childCheckBox for
		 * checkbox states, all passed in by the activity.
		 */
		private Context context;
		List<List<Map<String,String>>> childs;
		List<Map<String,String>> groups;
		List<List<Map<String,Boolean>>> childCheckBox =new ArrayList<List<Map<String,Boolean>>>(); //二级maList

		public ExpandableAdapter(Context context,List<Map<String,String>> groups,List<List<Map<String,String>>> childs,
				List<List<Map<String,Boolean>>> mChildCheckBox){
			this.groups = groups;
			this.childs = childs;
			this.context = context;
			this.childCheckBox = mChildCheckBox;
		}
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childs.get(groupPosition).get(childPosition);
			
		}
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are just positions within a group, which is why hasStableIds returns false.
			return childPosition;
		}
		@SuppressLint("NewApi")
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,	View convertView, ViewGroup parent) {
			// Every value is read from the child map at this position; a key missing from the map
			// gives null.
			String text = ((Map<String, String>) getChild(groupPosition, childPosition)).get("child");
			String duration = ((Map<String, String>) getChild(groupPosition, childPosition)).get("duration");
			String order = ((Map<String, String>) getChild(groupPosition, childPosition)).get("order");
			String isfree = ((Map<String, String>) getChild(groupPosition, childPosition)).get("isfree");
			String isStudy = ((Map<String, String>) getChild(groupPosition, childPosition)).get("isStudy");

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call and convertView is not reused, so each row gets
			// its own views.
			LinearLayout layout = (LinearLayout) inflater.inflate( R.layout.activity_course_child_checkbox, null);
			
			CheckBox checkBox = (CheckBox) layout.findViewById(R.id.multiple_checkbox);
			// The checkbox state comes from the shared flag grid, so rows that scroll back into
			// view keep their selection.
			checkBox.setChecked(childCheckBox.get( groupPosition).get(childPosition).get( C_CB));
			
			TextView tv = (TextView) layout.findViewById(R.id.childTo);
			String groupNumberText = String.valueOf(groupPosition+1);
			int child = childPosition+1;
			// Numbers rows by position, counting from one: group 0, child 2 with title "Intro"
			// shows "1.3 Intro".
			tv.setText(groupNumberText  + "."+ child +" "+text);
			
			
			
			TextView child_course_time = (TextView) layout.findViewById(R.id.child_course_time);
			child_course_time.setText(duration);
			ImageView imageView02 = (ImageView) layout.findViewById(R.id.imageView02);

			// The marker image stays visible unless the "isfree" value is exactly "0".
			if(isfree.equals("0")){
				imageView02.setVisibility(View.INVISIBLE);				
			}
			return layout;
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
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// The header shows the group's "group" text and its own "order" value, not a computed
			// position.
			String text = groups.get(groupPosition).get("group");
			String order = groups.get(groupPosition).get("order");
			
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			RelativeLayout layout = (RelativeLayout) inflater.inflate(
					R.layout.activity_course_group, null);

			TextView textView = (TextView) layout.findViewById(R.id.group_textView);
			textView.setText(text);
			TextView course_xuhao = (TextView) layout.findViewById(R.id.course_xuhao);
			course_xuhao.setText(order);
			
			return layout;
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
	//绑定BaseExpandableListAdapter end 
	
	public void goBack(View v) {
		// Closes this screen and returns to whatever screen opened it.
		finish();
	}

	
}
