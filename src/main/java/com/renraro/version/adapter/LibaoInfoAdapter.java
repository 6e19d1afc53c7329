/*
 * Shows one row per group, with the group's "title" and "desc" as headings and up to four images
 * taken from the matching inner list in childs. Each child map supplies an "image" URL and an
 * "aid"; tapping an image starts LibaoIntroduce with that child's aid. The two lists are matched
 * by index, so childs must hold a non-empty list for every group position. Which of the last three
 * image views are visible depends on how many children the row has, and all views are rebound on
 * every call so recycled rows do not keep an earlier row's state.
 */
package com.renraro.version.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.doxue.R;
import com.renraro.doxue.asynk.AsyncImageLoader01;
import com.renraro.version.doxue.activity.LibaoIntroduce;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LibaoInfoAdapter extends BaseAdapter {

	/**
	 * Parallel to groups: childs.get(p) holds the image entries for the group at p.
	 */
	public List<List<Map<String, String>>> childs = new ArrayList<List<Map<String, String>>>();
	public List<Map<String, String>> groups = new ArrayList<Map<String, String>>();

	private Context context;
	private AsyncImageLoader01 imageLoader;
	private ViewHolder viewHolder;
	/**
	 * Child count of the row currently being bound; it is overwritten on every getView call.
	 */
	private int count;

	public LibaoInfoAdapter(Context context,
			List<List<Map<String, String>>> childs,
			List<Map<String, String>> groups) {
		this.childs = childs;
		this.groups = groups;
		this.context = context;
		imageLoader = new AsyncImageLoader01(context);
	}

	/**
	 * Only childs is replaced; groups stays, so the new list must still line up with groups index
	 * by index.
	 */
	public void setInfos(List<List<Map<String, String>>> childs) {
		this.childs = childs;
	}

	@Override
	public int getCount() {
		// Rows come from groups, so childs needs at least this many entries or getView fails.
		return groups.size();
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
	public View getView(final int position, View view, ViewGroup viewgroup) {
		// A new row inflates the layout and finds all six views once; a recycled row gets them
		// back from the tag.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.version_view_libao_list, null);
			viewHolder.youhui_title = (TextView) view
					.findViewById(R.id.youhui_title);
			viewHolder.youhui_title_info = (TextView) view
					.findViewById(R.id.youhui_title_info);

			viewHolder.image_view01 = (ImageView) view
					.findViewById(R.id.image_view01);

			viewHolder.image_view02 = (ImageView) view
					.findViewById(R.id.image_view02);

			viewHolder.image_view03 = (ImageView) view
					.findViewById(R.id.image_view03);

			viewHolder.image_view04 = (ImageView) view
					.findViewById(R.id.image_view04);

			viewHolder.image_view01.setTag(childs.get(position).get(0)
					.get("image"));
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// The first child always feeds the first image, so every inner list must have at least one
		// entry.
		String imgurl = childs.get(position).get(0).get("image");
		count = childs.get(position).size();

		// The first image is retagged and reset to the placeholder on every bind so a recycled row
		// shows neither the old URL nor the old picture.
		viewHolder.image_view01.setTag(imgurl);
		viewHolder.image_view01.setImageResource(R.drawable.list_image_default);
		if (!TextUtils.isEmpty(imgurl)) {
			Bitmap bitmap = imageLoader
					.loadImage(viewHolder.image_view01, imgurl);
			if (null != bitmap) {
				viewHolder.image_view01.setImageBitmap(bitmap);
			}
		}
		
		// A row with one child hides the other three image views; a recycled row may have
		// hidden the second.
		viewHolder.image_view02.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
		// With one child, image views three and four are hidden as well; together with the line
		// above, only the first image is visible.
		if (count == 1) {
			viewHolder.image_view03.setVisibility(View.GONE);
			viewHolder.image_view04.setVisibility(View.GONE);
		}
		// Two children: the second image is loaded and the last two are hidden, e.g. children a
		// and b show a and b only.
		if (count == 2) {
			String imgurl01 = childs.get(position).get(1).get("image");
			viewHolder.image_view02
					.setImageResource(R.drawable.list_image_default);
			if (!TextUtils.isEmpty(imgurl01)) {
				Bitmap bitmap = imageLoader.loadImage(viewHolder.image_view02,
						imgurl01);
				if (null != bitmap) {
					viewHolder.image_view02.setImageBitmap(bitmap);
				}
			}
			viewHolder.image_view03.setVisibility(android.view.View.GONE);
			viewHolder.image_view04.setVisibility(android.view.View.GONE);
		}
		// Three children: the second and third images are loaded and the fourth is hidden.
		if (count == 3) {
			String imgurl01 = childs.get(position).get(1).get("image");
			viewHolder.image_view02
					.setImageResource(R.drawable.list_image_default);
			if (!TextUtils.isEmpty(imgurl01)) {
				Bitmap bitmap = imageLoader.loadImage(viewHolder.image_view02,
						imgurl01);
				if (null != bitmap) {
					viewHolder.image_view02.setImageBitmap(bitmap);
				}
			}
			String imgurl02 = childs.get(position).get(2).get("image");
			// A recycled row may have hidden this view
			viewHolder.image_view03.setVisibility(View.VISIBLE);
			viewHolder.image_view03
					.setImageResource(R.drawable.list_image_default);
			if (!TextUtils.isEmpty(imgurl02)) {
				Bitmap bitmap = imageLoader.loadImage(viewHolder.image_view03,
						imgurl02);
				if (null != bitmap) {
					viewHolder.image_view03.setImageBitmap(bitmap);
				}
			}

			viewHolder.image_view04.setVisibility(android.view.View.GONE);

		}
		// Four children: all four images are shown and each is loaded from its own child.
		if (count == 4) {
			String imgurl01 = childs.get(position).get(1).get("image");
			viewHolder.image_view02
					.setImageResource(R.drawable.list_image_default);
			if (!TextUtils.isEmpty(imgurl01)) {
				Bitmap bitmap = imageLoader.loadImage(viewHolder.image_view02,
						imgurl01);
				if (null != bitmap) {
					viewHolder.image_view02.setImageBitmap(bitmap);
				}
			}
			String imgurl02 = childs.get(position).get(2).get("image");
			// A recycled row may have hidden these views
			viewHolder.image_view03.setVisibility(View.VISIBLE);
			viewHolder.image_view04.setVisibility(View.VISIBLE);
			viewHolder.image_view03
					.setImageResource(R.drawable.list_image_default);
			if (!TextUtils.isEmpty(imgurl02)) {
				Bitmap bitmap = imageLoader.loadImage(viewHolder.image_view03,
						imgurl02);
				if (null != bitmap) {
					viewHolder.image_view03.setImageBitmap(bitmap);
				}
			}
			String imgurl03 = childs.get(position).get(3).get("image");
			viewHolder.image_view04
					.setImageResource(R.drawable.list_image_default);
			if (!TextUtils.isEmpty(imgurl03)) {
				Bitmap bitmap = imageLoader.loadImage(viewHolder.image_view04,
						imgurl03);
				if (null != bitmap) {
					viewHolder.image_view04.setImageBitmap(bitmap);
				}
			}

		}

		// Listeners are set again on every bind so a recycled row opens the entries of its current
		// position.
		viewHolder.image_view01.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String title_big = groups.get(position).get("title");
				String title_info = groups.get(position).get("desc");
				
				// The first child's aid is passed as the "aid" extra to LibaoIntroduce.
				String aid = childs.get(position).get(0).get("aid");
				Log.d("123", aid);
				Intent intent = new Intent(context, LibaoIntroduce.class);
				intent.putExtra("aid", aid);
				context.startActivity(intent);

			}
		});

		// Set even when this view is hidden; a gone view takes no clicks, so get(1) runs only for
		// rows with at least two children.
		viewHolder.image_view02.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String title_big = groups.get(position).get("title");
				String title_info = groups.get(position).get("desc");
				
				String aid = childs.get(position).get(1).get("aid");
				Log.d("123", aid);
				Intent intent = new Intent(context, LibaoIntroduce.class);
				intent.putExtra("aid", aid);
				context.startActivity(intent);
			}
		});

		// Opens the third child; reachable only when three or more children make this view
		// visible.
		viewHolder.image_view03.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String title_big = groups.get(position).get("title");
				String title_info = groups.get(position).get("desc");
				
				String aid = childs.get(position).get(2).get("aid");
				Log.d("123", aid);
				Intent intent = new Intent(context, LibaoIntroduce.class);
				intent.putExtra("aid", aid);
				context.startActivity(intent);
			}
		});

		// Opens the fourth child; reachable only when the row has four children.
		viewHolder.image_view04.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String title_big = groups.get(position).get("title");
				String title_info = groups.get(position).get("desc");
				
				String aid = childs.get(position).get(3).get("aid");
				Log.d("123", aid);
				Intent intent = new Intent(context, LibaoIntroduce.class);
				intent.putExtra("aid", aid);
				context.startActivity(intent);
			}
		});

		// Headings come from the group map's "title" and "desc" keys; a missing key gives null,
		// which leaves the text view empty.
		viewHolder.youhui_title.setText(groups.get(position).get("title"));
		viewHolder.youhui_title_info.setText(groups.get(position).get("desc"));

		return view;
	}

	static class ViewHolder {
		public ImageView image_view01;
		public ImageView image_view02;
		public ImageView image_view03;
		public ImageView image_view04;
		public TextView youhui_title;
		public TextView youhui_title_info;
	}
}
