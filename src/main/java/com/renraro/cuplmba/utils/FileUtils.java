/*
 * Performs file operations under the external storage root, which the constructor captures with a
 * trailing separator. Every method concatenates its argument directly onto that root.
 * write2SDFromInput chains createSDDir and createSDFile, then copies a stream into the resulting
 * file.
 */
package com.renraro.cuplmba.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	private String SDPATH;

	/**
	 * The root is read once per instance, so a later storage change is not seen by an existing
	 * object.
	 */
	public FileUtils() {
		// 得到当前外部存储设备的目录( /SDCARD )
		SDPATH = Environment.getExternalStorageDirectory() + File.separator;
	}

	public String getSDPATH() {
		return SDPATH;
	}

	/**
	 * 在SD卡上创建文件
	 * 
	 * @throws IOException
	 */
	public File createSDFile(String fileName) throws IOException {
		File file = new File(SDPATH + fileName);
		// If the file already exists, createNewFile returns false without error, so the existing
		// file is returned. The stream copy then overwrites it from the start.
		file.createNewFile();
		return file;
	}

	/**
	 * 在SD卡上创建目录
	 * 
	 * @param dirName
	 */
	public File createSDDir(String dirName) throws IOException {
		File dir = new File(SDPATH + dirName);
		dir.mkdirs();
		return dir;
	}

	/**
	 * 判断SD卡上的文件是否存在
	 */
	public boolean isFileExist(String fileName) {
		File file = new File(SDPATH + fileName);
		return file.exists();
	}
	/**
	 * 拷贝文件，失败时删除写了一半的文件并返回null
	 * 
	 * @param path
	 * @param fileName
	 * @param input
	 */
	public File write2SDFromInput(String path, String fileName, InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			createSDDir(path);
			// Path and name are joined with no separator, so path must end with one. "docs/" +
			// "a.pdf" gives root + "docs/a.pdf", but "docs" gives "docsa.pdf".
			file = createSDFile(path + fileName);
			output = new FileOutputStream(file);
			byte buffer[] = new byte[4096];// 每4KB写一次
			int len = 0;
			while ((len = input.read(buffer)) > 0) {
				output.write(buffer, 0, len);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the partly written file is deleted and null is returned.
			if (file != null) {
				file.delete();
				file = null;
			}
		} finally {
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}
}
