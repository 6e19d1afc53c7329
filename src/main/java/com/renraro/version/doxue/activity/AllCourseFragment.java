/*
 * Shows a paged, pull-to-refresh list of all courses. The first page is cached in
 * SharedPreferences and shown at once on start. Network pages are fetched by GetAllCourseInfoTask
 * and reported back through a Handler as message codes. The Handler merges results into the shared
 * infos list, updates the footer's load-more button and bar, and ends the refresh. While offline,
 * the cached JSON is replayed through the same Handler path. Tapping a row opens a text or video
 * course detail depending on whether it has a duration.
 */
package com.renraro.version.doxue.activity;

import android.annotation.SuppressLint;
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
import com.renraro.version.adapter.AllCoursePageAdapter;
import com.renraro.version.bean.InterviewBean;
import com.renraro.version.task.GetAllCourseInfoTask;
import com.renraro.version.utils.MbaParameters;

import java.util.ArrayList;
import java.util.List;

public class AllCourseFragment extends Fragment implements View.OnClickListener{

	private View view;
	public AllCourseFragment instance = null;
	private PullToRefreshListView listView;
	private SharedPreferences preferences;
	private boolean isRefresh = false;
	private boolean iscache = false;
	/**
	 * This is the PB_page value for the next request. getData increments it after building the
	 * request, so it is 2 right after the first page is asked for.
	 */
	private int page = 1;
	private AllCoursePageAdapter adapter;
	private View foot_view;
	private Button bt_foot;
	private LinearLayout ly_bar;
	private String title;
	private Context context;
	/**
	 * 0 means nothing cached was shown, 1 means the cached list is on screen, and 2 means the
	 * first handled result has replaced that cache.
	 */
	private int have_data = 0;
	private Thread thread;
	private List<InterviewBean> infos = new ArrayList<InterviewBean>();
	
	// The system re-creates the fragment through this one.
	public AllCourseFragment() {
		this("");
	}

	public AllCourseFragment(String string) {
		title = string;
	}
	
	/**
	 * The string is stored under "hello" in the arguments, while the title field is set to an
	 * empty string.
	 */
	public static AllCourseFragment newInstance(String string) {
		AllCourseFragment newFragment = new AllCourseFragment("");
	    Bundle bundle = new Bundle();
	    bundle.putString("hello", string);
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
		view = inflater.inflate(R.layout.version_interview_list, container, false);
		instance =  this;
		context = getActivity().getBaseContext();
		preferences =  getActivity().getBaseContext().getSharedPreferences("DOXUE", Context.MODE_PRIVATE);
		initView();
		return view;
	}

	private void initView() {
		listView = (PullToRefreshListView) view.findViewById(R.id.lv_daily_one);
		listView.setDivider(null);
		foot_view = LayoutInflater.from(getActivity().getBaseContext()).inflate(R.layout.foot, null);
		listView.addFooterView(foot_view);
		bt_foot = (Button) foot_view.findViewById(R.id.bt_foot);
		bt_foot.setVisibility(View.GONE);
		bt_foot.setOnClickListener(this);
		ly_bar = (LinearLayout) foot_view.findViewById(R.id.ly_bar);
		// 先显示缓存的课程列表
		String interview_course = preferences.getString("all_course_info", "");
		// infos lives as long as the fragment, so the have_data check keeps a recreated view from
		// appending the cached courses a second time.
		if(!TextUtils.isEmpty(interview_course)&&have_data==0){
			List<InterviewBean>  dailyOne = XpathJson.getInstance().getInterviewBean(interview_course);
				infos.addAll(dailyOne);
				have_data++;
		}
		adapter = new AllCoursePageAdapter(getActivity().getBaseContext(), infos);
		listView.setAdapter(adapter);
		getData(true);
		listView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!checkNetWorkStatus(getActivity().getBaseContext())) {
					listView.onRefreshComplete();
				}else{
					// Restarting at page 1 and setting isRefresh makes the handler clear infos
					// before adding the fresh first page.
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
			public void onItemClick(AdapterView<?> arg0, View v, int index,long arg3) {
	// Header and footer rows have no course behind them
	if (index < 1 || index > infos.size()) {
		return;
	}
	// Position 0 is the list header, so row index minus one is the course's place in infos.
	String vid=infos.get(index-1).getId();
	String duration=infos.get(index-1).getDuration();
	String title=infos.get(index-1).getVideo_title();
	// 没有时长的是文字课程
	if(TextUtils.isEmpty(duration)){
		Intent courseInfo = new Intent(getActivity(),
				CourseWritenDetail.class);
		courseInfo.putExtra("vid", vid);
		startActivity(courseInfo);
	}else{
		Intent courseInfo = new Intent(getActivity(),
				CourseInfo.class);
		courseInfo.putExtra("vid", vid);
		startActivity(courseInfo);
	}
	}
		});
		
	}


	/**
	 * Offline, the cached JSON is posted as message 1 with iscache set, and page is not advanced.
	 * Online, the current page is requested with 10 items per page and vcattype 0. isShow is not
	 * read.
	 */
	private void getData(boolean isShow) {
		if(!checkNetWorkStatus(getActivity().getBaseContext())){
			String interview_course = preferences.getString("all_course_info", "");
			if(!TextUtils.isEmpty(interview_course)){
				iscache=true;
				 Message message = handler.obtainMessage(1, interview_course);
		         handler.sendMessage(message);
			}
			Toast.makeText(getActivity().getBaseContext(), "没有连接网络！",
					Toast.LENGTH_SHORT).show();
		}else{
			iscache = false;
			MbaParameters mbaParameters = new MbaParameters();
		mbaParameters.add("PB_page",page+"");
		mbaParameters.add("pagesize","10");
		mbaParameters.add("vcattype",0+"");
		page++;
		GetAllCourseInfoTask task=new GetAllCourseInfoTask(getActivity().getBaseContext(),handler);
		task.execute(mbaParameters);
		}
	}
	
	
	
/**
 * The handler is bound to the looper of the thread that constructs the fragment, so the task's
 * results are applied there.
 */
@SuppressLint("HandlerLeak")
private Handler handler = new Handler(){

@SuppressLint("HandlerLeak")
@Override
public void handleMessage(Message msg) {
super.handleMessage(msg);
// Code 1 carries a JSON string. Codes 2 and 3 only reset the footer, and code 2 also empties the
// list during a refresh.
switch (msg.what) {
case 1:

	List<InterviewBean>  dailyOne = null;
	if(isRefresh){
		infos.clear();
	}
	// 首次拿到数据时替换掉缓存内容
	if(have_data == 1){
		infos.clear();
		have_data++;
	}
	String result = (String)msg.obj;
	// With page at 2, the response being handled is the first page. It is stored as the cache read
	// by initView and by the offline path.
	if(page==2){
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("all_course_info", result);
		edit.commit();
	}
	try {
		dailyOne = XpathJson.getInstance().getInterviewBean(result);
		// An empty page changes the list only during a refresh, where the cleared list is pushed
		// to the adapter.
		if(dailyOne== null || dailyOne.size() == 0){
			if(isRefresh){
				adapter.setInfos(infos);
				adapter.notifyDataSetChanged();
				isRefresh = false;
			}
			
		}else{
			
			// Cached data has no further pages, so the load-more button stays hidden. For network
			// data the button is shown for the next page.
			if(iscache){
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
			
		}
	} catch (JsonSyntaxException e) {
		e.printStackTrace();
	} catch (JsonParseException e) {
		e.printStackTrace();
	}
	// Runs even when parsing throws, so the pull-to-refresh header is always released.
	listView.onRefreshComplete();
	break;
case 2:
	try {
		if(isRefresh){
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
case 3:
	
	ly_bar.setVisibility(View.GONE);
	bt_foot.setVisibility(View.GONE);
	listView.onRefreshComplete();
	break;

default:
	break;
}

}
};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_foot:
			// page already points at the next page, because the previous request advanced it.
			getData(false);
			bt_foot.setVisibility(View.GONE);
			ly_bar.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Returns true only if there is an active network and it reports itself connected.
	 */
	public boolean checkNetWorkStatus(Context context) {
		boolean netStatus = false;
		ConnectivityManager cwjManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = cwjManager.getActiveNetworkInfo();
		if (netinfo != null && netinfo.isConnected()) {
			netStatus = true;
		}
		return netStatus;
	}
	
	
}
