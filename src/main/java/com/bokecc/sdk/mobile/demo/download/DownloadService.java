/*
 * Downloads each waiting or interrupted lesson in turn on the IntentService worker thread.
 * onHandleIntent walks a copy of DataSet's list. download streams the lesson over HTTP into its
 * file and updates that entry's status and progress in place. The list is then saved, and a
 * broadcast follows each finished lesson. The copy still holds the same entry objects that DataSet
 * keeps, so progress written here is what DownloadingFragment reads each second.
 */
package com.bokecc.sdk.mobile.demo.download;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;

import com.bokecc.sdk.mobile.demo.model.DownloadInfo;
import com.bokecc.sdk.mobile.demo.util.DataSet;
import com.renraro.doxue.localfileutils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads every waiting lesson, one after another, from the lesson-bytes URL into
 * <external storage>/CCDownload/<title>.mp4, and tells the downloaded list when one is finished.
 */
public class DownloadService extends IntentService {

	/**
	 * The name given to IntentService names its worker thread.
	 */
	public DownloadService() {
		super("DownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		for (DownloadInfo info : DataSet.getDownloadInfos()) {
			// One intent runs at a time, so a lesson still marked as downloading was cut off by a restart.
			if (info.getStatus() == DownloadInfo.WAIT || info.getStatus() == DownloadInfo.DOWNLOAD) {
				download(info);
				// Saving after each lesson keeps the stored status current, so after a restart
				// only unfinished lessons are taken up again.
				DataSet.saveData();
				if (info.getStatus() == DownloadInfo.FINISH) {
					sendBroadcast(new Intent("demo.service.downloaded"));
				}
			}
		}
	}

	private void download(DownloadInfo info) {
		// DOWNLOAD is set before any network work so the list shows the lesson as running; any
		// exception in the try below ends in ERROR and deletes the partial file.
		info.setStatus(DownloadInfo.DOWNLOAD);
		File dir = new File(Environment.getExternalStorageDirectory() + "/CCDownload");
		dir.mkdirs();
		File file = new File(dir, info.getTitle() + ".mp4");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(Constants.VIDEO_FILE_URL
					+ info.getVideoId()).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long done = 0;
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
				done += n;
				// getContentLength gives -1 when the server sends no length, and progress then
				// stays put until the end sets 100. Example: 4,096,000 of 8,192,000 bytes gives
				// 409,600,000 / 8,192,000 = 50.
				if (length > 0) {
					info.setProgress((int) (done * 100 / length));
				}
			}
			out.close();
			in.close();
			info.setProgress(100);
			info.setStatus(DownloadInfo.FINISH);
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			info.setStatus(DownloadInfo.ERROR);
		}
	}
}
