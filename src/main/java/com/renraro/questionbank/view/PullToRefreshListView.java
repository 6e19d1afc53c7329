/*
 * Turns vertical drags at the top of the list into a four-state header. DONE hides the header with
 * a negative top padding equal to its height, PULL and RELEASE make it follow the finger, and
 * REFRESHING pins it fully open until onRefreshComplete. onTouchEvent picks the state from the
 * drag distance, setState updates the spinner, tip and padding, and the listener's onRefresh runs
 * once when the user lets go past the threshold.
 */
package com.renraro.questionbank.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.doxue.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A list with a pull-down header of its own at row 0 (not selectable): pulling it down past its
 * height and letting go refreshes, onRefreshComplete hides it again.
 */
public class PullToRefreshListView extends ListView {

	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private View header;
	private TextView tip;
	private TextView lastUpdate;
	private View refreshing;
	private int headerHeight;
	private int state = DONE;
	/**
	 * -1 means no drag is being tracked; it is set only while row 0 is on screen.
	 */
	private int startY = -1;
	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		tip = (TextView) header.findViewById(R.id.tip);
		lastUpdate = (TextView) header.findViewById(R.id.lastUpdate);
		refreshing = header.findViewById(R.id.refreshing);
		// Measuring with 0, an UNSPECIFIED spec, gives the header's natural height, which is
		// needed as the hide offset before the list ever lays the header out.
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		setState(DONE);
		addHeaderView(header, null, false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** Ends a refresh; harmless when none runs. */
	public void onRefreshComplete() {
		if (state == REFRESHING) {
			lastUpdate.setText(getContext().getString(R.string.lastUpdateTime,
					new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
		}
		setState(DONE);
	}

	protected void refresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = getFirstVisiblePosition() == 0 ? (int) ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY < 0 && getFirstVisiblePosition() == 0) {
				startY = (int) ev.getY();
			}
			if (startY >= 0 && state != REFRESHING) {
				// Halved so the header moves at half the finger's speed: with headerHeight 60, a
				// 150 px drag gives pull 75, RELEASE and top padding 15; an 80 px drag gives 40,
				// PULL and padding -20.
				int pull = ((int) ev.getY() - startY) / 2;
				if (pull > 0) {
					setState(pull > headerHeight ? RELEASE : PULL);
					header.setPadding(0, pull - headerHeight, 0, 0);
				} else if (state != DONE) {
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			// Only a release past the threshold starts a refresh; a short pull snaps back into
			// hiding.
			if (state == RELEASE) {
				setState(REFRESHING);
				refresh();
			} else if (state == PULL) {
				setState(DONE);
			}
			break;
		}
		// Always passed on, so ordinary scrolling keeps working during a pull.
		return super.onTouchEvent(ev);
	}

	private void setState(int state) {
		this.state = state;
		refreshing.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		tip.setText(state == REFRESHING ? R.string.refreshing
				: state == RELEASE ? R.string.release_to_refresh : R.string.pull_to_refresh);
		// PULL and RELEASE leave the padding alone; onTouchEvent sets it right after this call.
		if (state == DONE) {
			header.setPadding(0, -headerHeight, 0, 0);
		} else if (state == REFRESHING) {
			header.setPadding(0, 0, 0, 0);
		}
	}

	public interface OnRefreshListener {
		public void onRefresh();

		public void onMore();
	}
}
