/*
 * Performs a background GET to get_video_view behind a loading dialog and hands any non-empty raw
 * reply to the handler as message 1, after the dialog has been dismissed.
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
import com.renraro.version.utils.MbaParameters;

public class CourseUnbuiedInfoTask extends AsyncTask<MbaParameters, Integer, String> {
	private ProgressDialog mDialog;
	private Handler handler;
	private Context context;

	public CourseUnbuiedInfoTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog is created lazily and only once per instance, since an AsyncTask cannot be
		// executed twice.
		if (mDialog == null) {
			mDialog = new ProgressDialog(context);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setMessage("正在加载...");
		}
		mDialog.show();
	}

	@Override
	protected String doInBackground(MbaParameters... params) {
		String url = "http://m.school-portal.example/port/video/get_video_view";
		String jsonString = "";
		try {
			// openUrl failure is logged and leaves the empty string, so no message reaches the
			// handler for this task.
			jsonString = HttpRequest.openUrl(context, url, "GET", params[0]);
		} catch (MbaException e) {
			e.printStackTrace();
		}
		return jsonString;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		mDialog.dismiss();
		if (!TextUtils.isEmpty(result)) {
			Message msg = handler.obtainMessage(1, result);
			handler.sendMessage(msg);
		}
	}

}
