/*
 * Verifies a promo code with a GET request while a dialog that ignores touches outside it is
 * shown. It then passes the server's reply to the caller's Handler as message 1.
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
 * @ClassName: PromoCodeInfoTask
 * @Description: 验证优惠码
 */

public class PromoCodeInfoTask extends AsyncTask<MbaParameters, Integer, String> {
    private Context context;
    private Handler handler;
    private ProgressDialog mDialog;

    public PromoCodeInfoTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected void onPreExecute() {
        // onPreExecute runs on the UI thread before doInBackground, so the dialog is already
        // visible when the request starts.
        super.onPreExecute();
        if (mDialog == null) {
            mDialog = new ProgressDialog(context);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setMessage("正在验证优惠码...");
        }
        mDialog.show();
    }

    @Override
    protected String doInBackground(MbaParameters... params) {
        String url = Constants.BASE_URL + "/port/video/verifyCode";
        // If the request throws an MbaException, this empty string is what onPostExecute receives.
        String result = "";
        try {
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
        // An empty reply, including one from a failed request, sends no message at all; the caller
        // sees only the dialog close.
        if (!TextUtils.isEmpty(result)) {
            Message msg = handler.obtainMessage(1, result);
            handler.sendMessage(msg);
        }
    }

}
