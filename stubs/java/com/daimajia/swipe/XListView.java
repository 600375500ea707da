/*
 * Stand-in for the XListView (a pull-to-refresh, load-more list) bundled with the daimajia swipe
 * library package (com.daimajia.swipe), which cannot be had. Written from what the app's screens
 * use: setPullRefreshEnable, setPullLoadEnable, setXListViewListener, stopRefresh, stopLoadMore,
 * setRefreshTime, plus ListView's own members.
 * It is a ListView whose first row (position 0) is its refresh header, so item clicks count it (the
 * screens take position - 1, or - 2 with one more header of their own), and whose last row is a
 * "查看更多" footer. A refresh starts when a finger goes down while the list shows its top and comes
 * up at least PULL_DISTANCE_DP lower (pull refresh enabled); loading more starts on a click on the
 * footer, or when a finger goes down while the list shows its end and comes up at least
 * PULL_DISTANCE_DP higher (pull load enabled). The listener is called at once; stopRefresh and
 * stopLoadMore end them.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {

	/**
	 * Told when the list is pulled down to refresh and when more rows are asked for.
	 */
	public interface IXListViewListener {

		public void onRefresh();

		public void onLoadMore();
	}

	private static final int PULL_DISTANCE_DP = 60;

	private IXListViewListener mListViewListener;

	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	private TextView mFooterView;

	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = false;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;

	private float mDownY;
	private boolean mDownAtTop;
	private boolean mDownAtEnd;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);

		// The rows are wrapped so that a hidden hint leaves a row of no height.
		LinearLayout header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		header.setGravity(Gravity.CENTER_HORIZONTAL);
		// The library's header shows a pull hint, a release hint and an arrow while the finger
		// moves. This stub shows only a refreshing hint, and only once a refresh has started.
		mHeaderHintView = new TextView(context);
		mHeaderHintView.setText("正在刷新...");
		mHeaderHintView.setPadding(padding, padding, padding, 0);
		mHeaderHintView.setVisibility(View.GONE);
		mHeaderTimeView = new TextView(context);
		mHeaderTimeView.setPadding(padding, 0, padding, padding);
		mHeaderTimeView.setVisibility(View.GONE);
		header.addView(mHeaderHintView);
		header.addView(mHeaderTimeView);
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER_HORIZONTAL);
		mFooterView = new TextView(context);
		mFooterView.setText("查看更多");
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setPadding(padding, padding, padding, padding);
		mFooterView.setVisibility(View.GONE);
		mFooterView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(mFooterView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	/**
	 * Shows or hides the "查看更多" footer.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mPullLoading = false;
		}
		mFooterView.setText("查看更多");
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * Ends a running refresh and hides its hint.
	 */
	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderHintView.setVisibility(View.GONE);
		mHeaderTimeView.setVisibility(View.GONE);
	}

	/**
	 * Ends a running load; the footer asks for more again.
	 */
	public void stopLoadMore() {
		mPullLoading = false;
		mFooterView.setText("查看更多");
	}

	/**
	 * The time of the last refresh, shown under the hint while refreshing.
	 */
	public void setRefreshTime(String time) {
		mHeaderTimeView.setText("最后更新：" + time);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mDownAtTop = isAtTop();
			mDownAtEnd = isAtEnd();
			break;
		case MotionEvent.ACTION_UP:
			// Unlike the library list, whose header and footer follow the finger and spring back,
			// nothing moves during the pull. Refresh or load is decided only from the distance
			// when the finger lifts.
			float distance = event.getY() - mDownY;
			float minDistance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
			if (distance >= minDistance && mDownAtTop) {
				startRefresh();
			} else if (-distance >= minDistance && mDownAtEnd) {
				startLoadMore();
			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	private boolean isAtTop() {
		if (getChildCount() == 0) {
			return true;
		}
		return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop();
	}

	private boolean isAtEnd() {
		if (getChildCount() == 0) {
			return true;
		}
		View last = getChildAt(getChildCount() - 1);
		return getLastVisiblePosition() == getCount() - 1
				&& last.getBottom() <= getHeight() - getPaddingBottom();
	}

	private void startRefresh() {
		if (!mEnablePullRefresh || mPullRefreshing) {
			return;
		}
		mPullRefreshing = true;
		mHeaderHintView.setVisibility(View.VISIBLE);
		mHeaderTimeView.setVisibility(mHeaderTimeView.length() > 0 ? View.VISIBLE : View.GONE);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}
}
