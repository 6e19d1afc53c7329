/*
 * Shows the user's profile page. The nickname and signature come from the "DOUXUE" shared
 * preferences, and the photo URL and uid come from the rows DBHelper.query returns. onCreateView
 * loads the preferences, then initData fills user_photo_url, then initView2 binds the views,
 * switches to the logged-out layout when needed and wires five menu rows, ending with initImage
 * drawing the photo. Each menu row reads the uid again when tapped; an empty uid sends the user to
 * LoginActivity with a row-specific tab_select value instead of the row's own screen.
 * onActivityResult writes returned names to both the views and the preferences.
 */
package com.example.buttommenu01;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.doxue.R;
import com.renraro.circleimage.CircularImage;
import com.renraro.doxue.asynk.AsyncImageLoader;
import com.renraro.doxue.course.CourseBuied;
import com.renraro.doxue.login.LoginActivity;
import com.renraro.doxue.personalcenter.BuiedCar;
import com.renraro.doxue.personalcenter.FeedBack;
import com.renraro.doxue.personalcenter.SetMore;
import com.renraro.doxue.personalcenter.UserInfoManager;
import com.renraro.doxue.sql.DBHelper;

/**
 * Suppresses the lint check that a fragment should have only a public no-argument constructor,
 * which the String constructor would otherwise trip.
 */
@SuppressLint("ValidFragment")
public class MyInfoFragment extends Fragment {
	private String title; 
	private View view;
	private CircularImage user_photo;
	private ImageView image_to_login;
	private TextView personal_title;
	private TextView personal_signature;
	private LinearLayout menu_left_set_back;
	/**
	 * onCreateView overwrites this from preferences before any use, so the "null" start value is
	 * never shown; a missing key gives "" instead.
	 */
	private String user_nickname="null";
	private String signature="null";
	/**
	 * Stays null until initData finds at least one row, and initImage does nothing while it is
	 * null. The field is never reset, so a later initData over a table with no rows keeps the
	 * previous URL.
	 */
	private String user_photo_url;
	/**
	 * Created once in onCreate, so it outlives view re-creation; initImage depends on onCreate
	 * having run before the view is built.
	 */
	private AsyncImageLoader imageLoader;
	private RelativeLayout frame_select01;
	private RelativeLayout frame_select02;
	private RelativeLayout frame_select03;
	private RelativeLayout frame_select04;
	private RelativeLayout frame_select05;
	private SharedPreferences preferences;
	/**
	 * Kept from onCreateView so onActivityResult can write through it; commit() stores the values
	 * before returning.
	 */
	private SharedPreferences.Editor editor;
	private Context context;
	private DBHelper db;

	public MyInfoFragment (String str){
		title=str;
	}
	// The system re-creates the fragment through this one.
	public MyInfoFragment (){
		this("");
	}
	/**
	 * The text goes into the "hello" argument, not the constructor, so title is always "" for
	 * fragments made here, while the argument is kept when the system re-creates the fragment.
	 */
	public static MyInfoFragment  newInstance(String str){
		MyInfoFragment  newFragment = new MyInfoFragment ("");
		Bundle bundle = new Bundle();
        bundle.putString("hello", str);
        newFragment.setArguments(bundle);
		return newFragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = new AsyncImageLoader(getActivity());
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read again on each view creation, so values committed in onActivityResult appear the
		// next time the view is built.
		preferences = getActivity().getBaseContext().getSharedPreferences("DOUXUE",Context.MODE_PRIVATE);
		editor = preferences.edit();
		user_nickname = preferences.getString("user_nickname", "");
		signature = preferences.getString("signature", "");
		 view=inflater.inflate(   
		 R.layout.activity_personal_center,   
		 null);
		 // Must run before initView2, because initView2 ends by calling initImage, which reads the
		 // user_photo_url set here.
		 initData();
		initView2();
		return view;
	}
	private void initData() {
		 db = new DBHelper(getActivity());
		 Cursor cursor = db.query();
		 // Each row overwrites the URL, so the last row wins; with zero rows the field keeps its
		 // earlier value.
		 while(cursor.moveToNext()){
				user_photo_url=cursor.getString(cursor.getColumnIndex("imgurl"));
			}
		 cursor.close();
		 db.close();
	}
	private void initView2() {
		user_photo=(CircularImage) view.findViewById(R.id.user_photo);
		personal_title=(TextView) view.findViewById(R.id.personal_title);
		personal_signature=(TextView) view.findViewById(R.id.personal_signature);
		image_to_login=(ImageView) view.findViewById(R.id.image_to_login);
		// Uses its own DBHelper, not the db field, and takes the uid the same way initData takes
		// the URL: the last row's value, or "" when the query returns no rows.
		DBHelper db = new DBHelper(getActivity());
		Cursor cursor = db.query();
		String uid_query="";
		while(cursor.moveToNext()){
			uid_query=cursor.getString(cursor.getColumnIndex("uid"));
			Log.d("", uid_query);
		}
		cursor.close();
		db.close();
		// An empty uid means nobody is signed in: name and signature are hidden (INVISIBLE keeps
		// their space) and the login icon is shown. A non-empty uid leaves the visibilities as the
		// layout sets them.
		if(uid_query.equals("")){
			personal_title.setVisibility(View.INVISIBLE);
			personal_signature.setVisibility(View.INVISIBLE);
			image_to_login.setVisibility(View.VISIBLE);
		}
		// Started for result with request code 100, so a successful login comes back through
		// onActivityResult; the login screens opened from the rows below use plain startActivity
		// and return nothing here.
		image_to_login.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(),LoginActivity.class);
				intent.putExtra("tab_select","tab_gologin");
				intent.putExtra("course_type", "");
				startActivityForResult(intent, 100);
			}
		});
		initImage();
		if(user_nickname.equals("")){
			personal_title.setText("");
		}
		else
		{
			personal_title.setText(user_nickname);
		}
		if(signature.equals(""))
		{
			personal_signature.setText("");
		}
		else
		{
			personal_signature.setText(signature);
		}
		frame_select01=(RelativeLayout) view.findViewById(R.id.frame_select01);
		frame_select01.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
			
					// The uid is read again on each tap rather than taken from initView2, so a
					// login made after the view was built decides where the tap goes. The same
					// check repeats for all five rows, differing only in tab_select and the
					// destination.
					DBHelper db = new DBHelper(getActivity());
					Cursor cursor = db.query();
					String uid_query="";
					while(cursor.moveToNext()){
						uid_query=cursor.getString(cursor.getColumnIndex("uid"));
						Log.d("", uid_query);
					}
					if(uid_query.equals("")){
						Intent intent = new Intent(getActivity(),LoginActivity.class);
						// tab_select tells LoginActivity which row sent the user, from "tab2_01"
						// to "tab2_05"; course_type is passed as an empty string each time.
						intent.putExtra("tab_select","tab2_01");
						intent.putExtra("course_type", "");
						startActivity(intent);
					}
					else{
						Intent intent = new Intent(getActivity(),CourseBuied.class);
						startActivity(intent);
					}
				}
		});
		frame_select02=(RelativeLayout) view.findViewById(R.id.frame_select02);
		frame_select02.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DBHelper db = new DBHelper(getActivity());
					Cursor cursor = db.query();
					String uid_query="";
					while(cursor.moveToNext()){
						uid_query=cursor.getString(cursor.getColumnIndex("uid"));
						Log.d("", uid_query);
					}
					if(uid_query.equals("")){
						Intent intent = new Intent(getActivity(),LoginActivity.class);
						intent.putExtra("tab_select","tab2_02");
						intent.putExtra("course_type", "");
						startActivity(intent);
					}
					else{
						Intent intent = new Intent(getActivity(),BuiedCar.class);
						startActivity(intent);
					}
				}
			});
		frame_select03=(RelativeLayout) view.findViewById(R.id.frame_select03);
		frame_select03.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						DBHelper db = new DBHelper(getActivity());
						Cursor cursor = db.query();
						String uid_query="";
						while(cursor.moveToNext()){
							uid_query=cursor.getString(cursor.getColumnIndex("uid"));
							Log.d("", uid_query);
						}
						if(uid_query.equals("")){
							Intent intent = new Intent(getActivity(),LoginActivity.class);
							intent.putExtra("tab_select","tab2_03");
							intent.putExtra("course_type", "");
							startActivity(intent);
						}
						else{
							Intent intent = new Intent(getActivity(),UserInfoManager.class);
							// This is the only row started for result, with the same request code
							// 100 as the login icon; its result arrives in onActivityResult, which
							// checks only resultCode.
							startActivityForResult(intent, 100);
						}
					}
				});
		
		frame_select04=(RelativeLayout) view.findViewById(R.id.frame_select04);
		frame_select04.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							DBHelper db = new DBHelper(getActivity());
							Cursor cursor = db.query();
							String uid_query="";
							while(cursor.moveToNext()){
								uid_query=cursor.getString(cursor.getColumnIndex("uid"));
								Log.d("", uid_query);
							}
							if(uid_query.equals("")){
								Intent intent = new Intent(getActivity(),LoginActivity.class);
								intent.putExtra("tab_select","tab2_04");
								intent.putExtra("course_type", "");
								startActivity(intent);
							}
							else{
								Intent intent = new Intent(getActivity(),FeedBack.class);
								startActivity(intent);
							}
							}
					});
		
		frame_select05=(RelativeLayout) view.findViewById(R.id.frame_select05);
		frame_select05.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								DBHelper db = new DBHelper(getActivity());
								Cursor cursor = db.query();
								String uid_query="";
								while(cursor.moveToNext()){
									uid_query=cursor.getString(cursor.getColumnIndex("uid"));
									Log.d("", uid_query);
								}
								if(uid_query.equals("")){
									Intent intent = new Intent(getActivity(),LoginActivity.class);
									intent.putExtra("tab_select","tab2_05");
									intent.putExtra("course_type", "");
									startActivity(intent);
								}
								else{
									Intent intent = new Intent(getActivity(),SetMore.class);
									startActivity(intent);
								}
								}
						});

		menu_left_set_back=(LinearLayout) view.findViewById(R.id.menu_left_set_back);
		
	}
	/**
	 * The default drawable goes up first so no earlier bitmap lingers, then the loader's bitmap
	 * replaces it when loadImage returns one. An empty URL shows only the placeholder, and a null
	 * URL leaves the image view as it was.
	 */
	private void initImage() {
		if (user_photo_url!=null) {
			user_photo.setTag(user_photo_url);
			user_photo.setImageResource(R.drawable.list_image_default);
			
			if (!TextUtils.isEmpty(user_photo_url)) {
				Bitmap bitmap = imageLoader.loadImage(user_photo,user_photo_url);
				if (bitmap != null) {
					user_photo.setImageBitmap(bitmap);
				}
			}
			
		}
	}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Code 21 updates only the text and the stored values, reading the name under
			// "username"; getExtras is called without a null check, so data must carry extras.
			if (21==resultCode) {
				Bundle bundle1=data.getExtras();
				String username=bundle1.getString("username");
				String signature=bundle1.getString("signature");
				personal_title.setText(username);
				personal_signature.setText(signature);
				editor.putString("user_nickname",username);
				editor.putString("signature",signature);
				editor.commit();
				}
			 // Code 22 reads the name under "nickname", switches the header from the logged-out
			 // layout to the signed-in one, and stores the values as code 21 does. requestCode is
			 // never checked, so any child that returns 21 or 22 takes these branches.
			 if (22==resultCode) {
				 	Bundle bundle2=data.getExtras();
				 	String username=bundle2.getString("nickname");
					String signature=bundle2.getString("signature");
					
					personal_title.setVisibility(View.VISIBLE);
					personal_signature.setVisibility(View.VISIBLE);
					image_to_login.setVisibility(View.INVISIBLE);
					personal_title.setText(username);
					personal_signature.setText(signature);
					editor.putString("user_nickname",username);
					editor.putString("signature",signature);
					editor.commit();
					// The login screen stored the user's photo URL; show it now.
					initData();
					initImage();
			 }
			super.onActivityResult(requestCode, resultCode, data);
		}
	 
}
