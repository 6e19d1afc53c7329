/*
 * Shows one album: a header with image, title and price, and a list of its courses, all fetched by
 * the album id passed in the "vid" extra. loadData fetches and parses on a worker thread, then
 * hands the header fields, the course rows and the id array to handler in a Bundle, with what set
 * to 0 for a first load or refresh and 1 for a load-more. handler runs on the main thread and
 * updates the header, ids_str and the shown rows. The buy button does nothing until a fetch has
 * parsed the album; after that it stores the album in the bought table and opens BuiedCar.
 */
package com.renraro.doxue.course;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.doxue.R;
import com.renraro.autolistview.widget.AutoListView01;
import com.renraro.cuplmba.utils.FirstPageAdapterUtils;
import com.renraro.doxue.BaseActivity;
import com.renraro.doxue.adapter.DaLiBaoPageAdapter;
import com.renraro.doxue.asynk.AsyncImageLoader;
import com.renraro.doxue.personalcenter.BuiedCar;
import com.renraro.doxue.sql.DBHelper;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DaLiBao extends BaseActivity implements AutoListView01.OnRefreshListener, AutoListView01.OnLoadListener {
	/**
	 * Stays 1 after the first load and after a refresh; onLoad raises it, and handler appends rows
	 * only while it is above 1.
	 */
	private int page = 1;
	/**
	 * handler swaps this reference on a refresh, so the adapter has to be rebuilt to see the new
	 * list.
	 */
	ArrayList<FirstPageAdapterUtils> firstPageAdapterUtils = new ArrayList<FirstPageAdapterUtils>();
	ArrayList<FirstPageAdapterUtils> firstPageAdapterUtils_add = new ArrayList<FirstPageAdapterUtils>();
	private AutoListView01 lstv;
	private DaLiBaoPageAdapter adapter;
	private AsyncImageLoader imageLoader;
	private ImageView course_image;
	private TextView book_title;
	private TextView all_money;
	private RelativeLayout quick_buy;
	private DaLiBao instance;
	private String vid;
	private String dalibao_url;
	private String dalibao_title;
	private String dalibao_price;
	private String[] libao_ids;
	/**
	 * The album's course ids joined with commas, rebuilt by handler from each answer.
	 */
	private String ids_str = "";
	/**
	 * Stays "1" until a fetch gets past the album header, and the buy click is ignored while it
	 * does.
	 */
	private String type = "1";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dalibao);
		instance = this;
		imageLoader = new AsyncImageLoader(instance);
		
		// getExtras returns null when the intent has no extras, and the next line would then throw
		// a NullPointerException.
		Bundle extra = this.getIntent().getExtras();
		vid = extra.getString("vid");
		initView();
	}

	private void initView() {
		course_image = (ImageView) findViewById(R.id.course_image);
		book_title = (TextView) findViewById(R.id.book_title);
		all_money = (TextView) findViewById(R.id.all_money);
		
		lstv = (AutoListView01) findViewById(R.id.dalibao_listview);
		// Bound to the still empty list; handler fills or replaces that list later.
		adapter = new DaLiBaoPageAdapter(instance, firstPageAdapterUtils);
		lstv.setAdapter(adapter);
		
		lstv.setOnRefreshListener(this);
        lstv.setOnLoadListener(this);	
	    
        initData();
        quick_buy = (RelativeLayout) findViewById(R.id.quick_buy);
        quick_buy.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				 if(!type.equals("1")){
                 DBHelper db = new DBHelper(getApplicationContext());
 				 db.delBuiedTableDaLiBao(dalibao_title);
				 ContentValues values=new ContentValues();  //value值，获得key-value
				 values.put("imgurl",dalibao_url);
	             values.put("title",dalibao_title);
	             values.put("price",dalibao_price);
	             // Removes each ",null" piece, so "12,null,15" becomes "12,15".
	             ids_str = ids_str.replace(",null", "");
	             String vid = ids_str;
	             values.put("vid",vid);
				 db.insert_BuiedTable(values);
				 Intent intent = new Intent(DaLiBao.this, BuiedCar.class);		
			     startActivity(intent);
	         }
			}
        	
        });

	}

	private void initData() {
	     loadData(0);
	}

	/**
	 * what is passed through unchanged as msg.what and picks the handler branch: 0 rebinds the
	 * list, 1 ends a load-more.
	 */
	private void loadData(final int what) {
		// 从服务器获取大礼包数据
		new Thread(new Runnable() {
			// Each fetch builds its own list, separate from the shown one, and hands it to the
			// main thread only through the Bundle.
			ArrayList<FirstPageAdapterUtils> firstPageAdapterUtils = new ArrayList<FirstPageAdapterUtils>();
			@SuppressLint("NewApi")
			public void run() {	
		    	HttpClient httpclient = new HttpClient();
				GetMethod httpget = new GetMethod(
					     "http://m.doxue.com/port/video/get_album_info?aid="+vid);		
				try {                              
		             Thread.sleep(700);
		             httpclient.executeMethod(httpget);
		             byte[] body = httpget.getResponseBody(); 
		             String str = new String(body);
		             JSONObject obj01 = new JSONObject(str);
		             String data_list = obj01.getString("data").toString();
		             JSONObject dalibao = new JSONObject(data_list);
			         String dalibao_data = dalibao.getString("album").toString();
			         JSONObject kecheng = new JSONObject(data_list);
			         String kecheng_data = kecheng.getString("videos").toString();
			         // When "album" is an empty string, the header fields keep the values of the
			         // previous answer.
			         if(!dalibao_data.equals("")){
			         JSONObject dalibao_content = new JSONObject(dalibao_data);
			         dalibao_url = dalibao_content.getString("imgurl");
			         dalibao_title = dalibao_content.getString("album_title");
			         dalibao_price = dalibao_content.getString("price");
			         }
				         // Set as soon as the header step passes, even if reading the videos below
				         // then fails.
				         type = "0";
				         JSONArray array = new JSONArray(kecheng_data);
				         libao_ids = new String[array.length()];
				         for (int j = 0; j < array.length(); j++) {
				         	   JSONObject obj = array.getJSONObject(j);
				         	   libao_ids[j] = obj.getString("id").toString();
				         	   String imgurl = obj.getString("imgurl").toString();
				         	   String video_title = obj.getString("video_title").toString();
				         	   String empty_info = "";
				         	   // Wraps the duration value, so a duration of 12 gives "共12节".
				         	   String jie_count = "共"+obj.getString("duration").toString()+"节";
				         	   String v_price = obj.getString("t_price").toString();
				         	   FirstPageAdapterUtils firstPageAdapterUtils_data = 
				         			   new FirstPageAdapterUtils(imgurl, video_title, empty_info, jie_count, v_price);
				         	   firstPageAdapterUtils.add(firstPageAdapterUtils_data);
				         }	
				} catch (InterruptedException e) {
					 e.printStackTrace();
				} catch (HttpException e) {
					 e.printStackTrace();
				} catch (IOException e) {
					 e.printStackTrace();
				} catch (JSONException e) {
					 e.printStackTrace();
				}	    
		 
				// Sent even after an exception, with whatever rows were parsed, so the list still
				// leaves its refresh or loading state.
				Bundle b = new Bundle();
				b.putParcelableArrayList("data_set", firstPageAdapterUtils);
				b.putString("dalibao_url", dalibao_url);
				b.putString("dalibao_title", dalibao_title);
				b.putString("dalibao_price", dalibao_price);
				b.putStringArray("libao_ids", libao_ids);
				Message msg = handler.obtainMessage();
				msg.what = what;
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}).start();
}

	/**
	 * Created in a field initializer, which runs on the main thread while the activity is built,
	 * so handleMessage can touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {	
			    Bundle b = msg.getData();
			    dalibao_url = b.getString("dalibao_url");
				dalibao_title = b.getString("dalibao_title");
				dalibao_price = b.getString("dalibao_price");
				libao_ids = b.getStringArray("libao_ids");
				// With no ids, for example after a failed fetch, ids_str keeps its previous value.
				if(libao_ids!=null && libao_ids.length>0){
				// Every answer holds all the album's ids: they replace those of the previous answer.
				ids_str = "";
				// Ids "3", "5", "8" give "3,5,8".
				for(int n =0;n<libao_ids.length;n++){
					if(ids_str.equals("")){
						ids_str = libao_ids[n];
					}else{
				        ids_str = ids_str+","+libao_ids[n];
					 }
				 }
				}
				initMainData();
		    	// onLoad raises page right after starting the fetch, so a load-more answer arrives
		    	// with page already at 2 or more.
		    	if (page > 1) {
				firstPageAdapterUtils_add = b.getParcelableArrayList("data_set");
				// get_album_info takes no page and answers the whole album, so a load-more adds only
				// the rows not shown yet.
				for(int y=firstPageAdapterUtils.size();y<firstPageAdapterUtils_add.size();y++){
			    firstPageAdapterUtils.add(firstPageAdapterUtils_add.get(y));
		    	}
				}else{
				// The old list stays bound to the adapter until case 0 rebinds below.
				firstPageAdapterUtils = b.getParcelableArrayList("data_set");	
		    	}
				Log.d("11111111111111111", ""+firstPageAdapterUtils);
				switch (msg.what) {
				case 0:
					
					lstv.onRefreshComplete();
					if(instance!=null){
					// A new adapter is needed because firstPageAdapterUtils now points to the list
					// from the Bundle.
					adapter = new DaLiBaoPageAdapter(instance, firstPageAdapterUtils);
					lstv.setAdapter(adapter);
					}
					break;
				case 1:
					
					// Rows were added in place to the bound list, so the notify below is enough.
					lstv.onLoadComplete();
					break;
				}
				lstv.setResultSize(firstPageAdapterUtils.size());
				adapter.notifyDataSetChanged();				
		}

		private void initMainData() {
			book_title.setText(dalibao_title);
			// A price of "199" shows as "￥199".
			all_money.setText("￥"+dalibao_price);
			String imageURL = dalibao_url;
			// An empty or null URL skips loading, and the image view keeps its current content.
			if (!TextUtils.isEmpty(imageURL)) {
				Bitmap bitmap = imageLoader.loadImage(course_image, imageURL);
				// Only a non-null result from loadImage is set here.
				if (bitmap != null) {
					course_image.setImageBitmap(bitmap);
				}
			}		
		}
	};

	@Override
	public void onLoad() {
		loadData(1);
		page++;
	}

	@Override
	public void onRefresh() {
		ids_str = "";
		page = 1;
		loadData(0);
	}
	public void goBack(View v) {
		finish();
	}
}
