// Stand-in for the WeChat SDK's API handle (the WeChat app can't be had here).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	/** Reads the result that WeChat started the activity with and hands it to handler. */
	void handleIntent(Intent intent, IWXAPIEventHandler handler);
}
