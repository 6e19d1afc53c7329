/*
 * Fetches the package list in the background with a GET through HttpRequest. Only its "list"
 * array, re-serialised as a JSON string, reaches the caller's handler as what 1 on the main
 * thread.
 */
package com.renraro.version.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.renraro.version.exception.MbaException;
import com.renraro.version.net.HttpRequest;
import com.renraro.version.utils.Constants;
import com.renraro.version.utils.MbaParameters;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: GetLiBaoInfoTask
 * @Description: 礼包列表
 */

public class GetLiBaoInfoTask extends AsyncTask<MbaParameters, Integer, String> {

	private Context context;
	private Handler handler;

	public GetLiBaoInfoTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected String doInBackground(MbaParameters... params) {
		String url = Constants.BASE_URL + "/port/video/get_libao_list";
		String result = "";
		try {
			// Exactly one MbaParameters is expected, as params[0].
			result = HttpRequest.openUrl(context, url, Constants.HTTPMETHOD_GET, params[0]);
			// A body without a "list" array throws JSONException and is treated like a failed
			// request.
			result = new JSONObject(result).getJSONArray("list").toString();
		} catch (MbaException e) {
			e.printStackTrace();
			// Request and parse failures both collapse into "", which onPostExecute treats as
			// nothing to send.
			result = "";
		} catch (JSONException e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// The caller caches what 1 before parsing it, so a failure sends nothing.
		if (!TextUtils.isEmpty(result)) {
			Message message = handler.obtainMessage(1, result);
			handler.sendMessage(message);
		}
	}

}
