/*
 * Receives the WeChat SDK's payment result, both when the activity starts and when a new result
 * intent arrives for an existing instance. onCreate reads the recharge id and user id from the
 * "DOUXUE" preferences before handing the intent to the SDK, so both values are ready when onResp
 * runs. For a pay response, onResp reports a successful payment to the server through
 * NotifyPayTask, then closes the activity.
 */
package com.example.doxue.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.example.doxue.R;
import com.renraro.version.task.NotifyPayTask;
import com.renraro.version.utils.MbaParameters;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
	private IWXAPI api;
	
	SharedPreferences preferences;
	
	private String uid;
	private String rechargeid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		
		// Missing keys come back as empty strings, and those are sent as-is in the server
		// notification.
		preferences = getSharedPreferences("DOUXUE", MODE_PRIVATE);
		rechargeid = preferences.getString("rechargeid", "");
		uid = preferences.getString("uid", "");
		
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
    	
    	// handleIntent calls back into onReq or onResp on this object, so the preference reads
    	// above must come first.
    	api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() pointing at the latest result rather than the launch intent.
		setIntent(intent);	    	
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		// 5: response type of a WeChat pay request
		if(resp.getType() == 5){
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				MbaParameters params = new MbaParameters();
				params.add("id", rechargeid);
				params.add("uid", uid);
				params.add("pay_type", "android_weixin");
				NotifyPayTask task = new NotifyPayTask(getBaseContext());
				task.execute(params);
			}
			// Runs on success and failure alike. Responses of any other type leave the activity
			// open.
			finish();
		}
	}
	
	
}
