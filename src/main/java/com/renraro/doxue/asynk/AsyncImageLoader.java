package com.renraro.doxue.asynk;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * The bitmap loader for callers that give no callback: a late image is set on the view itself.
 */
public class AsyncImageLoader extends AsyncBitmapLoader {

	private static final ImageCallBack SET_IMAGE = new ImageCallBack() {
		public void imageLoad(ImageView imageView, Bitmap bitmap) {
			imageView.setImageBitmap(bitmap);
		}
	};

	public AsyncImageLoader(Context context) {
	}

	public Bitmap loadImage(ImageView imageView, String url) {
		return loadBitmap(imageView, url, SET_IMAGE);
	}
}
