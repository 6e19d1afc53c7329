/*
 * Binds each comment in the list to a reused row showing a circular photo, the commenter's name,
 * the comment text and the date. getView inflates a row only when the list view offers no recycled
 * one. It keeps that row's views in a ViewHolder stored as the row's tag, then fills them from the
 * comment at the given position. The photo is first reset to a placeholder and then requested from
 * the AsyncBitmapLoader. The bitmap is either returned at once or delivered later through a
 * callback that draws into the view it is handed.
 */
package com.renraro.doxue.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.doxue.R;
import com.renraro.circleimage.CircularImage;
import com.renraro.cuplmba.utils.CommentUtils;
import com.renraro.doxue.asynk.AsyncBitmapLoader;
import com.renraro.doxue.course.CourseComments;

import java.util.List;

/**
 * 列表适配器
 */
public class CommentAdapter extends BaseAdapter {
	/**
	 * Held by reference, so changes the caller makes to this list show up when the list view next
	 * asks for rows; getCount and getView both read it.
	 */
	private List<CommentUtils> list;
	/**
	 * Holds only the holder of the row bound most recently; getView reassigns it on every call, so
	 * it carries no state from one call to the next.
	 */
	private ViewHolder viewHolder;
	private Context context;
	CourseComments courseComments;
	private AsyncBitmapLoader asyncBitmapLoader;

	/**
	 * The same CourseComments serves as the context for inflating rows and is also kept in its own
	 * field.
	 */
	public CommentAdapter(CourseComments context, List<CommentUtils> list) {
		this.list = list;
		this.context = context;
		this.courseComments = context;
		asyncBitmapLoader = new AsyncBitmapLoader(); // 创建一个异步对象

	}

	public int getCount() {

		return list.size();
	}

	public Object getItem(int arg0) {

		return null;
	}

	public long getItemId(int arg0) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already carries its holder as its tag, so the findViewById lookups run
		// once per inflated row.
		if (convertView == null) {

			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_comment_list_adapter,null);
			viewHolder.data01 = (CircularImage) convertView
					.findViewById(R.id.photo_comment);
			viewHolder.data02 = (TextView) convertView
					.findViewById(R.id.comment_name);
			viewHolder.data03 = (TextView) convertView
					.findViewById(R.id.comment_content);
			viewHolder.data04 = (TextView) convertView
					.findViewById(R.id.comment_date);
			convertView.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}

		String imageurl = list.get(position).getData01();
		// The tag and the default photo follow the comment this row shows now, so a late photo of
		// a comment the row showed before is not drawn into it.
		viewHolder.data01.setTag(imageurl);
		// The placeholder is set before loading so a recycled row does not keep the previous
		// comment's photo while this one loads.
		viewHolder.data01.setImageResource(R.drawable.photo_bg_circle);
		// Only a null url skips the loader; an empty string is still handed to it.
		if (null != imageurl) {
			Bitmap bitmap = null;
			bitmap = asyncBitmapLoader.loadBitmap(viewHolder.data01, imageurl,
					new AsyncBitmapLoader.ImageCallBack() {
						// 刷新图片
						public void imageLoad(ImageView imageView, Bitmap bitmap) {
							imageView.setImageBitmap(bitmap);
						}
					});
			// A non-null return is drawn now; with null the placeholder stays until the callback
			// draws the photo.
			if (bitmap != null) {
				viewHolder.data01.setImageBitmap(bitmap);
			}
		}
		viewHolder.data02.setText(list.get(position).getData02());
		viewHolder.data03.setText(list.get(position).getData03());
		viewHolder.data04.setText(list.get(position).getData04());
		return convertView;
	}

	static class ViewHolder {
		// 头像
		public CircularImage data01;
		// 评论人
		public TextView data02;
		// 评论
		public TextView data03;
		// 评论日期
		public TextView data04;

	}

}
