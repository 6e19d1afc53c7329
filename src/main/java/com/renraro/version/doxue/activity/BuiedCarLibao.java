/*
 * Shows one bundle's header (title, intro, price) and its list of videos for the bundle id passed
 * in as aid, and opens the purchase screen for that same id. On open, a reply cached in the DOUXUE
 * preferences under "libaocar" plus aid fills the header at once. getData then either fetches
 * fresh data through GetLibaoDetailInfoTask or, when offline, replays the cached reply into the
 * handler. The handler turns a reply into list rows, refreshes the header and stores the reply in
 * the cache. isRefresh, iscache and page are shared by the refresh listener, getData and the
 * handler, and must be set before a request goes out.
 */
package com.renraro.version.doxue.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.doxue.R;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.renraro.questionbank.json.XpathJson;
import com.renraro.questionbank.view.PullToRefreshListView;
import com.renraro.questionbank.view.PullToRefreshListView.OnRefreshListener;
import com.renraro.version.adapter.LibaoDetailPageAdapter;
import com.renraro.version.bean.InterviewBean;
import com.renraro.version.task.GetLibaoDetailInfoTask;
import com.renraro.version.utils.MbaParameters;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BuiedCarLibao extends BaseActivity {

	private BuiedCarLibao instance;
	private PullToRefreshListView listView;
	private LibaoDetailPageAdapter adapter;
	/**
	 * Reset to 1 on each pull-to-refresh; the handler caches a reply only while it is 1.
	 */
	private int page = 1;
	private List<InterviewBean> infos = new ArrayList<InterviewBean>();
	/**
	 * Set by pull-to-refresh so that the next detail reply replaces the rows instead of appending
	 * to them; the handler clears it once the list is rebuilt.
	 */
	private boolean isRefresh = false;
	private View foot_view;
	private Button bt_foot;
	private String aid;
	private LinearLayout ly_bar;
	private String album_title, album_intro, price;
	private ImageView goto_buy;
	private TextView course_title, course_title01, course_price, price_do;
	private Editor editor;
	/**
	 * True when the reply being handled came from the preferences cache rather than the network;
	 * the handler then keeps the footer button hidden.
	 */
	private boolean iscache = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_libao_edit_emptycar);

		instance = this;
		// preferences is inherited, because it is not declared in this class; it is opened here on
		// the private DOUXUE file that holds the cached replies.
		preferences = getBaseContext().getSharedPreferences(
				"DOUXUE", Context.MODE_PRIVATE);

		Bundle extras = getIntent().getExtras();
		aid = extras.getString("aid");
		album_title  =  extras.getString("album_title");
		album_intro  =  extras.getString("album_intro");
		price  =  extras.getString("price");
		initView();
	}

	private void initView() {

		goto_buy = (ImageView) findViewById(R.id.goto_buy);
		goto_buy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes on only the bundle id; the next screen loads its own detail and price
				// from the network or from its own cache.
				Intent buiedCarLibaoNext = new Intent(BuiedCarLibao.this,
						BuiedCarLibaoNext.class);
				buiedCarLibaoNext.putExtra("aid", aid);
				startActivity(buiedCarLibaoNext);
			}
		});

		course_title = (TextView) findViewById(R.id.course_title);
		course_title01 = (TextView) findViewById(R.id.course_title01);
		course_price = (TextView) findViewById(R.id.course_price);
		price_do = (TextView) findViewById(R.id.price_do);
		
		listView = (PullToRefreshListView) findViewById(R.id.lv_daily_one);
		foot_view = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.foot, null);
		listView.addFooterView(foot_view);
		bt_foot = (Button) foot_view.findViewById(R.id.bt_foot);
		bt_foot.setVisibility(View.GONE);
		bt_foot.setOnClickListener(this);
		ly_bar = (LinearLayout) foot_view.findViewById(R.id.ly_bar);

		// 首次显示缓存数据
		String interview_course = preferences.getString("libaocar" + aid, "");
		// The cached reply has the same shape as a network reply: a data object holding album
		// (album_title, album_intro, price) and videos. Only the header is filled here, and the
		// rows arrive later through getData. A malformed entry is only logged.
		if (!TextUtils.isEmpty(interview_course)) {
			iscache = true;
			try {
				JSONObject obj = new JSONObject(interview_course);
				String data = obj.getString("data");
				JSONObject obj01 = new JSONObject(data);
				String album = obj01.getString("album");
				obj01.getString("videos");

				JSONObject obj02 = new JSONObject(album);
				album_title = obj02.getString("album_title");
				album_intro = obj02.getString("album_intro");
				price = obj02.getString("price");

				course_title.setText(album_title);
				course_title01.setText(album_intro);
				course_price.setText("￥" + price);
				price_do.setText(price);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		adapter = new LibaoDetailPageAdapter(getBaseContext(), infos);
		listView.setAdapter(adapter);
		// Loads at once; with no network this replays the cache to the handler, so the rows appear
		// even offline.
		getData(true);

		listView.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Without a network the spinner stops at once and the current rows stay; nothing
				// is cleared.
				boolean avlid = checkNetWorkStatus(getBaseContext());
				if (!avlid) {
					listView.onRefreshComplete();
					return;
				}
				page = 1;
				isRefresh = true;
				getData(false);
			}

			@Override
			public void onMore() {
			}
		});
	}

	/**
	 * Offline, the cached reply string is posted as what 1, the code the handler parses as a
	 * detail reply, and the network path hands the same handler to GetLibaoDetailInfoTask. Offline
	 * with no cache, only the toast appears and the list is left as it was.
	 */
	private void getData(boolean isShow) {
		String interview_course = preferences.getString("libaocar" + aid, "");
		boolean avlid = checkNetWorkStatus(getBaseContext());
		if (!avlid) {// 如果没有网络链接
			if (!TextUtils.isEmpty(interview_course)) {
				iscache = true;
				Message message = handler.obtainMessage(1,
						interview_course);
				handler.sendMessage(message);
			}
			Toast.makeText(getBaseContext(), "没有连接网络！", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		//有网络执行task
		iscache = false;
		MbaParameters mbaParameters = new MbaParameters();
		mbaParameters.add("aid", aid);
	
		GetLibaoDetailInfoTask task = new GetLibaoDetailInfoTask(instance, handler);
		task.execute(mbaParameters);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 1:
				// A refresh replaces the rows instead of appending to them: the old rows are
				// dropped before the reply is parsed.
				if (isRefresh) {
					infos.clear();
				}
				try {
					String result = (String) msg.obj;
					JSONObject obj = new JSONObject(result);
					String data = obj.getString("data");
					JSONObject obj01 = new JSONObject(data);
					String album = obj01.getString("album");
					String videos = obj01.getString("videos");

					JSONObject obj02 = new JSONObject(album);
					album_title = obj02.getString("album_title");
					album_intro = obj02.getString("album_intro");
					price = obj02.getString("price");
					
					course_title.setText(album_title);
					course_title01.setText(album_intro);
					course_price.setText("￥" + price);
					price_do.setText(price);
					// 能跑到这里说明有数据，缓存
					if (page == 1) {
						editor = preferences.edit();
						editor.putString("libaocar" + aid, result);
						editor.commit();
					}
					List<InterviewBean> dailyOne = XpathJson.getInstance()
							.getInterviewBean(videos);
					// Footer button example: cached data keeps it hidden, a network reply with 12
					// rows shows it, and one with 7 rows hides it again through the size check
					// below.
					if (dailyOne != null && dailyOne.size() != 0) {
						if (iscache) {// 如果是缓存来的数据，则按钮隐藏
							ly_bar.setVisibility(View.GONE);
							bt_foot.setVisibility(View.GONE);
						} else {
							ly_bar.setVisibility(View.GONE);
							bt_foot.setVisibility(View.VISIBLE);
						}

						//如果获取的数据是小于10条，也不可见
						if (dailyOne.size() < 10) {
							bt_foot.setVisibility(View.GONE);
						}
						//有数据，显示出来；
						infos.addAll(dailyOne);
						adapter.setInfos(infos);
						adapter.notifyDataSetChanged();
						isRefresh = false;
					} else {
						// An empty reply during a refresh still pushes the emptied list to the
						// adapter, so the old rows disappear from view.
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
				// Reached after success or after any of the caught parse errors, so the pull
				// spinner stops in both cases.
				listView.onRefreshComplete();
				break;
			case 2:
				try {
					// Only a refresh clears the rows; the footer controls are hidden in every
					// case.
					if (isRefresh) {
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
				break;
			default:
				break;
			}
		}
	};

	public void goBack(View parent) {
		finish();
	}

}
