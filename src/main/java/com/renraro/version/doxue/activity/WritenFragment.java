/*
 * Shows a paged course list in a PullToRefreshListView, first from cached JSON and then from the
 * network. getData hands the page parameters to GetWritenInfoTask, which answers through handler
 * with code 1, 2 or 3; code 1 carries JSON text that is parsed into InterviewBean rows. Three
 * fields steer handler: page counts the next page to ask for, isRefresh makes the next result
 * replace infos instead of extending it, and iscache marks a result read from the cache so the
 * footer button stays hidden. Pull-to-refresh resets page and isRefresh, and the footer button
 * asks for the next page without clearing.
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
import com.renraro.version.adapter.SecondPageAdapter;
import com.renraro.version.bean.InterviewBean;
import com.renraro.version.task.GetWritenInfoTask;
import com.renraro.version.utils.MbaParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * Course list whose first page is cached as raw JSON in the "DOXUE" preferences under its own key
 * "writen_course" (InterviewFragment keeps "interview_course"). A footer button fetches the next page.
 */
public class WritenFragment extends Fragment implements View.OnClickListener {
    /**
     * Rows behind the list; the same list goes to the adapter on creation and again through
     * setInfos after each change.
     */
    private List<InterviewBean> infos = new ArrayList<InterviewBean>();
    private PullToRefreshListView listView;
    private LinearLayout ly_bar;
    private SecondPageAdapter adapter;
    private View foot_view;
    private Button bt_foot;
    private View view;
    private Context context;
    private String title;
    public WritenFragment instance = null;
    /**
     * When true, the next result in handler clears infos before adding, and handler sets it back
     * to false once the rows are shown.
     */
    private boolean isRefresh = false;
    /**
     * True only while the result being handled came from the cache, which keeps the footer button
     * hidden.
     */
    private boolean iscache = false;
    private Thread thread;
    /**
     * Next page to request; getData sends the current value and then adds one, so right after the
     * first request page is 2, which is how handler recognises a first-page result to cache.
     */
    private int page = 1;
    private SharedPreferences preferences;

    // The system re-creates the fragment through this one; newInstance's arguments come back with it.
    public WritenFragment() {
        this("");
    }

    public WritenFragment(String title) {
        this.title = title;
    }

    public static WritenFragment newInstance(String hello) {
        WritenFragment newFragment = new WritenFragment("");
        Bundle bundle = new Bundle();
        bundle.putString("hello", hello);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.version_interview_list, container, false);
        instance = this;
        context = getActivity().getBaseContext();
        preferences = getActivity().getBaseContext().getSharedPreferences("DOXUE", Context.MODE_PRIVATE);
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
        String interview_course = preferences.getString("writen_course", "");
        // Cached rows are shown at once and isRefresh is set, so the first network result replaces
        // them instead of being added after them.
        if (!TextUtils.isEmpty(interview_course)) {
            List<InterviewBean> dailyOne = XpathJson.getInstance()
                .getInterviewBean(interview_course);
            infos.addAll(dailyOne);
            isRefresh = true;
        }
        adapter = new SecondPageAdapter(getActivity().getBaseContext(), infos);
        listView.setAdapter(adapter);
        // Asks for page 1 right away; when offline this posts the cache once more, again with
        // isRefresh set, so the rows are not doubled.
        getData(true);
        listView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {

                // Offline, the refresh only closes the indicator and leaves the rows as they are.
                if (!checkNetWorkStatus(getActivity().getBaseContext())) {
                    listView.onRefreshComplete();
                } else {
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
                // Position index maps to infos entry index - 1; only the id is passed on to
                // CourseWritenDetail.
                String vid = infos.get(index-1).getId();
                String tv_title = infos.get(index-1).getVideo_title();
                String prices = infos.get(index-1).getT_price();
                Intent courseInfo = new Intent(getActivity(),
                        CourseWritenDetail.class);
                courseInfo.putExtra("vid", vid);

                startActivity(courseInfo);
            }
        });
    }

    /**
     * Offline, the cached first page is posted as a code-1 message instead of a request, and page
     * is not advanced; with no cache no message is sent and the rows stay unchanged, and the toast
     * shows either way.
     */
    private void getData(boolean isShow) {
        if (!checkNetWorkStatus(getActivity().getBaseContext())) {
            String interview_course = preferences.getString("writen_course", "");
            if (!TextUtils.isEmpty(interview_course)) {
                iscache = true;
                Message message = handler.obtainMessage(1, interview_course);
                handler.sendMessage(message);
            }
            Toast.makeText(getActivity().getBaseContext(), "没有连接网络！", Toast.LENGTH_SHORT).show();
        } else {
            iscache = false;
            MbaParameters mbaParameters = new MbaParameters();
            // Each request asks for 10 rows of category 2 on the current page.
            mbaParameters.add("PB_page", page + "");
            mbaParameters.add("pagesize", "10");
            mbaParameters.add("vcattype", "2");
            // page is advanced before the task answers, so when handler runs it already names the
            // page after the one fetched.
            page++;
            GetWritenInfoTask task = new GetWritenInfoTask(getActivity()
                .getBaseContext(), handler);
            task.execute(mbaParameters);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_foot:
            // isRefresh is not set here, so the next page is appended; the button is swapped for
            // the progress bar until handler hides the bar again.
            getData(false);
            bt_foot.setVisibility(View.GONE);
            ly_bar.setVisibility(View.VISIBLE);
            break;

        default:
            break;
        }
    }

    /**
     * Created with the fragment, so it runs on that thread's looper, where the views may be
     * changed.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
                // A refresh result replaces the rows: infos is cleared first and the parsed rows
                // are added after it.
                if (isRefresh) {
                    infos.clear();
                }
                String result = (String) msg.obj;
                // page is 2 only after the first page's request, so just that result is written to
                // the cache, and it is written before it is parsed.
                if (page == 2) {
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putString("writen_course", result);
                    edit.commit();
                }
                
                try {
                 List<InterviewBean> dailyOne = XpathJson
                 .getInstance().getInterviewBean(result);
                if (dailyOne != null && dailyOne.size() != 0) {
                    // Network results show the footer button for the next page; cached results
                    // hide both the button and the bar.
                    if (iscache) {
                        ly_bar.setVisibility(View.GONE);
                        bt_foot.setVisibility(View.GONE);
                    } else {
                        ly_bar.setVisibility(View.GONE);
                        bt_foot.setVisibility(View.VISIBLE);
                    }
                    infos.addAll(dailyOne);
                    adapter.setInfos(infos);
                    adapter.notifyDataSetChanged();
                    isRefresh = false;
                } else {
                    // An empty result still redraws the list after a refresh, so rows cleared
                    // above disappear from view.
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
                }
                

                listView.onRefreshComplete();
                break;
            // Code 2 empties the list when a refresh is pending and hides both the button and the
            // progress bar, so no further page can be asked for from the footer.
            case 2:
                try {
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
            // Code 3 only hides the footer controls and closes the refresh indicator, leaving the
            // rows unchanged.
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

    /**
     * True only when there is an active network and it reports itself connected;
     * getActiveNetworkInfo returns null when there is no active network.
     */
    public boolean checkNetWorkStatus(Context context) {
        boolean netStatus;
        ConnectivityManager cwjManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = cwjManager.getActiveNetworkInfo();
        if (netinfo != null && netinfo.isConnected()) {
            netStatus = true;
        } else {
            netStatus = false;
        }
        return netStatus;
    }


}
