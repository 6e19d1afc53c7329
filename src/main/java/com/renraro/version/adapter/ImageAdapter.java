/*
 * Feeds a Gallery one full-size ImageView per Advertisement, reusing recycled views. Each view
 * first shows a placeholder drawable and takes the banner bitmap when this adapter's
 * AsyncImageLoader returns one.
 */
package com.renraro.version.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.example.doxue.R;
import com.renraro.doxue.asynk.AsyncImageLoader;
import com.renraro.questionbank.view.MyGallery;
import com.renraro.version.bean.Advertisement;

import java.util.ArrayList;

/**
 * The banner row of the gift page: one picture per Advertisement, from its bannerimg.
 */
@SuppressWarnings("deprecation")
public class ImageAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Advertisement> imgList;
	private AsyncImageLoader imageLoader;

	public ImageAdapter(Context context, ArrayList<Advertisement> imgList) {
		this.context = context;
		this.imgList = imgList;
		imageLoader = new AsyncImageLoader(context);
	}

	public void setImgList(ArrayList<Advertisement> imgList, MyGallery gallery) {
		this.imgList = imgList;
	}

	@Override
	public int getCount() {
		return imgList.size();
	}

	@Override
	public Object getItem(int position) {
		return imgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, since Advertisement has no id of its own.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ImageView imageView = (ImageView) view;
		if (imageView == null) {
			imageView = new ImageView(context);
			// FIT_XY with MATCH_PARENT stretches each banner to fill its gallery cell, whatever
			// its aspect ratio.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		String url = imgList.get(position).getBannerimg();
		// Reset first so a recycled view never keeps the previous position's banner; a null from
		// loadImage leaves this placeholder showing.
		imageView.setImageResource(R.drawable.list_image_default);
		Bitmap bitmap = imageLoader.loadImage(imageView, url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
		return imageView;
	}
}
