/*
 * Measures and empties the app's internal cache directory, and also its external cache directory
 * when external storage reports MEDIA_MOUNTED. Sizes are summed recursively and turned into a
 * two-decimal string with a B, KB, MB or GB suffix.
 */
package com.renraro.doxue.personalcenter;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Size and clearing of the app's cache directories (internal, and external when mounted), for the
 * settings screen.
 */
public class DataCleanManager {

	public static String getTotalCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(size);
	}

	public static void clearAllCache(Context context) {
		deleteContents(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteContents(context.getExternalCacheDir());
		}
	}

	// 删除目录下的所有文件，目录本身保留
	private static void deleteContents(File dir) {
		// Works depth first: a child's own contents are deleted before child.delete(), since
		// File.delete fails on a non-empty directory; a null dir or a plain file lists null and
		// stops the recursion.
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			deleteContents(child);
			child.delete();
		}
	}

	private static long getFolderSize(File file) {
		File[] children = file == null ? null : file.listFiles();
		if (children == null) {
			// A null root counts as 0; a plain file, whose listFiles is null, counts as its
			// length.
			return file == null ? 0 : file.length();
		}
		long size = 0;
		for (File child : children) {
			size += child.isDirectory() ? getFolderSize(child) : child.length();
		}
		return size;
	}

	// 格式化单位：B、KB、MB、GB
	private static String getFormatSize(double size) {
		String[] units = { "B", "KB", "MB", "GB" };
		int i = 0;
		// Divides by 1024 until the value is under 1024 or the unit reaches GB: 1536 gives 1.50KB,
		// and 2 TiB stays at 2048.00GB.
		while (size >= 1024 && i < units.length - 1) {
			size /= 1024;
			i++;
		}
		return String.format("%.2f", size) + units[i];
	}
}
