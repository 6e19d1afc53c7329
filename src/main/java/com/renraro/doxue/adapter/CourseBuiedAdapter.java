/*
 * Fills the rows of a list of bought courses with a picture, a name and two further text lines
 * taken from each CourseBuiedUtils item. getView recycles rows through a ViewHolder stored as the
 * row's tag. It resets the picture to a placeholder, then asks the AsyncImageLoader built in the
 * constructor for the bitmap of that row's url.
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

import com.example.doxue.R;
import com.renraro.cuplmba.utils.CourseBuiedUtils;
import com.renraro.doxue.asynk.AsyncBitmapLoader;
import com.renraro.doxue.asynk.AsyncImageLoader;
import com.renraro.doxue.course.CourseBuied;

import java.util.List;

public class CourseBuiedAdapter extends BaseAdapter{
	private List<CourseBuiedUtils> list;
	private ViewHolder viewHolder;
	private Context context;
	CourseBuied courseBuied; 
	private AsyncImageLoader imageLoader;// 异步加载图片
	private AsyncBitmapLoader asyncBitmapLoader;// 异步加载图片
	public CourseBuiedAdapter(CourseBuied context,List<CourseBuiedUtils>list){
		this.list=list;
		this.context=context;
		this.courseBuied=context;
		// The loader gets the activity as its context and is reused for every row this adapter
		// binds.
		imageLoader = new AsyncImageLoader(context);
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

	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_course_buied_list, null);
	
			// 图片
			viewHolder.data01=(ImageView) convertView.findViewById(R.id.photo_view);
			viewHolder.data02=(TextView) convertView.findViewById(R.id.view_name);
			viewHolder.data03=(TextView) convertView.findViewById(R.id.have_view);
			viewHolder.data04=(TextView)convertView.findViewById(R.id.have_zhangjie);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		 // Both the tag and the loader call use this one url, read once per call.
		 final String imageUrl = list.get(position).getData01();
         viewHolder.data01.setTag(imageUrl);
         viewHolder.data01.setImageResource(R.drawable.photo_bg_circle);
         // TextUtils.isEmpty treats null and an empty string alike, so rows without a url keep the
         // placeholder and never reach the loader.
         if (!TextUtils.isEmpty(imageUrl)) {
             
        	 Bitmap bitmap = imageLoader.loadImage(viewHolder.data01,
                     imageUrl);
             // A non-null return is drawn at once; a null one leaves the placeholder in place at
             // this point.
             if (bitmap != null) {
            	 viewHolder.data01.setImageBitmap(bitmap);
             }
         }
         // The three texts are set on every call, recycled row or not, so no text from an item the
         // row showed earlier remains.
         viewHolder.data02.setText(list.get(position).getData02());
         viewHolder.data03.setText(list.get(position).getData03());
         viewHolder.data04.setText(list.get(position).getData04());
        
		return convertView;
	}
	static class ViewHolder{
		// 图片
		public ImageView data01;
		// 名称
		public TextView data02;
		public TextView data03;
		public TextView data04;
	
	}

}
