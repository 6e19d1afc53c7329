package com.renraro.autolistview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import com.example.doxue.R;
import com.renraro.questionbank.view.PullToRefreshListView;

/**
 * A pull-to-refresh list with a footer after the rows: reaching the footer while more pages may
 * follow loads the next one, and a result that does not fill a page shows that all is loaded.
 */
public class AutoListView extends PullToRefreshListView {

	private static final int PAGE_SIZE = 10;

	private View loadFull;
	private View noData;
	private View more;
	private View loading;
	private boolean hasMore;
	private boolean isLoading;
	private boolean appended;
	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View footer = LayoutInflater.from(context).inflate(R.layout.listview_footer, this, false);
		loadFull = footer.findViewById(R.id.loadFull);
		noData = footer.findViewById(R.id.noData);
		more = footer.findViewById(R.id.more);
		loading = footer.findViewById(R.id.loading);
		addFooterView(footer, null, false);
		setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (hasMore && !isLoading && onLoadListener != null
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					isLoading = true;
					appended = true;
					more.setVisibility(View.GONE);
					loading.setVisibility(View.VISIBLE);
					onLoadListener.onLoad();
				}
			}
		});
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	@Override
	protected void refresh() {
		appended = false;
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh();
		}
	}

	public void onLoadComplete() {
		isLoading = false;
		loading.setVisibility(View.GONE);
	}

	/** Sets the footer from the size of the result just shown: no data, all loaded, or more. */
	public void setResultSize(int resultSize) {
		boolean empty = resultSize == 0
				&& getAdapter().getCount() == getHeaderViewsCount() + getFooterViewsCount();
		// After a load, callers give either the running total or the batch: whole pages mean more may
		// follow. A first or refreshed page may hold more than a page (packages and courses together).
		hasMore = appended ? resultSize > 0 && resultSize % PAGE_SIZE == 0 : resultSize >= PAGE_SIZE;
		noData.setVisibility(empty ? View.VISIBLE : View.GONE);
		loadFull.setVisibility(!empty && !hasMore ? View.VISIBLE : View.GONE);
		more.setVisibility(hasMore ? View.VISIBLE : View.GONE);
		loading.setVisibility(View.GONE);
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnLoadListener {
		public void onLoad();
	}
}
