package com.renraro.doxue.asynk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads images over http off the main thread and keeps them in memory, shared by every loader.
 * A late image is handed to the callback on the main thread, and only while the view's tag is
 * null or still the url it was asked for.
 */
public class AsyncBitmapLoader {

	/** Read and written on the main thread only. */
	private static final HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	/** Returns the image at once when it is in memory, else null; nothing happens for an empty url. */
	public Bitmap loadBitmap(final ImageView imageView, final String url, final ImageCallBack imageCallBack) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		SoftReference<Bitmap> reference = imageCache.get(url);
		if (reference != null && reference.get() != null) {
			return reference.get();
		}
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return download(url);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap == null) {
					return;
				}
				imageCache.put(url, new SoftReference<Bitmap>(bitmap));
				Object tag = imageView.getTag();
				if (tag == null || url.equals(tag)) {
					imageCallBack.imageLoad(imageView, bitmap);
				}
			}
		}.execute();
		return null;
	}

	private static Bitmap download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public interface ImageCallBack {
		public void imageLoad(ImageView imageView, Bitmap bitmap);
	}
}
