/*
 * Lists cart items for editing; each row shows an image, a title, a price prefixed with ￥ and a
 * check box. The checked state comes from a list of maps that the caller passes in and keeps. That
 * list is indexed by the same position as the item list, so each check box follows whatever the
 * list holds when getView runs. Images come from an AsyncBitmapLoader and are drawn at once when
 * returned, otherwise later by its callback.
 */
package com.renraro.doxue.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.doxue.R;
import com.renraro.cuplmba.utils.BuiedCarUtils;
import com.renraro.doxue.asynk.AsyncBitmapLoader;
import com.renraro.doxue.personalcenter.EditBuiedCar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EditBuiedCarAdapter extends BaseAdapter{
	private List<BuiedCarUtils> list;
	private ViewHolder viewHolder;
	private Context context;
	EditBuiedCar editBuiedCar; 
	/**
	 * The empty list from the initializer is replaced in the constructor by the caller's list,
	 * which is held by reference.
	 */
	List<Map<String, Boolean>> childCheckBox = new ArrayList<Map<String, Boolean>>();
	private AsyncBitmapLoader asyncBitmapLoader;// 异步加载图片
	public EditBuiedCarAdapter(EditBuiedCar context,List<BuiedCarUtils>list,List<Map<String, Boolean>> childCheckBox){
		this.list=list;
		this.context=context;
		this.editBuiedCar=context;
		this.childCheckBox = childCheckBox;
		asyncBitmapLoader = new AsyncBitmapLoader(); // 创建一个异步对象
	}
	/**
	 * The count comes from the item list only, so childCheckBox must hold at least as many entries
	 * or getView throws IndexOutOfBoundsException.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_buied_car_checkbox, null);
			// 图片
			viewHolder.data01=(ImageView) convertView.findViewById(R.id.imageView02);
			viewHolder.data02=(TextView) convertView.findViewById(R.id.course_title);
			viewHolder.data03=(TextView) convertView.findViewById(R.id.course_price);
			viewHolder.data04=(CheckBox)convertView.findViewById(R.id.multiple_checkbox);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		String strurl=list.get(position).getData01();
		// The tag and the default image follow the item this row shows now, so a late image of an
		// item the row showed before is not drawn into it.
		viewHolder.data01.setTag(strurl);
		// The default image is set before loading so a reused row does not show the previous
		// item's picture meanwhile.
		viewHolder.data01.setImageResource(R.drawable.list_image_default);

		Bitmap bitmap=null;
		// A non-null return is set at once; later images arrive through the callback while the
		// view still shows that url.
		bitmap = asyncBitmapLoader.loadBitmap(viewHolder.data01, strurl,
				new AsyncBitmapLoader.ImageCallBack() {
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						// 回调函数，实现图片局部刷新
						imageView.setImageBitmap(bitmap);
					}
				});
		if (bitmap != null) {
			viewHolder.data01.setImageBitmap(bitmap);
		}
		// The price is concatenated after ￥, and both texts are set again on every call because
		// the row may be reused.
		viewHolder.data02.setText(list.get(position).getData02());
		viewHolder.data03.setText("￥"+list.get(position).getData03());
		 // get returns a Boolean that setChecked unboxes, so a map without the "C_CB" key yields
		 // null and throws NullPointerException. Setting the state on every call keeps a recycled
		 // row from showing an earlier item's state.
		 viewHolder.data04.setChecked(childCheckBox.get(position).get("C_CB"));
		
		return convertView;
	}
	static class ViewHolder{
		public ImageView data01;
		public TextView data02;
		public TextView data03;
		public CheckBox data04;
	
	}

}
