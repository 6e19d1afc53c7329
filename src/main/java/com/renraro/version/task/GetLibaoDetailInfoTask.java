/*
 * Fetches album detail from the server on a background thread while a loading dialog is shown,
 * then hands the response text to the caller's Handler. onPreExecute shows the dialog and
 * doInBackground issues a GET with the first parameter set. onPostExecute closes the dialog, then
 * posts message 1 with the text, or message 3 when the text is empty.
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

/**
 * @ClassName: GetLibaoDetailInfoTask
 * @Description: 礼包详情
 */

public class GetLibaoDetailInfoTask extends AsyncTask<MbaParameters, Integer, String> {

    private Context context;
    private Handler handler;
    private ProgressDialog mDialog;

    public GetLibaoDetailInfoTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is built only while the field is still null, so a later show on the same task
        // object reuses that instance.
        if (mDialog == null) {
            mDialog = new ProgressDialog(context);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setMessage("正在加载...");
        }
        mDialog.show();

        super.onPreExecute();
    }

    @Override
    protected String doInBackground(MbaParameters... params) {
        String url = Constants.BASE_URL + "/port/video/get_album_info";
        // An MbaException leaves this empty string as the result, which onPostExecute turns into
        // message 3.
        String result = "";
        try {
            // Callers must pass at least one MbaParameters, since only params[0] is read and sent.
            result = HttpRequest.openUrl(context, url, Constants.HTTPMETHOD_GET, params[0]);

        } catch (MbaException e) {
            e.printStackTrace();

        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        mDialog.dismiss();
        if (!TextUtils.isEmpty(result)) {
            Message message = handler.obtainMessage(1, result);
            handler.sendMessage(message);
        } else {

            Message message = handler.obtainMessage(3,result);
            handler.sendMessage(message);
        }

    }

}
