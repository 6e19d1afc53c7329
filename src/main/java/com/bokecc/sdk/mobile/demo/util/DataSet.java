package com.bokecc.sdk.mobile.demo.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bokecc.sdk.mobile.demo.download.MyBroadcastReceiver;
import com.bokecc.sdk.mobile.demo.model.DownloadInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The downloads of every user. They live in memory; saveData() writes them to a JSON file in the
 * app's files dir and init() reads them back after a restart.
 */
public class DataSet {
	private static final String FILE_NAME = "downloadinfos.json";
	private static File file;
	private static List<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();

	/**
	 * Reads the saved entries. An entry that is still in memory is kept as it is, because a running
	 * download may be updating it, so a second call changes nothing.
	 */
	public static synchronized void init(Context context) {
		File saved = new File(context.getFilesDir(), FILE_NAME);
		if (!saved.equals(file)) {
			// First call of this process: save on the minute tick while no download runs.
			context.getApplicationContext().registerReceiver(new MyBroadcastReceiver(),
					new IntentFilter(Intent.ACTION_TIME_TICK));
			file = saved;
		}
		List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
		try {
			byte[] bytes = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			in.readFully(bytes);
			in.close();
			JSONArray array = new JSONArray(new String(bytes, "UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				DownloadInfo info = find(o.optString("title"), o.optString("user"));
				infos.add(info != null ? info : new DownloadInfo(o.optString("videoId"),
						o.optString("title"), o.optString("isfree"), o.optString("user"),
						o.optString("imageurl"), o.optString("coursetitle"), o.optInt("status"),
						o.optInt("progress")));
			}
		} catch (IOException e) {
			// nothing saved yet
		} catch (JSONException e) {
			e.printStackTrace();
		}
		downloadInfos = infos;
	}

	public static synchronized void saveData() {
		if (file == null) {
			return;
		}
		try {
			JSONArray array = new JSONArray();
			for (DownloadInfo info : downloadInfos) {
				array.put(new JSONObject().put("videoId", info.getVideoId())
						.put("title", info.getTitle()).put("isfree", info.getIsfree())
						.put("user", info.getUser()).put("imageurl", info.getImageurl())
						.put("coursetitle", info.getCoursetitle()).put("status", info.getStatus())
						.put("progress", info.getProgress()));
			}
			FileOutputStream out = new FileOutputStream(file);
			out.write(array.toString().getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** A copy: callers may change it. */
	public static synchronized List<DownloadInfo> getDownloadInfos() {
		return new ArrayList<DownloadInfo>(downloadInfos);
	}

	public static synchronized DownloadInfo find(String title, String user) {
		for (DownloadInfo info : downloadInfos) {
			if (info.getTitle().equals(title) && info.getUser().equals(user)) {
				return info;
			}
		}
		return null;
	}

	public static synchronized void addDownloadInfo(DownloadInfo info) {
		downloadInfos.add(info);
	}

	/** Removes every entry of this lesson title, whichever user it belongs to: they share its file. */
	public static synchronized void removeDownloadInfo(String title) {
		for (int i = downloadInfos.size() - 1; i >= 0; i--) {
			if (downloadInfos.get(i).getTitle().equals(title)) {
				downloadInfos.remove(i);
			}
		}
	}
}
