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
import com.renraro.cuplmba.utils.FirstPageAdapterUtils;
import com.renraro.doxue.WelcomeActivity;
import com.renraro.doxue.asynk.AsyncBitmapLoader;

import java.util.List;

/**
 * 列表适配器
 */
public class FirstPageAdapter extends BaseAdapter{
	private List<FirstPageAdapterUtils> list;
	private ViewHolder viewHolder;
	private Context context;
	WelcomeActivity welcomeActivity; 
	private AsyncBitmapLoader asyncBitmapLoader;// 异步加载图片
	/**
	 * The activity serves as the Context for inflating rows.
	 */
	public FirstPageAdapter(WelcomeActivity context,List<FirstPageAdapterUtils>list){
		this.list=list;
		this.context=context;
		this.welcomeActivity=context;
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

	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Views are found once per inflated row and then reused through the tag.
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_fristpage_list_item, null);
			// 图片
			viewHolder.data01=(ImageView) convertView.findViewById(R.id.image_view_list);
			viewHolder.data02=(TextView) convertView.findViewById(R.id.text_info_01);
			viewHolder.data03=(TextView) convertView.findViewById(R.id.text_info_02);
			viewHolder.data04=(TextView)convertView.findViewById(R.id.text_info_03);
			viewHolder.data05=(TextView) convertView.findViewById(R.id.how_much_text);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		String strurl=list.get(position).getData01();
		// The tag and the default image follow the item this row shows now, so a late image of an
		// item the row showed before is not drawn into it.
		viewHolder.data01.setTag(strurl);
		viewHolder.data01.setImageResource(R.drawable.list_image_default);
		
		Bitmap bitmap=null;
		// A non-null return is drawn at once; otherwise the callback draws into the view it is
		// given while the view still shows that url.
		bitmap = asyncBitmapLoader.loadBitmap(viewHolder.data01, strurl,
				new AsyncBitmapLoader.ImageCallBack() {
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						// 回调函数，实现图片局部刷新
						imageView.setImageBitmap(bitmap);
					}
				});
		// Only an image that is available at once is set here.
		if (bitmap != null) {
			viewHolder.data01.setImageBitmap(bitmap);
		}
		viewHolder.data02.setText(list.get(position).getData02());
		viewHolder.data03.setText(list.get(position).getData03());
		viewHolder.data04.setText(list.get(position).getData04());
		// Price text is "￥" plus the value; a null value reads "￥null".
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
