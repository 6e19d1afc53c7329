/*
 * Shows a course and teacher detail layout. onCreate inflates it, reads the uid stored in the
 * "DOUXUE" preferences, and then binds the course and teacher views in initView. Nothing in this
 * class sets text or images on those views, so they show only what the layout itself defines.
 */
package com.renraro.version.doxue.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.doxue.R;

/***
 * 课程详情页的activity
 */
public class CourseDetails extends BaseActivity {
    private TextView course_name;
    private TextView course_info;
    private TextView course_introduce;
    private TextView course_price;
    private ImageView course_free_video;
    private ImageView teacher_image;
    private TextView teacher_name;
    private TextView teacher_info;
    private TextView teacher_introduce;

    private SharedPreferences preferences;
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version_activity_course_details);

        preferences = getBaseContext().getSharedPreferences("DOUXUE", Context.MODE_PRIVATE);
        // uid is "" when none is stored.
        uid = preferences.getString("uid", "");

        // Must follow setContentView, because findViewById searches only the inflated layout and
        // would return null before it.
        initView();
    }

    private void initView() {
        course_name = (TextView) findViewById(R.id.course_name);
        course_info = (TextView) findViewById(R.id.course_info);
        course_introduce = (TextView) findViewById(R.id.course_introduce);
        course_price = (TextView) findViewById(R.id.course_price);
        course_free_video = (ImageView) findViewById(R.id.course_free_video);
        teacher_image = (ImageView) findViewById(R.id.teacher_image);
        teacher_name = (TextView) findViewById(R.id.teacher_name);
        teacher_info = (TextView) findViewById(R.id.teacher_info);
        teacher_introduce = (TextView) findViewById(R.id.teacher_introduce);
    }
}
