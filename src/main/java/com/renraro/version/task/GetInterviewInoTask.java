/*
 * Runs the same video list GET as the course list task but builds its address from
 * Constants.BASE_URL. It extracts the list field off the main thread and then reports message 1
 * for a non-empty array or message 3 for anything else.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetInterviewInoTask extends AsyncTask<MbaParameters, Integer, String> {
	private Handler handler;
	private Context context;

	public GetInterviewInoTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(MbaParameters... params) {
		String url = Constants.BASE_URL + "/port/video/get_video_list";
		String jsonString = "";
		try {
			jsonString = HttpRequest.openUrl(context, url, "GET", params[0]);
			// Replaces the full reply with the text of its list field; a parse failure or missing
			// field keeps the raw reply, and an openUrl failure keeps the empty string.
			JSONObject json = new JSONObject(jsonString);
			jsonString = json.getString("list");
		} catch (MbaException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonString;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Holds 0 unless result parses as a JSON array, so unparsable text is counted like an
		// empty list.
		int josnArrLength = 0;
		try {
			JSONArray jsonArr = new JSONArray(result);
			josnArrLength = jsonArr.length();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A reply whose list has, say, three items gives length 3 and message 1; [] or unparsable
		// text gives 0 and message 3, the same code the empty string reaches.
		if (!TextUtils.isEmpty(result) && josnArrLength != 0) {
			Message msg = handler.obtainMessage(1, result);
			handler.sendMessage(msg);
		} else if (josnArrLength == 0) {
			Message msg = handler.obtainMessage(3, result);
			handler.sendMessage(msg);
		}

	}
}
