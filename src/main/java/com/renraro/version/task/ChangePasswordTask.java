/*
 * Posts a password change to an address built from Constants.BASE_URL in the background, behind a
 * progress dialog. On a non-empty reply it sends the raw JSON to the handler with what 0, using
 * the first MbaParameters as the request fields.
 */
package com.renraro.version.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.renraro.version.exception.MbaException;
import com.renraro.version.net.HttpRequest;
import com.renraro.version.utils.Constants;
import com.renraro.version.utils.MbaParameters;

public class ChangePasswordTask  extends AsyncTask<MbaParameters, Integer, String> {

	private ProgressDialog mDialog;
	private Context context;
	private Handler handler;

	public ChangePasswordTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mDialog == null) {
			mDialog = new ProgressDialog(context);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setMessage("正在修改...");
		}
		mDialog.show();
	}

	@Override
	protected String doInBackground(MbaParameters... params) {
		// Only the first parameter set is sent; any extra varargs are ignored.
		String url = Constants.BASE_URL + "/port/passport/change_pwd";
		String jsonString = "";
		try {
			jsonString = HttpRequest.openUrl(context, url, "POST", params[0]);
		} catch (MbaException e) {
			e.printStackTrace();
		}
		return jsonString;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// An empty result, from a failed request or an empty body, sends nothing, but the dialog
		// is still dismissed.
		if (!TextUtils.isEmpty(result)) {
			Message msg = handler.obtainMessage(0, result);
			handler.sendMessage(msg);
		}
		mDialog.dismiss();
	}

}
