/*
 * Shared storage paths, each nested under one alexChen folder on external storage and ending in a
 * slash so a file name can follow, plus a videoId URL prefix.
 */
package com.renraro.doxue.localfileutils;

import android.os.Environment;

public class Constants {

	// 公共路径
	public static final String FILE_BASEPATH = Environment.getExternalStorageDirectory()+"/alexChen/";
	// 头像保存路径
	public static final String AVATAR_SAVEPATH = FILE_BASEPATH+"avatar/";
	// 下载文件保存路径
	public static final String DOWNLOAD_PATH = FILE_BASEPATH+"download/";
	// 接收文件保存路径
	public static final String FILERECV_PATH = FILE_BASEPATH + "fileRecv/";
	public static final String VIDEO_FILE_URL = "http://m.courses.example/port/video/file?videoId=";
	
}
