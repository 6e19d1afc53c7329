/*
 * Shows one course taken from the launching Intent's extras and, when the buy image is tapped,
 * asks the server to create an order for it. The tap builds parameters from the course id and the
 * stored uid and hands them to RequestOrderInfoTask along with this activity's handler. The order
 * reply comes back to that handler, which on success opens DoAlipay with the returned recharge id
 * and price and otherwise toasts the server message.
 */
package com.renraro.version.doxue.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.doxue.R;
import com.renraro.doxue.asynk.AsyncBitmapLoader;
import com.renraro.version.task.RequestOrderInfoTask;
import com.renraro.version.utils.MbaParameters;

import org.json.JSONException;
import org.json.JSONObject;

public class BuiedGotoOrder  extends BaseActivity{
	
	private AsyncBitmapLoader asyncBitmapLoader;
	private String course_title_data;
	private String course_image_url;
	private String course_price_data;
	private String course_vid_data;
	private String uid;
	private BuiedGotoOrder instance;
	
	private ImageView course_image;
	private TextView course_title;
	private TextView course_price;
	private TextView price_do;
	private ImageView goto_buy;
	
	/**
	 * Runs on the main thread. Messages with what 6 carry the order reply as a JSON string in obj,
	 * messages with what 1 are only logged, and any other code is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String result = (String) msg.obj;				
				Log.d("123", result);
				break;
				
			case 6:
				String result_order = (String) msg.obj;
				try {					
					JSONObject obj = new JSONObject(result_order);
					String flag = obj.getString("flag");
					String msg_info = obj.getString("msg");
					
					// Only flag "1" counts as success. "data" is read as text and parsed a second
					// time, so it must hold rechargeid and price. A parse failure is only printed
					// and leaves the screen unchanged.
					if (flag.equals("1")){
						String data_info = obj.getString("data");
						JSONObject obj01 = new JSONObject(data_info);
						String rechargeid = obj01.getString("rechargeid");
						String price = obj01.getString("price");
						Intent intent = new Intent(instance, DoAlipay.class);
						intent.putExtra("rechargeid", rechargeid);
				    	intent.putExtra("price", price);
				    	startActivity(intent);
					}else{
						Toast.makeText(instance, msg_info, Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_activity_gotobuy);
		
		instance = this;
		preferences = getSharedPreferences("DOUXUE", Context.MODE_PRIVATE);
		
		// Expects the launching Intent to carry extras. The four values are read once here and
		// reused by initView and the buy click.
		Bundle b = getIntent().getExtras();
		course_image_url = b.getString("course_image_url");
		course_title_data = b.getString("course_title_data");
		course_price_data = b.getString("course_price_data");
		course_vid_data = b.getString("course_vid_data");
		
		initView();
	}
	
	private void initView(){
		course_image = (ImageView) findViewById(R.id.course_image);
		course_title = (TextView) findViewById(R.id.course_title);
		course_price = (TextView) findViewById(R.id.course_price);
		price_do = (TextView) findViewById(R.id.price_do);
		goto_buy = (ImageView) findViewById(R.id.goto_buy);
		
		goto_buy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MbaParameters mbaParameters = new MbaParameters();
				// Read at tap time, so it reflects the uid stored when the button is pressed. An
				// absent uid is sent as an empty string.
				uid = preferences.getString("uid", "");
				String vids = "";
				JSONObject obj01;
				JSONObject obj02;
				try {
					obj01 = new JSONObject();
					obj01.put("0", course_vid_data);
					String text01 = "" + obj01;
					obj02 = new JSONObject();
					obj02.put("0", text01);
					vids = "" + obj02;
					// The inner object was put in as a string, so its quotes arrive escaped.
					// Removing the backslashes and the quotes around the braces turns it into a
					// nested object; for example, vid 42 ends up as {"0":{"0":"42"}}.
					vids = vids.replace("\\", "");
					vids = vids.replace("\"{", "{");
					vids = vids.replace("}\"", "}");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				mbaParameters.add("vids", vids);
				mbaParameters.add("uid", uid);
				mbaParameters.add("pay_type", "android");
				
				RequestOrderInfoTask task = new RequestOrderInfoTask(instance,
						handler);
				task.execute(mbaParameters);				
			}
		});
		
		course_title.setText(course_title_data);
		course_price.setText("￥" + course_price_data);
		price_do.setText(course_price_data);
		
		initImage();
	}
	private void initImage() {
		// 实现异步下载图片
		asyncBitmapLoader = new AsyncBitmapLoader();
		// The loader returns a bitmap right away only when it already holds one. Otherwise the
		// callback later sets the bitmap on the ImageView passed in, which is course_image.
		Bitmap bitmap = asyncBitmapLoader.loadBitmap(course_image,
				course_image_url, new AsyncBitmapLoader.ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
					}
				});
		// 如果内存中已经存在了，就立即显示
		if (bitmap != null) {
			course_image.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * Public with a single View parameter, which is the shape a layout onClick attribute calls.
	 */
	public void goBack(View v){
		finish();
	}
}
