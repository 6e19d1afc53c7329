/*
 * Builds a lesson row in code: an icon on the left, then a vertical column with a black 16sp title
 * over a gray subtitle, all centered vertically.
 */
package com.bokecc.sdk.mobile.demo.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One lesson row: an icon, the title and a second line.
 */
public class VideoListView extends LinearLayout {

	public VideoListView(Context context, String title, String subtitle, int resId) {
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);
		// setPadding takes pixels, so this spacing changes with screen density.
		setPadding(20, 20, 20, 20);
		ImageView icon = new ImageView(context);
		icon.setImageResource(resId);
		addView(icon);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setPadding(20, 0, 0, 0);
		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(16);
		texts.addView(titleView);
		TextView subtitleView = new TextView(context);
		subtitleView.setText(subtitle);
		subtitleView.setTextColor(Color.GRAY);
		texts.addView(subtitleView);
		addView(texts);
	}
}
