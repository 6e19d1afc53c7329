/*
 * Base Activity for the screens. It hides the title bar, opens the shared preferences, checks
 * connectivity, and toggles a top drop-down menu whose rows open the course list, registration or
 * help screens. A static helper XORs the start of a file with a repeating key, and since XOR
 * undoes itself, the same call encrypts and decrypts.
 */
package com.renraro.version.doxue.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.example.doxue.R;
import com.renraro.version.doxue.login.RegisterActivity;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * Activity 基类：网络状态检查、顶部菜单和视频加解密。
 */
public class BaseActivity extends Activity implements View.OnClickListener{
	
	PopupWindow menuPopupWindow;	
	SharedPreferences preferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any setContentView, so subclasses call
		// super.onCreate before setting their layout, as BuiedCar does.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//初始化全局变量
		preferences = getSharedPreferences("DOUXUE", MODE_PRIVATE);
		
	}

	public boolean checkNetWorkStatus(Context context) {  
		
        boolean netStatus = false;  
  
        ConnectivityManager cwjManager = (ConnectivityManager) context 
                .getSystemService(Context.CONNECTIVITY_SERVICE);  
  
        NetworkInfo netinfo = cwjManager.getActiveNetworkInfo();  
  
        if (netinfo != null && netinfo.isConnected()) {  
            netStatus = true;  
  
        }  
  
        return netStatus;  
        
    }  
	
	/**
	 * 顶部popupWindow
	 */
	protected void initPopupWindow(View parent){
		// The popup is built once and kept, so later calls only toggle its visibility.
		if (menuPopupWindow == null) {
			//init menuPopupWindow
			View menuView=LayoutInflater.from(this).inflate(R.layout.version_menu_popupwindow, null);
			RelativeLayout all_course_layout = (RelativeLayout) menuView.findViewById(R.id.all_course_layout);
			RelativeLayout user_register_layout = (RelativeLayout) menuView.findViewById(R.id.user_register_layout);
			RelativeLayout help_doc_layout = (RelativeLayout) menuView.findViewById(R.id.help_doc_layout);

			all_course_layout.setOnClickListener(this);
			user_register_layout.setOnClickListener(this);
			help_doc_layout.setOnClickListener(this);
		
			menuPopupWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// A background drawable plus outside-touchable lets a tap outside the popup dismiss
			// it.
			ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);    
			menuPopupWindow.setBackgroundDrawable(cd);
			menuPopupWindow.setTouchable(true);
			menuPopupWindow.setFocusable(true);
			menuPopupWindow.setOutsideTouchable(true);
		}
		// The same call opens the menu below parent or closes it if it is already open.
		if (menuPopupWindow.isShowing()) {
			menuPopupWindow.dismiss();
		} else {
			menuPopupWindow.showAsDropDown(parent);
		}
	}

	@Override
	public void onClick(View v) {
		// Handles only the three popup menu rows. Subclasses that override onClick must delegate
		// to keep the menu working.
		switch(v.getId()){
		case R.id.all_course_layout:
			Intent allCourseFragment = new Intent(this,MainActivityViewPager.class);
			startActivity(allCourseFragment);
			break;
		case R.id.user_register_layout:
			Intent registerActivity = new Intent(this,RegisterActivity.class);
			startActivity(registerActivity);
			break;
		case R.id.help_doc_layout:
			Intent helpDoc = new Intent(this,HelpDoc.class);
			startActivity(helpDoc);
			break;
		default:break;
		}
	}
	/**
	 * 对视频文件进行加密解密操作，使用的是简单的异或算法 传入一个加密key和文件路径对视频进行加或者解操作
	 * @param filePath
	 *            需要进行加或者解操作的文件路径
	 * @param key
	 *            加密key,根据key对文件进行循环异或操作.
	 * @return 操作成功为true，失败为false
	 */
	public static boolean EnDecodeVideo(String filePath, String key) {
		try {
			RandomAccessFile raf = new RandomAccessFile(new File(filePath), "rw");
			// Only one read of up to 4095 bytes from the start of the file is transformed; the
			// rest of the file is left as is.
			byte[] bt = new byte[4095];
			raf.seek(0);
			int length = raf.read(bt);
			for (int i = 0; i < length; i++) {
				// The key repeats by index: for key "ab", bytes 0, 1, 2 use a, b, a. Only the low
				// 8 bits of each char count after the byte cast. For example, 0x41 XOR 'k' (0x6B)
				// gives 0x2A, and a second call turns 0x2A back into 0x41.
				char x = key.charAt(i % key.length());
				bt[i] = (byte) (bt[i] ^ x);
			}
			// Seeking back to 0 writes the transformed bytes over the same region they were read
			// from.
			raf.seek(0);
			raf.write(bt, 0, length);
			raf.close();
			return true;
		} catch (Exception e) {
			// Any failure, including an empty key or an empty file, is printed and answered with
			// false.
			e.printStackTrace();
			return false;
		}
	}

}
