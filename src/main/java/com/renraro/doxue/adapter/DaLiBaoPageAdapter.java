/*
 * Shows FirstPageAdapterUtils items as rows with an image, three text lines and a price prefixed
 * with the yuan sign. getView inflates a row only when none is recycled and keeps its views in a
 * ViewHolder on the row's tag. It then refills every view from the item at that position. The
 * image is loaded through an AsyncImageLoader created from the Context passed to the constructor.
 */
package com.renraro.doxue.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.buttommenu01.WelcomeFragment;
import com.example.doxue.R;
import com.renraro.cuplmba.utils.FirstPageAdapterUtils;
import com.renraro.doxue.asynk.AsyncBitmapLoader;
import com.renraro.doxue.asynk.AsyncImageLoader;

import java.util.List;

public class DaLiBaoPageAdapter extends BaseAdapter{
	private List<FirstPageAdapterUtils> list;
	private ViewHolder viewHolder;
	private Context context;
	WelcomeFragment welcomeFragment; 
	private AsyncBitmapLoader asyncBitmapLoader;
	private AsyncImageLoader imageLoader;// 异步加载图片
	/**
	 * Any Context is accepted; the welcomeFragment field is not set by this constructor and stays
	 * null.
	 */
	public DaLiBaoPageAdapter(Context context,List<FirstPageAdapterUtils>list){
		this.list=list;
		this.context=context;
		imageLoader = new AsyncImageLoader(context );
	}
	/**
	 * The row count is the list size, so an empty list shows no rows.
	 */
	public int getCount() {
		
		return list.size();
	}

	public Object getItem(int arg0) {
		
		return null;
	}

	public long getItemId(int arg0) {
		
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_dalibao_list, null);
			// 图片
			viewHolder.data01=(ImageView) convertView.findViewById(R.id.image_view_list);
			viewHolder.data02=(TextView) convertView.findViewById(R.id.text_info_01);
			viewHolder.data03=(TextView) convertView.findViewById(R.id.text_info_02);
			viewHolder.data04=(TextView)convertView.findViewById(R.id.text_info_03);
			viewHolder.data05=(TextView) convertView.findViewById(R.id.how_much_text);
			// This tag is written again below on every call, recycled row or not.
			viewHolder.data01.setTag(list.get(position).getData01());
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
	    String imageUrl = list.get(position).getData01();
        viewHolder.data01.setTag(imageUrl);
        // The default image is set first so a recycled row drops its previous picture before
        // loading starts.
        viewHolder.data01
                .setImageResource(R.drawable.list_image_default);
        // A null or empty url skips loading and leaves the default image.
        if (!TextUtils.isEmpty(imageUrl)) {
            Bitmap bitmap = imageLoader.loadImage(viewHolder.data01,
                    imageUrl);
            if (bitmap != null) {
            	viewHolder.data01.setImageBitmap(bitmap);
            }
        }
        viewHolder.data02.setText(list.get(position).getData02());
        viewHolder.data03.setText(list.get(position).getData03());
        viewHolder.data04.setText(list.get(position).getData04());
        // The price text gets a leading ￥, joined by string concatenation to whatever getData05
        // returns.
        viewHolder.data05.setText("￥"+list.get(position).getData05());
		return convertView;
	}
	static class ViewHolder{
		public ImageView data01;
		public TextView data02;
		public TextView data03;
		public TextView data04;
		public TextView data05;
	
	}
}
