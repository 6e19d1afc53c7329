/*
 * Shows one course's page, identified by the "vid" intent extra. A background task fetches the
 * course from the server and fills the title, price, image URL, intro text and the groups/childs
 * lists. A progress dialog stays up until that task ends. On success those fields back a two-page
 * ViewPager: page 0 is a chapter list in an ExpandableListView, and page 1 is the intro rendered
 * in a WebView. The field dialog_doing turns "0" only after a successful load, and the trial and
 * buy buttons do nothing until then.
 */
package com.renraro.doxue.course;

import android.annotation.SuppressLint;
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

import com.bokecc.sdk.mobile.demo.play.MediaPlayActivityFree;
import com.example.doxue.R;
import com.renraro.doxue.BaseActivity;
import com.renraro.doxue.asynk.AsyncBitmapLoader;
import com.renraro.doxue.personalcenter.BuiedCar;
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

@SuppressLint({ "ResourceAsColor", "NewApi" })
public class CourseDetails extends BaseActivity {
	// Set in onCreate to the most recently created instance, so code outside this activity can
	// reach the current page.
	public static CourseDetails instance = null;
	
	private ProgressDialog mDialog;
	
	// Selected page, 0 or 1; onPageSelected reads it before overwriting it to pick the slide
	// direction of the tab indicator.
	private int currIndex = 0;
	// Pixel offsets for the tab indicator, set in onCreate as quarter multiples of the screen
	// width, e.g. a 1080 px width gives one=270, two=540, three=810.
	private int zero = 0;
	private int one;
	private int two ;
	private int three;
	
	private ViewPager mTabPager;
	private ImageView mTabImg;
	
	//选项卡1
	RelativeLayout mulu_001;
	private ImageView tableofcontents_btn;
	private TextView  text_mulu;
	
	//选项卡2
	RelativeLayout xiangqing_002;
	private ImageView tableofcontents_btn_01;
	private TextView  text_xiangqing;
	
	
	
	
	
	private WebView course_introduce;
	View view1;
	View view2;
	private String vid;
	private TextView book_title;
	private ImageView course_image;
	private AsyncBitmapLoader asyncBitmapLoader;
	private ArrayList<String>  datas =  new ArrayList<String>();
	private RelativeLayout button_free_layout;
	private RelativeLayout quick_buy;
	public String course_title;
	public String course_price;
	public String imageurl;
	private String course_detail_info;
	// Each group map has keys "group" (chapter title) and "order"; childs is index-aligned with
	// it, so childs.get(i) holds the lessons of group i.
	public List<Map<String, String>> groups = new ArrayList<Map<String, String>>(); // ---分组列表---
	// Lesson maps use keys "child" (title), "isfree", "isStudy", "duration", "order" and
	// "video_id", filled in doInBackground.
	public List<List<Map<String, String>>> childs = new ArrayList<List<Map<String, String>>>(); // ---子项列表---
	// Reset to 1 on every buy click and set to 2 when this vid is already in the cart table, which
	// suppresses a second insert.
	private int check =1;
	private ExpandableListView elv;
	private int make_type_use =0;
	private ArrayList<String>   shiting_log  = new ArrayList<String>();
	// Parallel to shiting_title: every lesson with isfree "1" adds its video_id here and its title
	// there at the same index, in server order.
	private ArrayList<String>   shiting_text = new ArrayList<String>();
	private ArrayList<String>   shiting_title = new ArrayList<String>();
	private int count_type =0;
	// "1" while loading or after a failed load, "0" after a successful one; the buttons and the
	// back key branch on it.
	private String dialog_doing = "1";
	// Replaced by the server's "msg" when the response flag is not "1"; onPostExecute toasts it
	// when no intro arrived.
	private String msg = "网络异常，请稍后重试"; // shown when the load fails before the server's msg is read
	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_course_details_page);
			// The launching intent must carry a "vid" extra; it keys both the server request and
			// the cart row.
			vid = getIntent().getExtras().getString("vid");
			// Started before the views are looked up. This is possible because onPostExecute is
			// posted to the main thread, which cannot run it until onCreate has returned.
			CourseTextTask courseTextTask = new CourseTextTask(this);
			courseTextTask.execute();
			getWindow()
			.setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			instance = this;
			button_free_layout = (RelativeLayout)findViewById(R.id.button_free_layout_01);
			
			button_free_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Plays the first free lesson collected by the task; before a successful load
					// the click is ignored.
					if(!dialog_doing.equals("1")){
						if(shiting_text.size()>0){
							Intent intent = new Intent(CourseDetails.this,MediaPlayActivityFree.class);
							intent.putExtra("videoId",shiting_text.get(0));
							intent.putExtra("videoTitle",shiting_title.get(0));
							startActivity(intent);	
						}	
						else{
							Toast.makeText(getBaseContext(), "暂无试听课程!", Toast.LENGTH_SHORT).show();
						}
				    	
					}
			    	
				}
			});
	    	
	    	// Cancelled either in onPostExecute or by the back key, whichever comes first.
	    	mDialog = new ProgressDialog(this);
			mDialog.setMessage("正在加载数据，请稍后...");
			mDialog.show();
			mDialog.setCanceledOnTouchOutside(false);
			
	    	quick_buy = (RelativeLayout)findViewById(R.id.quick_buy);
		    quick_buy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Reads every vid in the cart table. If this course is already there, it opens
					// BuiedCar without inserting; otherwise it inserts a row with imgurl, title,
					// price and vid, then opens BuiedCar.
					if(!dialog_doing.equals("1")){
						DBHelper db = new DBHelper(getApplicationContext());
					    Cursor cursor = db.queryBuied();
					    ArrayList<String>   vid_list  = new ArrayList<String>();
					    int i;
					    check = 1;
						while (cursor.moveToNext()) {
							String uid_query = cursor.getString(cursor.getColumnIndex("vid")); 
							vid_list.add(uid_query);	
						}	
						// Each row whose vid equals this course's vid sets check to 2 and starts
						// BuiedCar.
						if(vid_list.size()>0){
							for (i = 0; i < vid_list.size(); i++) {
								if (vid_list.get(i).equals(vid))
								{
									check = 2;
									Intent intent = new Intent(CourseDetails.this, BuiedCar.class);
									startActivity(intent);
								}
							}
						}
						// Empty cart: nothing to compare against, so this course is always
						// inserted.
						if(vid_list.size() ==0){
							ContentValues values = new ContentValues();  
							values.put("imgurl", imageurl);
							values.put("title", course_title);  
							values.put("price", course_price); 
							values.put("vid", vid);
							db.insert_BuiedTable(values);
							//整合点击后数据传入购物车页面
							Intent intent = new Intent(CourseDetails.this, BuiedCar.class);
							startActivity(intent);
						}
						
						if(vid_list.size() >0){
							
							// Cart had rows but none matched this vid.
							if(check != 2 ){
								ContentValues values = new ContentValues();  
								values.put("imgurl", imageurl);
								values.put("title", course_title);  
								values.put("price", course_price); 
								values.put("vid", vid);
								db.insert_BuiedTable(values);
								//整合点击后数据传入购物车页面
								Intent intent = new Intent(CourseDetails.this, BuiedCar.class);
								startActivity(intent);
							}	
						}
						
					}
					
				}
			});
	    	
	    	mTabPager = (ViewPager) findViewById(R.id.tabpager);
			
			
			//绑定到ViewPager  
			mTabPager.setOnPageChangeListener(new MyOnPageChangeListener());
			
			mulu_001 = (RelativeLayout) findViewById(R.id.mulu_001);
			
			tableofcontents_btn = (ImageView) findViewById(R.id.tableofcontents_btn);
			
			text_mulu = (TextView) findViewById(R.id.text_mulu);
			
			
			// Initial state: the table-of-contents header is highlighted and the details header
			// dimmed. These must match the states that onPageSelected sets for page 0.
			mulu_001.setBackgroundResource(R.color.mulu_bg);
			tableofcontents_btn.setBackgroundResource(R.drawable.tableofcontents_1);
			text_mulu.setTextColor(getResources().getColor(R.color.white));
			
			
			xiangqing_002 = (RelativeLayout) findViewById(R.id.xiangqing_002);
			
			tableofcontents_btn_01 = (ImageView) findViewById(R.id.tableofcontents_btn_01);
			
			text_xiangqing = (TextView) findViewById(R.id.text_xiangqing);
			
			
			xiangqing_002.setBackgroundResource(R.color.xiangqing_bg);
			tableofcontents_btn_01.setBackgroundResource(R.drawable.ico_2);
			text_xiangqing.setTextColor(getResources().getColor(R.color.xiangqing_font));
			
			// The index passed here is the ViewPager page the header selects: 0 is the chapter
			// list and 1 is the details.
			mulu_001.setOnClickListener(new MyOnClickListener(0));
			xiangqing_002.setOnClickListener(new MyOnClickListener(1));
			
			mTabImg = (ImageView) findViewById(R.id.img_tab_now);
			
			//化成view添加进去  
			LayoutInflater mLi = LayoutInflater.from(this);
			 // Both pages are inflated once and kept; initTableContents later looks up the list in
			 // view1 and the WebView in view2.
			 view1 = mLi.inflate(R.layout.activity_table_contents, null);
			 view2 = mLi.inflate(R.layout.activity_course_detail_info, null);
			 Display currDisplay = getWindowManager().getDefaultDisplay();  
		     int displayWidth = currDisplay.getWidth();

		     int displayHeight = currDisplay.getHeight();
		     // The indicator slides by one quarter of the screen width between the two tabs.
		     one = displayWidth/4; //设置水平动画平移a大小
		     two = one*2;
		     three = one*3;
			final ArrayList<View> views = new ArrayList<View>();
		    views.add(view1);
		    views.add(view2);
		  
		    
		    //填充ViewPager的数据适配器
		    PagerAdapter mPagerAdapter = new PagerAdapter(){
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

		/**
		 * 这个方法用来实例化页卡
		 */
	@Override
	public Object instantiateItem(View container, int position) {
	
		((ViewPager) container).addView(views.get(position));
		return views.get(position);
	}
		
			};
			mTabPager.setAdapter(mPagerAdapter);
		}
		
	
	// Runs only from onPostExecute after a successful load, so course_title, imageurl,
	// course_detail_info and the lists are already filled.
	private void initData() {
		course_image = (ImageView)findViewById(R.id.course_image);
		initImage();
		book_title = (TextView)findViewById(R.id.book_title);
		book_title.setText(course_title);
		initTableContents();
	}
	
	
	// 课程列表--ExpandableListView
	private void initTableContents(){
		elv = (ExpandableListView)view1.findViewById(R.id.expandableListView);
		elv.setDivider(null);
		// The adapter keeps references to groups and childs as they stand after the task, not
		// copies.
		ExpandableAdapter viewAdapter  = new ExpandableAdapter(this,groups, childs); // 创建视图适配器
		elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {	
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Only lessons with isfree "1" start playback; returning true marks every child
				// click as handled.
				String isfree = childs.get(groupPosition).get(childPosition).get("isfree");
				if(isfree.equals("1")){
					String text =  childs.get(groupPosition).get(childPosition).get("video_id");
					String videoTitle = childs.get(groupPosition).get(childPosition).get("child");
					Toast.makeText(getBaseContext(), "开始播放", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(CourseDetails.this, MediaPlayActivityFree.class);
					intent.putExtra("videoId", text);
					intent.putExtra("videoTitle", videoTitle);
					startActivity(intent);
				}
				else{
					Toast.makeText(getBaseContext(), "请您先购买本课程", Toast.LENGTH_SHORT).show();
				}	
				return true;
			}
		});
		
		/*数据详情展示*/
		ArrayList<String> data_webview= new ArrayList<String>();
		course_introduce = (WebView)view2.findViewById(R.id.course_introduce);
		 String intro = course_detail_info;
		 // Finds every double-quoted substring of the intro. The counter starts at 2, so only the
		 // 1st, 3rd, 5th… matches are kept. For example, in <img src="/a.jpg" alt="x">, "/a.jpg"
		 // is kept (i=2) and "x" is skipped (i=3).
		 Pattern p = Pattern.compile("\"(.*?)\"");
		 Matcher m = p.matcher(intro); 
		 int i =2;
	        while(m.find()){ 
	            System.out.println(m.group());
	            if(i%2 ==0){
	            	 // Quotes are stripped and the site host is prefixed, so each kept match
	            	 // becomes an absolute image URL.
	            	 data_webview.add("http://www.course-site.example"+m.group().replace("\"", ""));
	            	}
	            i++;
	        }			 
			Log.d("666", data_webview+"");
			StringBuilder sb = new StringBuilder();
		// With any image URLs the page is just those images, stacked at full width; otherwise the
		// intro text itself is shown.
		if(data_webview.size()>0){
			sb.append("<div>");
			sb.append("<table>");	
			sb.append("<td>");
			for(int h =0;h<data_webview.size();h++){
				sb.append("<tr> <img src=" + "\"" + data_webview.get(h) + "\"" + "width="+"\"100%\""+"</tr>");
			}
			sb.append("</td>");
			sb.append("</table>");
			sb.append("</div>");
			course_introduce.loadDataWithBaseURL(null,sb.toString(), "text/html", "utf-8", null);
		}
		else{
			// Replaces every occurrence of the substring "em", so both <em> and </em> become h4
			// tags with the bold style.
			course_detail_info=course_detail_info.replace("em", "h4 style=\"font-weight:bold;\"");
			sb.append("<div style=\"font-family:arial;color:#7a7a7a;font-size:18px;\">");
			sb.append("<table>");	
			sb.append("<td>");
			sb.append("<tr>"+course_detail_info+"</tr>");
			sb.append("</td>");
			sb.append("</table>");
			sb.append("</div>");
			course_introduce.loadDataWithBaseURL(null,sb.toString(), "text/html", "utf-8", null);//解决数据乱码  
		
		
	    }
	   // The adapter is attached only after both pages have their content.
	   elv.setAdapter(viewAdapter);
	}
	
	
	private void initImage(){
		asyncBitmapLoader = new AsyncBitmapLoader();
		// A non-null return is shown at once; the callback sets the bitmap on the ImageView it
		// receives when the loader delivers it.
		Bitmap bitmap = asyncBitmapLoader.loadBitmap(course_image, imageurl, new AsyncBitmapLoader.ImageCallBack() {
			@Override
			public void imageLoad(ImageView imageView, Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);			
			}
		});
		if (bitmap != null) {
			course_image.setImageBitmap(bitmap);
		}
	}
	

	
	public void goBack(View v) {
		// Clearing the lists empties the data the adapter points at before the activity finishes.
		groups.clear();
		childs.clear();
		finish();
	}

	/** The 评论 button of the top bar: this course's reviews. */
	public void comment(View v) {
		Intent intent = new Intent(this, CourseComments.class);
		intent.putExtra("vid", vid);
		startActivity(intent);
	}
	
	 // Back cancels the dialog if loading has not succeeded. Returning true for every key code
	 // consumes all key presses, not only back.
	 public boolean  onKeyDown(int keyCode, KeyEvent event) { 
	        if (keyCode == KeyEvent.KEYCODE_BACK) { 
	          
	        	if(dialog_doing.equals("0")){
	        		 groups.clear();
	 	        	childs.clear();
	        		finish();
	        	}
	        	else{
	        		 mDialog.cancel();
	        		 groups.clear();
	 	        	childs.clear();
	        		finish();
	        	}
	        	
	        } 
	        return true; 
	    } 
	
	// Fetches the course JSON off the main thread and writes the results straight into the
	// activity's fields. The Integer result is always null and is not read.
	class CourseTextTask extends AsyncTask<Void, Integer, Integer> {//后台线程
		private Context context;
		
		CourseTextTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Integer doInBackground(Void... params) {//请求执行方法
    		HttpClient httpclient = new HttpClient();
    		DBHelper db = new DBHelper(getApplicationContext());
		    // Every row is read and the last one's uid wins; with no rows, uid stays the empty
		    // string and is still sent.
		    Cursor cursor = db.query();
			String uid_query = "";
			while (cursor.moveToNext()) {
				uid_query = cursor.getString(cursor.getColumnIndex("uid")); 
				Log.d("", uid_query);
			}	
			String uid = uid_query;
    		GetMethod httpget = new GetMethod("http://m.course-site.example/port/video/get_video_view?vid=" + vid + "&uid=" + uid);
    		
    		try {
    		
    			// Waits 700 ms before sending the request.
    			Thread.sleep(700);
    			httpclient.executeMethod(httpget);	  
    			byte[] by = httpget.getResponseBody();
    			String response = new String(by);
    			JSONObject obj = new JSONObject(response);
    			String flag = obj.getString("flag");	
    			// On flag "1", data.video holds video_title, t_price, imgurl and video_intro, and
    			// data.dir is an array of chapters, each with a jielist array of lessons.
    			if(flag.equals("1")){
    				String data = obj.getString("data");
        			JSONObject obj01 = new JSONObject(data);  
        			String video =obj01.getString("video");
        			JSONObject obj02 = new JSONObject(video);
        			course_title = obj02.getString("video_title");
        			course_price =obj02.getString("t_price");
        			datas.add(course_title);
        			imageurl = obj02.getString("imgurl");
        			datas.add(imageurl);
        			String video_info =obj01.getString("video");
        			JSONObject obj_info = new JSONObject(video_info);
        			course_detail_info =obj_info.getString("video_intro");
        			String s1 = course_detail_info;
        			Log.d("11111111111", course_detail_info);
        			String dir =obj01.getString("dir");
        			JSONArray array = new JSONArray(dir);
        			// groups is replaced by a new list while childs is only appended to, so the
        			// two stay index-aligned only for the first load of this activity.
        			groups = new ArrayList<Map<String, String>>();
        			for(int i=0;i<array.length();i++){ 
        				JSONObject object = array.getJSONObject(i);
        				String group_video_title = object.getString("video_title");
        				String order =object.getString("order");
        				Map<String, String> group1 = new HashMap<String, String>();
        				group1.put("group", group_video_title);
        				group1.put("order", order);
        				groups.add(group1);
        				String jielist = object.getString("jielist");
        				JSONArray array_jie = new JSONArray(jielist);
        				  // One child list is added per chapter, even when jielist is empty, so
        				  // childs.get(i) always exists for every group i.
        				  List<Map<String, String>> child1 = new ArrayList<Map<String, String>>();
        				  for(int j=0;j<array_jie.length();j++){
        					  JSONObject object_jie=  array_jie.getJSONObject(j);
        					  String video_title = object_jie.getString("video_title");
        					  String duration = object_jie.getString("duration").trim();
        					  String isfree = object_jie.getString("isfree");
        					  
        					  String isStudy = object_jie.getString("isStudy");
        					  String order_child = object_jie.getString("order");
        					  String video_id = object_jie.getString("video_id");
        					  
        					  if(isfree.equals("1")){
        						  shiting_text.add(video_id);
        						  shiting_title.add(video_title);
        					  }
        					  Map<String, String> child1Data1 = new HashMap<String, String>();
        					  child1Data1.put("child", video_title);
        					  child1Data1.put("isfree", isfree);
        					  child1Data1.put("isStudy", isStudy);
        					  child1Data1.put("duration", duration);
        					  child1Data1.put("order", order_child);
        					  child1Data1.put("video_id", video_id);
        					  child1.add(child1Data1);
        				  }
        				  childs.add(child1);
        			}
        			Log.d("111111111111", childs+"");
    			}
    			else{
    				msg =obj.getString("msg");
    			}
    			 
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
		protected void onProgressUpdate(Integer... values) {
			
		}
		
		@Override
		protected void onPostExecute(Integer integer) {
			// A null intro means the load failed: the message is toasted, dialog_doing stays "1",
			// and the page stays empty.
			mDialog.cancel();
			if (course_detail_info == null) {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				return;
			}
			dialog_doing ="0";
			initData();
		}

	}
	
	// Adapts the shared groups/childs lists to the ExpandableListView; group and child ids are
	// simply their positions.
	class ExpandableAdapter extends BaseExpandableListAdapter {
		private Context context;
		
        List<Map<String, String>> groups; // ---分组列表---
		List<List<Map<String, String>>> childs; // ---子项列表---
		public ExpandableAdapter(Context context,List<Map<String, String>> groups,
				List<List<Map<String, String>>> childs) {
			super();
			this.groups = groups;
			this.childs = childs;
			this.context = context;
		}
		
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childs.get(groupPosition).get(childPosition);
		}
 
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
 
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row, and the label numbers chapters and lessons from 1,
			// e.g. group 1, child 2 shows "2.3 title".
			String text = ((Map<String,String>) getChild(groupPosition, childPosition)).get("child");
			String duration = ((Map<String,String>) getChild(groupPosition, childPosition)).get("duration");
			String order =  ((Map<String,String>) getChild(groupPosition, childPosition)).get("order");
			String isfree =  ((Map<String,String>) getChild(groupPosition, childPosition)).get("isfree");
			String isStudy =  ((Map<String,String>) getChild(groupPosition, childPosition)).get("isStudy");
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout linearLayout = (LinearLayout)inflater.inflate(R.layout.activity_course_child, null);
			TextView tv = (TextView) linearLayout.findViewById(R.id.childTo);
			int groupNumber = groupPosition+1;
			int childNumber = childPosition+1;
			String groupNumberText = String.valueOf(groupNumber);
			tv.setText(groupNumberText+"."+childNumber+" "+text);
			TextView child_course_time = (TextView)linearLayout.findViewById(R.id.child_course_time);
			child_course_time.setText(duration);
			ImageView imageView02 = (ImageView)linearLayout.findViewById(R.id.imageView02);
			// INVISIBLE keeps the icon's space, so titles stay aligned whether or not a lesson is
			// free.
			if(isfree.equals("0")){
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
 
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
 
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			// The server's "order" value is shown as the chapter number, rather than the position.
			String text = groups.get(groupPosition).get("group");
			String order = groups.get(groupPosition).get("order");
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.activity_course_group, null);
			TextView tv = (TextView) layout.findViewById(R.id.group_textView);
			tv.setText(text);
			TextView course_xuhao = (TextView)layout.findViewById(R.id.course_xuhao);
			course_xuhao.setText(order);
			make_type_use = 1;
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
	
	
	/**
	 * 头标点击监听
	 */
	public class MyOnClickListener implements View.OnClickListener{ 
		private int index = 0;
		
		public MyOnClickListener(int i){
		index = i;
		}
		public void onClick(View v) {
			mTabPager.setCurrentItem(index);
		}
	};
	
	
	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {	
		@SuppressLint("ResourceAsColor")
		public void onPageSelected(int arg0) {
            Animation animation = null;
            switch (arg0) {
            case 0:
            	mulu_001.setBackgroundResource(R.color.mulu_bg);
    			tableofcontents_btn.setBackgroundResource(R.drawable.tableofcontents_1);
    			text_mulu.setTextColor(getResources().getColor(R.color.white));
                    // Coming from page 1, the indicator slides from one back to 0, and the details
                    // header returns to its dimmed look.
                    if (currIndex == 1) {
                            animation = new TranslateAnimation(one, 0, 0, 0);
                            xiangqing_002.setBackgroundResource(R.color.xiangqing_bg);
                    		tableofcontents_btn_01.setBackgroundResource(R.drawable.ico_2);
                    		text_xiangqing.setTextColor(getResources().getColor(R.color.xiangqing_font));
                    }
                    
                    break;
            case 1:
            	xiangqing_002.setBackgroundResource(R.color.mulu_bg);
        		tableofcontents_btn_01.setBackgroundResource(R.drawable.ico_1);
        		text_xiangqing.setTextColor(getResources().getColor(R.color.white));
                    // Coming from page 0, the indicator slides from 0 to one, and the contents
                    // header switches to its dimmed look.
                    if (currIndex == 0) {
                            animation = new TranslateAnimation(zero, one, 0, 0);
                            mulu_001.setBackgroundResource(R.color.xiangqing_bg);
                			tableofcontents_btn.setBackgroundResource(R.drawable.tableofcontents);
                			text_mulu.setTextColor(getResources().getColor(R.color.xiangqing_font));
                    }
                    break;
            default:
                    break;
            }
            // Recorded after the switch, because the cases above compare against the previous
            // page.
            currIndex = arg0;
            // The animation lasts 150 ms, and fillAfter leaves the indicator at its end position.
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(150);
            mTabImg.startAnimation(animation);
		}

		@Override
		
		public void onPageScrollStateChanged(int arg0) {
	
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

}
	
	
}
