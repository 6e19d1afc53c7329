/*
 * Binds each row of a course-download list to one inflated title layout. The row's image URL comes
 * from `pairs`, its title from `pairs01` and its section count from `countArray`. All three lists
 * are read at the same position, but the row count comes from `pairs` alone, so the other two must
 * be at least as long. Inflated rows are reused through a `ViewHolder` kept in the view's tag, so
 * the child views are looked up once per inflation.
 */
package com.renraro.doxue.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.doxue.R;
import com.renraro.doxue.asynk.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

public class VideoListViewAdapter01 extends BaseAdapter {

	protected List<Pair<String, Integer>> pairs;
	protected List<Pair<String, Integer>> pairs01;
	protected Context context;
	/**
	 * Reassigned on every `getView` call, so it only ever holds the holder of the row bound last.
	 */
	private ViewHolder viewHolder;
	
	private AsyncImageLoader imageLoader;
	
	private ArrayList<String> course_title = new ArrayList<String>();
	private ArrayList<String> countArray = new ArrayList<String>(); 

	public VideoListViewAdapter01(Context context,
			List<Pair<String, Integer>> pairs,
			List<Pair<String, Integer>> pairs01,ArrayList<String> countArray) {
		this.pairs = pairs;
		this.pairs01 = pairs01;
		this.context = context;
		this.countArray = countArray;
		imageLoader = new AsyncImageLoader(context);
	}

	@Override
	public int getCount() {
		// Only `pairs` decides how many rows exist; `pairs01` and `countArray` are indexed with
		// the same positions.
		return pairs.size();
	}

	@Override
	public Object getItem(int position) {
		return pairs.get(position);
	}
	/**
	 * Parallel to `getItem`: it returns the `pairs01` entry that supplies the title at that
	 * position.
	 */
	public Object getItem01(int position) {
		return pairs01.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		public ImageView data01;
		public TextView data02;
		public TextView data03;
		public TextView data04;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflates and looks up child views only when no recycled row is offered; otherwise the
		// cached holder is taken from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_activity_coursedownload_title, null);

			viewHolder.data01 = (ImageView) convertView
					.findViewById(R.id.photo_view);
			viewHolder.data02 = (TextView) convertView
					.findViewById(R.id.view_name);
			viewHolder.data03 = (TextView) convertView
					.findViewById(R.id.have_view);
			viewHolder.data04 = (TextView) convertView
					.findViewById(R.id.have_zhangjie);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		String imageURL = pairs.get(position).first;
		// The view is tagged with the URL it is now bound to and reset to the placeholder, so a
		// recycled row does not keep the previous row's picture.
		viewHolder.data01.setTag(imageURL);
		viewHolder.data01.setImageResource(R.drawable.photo_bg_circle);
		
		if (!TextUtils.isEmpty(imageURL)) {

			// A non-null bitmap returned here is shown at once; on null the placeholder set above
			// stays.
			Bitmap bitmap = imageLoader.loadImage(viewHolder.data01,imageURL);
			if (bitmap != null) {
				viewHolder.data01.setImageBitmap(bitmap);
			}
		}
		viewHolder.data02.setText(pairs01.get(position).first);
		// For example, a `countArray` value of "12" gives "共12节".
		viewHolder.data04.setText("共" + countArray.get(position)+"节");
		return convertView;
	}

}
