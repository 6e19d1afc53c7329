/*
 * Hosts a three-page swipe view of course fragments with a tab row beneath it. Each tab has an
 * indicator image that is shown only while its page is current, and a cursor image slides to the
 * selected tab. onCreate sets up the layout and the DataSet store, then builds the tabs, the
 * cursor and the pager in that order. InitImage must come before InitViewPager because the page
 * listener captures offset and bmpW when it is created. DataSet is saved when the activity is
 * destroyed.
 */
package com.renraro.version.doxue.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bokecc.sdk.mobile.demo.util.DataSet;
import com.example.doxue.R;

import java.util.ArrayList;

public class MainActivityViewPager extends FragmentActivity {

    private ProgressDialog pBar;
 
    /**
     * 当前sdcard版本号
     */
    private int sdcardVersion;
    
    /**
     * 当前sdcard版本名字
     */
    private String sdcardVersion_name;
    
    
    private String service_version = "";
    private String service_version_name = "";
    private String downloadNewVersionUrl;
    private String downloadNewVersionIntroduce;
    public  String type = "";
    
    
    
	private Context context;
	private Handler handler;
	
	/**
	 * Set to the running activity in onCreate so other classes can reach it; it is null until
	 * then.
	 */
	public static MainActivityViewPager instance = null;

	private ArrayList<Fragment> fragmentList;
	private ImageView image;
	private ImageView image_view1;
	private ImageView image_view2;
	private ImageView image_view3;
	
	private RelativeLayout view1_layout;
	private RelativeLayout view2_layout;
	private RelativeLayout view3_layout;
	
	private ViewPager mPager;	
    private int offset = 0; 							// 动画图片偏移量
	private int currIndex = 0;							// 当前页卡编号
	private int bmpW;									// 动画图片宽度
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
	    super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.version_all_course_viewpager);
		
		
		instance = this;

		DataSet.init(this);	
		context = this.getBaseContext();
		handler = new Handler();
		
			
		InitTextView();
		InitImage();
		InitViewPager();
	
	}
	
	
	/**
	 * Reads the versionCode of the package named in the call; if that package is not found it logs
	 * the error and returns 0.
	 */
	private int getAPKVersion() {
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo("com.example.doxue", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	/**
	 * Does the same lookup for versionName, and returns "1.0" when the package is not found.
	 */
	private String getAPKVersion_name() {
		String name = "1.0";
		try {
			name = context.getPackageManager().getPackageInfo("com.example.doxue", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return name;
	}
	/**
	 * Shows only the first indicator, to match page 0, and gives each tab layout a listener
	 * carrying its page index 0, 1 or 2.
	 */
	public void InitTextView() {
		image_view1 = (ImageView) findViewById(R.id.image_tv_guid1);
		image_view2 = (ImageView) findViewById(R.id.image_tv_guid2);
		image_view3 = (ImageView) findViewById(R.id.image_tv_guid3);
		image_view1.setVisibility(View.VISIBLE);
		image_view2.setVisibility(View.GONE);
		image_view3.setVisibility(View.GONE);
		
		
		
		view1_layout = (RelativeLayout) findViewById(R.id.layout_bottom_tv_guid1);
		view2_layout = (RelativeLayout) findViewById(R.id.layout_bottom_tv_guid2);
		view3_layout = (RelativeLayout) findViewById(R.id.layout_bottom_tv_guid3);
		view1_layout.setOnClickListener(new txListener(0));
		view2_layout.setOnClickListener(new txListener(1));
		view3_layout.setOnClickListener(new txListener(2));
	}
	
	
	public void InitImage() {
		image = (ImageView) findViewById(R.id.cursor);		
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.download).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Centres the cursor in a quarter of the screen width: with a 1080-pixel screen and a
		// 100-pixel bitmap, offset is (270 - 100) / 2 = 85.
		offset = (screenW / 4 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		image.setImageMatrix(matrix);// 设置动画初始位置
	}

	
	
	/**
	 * ViewPager切换页面的监听类
	 * 
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
	
		/**
		 * Distance between two tab positions, fixed when the listener is built; with the numbers
		 * above it is 85 * 2 + 100 = 270.
		 */
		private int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量

		public void onPageScrollStateChanged(int arg0) {
			
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		public void onPageSelected(int arg0) {
			// Slides from the previous tab's position to the new one, e.g. from 0 to 540 when
			// going from page 0 to page 2. currIndex is updated only after the start point is
			// read, and fill-after keeps the cursor where the next animation will start.
			Animation animation = new TranslateAnimation(one * currIndex, one * arg0, 0, 0);
			currIndex = arg0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(200);
			image.startAnimation(animation);
			
			// Any index other than 0 or 1 shows the third indicator.
			if(currIndex==0){
				image_view1.setVisibility(View.VISIBLE);
				image_view2.setVisibility(View.GONE);
				image_view3.setVisibility(View.GONE);
			}else if(currIndex==1){
				image_view1.setVisibility(View.GONE);
				image_view2.setVisibility(View.VISIBLE);
				image_view3.setVisibility(View.GONE);
			}else {
				image_view1.setVisibility(View.GONE);
				image_view2.setVisibility(View.GONE);
				image_view3.setVisibility(View.VISIBLE);
			}
		}
	}

	public void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.viewpager);
		fragmentList = new ArrayList<Fragment>();
		
		Fragment btFragment = new AllCourseFragment("");
		Fragment secondFragment = InterviewFragment.newInstance("this is second fragment");
		Fragment thirdFragment = WritenFragment.newInstance("this is third fragment");
		
		
		// The order of the adds sets page indices 0 to 2, which must match the tab indices given
		// in InitTextView.
		fragmentList.add(btFragment);
		fragmentList.add(secondFragment);
		fragmentList.add(thirdFragment);

		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
    @SuppressLint("SdCardPath") @Override
	protected void onDestroy() {
    	Log.i("data","save data... ...");
		super.onDestroy();
		//保存数据
		DataSet.saveData();
	
	}

	public void goBack(View v) {
	    finish();
	}
	public class txListener implements View.OnClickListener {
		/**
		 * Page index this tab selects; it is set once in the constructor.
		 */
		private int index = 0;

		public txListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			// Any index other than 0 or 1 shows the third indicator.
			if(index==0){
				image_view1.setVisibility(View.VISIBLE);
				image_view2.setVisibility(View.GONE);
				image_view3.setVisibility(View.GONE);
			}else if(index==1){
				image_view1.setVisibility(View.GONE);
				image_view2.setVisibility(View.VISIBLE);
				image_view3.setVisibility(View.GONE);
			}else {
				image_view1.setVisibility(View.GONE);
				image_view2.setVisibility(View.GONE);
				image_view3.setVisibility(View.VISIBLE);
			}
			// Moves the pager to the tab's page; if the page changes, onPageSelected also runs and
			// slides the cursor there.
			mPager.setCurrentItem(index);
		}
	}
	

}
