/*
 * Shows a list of gift packages grouped by title, with a banner carousel as the list header. On
 * creation it requests banner and package data. Without network, JSON cached in the "DOUXUE"
 * preferences is posted to the handler. With network, cached package JSON is posted first and
 * tasks that are handed the handler are started. The handler's message 1 parses package JSON into
 * the groups and childs lists that the list adapter reads. Message 3 parses banner JSON into
 * imgList and sets up the dot indicators. All of this runs in handleMessage on the thread that
 * created the handler, so the lists change only there.
 */
package com.renraro.version.doxue.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.doxue.R;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.renraro.questionbank.json.XpathJson;
import com.renraro.questionbank.view.MyGallery;
import com.renraro.questionbank.view.PullToRefreshListView;
import com.renraro.version.adapter.ImageAdapter;
import com.renraro.version.adapter.LibaoInfoAdapter;
import com.renraro.version.bean.Advertisement;
import com.renraro.version.bean.LiBaoInfoBean;
import com.renraro.version.task.GetAdvertisementTask;
import com.renraro.version.task.GetLiBaoInfoTask;
import com.renraro.version.utils.MbaParameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class IntroduceLibao extends BaseActivity{

	/**
	 * Static reference set in onCreate; the indicator setup and the selection listener reach the
	 * indicator container and resources through it.
	 */
	public static IntroduceLibao instance;//为了获取context
	private ImageView image_menu;//菜单按钮
	private PullToRefreshListView listView;
	private MyGallery gallery = null; // 轮播图的gallery
	private LinearLayout ll_focus_indicator_container = null; // 轮播图的根容器
	private ArrayList<Advertisement> imgList = new ArrayList<Advertisement>();
	/**
	 * Index of the indicator currently drawn as selected; indicators use their position as view
	 * id, so this is also the id that is looked up.
	 */
	private int preSelImgIndex = 0; // 上一个选中的图片
	private LibaoInfoAdapter adapter;
	private ImageAdapter imgAadapter;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private List<LiBaoInfoBean> infos= new ArrayList<LiBaoInfoBean>();
	/**
	 * When true, message 1 clears groups and childs before parsing, so a reply replaces the
	 * earlier content instead of being appended to it.
	 */
	private boolean iscache=false;

	/**
	 * One inner list per group, parallel to groups by index: childs.get(i) holds the aid/image
	 * maps for the items of groups.get(i).
	 */
	public List<List<Map<String, String>>> childs = new ArrayList<List<Map<String, String>>>();
	public List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_introduce_libao);
		preferences = getSharedPreferences("DOUXUE", Context.MODE_PRIVATE);
		editor = preferences.edit();
		instance = this;
		initView();
	}
	/**
	 * initGallery adds the header view before the adapter is set at the end of this method, the
	 * order older ListView versions require for headers.
	 */
	private void initView(){
		listView=(PullToRefreshListView) findViewById(R.id.lv_home_msg);
		listView.setDivider(null);
		image_menu=(ImageView) findViewById(R.id.image_menu);
		image_menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				initPopupWindow(v);
			}
		});
		//添加头view
		initGallery();
		//广告栏
		getAdvertisement();
		
		//从缓存中读取数据
		getData(true);
		
		// getData only posts messages, and the handler runs them after onCreate returns, so
		// adapter is assigned before message 1 calls notifyDataSetChanged.
		adapter=new LibaoInfoAdapter(IntroduceLibao.this, childs, groups);
		listView.setAdapter(adapter);
	}
	
	/**
	 * 从网上获取数据
	 */
	private void getData(boolean isShow){
		
		// The cached reply is posted first whenever one exists. iscache is set true before any
		// posted message is handled, so each later message 1, including the task's reply, clears
		// the lists and replaces the cached content.
		String result=preferences.getString("libao_info", "");
		if(!checkNetWorkStatus(getBaseContext())) {
			if(!TextUtils.isEmpty(result)){
				iscache = true;
				Message message = handler.obtainMessage(1, result);
				handler.sendMessage(message);
			}
			Toast.makeText(getBaseContext(), "没有连接网络！", Toast.LENGTH_SHORT).show();
			
		}else{
			if(!TextUtils.isEmpty(result)){
				Message message = handler.obtainMessage(1, result);
				handler.sendMessage(message);	
			}
			iscache = true;
			MbaParameters mbaParameters=new MbaParameters();
			GetLiBaoInfoTask task = new GetLiBaoInfoTask(getBaseContext(), handler);
			task.execute(mbaParameters);
		}
		
		
	}
	
	private void initGallery(){
		
		// Inflated with no parent; the header is attached to the list at the end of this method.
		View gallery_view=LayoutInflater.from(getBaseContext()).inflate(R.layout.head, null);
		ll_focus_indicator_container = (LinearLayout) gallery_view.findViewById(R.id.ll_focus_indicator_container);

		// imgList is still empty at this point, so no indicators are added here; they are built
		// when banner data arrives in message 3.
		InitFocusIndicatorContainer();			
		
		gallery = (MyGallery) gallery_view.findViewById(R.id.banner_gallery);
		Log.d("123456", ""+imgList);
		imgAadapter = new ImageAdapter(IntroduceLibao.this,imgList);
		gallery.setAdapter(imgAadapter);
		gallery.setFocusable(true);
		
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				try {
					if(imgList==null||imgList.size()==0){
						return;
					}
					// Positions are reduced modulo the banner count. For example, position 7 with
					// 3 banners opens banner 1.
					int po = position % imgList.size();
					
					String banner_title=imgList.get(po).getBannertitle();
					String url=imgList.get(po).getBannerurl();

					Intent imageAdapterWebview=new Intent(IntroduceLibao.this,ImageAdapterWebview.class);
					imageAdapterWebview.putExtra("title", banner_title);
					imageAdapterWebview.putExtra("url", url);
					IntroduceLibao.this.startActivity(imageAdapterWebview);	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});		
		
		listView.addHeaderView(gallery_view);
	}
	
	// 获取轮播图
	private void getAdvertisement() {
		if(!checkNetWorkStatus(getBaseContext())) {
			//读取缓存数据
			String advertisement=preferences.getString("advertisement1", "");
			if(!TextUtils.isEmpty(advertisement)){
				Message obtainMessage = handler.obtainMessage(3, advertisement);
				handler.sendMessage(obtainMessage);
			}
			Toast.makeText(getBaseContext(), "没有连接网络！", Toast.LENGTH_SHORT).show();
		}else{
			MbaParameters mbaParameters=new MbaParameters();
			GetAdvertisementTask task=new GetAdvertisementTask(getBaseContext(), handler);
			task.execute(mbaParameters);
		}
	}
	
	
	// 当前获得返回数据了要对轮播图的焦点个数的初始化
	private void InitFocusIndicatorContainer() {
		// Adds one 24x24 indicator per banner, with its index as the view id and the unselected
		// image; galleryItemSelected finds the indicators by those ids.
		for (int i = 0; i < imgList.size(); i++) {
			ImageView indicator = new ImageView(getBaseContext());
			indicator.setId(i);
			indicator.setScaleType(ImageView.ScaleType.FIT_XY);
			indicator.setLayoutParams(new LinearLayout.LayoutParams(24, 24));
			indicator.setPadding(5, 5, 5, 5);
			indicator.setImageResource(R.drawable.ic_focus_select);
			
			instance.ll_focus_indicator_container.addView(indicator);
		}
	}

	public interface UncaughtExceptionHandler {
		public void uncaughtException(Thread thread,
				Throwable throwable);
	}
	
	/**
	 * 海报轮播选中事件
	 */
	private void galleryItemSelected() {
		// 轮播图的滚动事件监听器
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> arg0, View arg1,int selIndex, long id) {
						// Maps the gallery position to a banner index; for example, 5 with 3
						// banners gives indicator 2. The previous indicator is reset before the
						// new one is marked and remembered.
						selIndex = selIndex % imgList.size();

						// 设置图片焦点上一个即将非选中的图片
						ImageView preSelImg = (ImageView) ll_focus_indicator_container.findViewById(preSelImgIndex);
						if (instance != null) {
							preSelImg.setImageDrawable(instance.getResources().getDrawable(R.drawable.ic_focus_select));
						}

						// 设置图片焦点下一个即将选中的图片
						ImageView selImg = (ImageView) ll_focus_indicator_container.findViewById(selIndex);
						selImg.setImageResource(R.drawable.ic_focus);
						preSelImgIndex = selIndex;
						
					}

					public void onNothingSelected(AdapterView<?> adapterview) {
					}
				});
	}

	
	private Handler handler = new Handler() {



		// 消息处理
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Parses a JSON array of groups into groups and childs. Each group has title, desc and
			// an items array of aid/image objects. The raw string is written to preferences before
			// parsing. If a key is missing, getString throws, control jumps to the catch, and
			// notifyDataSetChanged is not reached.
			case 1:
				String result_libao=(String) msg.obj;
				editor.putString("libao_info", result_libao);
				editor.commit();
				if(iscache){
					childs.clear();
					groups.clear();
				}
				//解析数据
				JSONArray array;
				try {
					array = new JSONArray(result_libao);
					for(int i=0;i<array.length();i++){
						JSONObject obj=array.getJSONObject(i);

						String title=obj.getString("title").toString();
						String desc=obj.getString("desc").toString();
						Map<String,String> group =  new HashMap<String, String>();
						group.put("title", title);
						group.put("desc", desc);
						groups.add(group);
						List<Map<String, String>> child1 = new ArrayList<Map<String, String>>();
						String items=obj.getString("items").toString();
						JSONArray array01=new JSONArray(items);
						for(int j=0;j<array01.length();j++){
							JSONObject obj01=array01.getJSONObject(j);
							String aid=obj01.getString("aid").toString();
							String image=obj01.getString("image").toString();
							Map<String, String> child1Data1 = new HashMap<String, String>();
							child1Data1.put("aid", aid);
							child1Data1.put("image", image);
							child1.add(child1Data1);
						}
						childs.add(child1);
					}
					
					adapter.notifyDataSetChanged();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				Log.d("123", result_libao);
				break;
			case 3:
				String result1 = (String) msg.obj;
	
				try {
						// The parser returns a new list, so it is handed to the gallery adapter
						// through setImgList. Indicators and the selection listener are set up
						// only when at least one banner was parsed.
						imgList = XpathJson.getInstance().getAdvertisement(result1);
						
					if (imgList != null && imgList.size() > 0) {
						InitFocusIndicatorContainer();
						galleryItemSelected();
						imgAadapter.setImgList(imgList,gallery);
						imgAadapter.notifyDataSetChanged();
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (JsonParseException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	public void goBack(View v){
		finish();
	}
	/**
	 * Opens MainActivityViewPager without finishing this screen.
	 */
	public void allCourse(View v){
		Intent intent=new Intent(IntroduceLibao.this,MainActivityViewPager.class);
		startActivity(intent);
	}
}
