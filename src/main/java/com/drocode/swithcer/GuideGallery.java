package com.drocode.swithcer;

import android.content.Context;
import android.util.AttributeSet;

import com.renraro.questionbank.view.MyGallery;

/** The home page's banner gallery, the same widget as MyGallery. */
public class GuideGallery extends MyGallery {

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
