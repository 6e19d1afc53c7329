/*
 * Loads ad data with a background GET and no dialog. Any non-empty reply is cached in the DOUXUE
 * preferences under advertisement1, and then the handler is always notified with message 3
 * carrying the result.
 */
package com.renraro.version.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.renraro.version.exception.MbaException;
import com.renraro.version.net.HttpRequest;
import com.renraro.version.utils.MbaParameters;

public class GetAdvertisementTask extends AsyncTask<MbaParameters, Integer, String> {

	private Context context;
	private Handler handler;
	private int type;

	public GetAdvertisementTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(MbaParameters... params) {
		String url = "http://m.school-portal.example/port/ad/get_ad";
		String jsonString = "";
		try {
			jsonString = HttpRequest.openUrl(context, url, "GET", params[0]);
		} catch (MbaException e) {
			e.printStackTrace();
		}
		return jsonString;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (!TextUtils.isEmpty(result)) {
			// commit writes synchronously on the main thread, so a later read of advertisement1
			// returns this reply.
			SharedPreferences sp = context.getSharedPreferences("DOUXUE", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("advertisement1", result);
			edit.commit();
		}
		// Sent even when the result is empty, so receivers also get message 3 on failure, with an
		// empty string as obj.
		Message msg = handler.obtainMessage(3, result);
		handler.sendMessage(msg);
	}
}
