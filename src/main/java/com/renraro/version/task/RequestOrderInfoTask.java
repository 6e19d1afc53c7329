/*
 * Asks the server to create an order by sending the first parameter set with POST, with a loading
 * dialog shown meanwhile. A non-empty reply is passed to the caller's Handler.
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
 * @ClassName: RequestOrderInfoTask
 * @Description: 向服务器请求订单信息
 */

public class RequestOrderInfoTask extends AsyncTask<MbaParameters, Integer, String> {

    private Context context;
    private Handler handler;
    private ProgressDialog mDialog;

    public RequestOrderInfoTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog belongs to this task object and is dismissed in onPostExecute, which runs on
        // the UI thread after doInBackground returns.
        if (mDialog == null) {
            mDialog = new ProgressDialog(context);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setMessage("正在获取订单信息...");
        }
        mDialog.show();
    }

    @Override
    protected String doInBackground(MbaParameters... params) {
        String url = Constants.BASE_URL + "/port/video/createOrder";
        String result = "";
        try {
            // A failed request leaves result empty, so the dialog closes and no message is sent.
            result = HttpRequest.openUrl(context, url, Constants.HTTPMETHOD_POST, params[0]);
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
            // The reply arrives with what 6, not the 1 used by the other tasks here, so the
            // receiving Handler must check for 6.
            Message msg = handler.obtainMessage(6, result);
            handler.sendMessage(msg);
        }
    }
}
