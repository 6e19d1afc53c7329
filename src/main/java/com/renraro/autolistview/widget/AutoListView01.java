package com.renraro.autolistview.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The same widget as AutoListView, under the name that its layout uses. */
public class AutoListView01 extends AutoListView {

	public AutoListView01(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
