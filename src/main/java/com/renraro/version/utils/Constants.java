/*
 * Holds the server base URL, HTTP method names and storage paths shared by the tasks. The
 * app-cache paths stay null until init is called with a base directory.
 */
package com.renraro.version.utils;

import android.os.Environment;

public class Constants {
	

	/**
	 * Read once, when the class is first loaded, from the external storage directory.
	 */
	public static final String SDCARD = Environment.getExternalStorageDirectory().getPath();
	public static final String CACHE_PATH = SDCARD + "/" + "DCIM" + "/" + "Camera";
	

	public static String APP_CACHE;
	public static String CACHE_PATH_APK;
	public static String DOWNLOADPATH;

	public static final String HTTPMETHOD_POST = "POST";
	public static final String HTTPMETHOD_GET = "GET";

	public static final String PREFERENCE_KEY = "DOUXUE";

    public final static String BASE_URL = "https://m.courses.example";

	public final static String lastVersionNumber = BASE_URL + "/port/comment/get_new_version";


	public static void init(String path) {
		APP_CACHE = path;
		// For init("/data/app") this gives "/data/app/zdgymba/apk/" and DOWNLOADPATH
		// "/data/app/zdgymbavideo/", both ending in a slash.
		CACHE_PATH_APK = APP_CACHE + "/" + "zdgymba/apk/";
		DOWNLOADPATH = APP_CACHE + "/" + "zdgymbavideo/";
	}

}
