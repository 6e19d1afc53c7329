/*
 * On each TIME_TICK broadcast, which the system sends once a minute, this checks whether
 * DownloadService appears among the running services. It calls DataSet.saveData only when it does
 * not. Other actions are ignored.
 */
package com.bokecc.sdk.mobile.demo.download;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bokecc.sdk.mobile.demo.util.DataSet;

public class MyBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.intent.action.TIME_TICK")) {
			boolean isServiceRunning = false;
			String serviceName = "com.bokecc.sdk.mobile.demo.download.DownloadService";
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// The loop never breaks, and once a match sets the flag, later services cannot clear
			// it.
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
				if (serviceName.equals(service.service.getClassName())) {
					isServiceRunning = true;
				}
			}
			// Persist download state when the download service is no longer running
			if (!isServiceRunning) {
				DataSet.saveData();
			}
		}
	}
}
