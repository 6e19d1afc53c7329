/*
 * Tells the server about a payment state change by sending the first parameter set with POST on a
 * background thread. No dialog is shown and nothing is reported back: the reply, or the empty
 * string after an MbaException, reaches onPostExecute, which ignores it.
 */
package com.renraro.version.task;

import android.content.Context;
import android.os.AsyncTask;

import com.renraro.version.exception.MbaException;
import com.renraro.version.net.HttpRequest;
import com.renraro.version.utils.Constants;
import com.renraro.version.utils.MbaParameters;

/**
 * @ClassName: NotifyPayTask
 * @Description: 通知服务器支付状态变更
 */

public class NotifyPayTask extends AsyncTask<MbaParameters, Integer, String> {
    private Context context;

    public NotifyPayTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
    }

    @Override
    protected String doInBackground(MbaParameters... params) {
        String url = Constants.BASE_URL + "/port/video/pay_change";
        String result = "";
        try {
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
