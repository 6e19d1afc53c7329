/*
 * Shows video list rows built from two parallel lists that are read at the same position. One list
 * supplies a label and a number, and the other supplies a second label. Every getView call builds
 * a new VideoListView tagged with the first label.
 */
package com.bokecc.sdk.mobile.demo.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bokecc.sdk.mobile.demo.view.VideoListView;

import java.util.ArrayList;
import java.util.List;

public class VideoListViewAdapter extends BaseAdapter {

	protected Context context;

	protected List<Pair<String, Integer>> pairs;
	protected List<Pair<String, Integer>> pairs01;
	private ArrayList<String> jiedata_array = new ArrayList<String>();
	private ArrayList<String> xuhao_array = new ArrayList<String>();
	

	public VideoListViewAdapter(Context context,
			List<Pair<String, Integer>> pairs,
			List<Pair<String, Integer>> pairs01, ArrayList<String> jiedata) {
		this.pairs = pairs;
		// Must be at least as long as pairs, because getView reads both lists at each position
		// below pairs.size().
		this.pairs01 = pairs01;
		this.context = context;
		this.jiedata_array = jiedata;

	}

	@Override
	public int getCount() {
		return pairs.size();
	}

	@Override
	public Object getItem(int position) {
		return pairs.get(position);
	}

	public Object getItem01(int position) {
		// Reads the second list at the same position as getItem, with the same bounds rule.
		return pairs01.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Pair<String, Integer> pair = pairs.get(position);
		Pair<String, Integer> pair01 = pairs01.get(position);
		VideoListView videoListView = null;

		// convertView is ignored, so a new row view is allocated on every call, even while
		// scrolling.
		videoListView = new VideoListView(context, pair.first, pair01.first,
				pair.second);
		videoListView.setTag(pair.first);
		return videoListView;

	}
}
