/*
 * Gives the primary external storage directory's path as a plain string.
 */
package com.renraro.doxue.localfileutils;

import android.os.Environment;

public class FileUtils {

	// 外部存储卡路径
	public static String getExtSdCardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}
}
