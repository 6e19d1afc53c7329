/*
 * Binds purchased-course entries to rows of the same layout used for all bought courses, but the
 * holder has no field for have_view, so that text keeps what the layout sets. getData01 is the
 * photo URL, getData02 the name and getData03 the have_zhangjie text. Rows are reused through a
 * ViewHolder in the view's tag, and each photo shows a round placeholder until AsyncImageLoader
 * returns a bitmap.
 */
package com.renraro.version.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.doxue.R;
import com.renraro.cuplmba.utils.CourseBuiedUtils;
import com.renraro.doxue.asynk.AsyncImageLoader;

import java.util.List;

public class CourseBuiedAdapter extends BaseAdapter {

	private List<CourseBuiedUtils> list;
	private Context context;
	private AsyncImageLoader imageLoader;
	private ViewHolder viewHolder;

	public CourseBuiedAdapter(Context context,
			List<CourseBuiedUtils> list) {
		this.list = list;
		this.context = context;
		imageLoader = new AsyncImageLoader(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		// Only a fresh row needs inflating and view lookups; a recycled row brings its holder in
		// its tag.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.activity_course_buied_list, null);
			viewHolder.data01 = (ImageView) view.findViewById(R.id.photo_view);
			viewHolder.data02 = (TextView) view.findViewById(R.id.view_name);
			viewHolder.data04 = (TextView) view.findViewById(R.id.have_zhangjie);
			
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// getData01 holds the image URL; it is written to the image view's tag so a recycled view
		// tracks its current row.
		String imgurl = list.get(i).getData01();
		viewHolder.data01.setTag(imgurl);
		// The placeholder resets any photo from a previous row and remains when no bitmap is
		// returned.
		viewHolder.data01.setImageResource(R.drawable.photo_bg_circle);
		// Null or empty URLs skip the loader.
		if (!TextUtils.isEmpty(imgurl)) {
			Bitmap bitmap = imageLoader.loadImage(viewHolder.data01, imgurl);
			if (null != bitmap) {
				viewHolder.data01.setImageBitmap(bitmap);
			}
		}
		viewHolder.data02.setText((list.get(i).getData02()));
		// getData03 goes to have_zhangjie and replaces any text from a reused row.
		viewHolder.data04.setText(list.get(i).getData03());
		return view;
	}

	static class ViewHolder {
		public ImageView data01;
		public TextView data02;
		public TextView data04;
	}
}
