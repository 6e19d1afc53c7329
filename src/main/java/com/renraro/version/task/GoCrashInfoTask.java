/*
 * Sends an error log to the server on a background thread with no Handler to report to. The reply
 * is returned from doInBackground, but onPostExecute does nothing with it.
 */
package com.renraro.version.task;

import android.content.Context;
import android.os.AsyncTask;

import com.renraro.version.exception.MbaException;
import com.renraro.version.net.HttpRequest;
import com.renraro.version.utils.Constants;
import com.renraro.version.utils.MbaParameters;

/**
 * @ClassName: GoCrashInfoTask
 * @Description: 上传错误日志
 */

public class GoCrashInfoTask extends AsyncTask<MbaParameters, Integer, String> {

    private Context context;

    public GoCrashInfoTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(MbaParameters... params) {
        String url = Constants.BASE_URL + "/port/comment/error_log";
        String result = "";
        try {
            // Only the first parameter set is sent, with POST; a failed request just prints the
            // stack trace and the task ends with an empty result.
            result = HttpRequest.openUrl(context, url, Constants.HTTPMETHOD_POST, params[0]);

        } catch (MbaException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

    }

}
