/*
 * Binds a list of course beans to list rows, each showing a thumbnail, a title and a price. Views
 * are reused through a ViewHolder kept in each row's tag. Images come from an AsyncImageLoader
 * built once in the constructor. The list can be swapped with setInfos, and the caller then
 * triggers a redraw.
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

import com.example.buttommenu01.WelcomeFragment;
import com.example.doxue.R;
import com.renraro.doxue.asynk.AsyncImageLoader;
import com.renraro.version.bean.InterviewBean;

import java.util.List;

public class SecondPageAdapter extends BaseAdapter {

	WelcomeFragment welcomeActivity;
	private List<InterviewBean> list;
	private Context context;
	private AsyncImageLoader imageLoader;
	
	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
	 */
	public void setInfos(List<InterviewBean> list){
		this.list = list;
	}
	
	public SecondPageAdapter(Context context,List<InterviewBean> list) {
		this.list = list;
		this.context =context;
		imageLoader = new AsyncImageLoader(context);
	}

	@Override
	public int getCount() {
		// The list must be non-null here, both from the constructor and from setInfos.
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Reassigned on every getView call, so it only holds the current row's holder during that
	 * call.
	 */
	private ViewHolder viewHolder;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated only when there is no recycled view; otherwise the holder saved in
		// the view's tag is reused, which skips the findViewById lookups.
		if(convertView==null){
		    viewHolder=new ViewHolder();	
			convertView=LayoutInflater.from(context).inflate(R.layout.version_writen_gotolist, null);
			viewHolder.data01=(ImageView) convertView.findViewById(R.id.image_view_list);
			viewHolder.data02=(TextView) convertView.findViewById(R.id.text_info_01);
			viewHolder.data03=(TextView) convertView.findViewById(R.id.text_info_02);
			viewHolder.data01.setTag(list.get(position).getImgurl());
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
			
		}
		
		String imageURL = list.get(position).getImgurl();
		// The tag is rewritten on every bind, so a recycled view always carries the URL of the row
		// it now shows.
		viewHolder.data01.setTag(imageURL);
        // The placeholder is set first so a recycled row never keeps the previous row's picture
        // while this one loads.
        viewHolder.data01.setImageResource(R.drawable.list_image_default);
        if(!TextUtils.isEmpty(imageURL)){
     	   // A non-null return is shown at once; on null the placeholder stays in place.
     	   Bitmap bitmap = imageLoader.loadImage(viewHolder.data01, imageURL);
     	   if(bitmap != null){
     			   viewHolder.data01.setImageBitmap(bitmap);
     		   }
        }
		viewHolder.data02.setText(list.get(position).getVideo_title());
		// The price string is shown as-is after a yuan sign and a space.
		viewHolder.data03.setText("￥ "+list.get(position).getT_price());
		return convertView;
	}
	static   class ViewHolder{
    public ImageView data01;
    public TextView data02;
    public TextView data03;
}
}
