/*
 * Shows a course's chapters and lessons to a user who has not bought it, plays free lessons and
 * opens the order screen. onCreate reads the course vid from the Intent extras and any reply
 * stored under "unbuied_course" plus vid. initView wires the buttons and the list, draws that
 * stored reply at once through jsonExpand, and then starts CourseUnbuiedInfoTask with vid and uid.
 * The handler takes the fresh reply, stores it when its flag is "1", and feeds it to jsonExpand.
 * jsonExpand fills the course fields, groups, childs and the free-lesson lists that the click
 * listeners and the adapter share, and initData then redraws the texts, the adapter and the
 * teacher image.
 */
package com.renraro.version.doxue.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bokecc.sdk.mobile.demo.play.MediaPlayActivityFree;
import com.example.doxue.R;
import com.renraro.doxue.asynk.AsyncBitmapLoader;
import com.renraro.version.task.CourseUnbuiedInfoTask;
import com.renraro.version.utils.MbaParameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/****
 * 没有购买本门课程的章节详情页面
 */
public class CourseInfo extends BaseActivity {
    private TextView course_name;// 课程的标题
    private TextView zhangjie;// 课程的章节
    private TextView shichang;// 课程的时长
    private TextView zhujiang;// 课程的主讲人
    private TextView course_introduce;// 课程的基本描述
    private TextView course_price;// 课程的价格
    private TextView teacher_introduce;// 教师的简介
    private TextView teacher_name;// 教师的名称
    private ImageView teacher_image;// 老师的头像
    private ExpandableListView elv;// 课程的章节的可折叠内容
    private ImageView course_free_video;// 免费试听的按钮
    private ImageView quick_buy;// 立即购买的按钮

    /**
     * One map per chapter, holding the chapter title under "group" and the reply's "order" value
     * under "order".
     */
    public List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
    /**
     * Entry i holds the lesson maps of chapter i, keyed "video_id", "child" (the title), "isfree",
     * "isStudy", "duration", "order", "xuhao" and "jie_data".
     */
    public List<List<Map<String, String>>> childs = new ArrayList<List<Map<String, String>>>();

    private String uid;//用户的id
    private String vid; // 章节列表对应的id编号

    private String jieNum; // 课程的整体节数
    private String course_duration;//课程的总时长
    private String zhujiang_name;//主讲人的名称
    private String zhujiang_image = "";//主讲人的头像地址
    private String zhujiang_inro;//主讲人的介绍
    public String course_title;//课程的标题
    private String video_txt;//课程的简介
    private String t_price;//课程的价格
    private String course_detail_info;//课程的详细信息
    private String video_price;// 带￥符号的课程价格
    private String video_name;//课程的名称
    private String have_cache_data;//缓存的数据
    public String imageurl;// 课程的图片

    private CourseInfo instance;
    private SharedPreferences.Editor editor;
    private AsyncBitmapLoader asyncBitmapLoader;

    /**
     * jsonExpand fills these in document order; the handler clears them with the chapters before a
     * fresh reply replaces the cached one, so index 0 is the first free lesson shown.
     */
    private ArrayList<String> shiting_text = new ArrayList<String>();//课程中可以试听课程的id编号
    private ArrayList<String> shiting_title = new ArrayList<String>();// 课程中可以试听课程的标题
    /**
     * Starts at 1 and only rises, so getChildView records the first free row it draws and no later
     * one.
     */
    private int free_count = 1;
    private String free_text_paly = "";
    private String free_videoTitle = "";
    /**
     * True once the stored reply has been parsed into the lists, which tells the handler to empty
     * them before parsing the fresh reply.
     */
    private boolean cache = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version_course_details_page);
        instance = this;
        preferences = getBaseContext().getSharedPreferences("DOUXUE", Context.MODE_PRIVATE);
        editor = preferences.edit();
        uid = preferences.getString("uid", "");
        Bundle bundle = getIntent().getExtras();
        vid = bundle.getString("vid");
        // The key combines a fixed prefix with the course id; for example, vid "12" reads
        // "unbuied_course12". The value is "" when nothing is stored.
        have_cache_data = preferences.getString("unbuied_course" + vid, "");
        initView();
    }

    private void initView() {
        course_name = (TextView) findViewById(R.id.course_name);
        zhangjie = (TextView) findViewById(R.id.zhangjie);
        shichang = (TextView) findViewById(R.id.shichang);
        zhujiang = (TextView) findViewById(R.id.zhujiang);
        course_introduce = (TextView) findViewById(R.id.course_introduce);
        course_price = (TextView) findViewById(R.id.course_price);
        course_free_video = (ImageView) findViewById(R.id.course_free_video);
        quick_buy = (ImageView) findViewById(R.id.quick_buy);
        // The extras come from the last successful parse. Before any reply with flag "1" has been
        // parsed, imageurl, course_title and t_price are still null.
        quick_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent buiedCar = new Intent(CourseInfo.this, BuiedGotoOrder.class);
                buiedCar.putExtra("course_image_url", imageurl);
                buiedCar.putExtra("course_title_data", course_title);
                buiedCar.putExtra("course_price_data", t_price);
                buiedCar.putExtra("course_vid_data", vid);
                startActivity(buiedCar);
            }
        });
        teacher_name = (TextView) findViewById(R.id.teacher_name);
        teacher_introduce = (TextView) findViewById(R.id.teacher_introduce);
        teacher_image = (ImageView) findViewById(R.id.teacher_image);
        elv = (ExpandableListView) findViewById(R.id.expandableListView);
        elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The lesson map's "video_id" and "child" values go to the player as videoId and
                // videoTitle.
                String text_paly = childs.get(groupPosition).get(childPosition).get("video_id");
                String videoTitle = childs.get(groupPosition).get(childPosition).get("child");
                String isfree = childs.get(groupPosition).get(childPosition).get("isfree");// 是否为免费观看
                // Only lessons marked "1" play. Returning true marks the click as handled in both
                // branches.
                if (isfree.equals("1")) {
                    Intent intent = new Intent(CourseInfo.this, MediaPlayActivityFree.class);
                    intent.putExtra("videoId", text_paly);
                    intent.putExtra("videoTitle", videoTitle);
                    startActivity(intent);
                } else {
                    Toast.makeText(getBaseContext(), "请先购买课程！", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
        course_free_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list means no parsed lesson was marked free, or no reply has been
                // parsed yet.
                if (shiting_text.size() > 0) {
                    Intent intent = new Intent(CourseInfo.this,
                            MediaPlayActivityFree.class);
                    intent.putExtra("videoId", shiting_text.get(0));
                    intent.putExtra("videoTitle", shiting_title.get(0));
                    startActivity(intent);
                } else {
                    Toast.makeText(getBaseContext(), "暂时没有免费试听的课程！",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The stored copy is drawn before the request is sent, so a known course shows at once and
        // the fresh reply then redraws it.
        if (!TextUtils.isEmpty(have_cache_data)) {
            cache = true;
            jsonExpand(have_cache_data);
        }
        MbaParameters mbaParameters = new MbaParameters();
        mbaParameters.add("vid", vid);
        mbaParameters.add("uid", uid);
        CourseUnbuiedInfoTask task = new CourseUnbuiedInfoTask(instance, handler);
        // Runs on every onCreate, whether or not a stored copy exists.
        task.execute(mbaParameters);
    }

    /**
     * A field initializer runs while the activity is being constructed, before onCreate, so the
     * handler exists when initView passes it to the task.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:// 解析章节信息
                    String result = (String) msg.obj;
                    // Only a reply with flag "1" replaces the cached chapters and the cached copy.
                    boolean ok = false;
                    try {
                        // ok stays false when the reply is not JSON, lacks "flag", or has a flag
                        // other than "1".
                        ok = new JSONObject(result).getString("flag").equals("1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // jsonExpand builds a fresh groups list but only appends to childs and the
                    // free lessons. Without this clear, the cached chapters would stay in front
                    // and group i would get stale children.
                    if (cache && ok) {
                        groups.clear();
                        childs.clear();
                        shiting_text.clear();
                        shiting_title.clear();
                    }
                    // The raw reply is cached before parsing. Next time this vid opens, it is
                    // drawn first.
                    if (ok) {
                        editor.putString("unbuied_course" + vid, result);
                        editor.commit();
                    }
                    // Called even when ok is false; jsonExpand's own flag check then skips
                    // parsing, and initData redraws from whatever the lists and fields already
                    // hold, such as the stored chapters.
                    jsonExpand(result);
                    break;
                default:
                    break;
            }
        }
    };

    private void jsonExpand(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            // Everything below needs the nested data.video, data.dir and teacher entries. Any
            // missing key throws and skips the remaining steps up to initData.
            if (obj.getString("flag").equals("1")) {
                String data = obj.getString("data");
                JSONObject obj01 = new JSONObject(data);
                String video = obj01.getString("video");
                JSONObject obj02 = new JSONObject(video);
                String teather_info = obj02.getString("teacher");
                JSONObject teacherObj = new JSONObject(teather_info);
                zhujiang_name = teacherObj.getString("name");
                zhujiang_image = teacherObj.getString("head_img");
                zhujiang_inro = teacherObj.getString("inro");
                course_title = obj02.getString("video_title");
                jieNum = obj02.getString("jieNum");
                imageurl = obj02.getString("imgurl");
                course_duration = obj02.getString("duration");
                video_txt = obj02.getString("video_txt");
                t_price = obj02.getString("t_price");
                // This and video_information re-read the same data.video object that obj02 holds.
                String video_info = obj01.getString("video");
                JSONObject obj_info = new JSONObject(video_info);
                course_detail_info = obj_info.getString("video_intro");
                // 解析课程的章节信息
                String dir = obj01.getString("dir");
                String video_information = obj01.getString("video");
                JSONObject obj_video_info = new JSONObject(video_information);
                // v_price is stored with a ￥ sign in front, while t_price is shown without one.
                video_price = "￥" + obj_video_info.getString("v_price");
                video_name = obj_video_info.getString("video_title");
                JSONArray array = new JSONArray(dir);
                // A new list replaces groups, so an adapter built earlier keeps the old list,
                // which is one reason initData builds a new adapter.
                groups = new ArrayList<Map<String, String>>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String group_video_title = object.getString("video_title");
                    String order = object.getString("order");
                    Map<String, String> group1 = new HashMap<String, String>();
                    group1.put("group", group_video_title);
                    group1.put("order", order);
                    // 解析课程章节下面的子课程
                    String jielist = object.getString("jielist");
                    JSONArray array_jie = new JSONArray(jielist);
                    List<Map<String, String>> child1 = new ArrayList<Map<String, String>>();
                    List<Map<String, String>> child2 = new ArrayList<Map<String, String>>();
                    for (int j = 0; j < array_jie.length(); j++) {
                        JSONObject object_jie = array_jie.getJSONObject(j);
                        // The number is added up before it becomes text: chapter index 1 and
                        // lesson index 2 give 100 + 3 = "103", and the first lesson of the first
                        // chapter gives "1".
                        String xuhao = i * 100 + (j + 1) + "";// 课程显示的序号
                        // One-based chapter.lesson label, so the same lesson gives "2.3".
                        String jie_data = (i + 1) + "." + (j + 1);
                        String video_id = object_jie.getString("video_id");
                        String video_title = object_jie.getString("video_title");
                        // Trimmed, because getChildView shows it inside brackets as "[duration]".
                        String duration = object_jie.getString("duration").trim();
                        String isfree = object_jie.getString("isfree");
                        String isStudy = object_jie.getString("isStudy");
                        String order_child = object_jie.getString("order");
                        // 如果是免费的，放到数组里面为下面试听功能做准备
                        if (isfree.equals("1")) {
                            // Free lessons are also collected outside the tree, so the free-trial
                            // button can start one without searching the chapters.
                            shiting_text.add(video_id);
                            shiting_title.add(video_title);
                        }
                        Map<String, String> child1Data1 = new HashMap<String, String>();
                        child1Data1.put("video_id", video_id);
                        child1Data1.put("child", video_title);
                        child1Data1.put("isfree", isfree); //是否可以免费试听
                        child1Data1.put("isStudy", isStudy);//是否购买学习过
                        child1Data1.put("duration", duration);
                        child1Data1.put("order", order_child);
                        child1Data1.put("xuhao", xuhao);
                        child1Data1.put("jie_data", jie_data);
                        child1.add(child1Data1);
                        if (isfree.equals("0")) {
                            Map<String, String> child1Data2 = new HashMap<String, String>();
                            child1Data2.put("video_id", video_id);
                            child1Data2.put("child", video_title);
                            child1Data2.put("isfree", isfree); //是否可以免费试听
                            child1Data2.put("isStudy", isStudy);//是否购买学习过
                            child1Data2.put("duration", duration);
                            child1Data2.put("order", order_child);
                            child1Data2.put("xuhao", xuhao);
                            child1Data2.put("jie_data", jie_data);
                            child2.add(child1Data2);
                        }
                    }
                    // A chapter is added only with its lessons, so groups and childs stay in step.
                    groups.add(group1);
                    childs.add(child1);
                }
                Log.d("111111111111", "" + childs);
            } else {
                obj.getString("msg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after a successful parse, after a flag other than "1", and after a JSONException
        // alike, so the screen is always redrawn from the current fields.
        initData();
    }

    private void initData() {
        elv.setDivider(null); // 设置为空,不显示下边界线
        // A fresh adapter is handed the current groups and childs, because jsonExpand may have
        // swapped groups for a new list.
        ExpandableAdapter viewAdapter = new ExpandableAdapter(this, groups, childs);
        elv.setAdapter(viewAdapter); // 给ExpandableListView 设置被适配器，用于填充整个列表
        // 课程的名称
        course_name.setText(course_title);
        // jieNum, course_duration and the other texts are null until a reply with flag "1" has
        // been parsed.
        zhangjie.setText(jieNum);
        shichang.setText(course_duration);
        zhujiang.setText(zhujiang_name);
        course_introduce.setText(video_txt);
        course_price.setText(t_price);
        teacher_name.setText(zhujiang_name);
        teacher_introduce.setText(zhujiang_inro);
        initImage();
    }

    private void initImage() {
        asyncBitmapLoader = new AsyncBitmapLoader();
        // A non-null return is set on the view at once. Otherwise the image is left to the
        // callback, which sets the bitmap it receives on the view passed back to it.
        Bitmap bitmap = asyncBitmapLoader.loadBitmap(teacher_image, zhujiang_image,
                new AsyncBitmapLoader.ImageCallBack() {
                    @Override
                    public void imageLoad(ImageView imageView, Bitmap bitmap) {
                        imageView.setImageBitmap(bitmap);
                    }
                });
        if (bitmap != null) {
            teacher_image.setImageBitmap(bitmap);
        }
    }

    public void goBack(View v) {
        // Closes without setting a result.
        finish();
    }

    /**
     * Reads the lists it was given by position. Group i's rows come from childs entry i, and each
     * chapter and lesson row is inflated fresh for every call.
     */
    @SuppressLint("NewApi")
    class ExpandableAdapter extends BaseExpandableListAdapter {
        List<Map<String, String>> groups;
        List<List<Map<String, String>>> childs;
        private Context context;


        public ExpandableAdapter(Context context, List<Map<String, String>> groups, List<List<Map<String, String>>> childs) {
            this.groups = groups;
            this.childs = childs;
            this.context = context;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Throws IndexOutOfBoundsException if childs has no entry for groupPosition or that
            // entry is too short.
            return childs.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, matching the false returned by hasStableIds.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            String text = (String) ((Map) getChild(groupPosition, childPosition)).get("child");
            String duration = (String) ((Map) getChild(groupPosition, childPosition)).get("duration");
            String isfree = (String) ((Map) getChild(groupPosition, childPosition)).get("isfree");
            LinearLayout linearLayout;
            LayoutInflater inflater01 = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            linearLayout = (LinearLayout) inflater01.inflate(R.layout.version_unbuied_coursechild, null);
            TextView tv = (TextView) linearLayout.findViewById(R.id.childTo);
            ImageView imageView02 = (ImageView) linearLayout.findViewById(R.id.imageView02);
            int groupNumber = groupPosition + 1;
            int childNumber = childPosition + 1;
            String groupText = String.valueOf(groupNumber);
            // The label is rebuilt from positions rather than read from "jie_data", so group 0,
            // child 2 shows "1.3" before the title.
            tv.setText(groupText + "." + childNumber + " " + text);
            TextView child_course_time = (TextView) linearLayout.findViewById(R.id.child_course_time);
            child_course_time.setText("[" + duration + "]");
            // A missing "isfree" key would throw here. jsonExpand puts it into every lesson map it
            // builds.
            if (isfree.equals("1")) {
                if (free_count == 1) {
                    // The position depends on which chapters the user expands first, since rows
                    // are drawn only when their chapter is open.
                    free_text_paly = childs.get(groupPosition).get(childPosition).get("video_id");
                    free_videoTitle = childs.get(groupPosition).get(childPosition).get("child");
                    free_count++;
                }
                imageView02.setBackground(getResources().getDrawable(R.drawable.version_bofang_ico));
            } else {
                imageView02.setBackground(getResources().getDrawable(R.drawable.version_lock_ico));
            }

            return linearLayout;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Needs a childs entry for every group index, so childs must hold at least as many
            // entries as groups.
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
            String text = groups.get(groupPosition).get("group");
            String order = groups.get(groupPosition).get("order");
            RelativeLayout linearLayout;
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            linearLayout = (RelativeLayout) inflater.inflate(R.layout.version_buied_coursegroup, null);
            TextView textView = (TextView) linearLayout.findViewById(R.id.group_textView);
            textView.setText(text);
            TextView course_xuhao = (TextView) linearLayout.findViewById(R.id.course_xuhao);
            // Shows the chapter's "order" value from the reply as its number, not the chapter's
            // position in the list.
            course_xuhao.setText(order);
            return linearLayout;

        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Must be true, or the list would not deliver the clicks that onChildClick uses to
            // play free lessons.
            return true;
        }
    }
}
