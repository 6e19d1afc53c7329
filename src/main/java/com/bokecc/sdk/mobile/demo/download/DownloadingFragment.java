/*
 * Shows the logged-in user's unfinished downloads, rebuilt from DataSet every second while the
 * view exists. onCreateView runs the refresh once, and the refresh then reposts itself on the
 * main-thread handler. onDestroyView removes it, which is needed because the runnable uses
 * getActivity() and listView.
 */
package com.bokecc.sdk.mobile.demo.download;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bokecc.sdk.mobile.demo.adapter.DownloadViewAdapter;
import com.bokecc.sdk.mobile.demo.model.DownloadInfo;
import com.bokecc.sdk.mobile.demo.util.DataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user's downloads that are not finished, refreshed every second while the view exists.
 */
public class DownloadingFragment extends Fragment {
	/**
	 * Refilled in place on each refresh and handed to the new adapter.
	 */
	private List<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();
	private ListView listView;
	private Handler handler = new Handler();
	private Runnable refresh = new Runnable() {
		@Override
		public void run() {
			downloadInfos.clear();
			// Read from the same DOUXUE preferences that the queueing screen uses, so only entries
			// queued under this uid match.
			String uid = getActivity().getSharedPreferences("DOUXUE", Context.MODE_PRIVATE).getString("uid", "");
			for (DownloadInfo downloadInfo : DataSet.getDownloadInfos()) {
				if (downloadInfo.getStatus() != DownloadInfo.FINISH && downloadInfo.getUser().equals(uid)) {
					downloadInfos.add(downloadInfo);
				}
			}
			// A new adapter builds every row again: the adapter's reused rows refresh only their progress.
			listView.setAdapter(new DownloadViewAdapter(getActivity(), downloadInfos));
			// Reposting here gives one refresh per second until onDestroyView removes the
			// callback.
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = new ListView(getActivity());
		listView.setBackgroundColor(Color.WHITE);
		refresh.run();
		return listView;
	}

	@Override
	public void onDestroyView() {
		handler.removeCallbacks(refresh);
		super.onDestroyView();
	}
}
