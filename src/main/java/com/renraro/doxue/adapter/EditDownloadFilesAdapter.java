/*
 * Lists file entries for editing; each row shows the first value of a Pair as its title beside a
 * check box. The check box state comes from a parallel list of maps passed in by the caller. Rows
 * are recycled through a ViewHolder kept as the row's tag.
 */
package com.renraro.doxue.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.buttommenu01.EditDownloadFile;
import com.example.doxue.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EditDownloadFilesAdapter extends BaseAdapter {
	/**
	 * getView reads only the String in first of each Pair.
	 */
	private List<Pair<String, Integer>> pair;
	private ViewHolder viewHolder;
	private Context context;
	private EditDownloadFile editDownloadFile;
	List<Map<String, Boolean>> childCheckBox = new ArrayList<Map<String, Boolean>>();

	public EditDownloadFilesAdapter(Context baseContext,List<Pair<String, Integer>> pair,List<Map<String, Boolean>> childCheckBox) {
		this.pair=pair;
		context=baseContext;
		this.childCheckBox = childCheckBox;
	}

	/**
	 * The count follows pair alone, so childCheckBox must be at least as long.
	 */
	public int getCount() {

		return pair.size();
	}

	public Object getItem(int arg0) {

		return null;
	}

	public long getItemId(int arg0) {

		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_edit_downloadfile_list, null);
		
			// 标题
			viewHolder.data01 = (TextView) convertView.findViewById(R.id.file_title);
			// 选项
			viewHolder.data02 = (CheckBox) convertView.findViewById(R.id.multiple_checkbox);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.data01.setText(pair.get(position).first );
		// The map at each position must hold "C_CB": a missing key unboxes null and throws, and a
		// list shorter than pair throws IndexOutOfBoundsException.
		viewHolder.data02.setChecked(childCheckBox.get(position).get("C_CB"));
		
		return convertView;
	}

	static class ViewHolder {
		// 标题
		public TextView data01;
		public CheckBox data02;

	}
}
