/*
 * Feeds a list view with one row per InterviewBean: a cover image, the video title in text_info_02
 * and the price in text_info_03, while text_info_01 keeps whatever the layout gives it. Rows that
 * the list hands back for reuse keep their ViewHolder in the view's tag, so views are looked up by
 * id only when a row is first inflated. Each bind shows a placeholder first, then asks the
 * AsyncImageLoader for the URL and shows at once any bitmap it returns. setInfos swaps the backing
 * list; the list redraws only after notifyDataSetChanged.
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
import com.renraro.doxue.asynk.AsyncBitmapLoader;
import com.renraro.doxue.asynk.AsyncImageLoader;
import com.renraro.version.bean.InterviewBean;

import java.util.List;

public class AllCoursePageAdapter extends BaseAdapter {

	private List<InterviewBean> list;
	private Context context;
	private AsyncImageLoader imageLoader;
	private AsyncBitmapLoader asyncBitmapLoader;
	private ViewHolder viewHolder;

	public void setInfos(List<InterviewBean> list) {
		this.list = list;
	}

	public AllCoursePageAdapter(Context context, List<InterviewBean> list) {
		this.list = list;
		this.context = context;
		imageLoader = new AsyncImageLoader(context);
	}

	@Override
	public int getCount() {
		// The list must be non-null; an empty list gives no rows.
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
		// A null view means nothing is being recycled, so the row layout is inflated and its views
		// found once, then kept in the tag for later binds.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.version_all_course_gotolist, null);
			viewHolder.data01 = (ImageView) view
					.findViewById(R.id.image_view_list);
			viewHolder.data02 = (TextView) view
					.findViewById(R.id.text_info_01);
			viewHolder.data03 = (TextView) view
					.findViewById(R.id.text_info_02);
			viewHolder.data04 = (TextView) view
					.findViewById(R.id.text_info_03);
			viewHolder.data01.setTag(list.get(i).getImgurl());
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		String imgurl = list.get(i).getImgurl();
		// The tag is reset to this row's URL on every bind, so a recycled image view carries the
		// current row's URL rather than the one it was built for.
		viewHolder.data01.setTag(imgurl);
		// The placeholder goes in first so a recycled row does not show the previous row's picture
		// while this one loads.
		viewHolder.data01.setImageResource(R.drawable.list_image_default);
		// A null or empty URL leaves the placeholder in place.
		if (!TextUtils.isEmpty(imgurl)) {
			Bitmap bitmap = imageLoader.loadImage(viewHolder.data01, imgurl);
			if (null != bitmap) {
				viewHolder.data01.setImageBitmap(bitmap);
			}
		}
		viewHolder.data03.setText(list.get(i).getVideo_title());
		// The price is appended after the yuan sign and a space, so a price of 199 shows as "￥
		// 199".
		viewHolder.data04.setText("￥ " + list.get(i).getT_price());
		return view;
	}

	static class ViewHolder {
		public ImageView data01;
		public TextView data02;
		public TextView data03;
		public TextView data04;
	}
}
