/*
 * Logs in by POSTing the caller's parameters to the login path under Constants.BASE_URL while a
 * progress dialog blocks outside touches. Back on the main thread, it passes a successful answer
 * to the handler or toasts the server's msg.
 */
package com.renraro.version.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.renraro.version.exception.MbaException;
import com.renraro.version.net.HttpRequest;
import com.renraro.version.utils.Constants;
import com.renraro.version.utils.MbaParameters;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<MbaParameters, Integer, String> {

	private ProgressDialog mDialog;
	private Context context;
	private Handler handler;

	public LoginTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mDialog == null) {
			mDialog = new ProgressDialog(context);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setMessage("正在登录...");
		}
		mDialog.show();
	}

	@Override
	protected String doInBackground(MbaParameters... params) {
		String url = Constants.BASE_URL + "/port/passport/login";
		String jsonString = "";
		try {
			// A failed request leaves "", so the dialog closes and nothing else happens.
			jsonString = HttpRequest.openUrl(context, url, "POST", params[0]);
		} catch (MbaException e) {
			e.printStackTrace();
		}
		return jsonString;
	}

	/**
	 * Only a flag "1" answer goes to the handler (what 0); any other answer shows its msg.
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		mDialog.dismiss();
		if (!TextUtils.isEmpty(result)) {
			try {
				// An answer that is not JSON, or that lacks flag or msg, is only printed as a
				// stack trace.
				JSONObject obj = new JSONObject(result);
				if (obj.getString("flag").equals("1")) {
					// The raw answer string is passed on for the caller to parse.
					Message msg = handler.obtainMessage(0, result);
					handler.sendMessage(msg);
				} else {
					Toast.makeText(context, obj.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
