/*
 * Stand-in for the pull-to-refresh base view of the pull-to-refresh library
 * (com.handmark.pulltorefresh.library), which cannot be had. Written from what the app's screens
 * use: Mode, OnRefreshListener2, setMode, setOnRefreshListener, onRefreshComplete,
 * getRefreshableView and getLoadingLayoutProxy.
 * It is a vertical LinearLayout holding the refreshable view. A pull is a plain gesture: a finger
 * that goes down while the view shows its start (or end) and comes up at least PULL_DISTANCE_DP
 * lower (or higher) starts a refresh, if the mode allows that side and no refresh is running; the
 * listener's onPullDownToRefresh (or onPullUpToRefresh) is called at once. onRefreshComplete ends
 * it.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Which pulls start a refresh.
	 */
	public static enum Mode {
		/**
		 * The library's Mode also has MANUAL_REFRESH_ONLY and the older PULL_DOWN_TO_REFRESH and
		 * PULL_UP_TO_REFRESH names, which are missing here.
		 */
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/**
	 * Told which way the view was pulled.
	 */
	public static interface OnRefreshListener2<V extends View> {

		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int PULL_DISTANCE_DP = 60;

	private T mRefreshableView;
	private LoadingLayout mLoadingLayout;
	private LinearLayout mLoadingRow;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mOnRefreshListener;
	private boolean mRefreshing = false;

	private float mDownY;
	private boolean mDownAtStart;
	private boolean mDownAtEnd;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mLoadingLayout = new LoadingLayout(context);
		// The row is a wrapper, so that it has no height while the text is hidden.
		mLoadingRow = new LinearLayout(context);
		mLoadingRow.addView(mLoadingLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		// The library adds header and footer loading layouts around the refreshable view itself.
		// Here the loading row is never added, so a subclass must place getLoadingView(), or the
		// text is never seen.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * Builds the view that is pulled; getLoadingView() may be placed into it.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * Whether the refreshable view shows its very start.
	 */
	protected abstract boolean isReadyForPullStart();

	/**
	 * Whether the refreshable view shows its very end.
	 */
	protected abstract boolean isReadyForPullEnd();

	/**
	 * The row that shows the refreshing text.
	 */
	protected final View getLoadingView() {
		return mLoadingRow;
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return mLoadingLayout;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	/**
	 * Only the two-way listener can be set. The library also accepts a single-method
	 * OnRefreshListener.
	 */
	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/**
	 * Ends the running refresh and hides the refreshing text.
	 */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mLoadingLayout.hide();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mDownAtStart = isReadyForPullStart();
			mDownAtEnd = isReadyForPullEnd();
			break;
		case MotionEvent.ACTION_UP:
			// Nothing follows the finger here, unlike the library, which drags the content and
			// reveals the loading layout during the pull. Only the distance at release counts.
			float distance = event.getY() - mDownY;
			float minDistance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
			if (distance >= minDistance && mDownAtStart && mMode.permitsPullFromStart()) {
				startRefresh(true);
			} else if (-distance >= minDistance && mDownAtEnd && mMode.permitsPullFromEnd()) {
				startRefresh(false);
			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	private void startRefresh(boolean fromStart) {
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		mLoadingLayout.show(fromStart);
		if (mOnRefreshListener != null) {
			if (fromStart) {
				mOnRefreshListener.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener.onPullUpToRefresh(this);
			}
		}
	}

	/**
	 * The refreshing text with the last updated label under it; hidden while no refresh runs.
	 */
	private static class LoadingLayout extends TextView implements ILoadingLayout {

		private CharSequence mLastUpdatedLabel;

		LoadingLayout(Context context) {
			super(context);
			int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
			setPadding(padding, padding, padding, padding);
			setGravity(android.view.Gravity.CENTER);
			setVisibility(View.GONE);
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mLastUpdatedLabel = label;
		}

		void show(boolean fromStart) {
			StringBuilder text = new StringBuilder(fromStart ? "正在刷新..." : "正在加载...");
			if (mLastUpdatedLabel != null && mLastUpdatedLabel.length() > 0) {
				text.append("\n最后更新：").append(mLastUpdatedLabel);
			}
			setText(text);
			setVisibility(View.VISIBLE);
		}

		void hide() {
			setVisibility(View.GONE);
		}
	}
}
