// Stand-in for the WeChat pay SDK, which can't be had here (no WeChat app, billing is not rebuilt):
// only the members the app calls. The pay result it hands on says unpaid (the user cancelled) unless
// a test's own call to setPaid() said the next payment is paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;

public final class WXAPIFactory {
	/** Type of a pay response. */
	private static final int PAY_RESP = 5;
	/** Result code of a payment the user cancelled. */
	private static final int CANCELLED = -2;
	private static boolean nextPaid;

	private WXAPIFactory() {
	}

	/** Test call only: the next pay result says paid. */
	public static synchronized void setPaid() {
		nextPaid = true;
	}

	private static synchronized boolean takePaid() {
		boolean paid = nextPaid;
		nextPaid = false;
		return paid;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
				handler.onResp(new BaseResp(PAY_RESP, takePaid() ? BaseResp.ErrCode.ERR_OK : CANCELLED));
			}
		};
	}
}
