/*
 * Supplies the order form's rows from a list of BuiedCarUtils, showing each item's image, title
 * and price. getView reuses a recycled row when one is given and asks AsyncBitmapLoader for the
 * image. A bitmap already in memory is set at once; otherwise the default image stays until the
 * callback sets the downloaded one.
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
import com.renraro.cuplmba.utils.BuiedCarUtils;
import com.renraro.doxue.asynk.AsyncBitmapLoader;

import java.util.List;

/**
 * The chosen cart rows on the order form, without check boxes.
 */
public class BuiedCarCommitAdapter extends BaseAdapter {
	private List<BuiedCarUtils> list;
	private Context context;
	/**
	 * One loader per adapter, though the image cache behind it is shared by all loaders.
	 */
	private AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader();

	public BuiedCarCommitAdapter(Context context, List<BuiedCarUtils> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The position serves as the row id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with a null parent, so the root's layout params from the XML are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_buied_commit_checkbox, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.imageView02);
		// The tag and the default image follow the row's item, so a late image of an item the row
		// showed before is not drawn into it.
		image.setTag(list.get(position).getData01());
		image.setImageResource(R.drawable.list_image_default);
		Bitmap bitmap = asyncBitmapLoader.loadBitmap(image, list.get(position).getData01(),
				new AsyncBitmapLoader.ImageCallBack() {
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
					}
				});
		// Non-null only when the image was already in memory, in which case no download task was
		// started.
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		}
		((TextView) convertView.findViewById(R.id.course_title)).setText(list.get(position).getData02());
		((TextView) convertView.findViewById(R.id.course_price)).setText("￥" + list.get(position).getData03());
		return convertView;
	}
}
