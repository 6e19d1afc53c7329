package com.renraro.version.utils;

import android.app.AlertDialog;
import android.content.Context;

public class Utils {

	/**
	 * A plain alert with the message and one button that closes it.
	 */
	public static void showDialog01(Context context, String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("提示");
		dialog.setMessage(message);
		dialog.setPositiveButton("确认", null);
		dialog.show();
	}
}
