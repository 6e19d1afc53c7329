/*
 * Serves as the purchase screen for one bundle. It fetches the same detail reply as the previous
 * screen, shows the title, price and video rows, and turns the buy tap into an order request.
 * Detail replies come from GetLibaoDetailInfoTask or, when offline, are replayed from the
 * "libaocarnext" plus aid cache. They are parsed in the handler under what 1, which also records
 * the package id dalibaoId that the buy tap needs. The buy tap sends RequestOrderInfoTask the
 * package id, the stored uid and the pay type. The handler's what 6 branch reads the order reply
 * and, on success, opens DoAlipay with the recharge id and price.
 */
package com.renraro.version.doxue.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import com.renraro.version.task.RequestOrderInfoTask;
import com.renraro.version.utils.MbaParameters;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BuiedCarLibaoNext extends BaseActivity {

	private BuiedCarLibaoNext instance;
	private PullToRefreshListView listView;
	private LibaoDetailPageAdapter adapter;
	private int page = 1;
	private List<InterviewBean> infos = new ArrayList<InterviewBean>();
	private boolean isRefresh = false;
	private View foot_view;
	private Button bt_foot;
	private String aid;
	private LinearLayout ly_bar;
	/**
	 * dalibaoId stays null until a detail reply has been parsed.
	 */
	private String album_title, album_intro, price, dalibaoId;
	private ImageView goto_buy;
	private TextView course_title, course_price, true_price;
	private Editor editor;
	private boolean iscache = false;
	/**
	 * The user id is read once in onCreate and is empty when none is stored; it is sent as it
	 * stands with the order.
	 */
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_libao_edit_emptycarnext);

		instance = this;
		preferences = getBaseContext().getSharedPreferences(
				"DOUXUE", Context.MODE_PRIVATE);
		uid = preferences.getString("uid", "");
		Bundle bundle = getIntent().getExtras();
		aid = bundle.getString("aid");
		initView();
	}

	private void initView() {

		goto_buy = (ImageView) findViewById(R.id.goto_buy);
		goto_buy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Collects each row's id into an object keyed by position; for example, rows with
				// ids 5 and 9 give {"0":"5","1":"9"}. The order request below is built from
				// dalibaoId.
				JSONObject obj = new JSONObject();
				int count = infos.size();
				for (int i = 0; i < count; i++) {
					String vid = (String) infos.get(i).getId();
					try {
						obj.put(i + "", vid);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Only the package id goes into the second inner array. For example, dalibaoId
				// "12" gives "[[],[12]]". Before any detail reply is parsed, dalibaoId is null and
				// nothing is ordered.
				if (dalibaoId == null) {
					return;
				}
				String vidssss = "[[]," + "[" + dalibaoId + "]]";
				// 请求订单信息
				MbaParameters mbaParameters = new MbaParameters();
				String s = uid;
				mbaParameters.add("vids", vidssss);
				mbaParameters.add("uid", uid);
				// pay_type is fixed to android for every order from this screen.
				mbaParameters.add("pay_type", "android");
				RequestOrderInfoTask task = new RequestOrderInfoTask(instance,
						handler);
				// The task is given this activity's handler, and the handler's what 6 branch
				// parses an order reply.
				task.execute(mbaParameters);
			}
		});
		true_price = (TextView) findViewById(R.id.true_price);
		course_title = (TextView) findViewById(R.id.course_title);
		course_price = (TextView) findViewById(R.id.course_price);

		listView = (PullToRefreshListView) findViewById(R.id.lv_daily_one);
		foot_view = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.foot, null);
		listView.addFooterView(foot_view);
		bt_foot = (Button) foot_view.findViewById(R.id.bt_foot);
		bt_foot.setVisibility(View.GONE);
		bt_foot.setOnClickListener(this);
		ly_bar = (LinearLayout) foot_view.findViewById(R.id.ly_bar);



		// Unlike the previous screen, no cached header is drawn here before loading; the cache is
		// used only through the offline path of getData.
		adapter = new LibaoDetailPageAdapter(getBaseContext(), infos);
		listView.setAdapter(adapter);
		getData(true);

		listView.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// An offline refresh only stops the spinner; the rows and dalibaoId stay as they
				// were.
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
	 * The cache key libaocarnext is kept apart from the previous screen's libaocar, so each screen
	 * holds its own copy. Offline with no cache, only the toast appears and dalibaoId stays null,
	 * so a buy tap does nothing.
	 */
	private void getData(boolean isShow) {
		boolean avlid = checkNetWorkStatus(getBaseContext());
		if (!avlid) {// 如果没有网络链接
			String interview_course = preferences.getString("libaocarnext"+aid, "");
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

		GetLibaoDetailInfoTask task = new GetLibaoDetailInfoTask(instance,
				handler);
		task.execute(mbaParameters);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// On refresh the list is emptied once the reply has parsed. A reply that fails
				// to parse leaves the list as it was and ends the refresh.
				try {
					String result = (String) msg.obj;
					JSONObject obj = new JSONObject(result);
					String data = obj.getString("data");
					JSONObject obj01 = new JSONObject(data);
					String album = obj01.getString("album");
					String videos = obj01.getString("videos");

					JSONObject obj02 = new JSONObject(album);
					// Read before the title, so an album without an id throws here and leaves the
					// header, the rows and the previous dalibaoId untouched.
					dalibaoId = obj02.getString("id");
					album_title = obj02.getString("album_title");
					album_intro = obj02.getString("album_intro");
					price = obj02.getString("price");

					course_title.setText(album_title);
					course_price.setText("￥" + price);
					true_price.setText(price);

					// 有数据，缓存
					if (page == 1) {
						editor = preferences.edit();
						editor.putString("libaocarnext"+aid, result);
						editor.commit();
					}

					List<InterviewBean> dailyOne = XpathJson.getInstance()
							.getInterviewBean(videos);
					if (isRefresh) {
						infos.clear();
					}
					// Footer button example: a cached replay hides it, 15 fresh rows show it, and
					// 4 fresh rows hide it again through the size check below.
					if (dailyOne != null && dailyOne.size() != 0) {
						if (iscache) {// 如果是缓存来的数据，则按钮隐藏
							ly_bar.setVisibility(View.GONE);
							bt_foot.setVisibility(View.GONE);
						} else {
							ly_bar.setVisibility(View.GONE);
							bt_foot.setVisibility(View.VISIBLE);
						}

						if (dailyOne.size() < 10) {
							bt_foot.setVisibility(View.GONE);
						}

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
				// Cleared on every path, so a reply that failed to parse still ends the refresh
				// state and the next reply appends.
				isRefresh = false;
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
			case 6:
				// 支付；
				String result_order = (String) msg.obj;
		
				try {
					JSONObject obj = new JSONObject(result_order);
					// All three keys are read before flag is checked, so a reply missing msg or
					// data ends in a logged JSONException with no toast and no payment screen.
					String flag = obj.getString("flag");
					String msg_info = obj.getString("msg");
					String data_info = obj.getString("data");
					// Only the string "1" counts as success; for example,
					// {"flag":"0","msg":"...","data":""} only shows msg as a toast.
					if (flag.equals("1")) {
						JSONObject obj01 = new JSONObject(data_info);
						String rechargeid = obj01.getString("rechargeid");
						// The recharge id comes from the data object inside the order reply.
						Intent intent = new Intent(instance, DoAlipay.class);
						intent.putExtra("rechargeid", rechargeid);
						// Passes the price from the last parsed detail reply (no order goes out
						// before one is parsed).
						intent.putExtra("price", price);
						startActivity(intent);
					} else {
						Toast.makeText(instance, msg_info, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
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
