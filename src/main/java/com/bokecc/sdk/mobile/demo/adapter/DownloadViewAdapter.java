/*
 * Backs a list widget with download entries, turning each DownloadInfo into a DownloadView row.
 * getView reuses a recycled DownloadView only when its title matches the entry's title. In that
 * case it refreshes just the progress values. Otherwise it builds a fresh view tagged with the
 * title.
 */
package com.bokecc.sdk.mobile.demo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bokecc.sdk.mobile.demo.model.DownloadInfo;
import com.bokecc.sdk.mobile.demo.view.DownloadView;

import java.util.List;

public class DownloadViewAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held as passed in, so the row count and row contents follow whatever the caller's list holds
	 * at call time.
	 */
	private List<DownloadInfo> downloadInfos;

	public DownloadViewAdapter(Context context, List<DownloadInfo> downloadInfos) {
		this.context = context;
		this.downloadInfos = downloadInfos;
	}

	@Override
	public int getCount() {
		return downloadInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return downloadInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable when entries are inserted or
		// removed.
		return position;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadInfo downloadInfo = downloadInfos.get(position);
		View downloadView = null;
		if (convertView == null) {// 如果convertView为空
			downloadView = new DownloadView(context, downloadInfo.getIsfree(),
					downloadInfo.getTitle(), downloadInfo.getStatusInfo(), 
					downloadInfo.getProgressText(), downloadInfo.getProgress(),
					downloadInfo.getVideo_title());
			downloadView.setTag(downloadInfo.getTitle());
		} else if (convertView instanceof DownloadView) {
			// 复用已有View。
			DownloadView view = (DownloadView) convertView;
			String curTitle = view.getTitle();
			String newTitle = downloadInfo.getTitle();
			// Title equality is the only test that the recycled view shows the same download; the
			// title is assumed non-null here.
			if (curTitle.equals(newTitle)) {
				// Only progress and progress text are refreshed, so a status-info change on the
				// same title is not shown in a reused view.
				view.setProgress(downloadInfo.getProgress());
				view.setProgressText(downloadInfo.getProgressText());
				downloadView = view;
			} else {
				// 进度View对应的下载任务不一致，新建View对象
				downloadView = new DownloadView(context, downloadInfo.getIsfree(),
						downloadInfo.getTitle(), downloadInfo.getStatusInfo(), 
						downloadInfo.getProgressText(), downloadInfo.getProgress(),
						downloadInfo.getVideo_title());
				downloadView.setTag(downloadInfo.getTitle());
			}
		} else {
			// A recycled view of another type is returned unchanged, without this entry's data.
			downloadView = convertView;
		}
		return downloadView;
	}
}
