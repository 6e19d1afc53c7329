/*
 * Shows a course's description page in a WebView loaded for the "vid" extra, with goBack closing
 * the activity. Its handler logs messages with what 1. For what 6 it opens DoAlipay with the
 * order's rechargeid and price when flag is "1", or toasts the server's message otherwise.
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
import android.widget.Toast;

import com.example.doxue.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseWritenDetail01 extends BaseActivity{
	
	private CourseWritenDetail01 instance;
	private WebView course_introduce;
	private String uid;
	private String vid;
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1:
				String result = (String)msg.obj;
				Log.d("123", result);
				break;
			case 6:
				String result_order = (String)msg.obj;
				try {
					JSONObject obj = new JSONObject(result_order);
					String flag = obj.getString("flag");
					String msg_info = obj.getString("msg");
					// data, rechargeid and price are read before flag is checked, so all three
					// must be present even on a refusal; if one is missing, the JSONException
					// skips the toast as well.
					String data_info = obj.getString("data");
					
					JSONObject obj01 = new JSONObject(data_info);
					String rechargeid = obj01.getString("rechargeid");
					String price = obj01.getString("price");
					
					if(flag.equals("1")){
						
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
		
		this.setContentView(R.layout.version_course_writenintro01);
		instance = this;
		
		preferences = this.getSharedPreferences("DOUXUE", Context.MODE_PRIVATE);
		
		// Requires a "vid" extra; without any extras getExtras() returns null and this line
		// throws.
		vid = this.getIntent().getExtras().getString("vid");
		
		
		course_introduce = (WebView)this.findViewById(R.id.course_introduce);
		course_introduce.loadUrl("http://m.courses.example/course/get_video_view?vid="+vid+"&type=1");
		
		
	}
	
	
	public void goBack(View v) {
		finish();
	}

}
