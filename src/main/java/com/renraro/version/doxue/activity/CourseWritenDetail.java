/*
 * Shows a course's description page in a WebView and lets the user order the course. onCreate
 * loads the page for the "vid" extra; a tap on quick_buy packs that vid and the stored uid into an
 * order request run by RequestOrderInfoTask, which answers through the handler. A message with
 * what 6 and flag "1" opens DoAlipay with the returned rechargeid and price; any other flag only
 * toasts the server's text.
 */
package com.renraro.version.doxue.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.doxue.R;
import com.renraro.version.task.RequestOrderInfoTask;
import com.renraro.version.utils.MbaParameters;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseWritenDetail extends BaseActivity{
	
	private CourseWritenDetail instance;
	private WebView course_introduce;
	private String uid;
	private String vid;
	private ImageView quick_buy;
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1:
				String result = (String)msg.obj;
				Log.d("123", result);
				break;
			// Order response. "data" holds a nested JSON string that is parsed a second time.
			// rechargeid and price are read only for flag "1", so a refusal whatever its "data"
			// shows the server's "msg".
			case 6:
				String result_order = (String)msg.obj;
				try {
					JSONObject obj = new JSONObject(result_order);
					String flag = obj.getString("flag");
					String msg_info = obj.getString("msg");
					
					if(flag.equals("1")){
						String data_info = obj.getString("data");
						JSONObject obj01 = new JSONObject(data_info);
						String rechargeid = obj01.getString("rechargeid");
						String price = obj01.getString("price");
						
						Intent intent = new Intent(instance,DoAlipay.class);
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
		
		this.setContentView(R.layout.version_course_writenintro);
		instance = this;
		
		preferences = this.getSharedPreferences("DOUXUE", Context.MODE_PRIVATE);
		
		// The starting intent must carry extras with "vid"; getExtras() returns null otherwise and
		// this line throws. The vid goes into the URL unencoded.
		vid = this.getIntent().getExtras().getString("vid");
		
		
		course_introduce = (WebView)this.findViewById(R.id.course_introduce);
		course_introduce.loadUrl("http://m.courses.example/course/get_video_view?vid="+vid+"&type=1");
		
		quick_buy = (ImageView)this.findViewById(R.id.quick_buy);
		quick_buy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MbaParameters mbaParameters = new MbaParameters();
				// Read at each tap, so a uid saved after the page opened is used; it is the empty
				// string when none is stored.
				uid = preferences.getString("uid", "");
				String vids = "";
				
				try {
					// Builds the vids value as a nested object. For vid "42": obj01 gives
					// {"0":"42"}, obj02 stores that as a string, {"0":"{\"0\":\"42\"}"}, and the
					// three replaces strip the backslashes and the quotes around the inner braces,
					// giving {"0":{"0":"42"}}. If a JSONException occurs, vids stays empty.
					JSONObject obj01 = new JSONObject();
					obj01.put("0", vid);
					String text01 = ""+obj01;
					
					JSONObject obj02 = new JSONObject();
					obj02.put("0", text01);
					vids = ""+obj02;
					vids = vids.replace("\\", "");
					vids = vids.replace("\"{", "{");
					vids = vids.replace("}\"", "}");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				mbaParameters.add("vids", vids);
				mbaParameters.add("uid", uid);
				mbaParameters.add("pay_type", "android");
				
				// The task is handed the handler, which was created on the main thread, so its
				// reply arrives there as a Message handled above.
				RequestOrderInfoTask task = new RequestOrderInfoTask(instance, handler);
				task.execute(mbaParameters);
			}
		});
		
	}
	
	
	public void goBack(View v) {
		finish();
	}

}
