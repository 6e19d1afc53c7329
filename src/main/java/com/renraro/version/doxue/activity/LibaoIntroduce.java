/*
 * Shows the details of one gift package, chosen by the "aid" extra: its title, introduction, price
 * and a list of videos. initView first applies cached JSON stored under "libao"+aid to the header
 * text views. getData then either replays that cache through the handler when offline, or runs a
 * task that is handed the handler. Message 1 parses the reply, refreshes the header, writes page-1
 * replies back to the cache and loads the videos into infos for the adapter. Messages 2 and 3 hide
 * the footer, and message 2 also empties the list after a pull-to-refresh. goto_buy passes the
 * package fields to the purchase screen.
 */
package com.renraro.version.doxue.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.doxue.R;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.renraro.questionbank.json.XpathJson;
import com.renraro.questionbank.view.PullToRefreshListView;
import com.renraro.version.adapter.LibaoDetailPageAdapter;
import com.renraro.version.bean.InterviewBean;
import com.renraro.version.task.GetLibaoDetailInfoTask;
import com.renraro.version.utils.MbaParameters;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LibaoIntroduce extends BaseActivity {

	/**
	 * Set to 1 on refresh; message 1 writes the cache only while this is 1.
	 */
	private int page=1;
	private PullToRefreshListView listView;
	private LibaoDetailPageAdapter adapter;
	private List<InterviewBean> infos= new ArrayList<InterviewBean>();
	/**
	 * Set by onRefresh and cleared by the handler; while true, the next reply replaces infos
	 * instead of adding to it.
	 */
	private boolean isRefresh = false;
	/**
	 * True when the shown data came from the cache; message 1 then keeps the footer button hidden.
	 */
	private boolean iscache = false;
	private SharedPreferences.Editor editor;
	private String aid;//礼包id
	private String album_title;
	private String album_intro;
	private String price;
	private String title;
	private LibaoIntroduce instance;
	
	private LinearLayout ly_bar;
	private Button bt_foot;
	private View foot_view;
	private TextView libao_title;
	private TextView libao_info;
	private TextView yuanjia_text_data;
	private TextView taocan_text_data;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_libao_details);
		instance = this;
		preferences = getBaseContext().getSharedPreferences("DOUXUE", Context.MODE_PRIVATE);
		editor = preferences.edit();
		// The intent must carry extras that include "aid"; the value keys both the cache entry and
		// the request.
		aid = getIntent().getExtras().getString("aid");
		
		initView();
	}
	private void initView(){
		libao_title=(TextView) findViewById(R.id.libao_title);
		libao_info=(TextView) findViewById(R.id.libao_info);
		yuanjia_text_data=(TextView) findViewById(R.id.yuanjia_text_data);
		taocan_text_data=(TextView) findViewById(R.id.taocan_text_data);
		listView=(PullToRefreshListView) findViewById(R.id.lv_daily_one);
		
		foot_view=LayoutInflater.from(getBaseContext()).inflate(R.layout.foot, null);
		listView.addFooterView(foot_view);
		bt_foot=(Button) foot_view.findViewById(R.id.bt_foot);
		bt_foot.setVisibility(View.GONE);
		bt_foot.setOnClickListener(this);
		ly_bar=(LinearLayout) foot_view.findViewById(R.id.ly_bar);
		//从缓存中读取数据
		String interview_course=preferences.getString("libao"+aid, "");
		if(!TextUtils.isEmpty(interview_course)){
			iscache=true;
			try {
				JSONObject object01=new JSONObject(interview_course);
				String data=object01.getString("data");
				JSONObject obj01=new JSONObject(data);
				String album=obj01.getString("album");
				JSONObject obj02=new JSONObject(album);
				album_title=obj02.getString("album_title");
				album_intro=obj02.getString("album_intro");
				price=obj02.getString("price");
				libao_title.setText(album_title);
				libao_info.setText(album_intro);
				taocan_text_data.setText(price);
				yuanjia_text_data.setText(price);
				// setFlags replaces all paint flags with strike-through only, so the original
				// price is drawn crossed out.
				yuanjia_text_data.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		adapter=new LibaoDetailPageAdapter(getBaseContext(), infos);

		listView.setAdapter(adapter);
		
		// Called after the adapter is set, because an offline cache replay reaches the handler,
		// which updates the adapter.
		getData(true);
		
		listView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onMore() {
				
			}
			
			public void onRefresh() {
				// When offline, the refresh indicator is stopped and the list is left unchanged.
				if(!checkNetWorkStatus(getBaseContext())) {
					listView.onRefreshComplete();
				}else{
					page = 1;
					isRefresh = true;
					getData(false);
				}
				
			}
		});
	}
	/**
	 * 从网上获取数据
	 */
	private void getData(boolean isShow){
		
		String interview_course=preferences.getString("libao"+aid, "");
		if(!checkNetWorkStatus(getBaseContext())){
			if(!TextUtils.isEmpty(interview_course)){
				iscache = true;
				Message message = handler.obtainMessage(1, interview_course);
				handler.sendMessage(message);

			}
			Toast.makeText(getBaseContext(), "没有连接网络！", Toast.LENGTH_SHORT).show();
		}else{
			
			// A network request counts as not cached, so its reply may show the footer button.
			iscache = false;
			MbaParameters mbaParameters=new MbaParameters();
			mbaParameters.add("aid", aid);
			GetLibaoDetailInfoTask task=new GetLibaoDetailInfoTask(instance, handler);
			task.execute(mbaParameters);
		}
	}

	
	/**
	 * 传递数据
	 * @param view
	 */
	public void goto_buy(View view){
		Intent intent=new Intent(LibaoIntroduce.this,BuiedCarLibaoNext.class);
		intent.putExtra("album_title", album_title);
		intent.putExtra("album_intro", album_intro);
		intent.putExtra("price", price);
		intent.putExtra("aid", aid);
		startActivity(intent);
	}
	
	public void goBack(View v){
		finish();
	}
	private Handler handler = new Handler() {

		// 消息处理
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					String result_info=(String) msg.obj;
					JSONObject object=new JSONObject(result_info);
					String data=object.getString("data");
					JSONObject obj01=new JSONObject(data);
					String album=obj01.getString("album");
					String videos=obj01.getString("videos");
					JSONObject obj02=new JSONObject(album);
					album_title=obj02.getString("album_title");
					album_intro=obj02.getString("album_intro");
					price=obj02.getString("price");
					libao_title.setText(album_title);
					libao_info.setText(album_intro);
					taocan_text_data.setText(price);
					yuanjia_text_data.setText(price);
					yuanjia_text_data.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					// Only first-page replies overwrite the cached entry.
					if(page==1){
						SharedPreferences.Editor edit=preferences.edit();
						edit.putString("libao"+aid, result_info);
						edit.commit();	
					}
					List<InterviewBean>  dailyOne= XpathJson.getInstance().getInterviewBean(videos);
					if(isRefresh == true) {
						// 下拉刷新更新数据（回复解析成功后才清空）
						infos.clear();
					}
					if(dailyOne!=null && dailyOne.size() != 0){
						if (iscache) {
							ly_bar.setVisibility(View.GONE);
							bt_foot.setVisibility(View.GONE);
						}else{
							ly_bar.setVisibility(View.GONE);
							bt_foot.setVisibility(View.VISIBLE);
						}
						// Fewer than 10 videos hides the footer button whatever the cache state;
						// for example, a reply with 7 items never shows it. With 10 or more, it
						// shows only for network replies.
						if(dailyOne.size() < 10){
							bt_foot.setVisibility(View.GONE);
						}
						infos.addAll(dailyOne);
						adapter.setInfos(infos);
						adapter.notifyDataSetChanged();
						isRefresh = false;
					}else{
						// An empty reply during a refresh still pushes infos, already cleared
						// above, to the adapter so the old rows disappear.
						if (isRefresh) {
							adapter.setInfos(infos);
							adapter.notifyDataSetChanged();
							isRefresh = false;
						}
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Ends the refresh after every outcome; a parse failure keeps the list as it was.
				isRefresh = false;
				listView.onRefreshComplete();
				break;
			// Message 2 is treated as an empty result: during a refresh the list is emptied and
			// the indicator stopped, and the footer is hidden in both cases.
			case 2:
				try {
					//清空原有数据
					if (isRefresh) {
						infos.clear();
						//刷新标识为false
						isRefresh = false;
						//清空并刷新数据
						adapter.setInfos(infos);
						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();
					}
					ly_bar.setVisibility(View.GONE);
					bt_foot.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Message 3 only hides the footer bar and button.
			case 3: 
				ly_bar.setVisibility(View.GONE);
				bt_foot.setVisibility(View.GONE);
				break;
			}
		}
	};
}
