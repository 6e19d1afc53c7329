/*
 * Lists interview courses ten per page in a pull-to-refresh list, keeping the first page's JSON in
 * shared preferences. initView shows that cached JSON at once, then getData either replays the
 * cache through the handler when offline or starts GetInterviewInoTask. The handler takes results
 * as message 1, failure as 2 and a plain stop as 3. page, isRefresh, iscache and infos are shared
 * between getData, the handler and the listeners. Pulling down restarts at page 1, while the
 * footer button loads the next page.
 */
package com.renraro.version.doxue.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.doxue.R;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.renraro.questionbank.json.XpathJson;
import com.renraro.questionbank.view.PullToRefreshListView;
import com.renraro.version.adapter.FirstPageAdapter;
import com.renraro.version.bean.InterviewBean;
import com.renraro.version.task.GetInterviewInoTask;
import com.renraro.version.utils.MbaParameters;

import java.util.ArrayList;
import java.util.List;

public class InterviewFragment extends Fragment implements View.OnClickListener{
    /**
     * Set in onCreateView, so it is null until the view is first created.
     */
    public InterviewFragment instance = null;
   
		private View foot_view;
		private PullToRefreshListView listView;
		private FirstPageAdapter adapter;
    
		/**
		 * When true, the next message 1 or 2 replaces infos instead of appending to it. It is set
		 * by the cached preload and by a pull refresh, and cleared once a result is applied.
		 */
		private boolean isRefresh = false;
		
		/**
		 * True when the data being shown was replayed from preferences; the footer button then
		 * stays hidden, since no further page can be fetched offline.
		 */
		private boolean iscache = false;

		private View view;

		private Button bt_foot;

		private LinearLayout ly_bar;
		/**
		 * Next page to request. getData increments it right after building the request, so after
		 * the first fetch it is 2.
		 */
		private int page = 1;
		private Context context;
		private SharedPreferences preferences;
	
		private String title;

		private Thread thread;

	// The system re-creates the fragment through this one; newInstance's arguments come back with it.
	public InterviewFragment() {
		this("");
	}

	public InterviewFragment(String title) {
		this.title = title;
	}
	
	/**
	 * Puts s in the arguments under "hello" and leaves the title empty.
	 */
	public static InterviewFragment newInstance(String s){
		InterviewFragment newFragment = new InterviewFragment("");
        Bundle bundle = new Bundle();  
        bundle.putString("hello", s);  
        newFragment.setArguments(bundle);  
        return newFragment;  
    }
    
    @Override  
    public void onCreate(Bundle savedInstanceState) {   
         super.onCreate(savedInstanceState);  
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.version_interview_list, container,false);
		
		instance = this;
		context = getActivity().getBaseContext();
		preferences = getActivity().getBaseContext().getSharedPreferences("DOXUE", Context.MODE_PRIVATE);
		
		initView();
		
		return view;
	}
    
 

	private List<InterviewBean> infos = new ArrayList<InterviewBean>();

	private void initView() {
		listView = (PullToRefreshListView) view.findViewById(R.id.lv_daily_one);
		listView.setDivider(null);
		foot_view = LayoutInflater.from(getActivity().getBaseContext()).inflate(R.layout.foot, null);
		listView.addFooterView(foot_view);
		bt_foot = (Button) foot_view.findViewById(R.id.bt_foot);
		bt_foot.setVisibility(View.GONE);
		bt_foot.setOnClickListener(this);
		
		ly_bar = (LinearLayout) foot_view.findViewById(R.id.ly_bar);
		
		// Cached rows are shown before any request. isRefresh is set so that the first result
		// replaces these rows rather than duplicating them.
		String interview_course = preferences.getString("interview_course", "");
		if(!TextUtils.isEmpty(interview_course)) {
			List<InterviewBean> dailyOne = XpathJson.getInstance().getInterviewBean(interview_course);
			infos.addAll(dailyOne);
			isRefresh = true;
		}
		adapter = new FirstPageAdapter(getActivity().getBaseContext(), infos);
		listView.setAdapter(adapter);
		// Requests page 1 at once; page becomes 2 if the network is up.
		getData(true);

		listView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				//检测网络
				if(!checkNetWorkStatus(getActivity().getBaseContext())) {
					// Offline, the pull only stops its spinner and the list is left as it was.
					listView.onRefreshComplete();
				} else {
					// Restarting at page 1 with isRefresh set makes the handler clear the list and
					// rewrite the cache.
					page = 1;
					isRefresh = true;
					getData(false);
				}
			}

			@Override
			public void onMore() {
			}
		});
				
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int index,
					long id) {
				// Header and footer rows have no course behind them
				if (index < 1 || index > infos.size()) {
					return;
				}
				//跳转到，详情
				String vid = infos.get(index - 1).getId();
				Log.d("123", index+"");
				Intent courseInfo = new Intent(getActivity(),CourseInfo.class);
				courseInfo.putExtra("vid", vid);
				startActivity(courseInfo);
			}
		}); 
	}

	/**
	 * 获取数据
	 */
	private void getData(boolean isShow){
		//如果没有网络，从缓存里获取数据
		if(!checkNetWorkStatus(getActivity().getBaseContext())) {
			// Offline, the cached first page is replayed as message 1 with iscache set, so the
			// handler treats it like a fresh result. The toast still appears even when the cache
			// exists, and page is not advanced.
			String interview_course = preferences.getString("interview_course", "");
			if(!TextUtils.isEmpty(interview_course)) {
				iscache = true;
				Message message = handler.obtainMessage(1, interview_course);
				handler.sendMessage(message);
			}
			Toast.makeText(getActivity().getBaseContext(), "没有连接网络！", Toast.LENGTH_SHORT).show();
		} else {
			iscache = false;
			// Each request asks for ten rows of vcattype 1 from the current page, then page moves
			// on, so the next call fetches the following page.
			MbaParameters mbaParameters = new MbaParameters();
			mbaParameters.add("PB_page", page + "");
			mbaParameters.add("pagesize", "10");
			mbaParameters.add("vcattype", "1");
			page++;
			GetInterviewInoTask task = new GetInterviewInoTask(getActivity().getBaseContext(), handler);
			task.execute(mbaParameters);
		}
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1:
					if(isRefresh) infos.clear();
					String result = (String)msg.obj;
					// page is 2 only just after page 1 was requested, so only the first page's
					// response is written to the cache.
					if(page == 2) {
						SharedPreferences.Editor edit = preferences.edit();
						edit.putString("interview_course", result);
						edit.commit();
					}
					try {
		
						List<InterviewBean> dailyOne = XpathJson.getInstance().getInterviewBean(result);
						// A null or empty page adds nothing; on a refresh the already-cleared list
						// is redrawn empty, and otherwise the footer is left as it was.
						if(dailyOne != null && dailyOne.size() != 0) {
							if(iscache) {
								ly_bar.setVisibility(View.GONE);
								bt_foot.setVisibility(View.GONE);
							}else{
								ly_bar.setVisibility(View.GONE);
								bt_foot.setVisibility(View.VISIBLE);
							}
							infos.addAll(dailyOne);
							adapter.setInfos(infos);
							adapter.notifyDataSetChanged();
							isRefresh = false;
						} else {
							if(isRefresh) {
								adapter.setInfos(infos);
								adapter.notifyDataSetChanged();
								isRefresh = false;
							}
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					} catch (JsonParseException e) {
						e.printStackTrace();
					}
					// Reached after parse errors too, so the pull spinner always stops on message
					// 1.
					listView.onRefreshComplete();
					break;
			case 2:
				// 刷新失败时执行
				try {
					// A failed refresh empties the list rather than keeping the old rows; a failed
					// "more" load keeps them. The footer is hidden either way.
					if(isRefresh) {
						infos.clear();
						isRefresh = false;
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
			case	3:
				// Stops the spinner and hides the footer without touching the list.
				ly_bar.setVisibility(View.GONE);
				bt_foot.setVisibility(View.GONE);
				listView.onRefreshComplete();
				break;
			}
		}
	};


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_foot:
			// Swaps the button for the progress bar until the handler's reply hides it again.
			getData(false);
			bt_foot.setVisibility(View.GONE);
			ly_bar.setVisibility(View.VISIBLE);
			break;
		}

	}
	
	@SuppressWarnings("deprecation")
	public boolean checkNetWorkStatus(Context context) {
		// get active network info
		ConnectivityManager cm = 
			(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no active network. The check is true
		// only for a non-null network that is connected.
		NetworkInfo netinfo = cm.getActiveNetworkInfo();
		
		if(netinfo != null && netinfo.isConnected()) { //如果当前的网络连接成功并且网络连接可用
			return true;
		} else {
			return false;
		}
	}

}
