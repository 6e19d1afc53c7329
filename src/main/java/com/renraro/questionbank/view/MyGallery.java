package com.renraro.questionbank.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/** The banner gallery of the gift-pack page. */
public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
