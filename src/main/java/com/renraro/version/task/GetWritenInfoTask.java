/*
 * Requests the video list with a GET, pulls the "list" field out of the JSON reply and reports it
 * to a Handler; no dialog is shown. onPostExecute reparses the text as a JSON array and picks
 * message 1 for a non-empty array and message 3 otherwise.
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

/**
 * @Description: 请求视频列表，返回其中的 list 字段
 */

public class GetWritenInfoTask extends AsyncTask<MbaParameters, Integer, String> {

    private Context context;
    private Handler handler;

    public GetWritenInfoTask(Context context, Handler handler) {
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
        JSONObject jsonObject;
        // The reply is stored before parsing, so a reply that is not a JSON object or lacks "list"
        // is returned as raw text; a failed request returns this empty string.
        String result = "";
        try {
            result = HttpRequest.openUrl(context, url, Constants.HTTPMETHOD_GET, params[0]);
            jsonObject = new JSONObject(result);
            result = jsonObject.getString("list");
        } catch (MbaException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        JSONArray jsonArray = null;
        int length = 0;
        try {
            // Any text that is not a JSON array, including the empty string, leaves length at 0.
            jsonArray = new JSONArray(result);
            length = jsonArray.length();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(result) && length != 0) {
            Message message = handler.obtainMessage(1, result);
            handler.sendMessage(message);
        }else if(length == 0){
            Message message = handler.obtainMessage(3,result);
            handler.sendMessage(message);
        }
    }
}
