package com.renraro.doxue.asynk;

import android.content.Context;

/** The same loader under the name the gift-pack list uses. */
public class AsyncImageLoader01 extends AsyncImageLoader {

	public AsyncImageLoader01(Context context) {
		super(context);
	}
}
