/*
 * Stand-in for the swipe row layout of the daimajia swipe library (com.daimajia.swipe), which
 * cannot be had. Written from what the app's adapters use: setSwipeEnabled, addSwipeListener,
 * setOnDoubleClickListener, close (and open).
 * Layouts name it by full class name with two children: the FIRST child is the bottom (menu) view,
 * the LAST child is the surface view drawn over it. Closed, the bottom view is INVISIBLE; open()
 * makes it VISIBLE and slides the surface left by the bottom view's width. With swiping enabled, a
 * finger moved left by more than SWIPE_DISTANCE_DP opens the row and moved right closes it; a tap
 * on a closed row is passed on as an item click of the enclosing list, a tap on the surface of an
 * open row closes it, and two taps within the double-tap time call the DoubleClickListener.
 */
package com.daimajia.swipe;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

	/**
	 * Told when the row opens or closes.
	 */
	public static interface SwipeListener {

		/**
		 * The library's SwipeListener also has onStartOpen, onStartClose, onUpdate and
		 * onHandRelease. This interface and the stub's callers have only open and close.
		 */
		public void onOpen(SwipeLayout layout);

		public void onClose(SwipeLayout layout);
	}

	/**
	 * Told of a double tap; surface is false when the tap was on the revealed bottom view.
	 */
	public static interface DoubleClickListener {

		public void onDoubleClick(SwipeLayout layout, boolean surface);
	}

	private static final int SWIPE_DISTANCE_DP = 30;

	private boolean mSwipeEnabled = true;
	private boolean mOpen = false;
	private List<SwipeListener> mSwipeListeners = new ArrayList<SwipeListener>();
	private DoubleClickListener mDoubleClickListener;

	private float mDownX;
	private float mDownY;
	private boolean mSwiping;
	private boolean mChildHandledDown;
	private long mLastTapTime;

	public SwipeLayout(Context context) {
		super(context);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		showState();
	}

	private View getSurfaceView() {
		return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
	}

	private View getBottomView() {
		return getChildCount() < 2 ? null : getChildAt(0);
	}

	public boolean isSwipeEnabled() {
		return mSwipeEnabled;
	}

	public void setSwipeEnabled(boolean enabled) {
		mSwipeEnabled = enabled;
	}

	public void addSwipeListener(SwipeListener listener) {
		mSwipeListeners.add(listener);
	}

	public void setOnDoubleClickListener(DoubleClickListener listener) {
		mDoubleClickListener = listener;
	}

	public boolean isOpen() {
		return mOpen;
	}

	/**
	 * Reveals the bottom view.
	 */
	public void open() {
		// The library's open() slides the surface over with an animation by default. Here it jumps
		// to the open position at once.
		if (mOpen) {
			return;
		}
		mOpen = true;
		showState();
		for (SwipeListener listener : new ArrayList<SwipeListener>(mSwipeListeners)) {
			listener.onOpen(this);
		}
	}

	/**
	 * Covers the bottom view with the surface again.
	 */
	public void close() {
		if (!mOpen) {
			return;
		}
		mOpen = false;
		showState();
		for (SwipeListener listener : new ArrayList<SwipeListener>(mSwipeListeners)) {
			listener.onClose(this);
		}
	}

	/**
	 * Sets the state without telling the listeners (a recycled row taking its item's state).
	 */
	void setOpenQuietly(boolean open) {
		mOpen = open;
		showState();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		showState();
	}

	private void showState() {
		View surface = getSurfaceView();
		View bottom = getBottomView();
		if (surface == null || bottom == null) {
			return;
		}
		bottom.setVisibility(mOpen ? View.VISIBLE : View.INVISIBLE);
		// The surface only ever moves left to reveal the bottom view. The library also lets the
		// bottom view sit on other drag edges, set through its drag-edge settings.
		surface.setTranslationX(mOpen ? -bottom.getWidth() : 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (!mSwipeEnabled) {
			return super.dispatchTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mSwiping = false;
			mChildHandledDown = super.dispatchTouchEvent(event);
			// The row keeps the gesture so that it can tell a swipe from a tap.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mSwiping) {
				float dx = event.getX() - mDownX;
				float dy = event.getY() - mDownY;
				if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
						&& Math.abs(dx) > Math.abs(dy)) {
					mSwiping = true;
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
					cancelChildren(event);
				}
			}
			if (!mSwiping && mChildHandledDown) {
				super.dispatchTouchEvent(event);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mSwiping) {
				float dx = event.getX() - mDownX;
				float minDistance = SWIPE_DISTANCE_DP * getResources().getDisplayMetrics().density;
				if (dx <= -minDistance) {
					open();
				} else if (dx >= minDistance) {
					close();
				}
				mSwiping = false;
				return true;
			}
			if (mChildHandledDown) {
				super.dispatchTouchEvent(event);
			} else {
				onTap(event.getX());
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (!mSwiping && mChildHandledDown) {
				super.dispatchTouchEvent(event);
			}
			mSwiping = false;
			return true;
		default:
			if (!mSwiping && mChildHandledDown) {
				super.dispatchTouchEvent(event);
			}
			return true;
		}
	}

	private void cancelChildren(MotionEvent event) {
		if (mChildHandledDown) {
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
			mChildHandledDown = false;
		}
	}

	private void onTap(float x) {
		long now = System.currentTimeMillis();
		boolean doubleTap = now - mLastTapTime <= ViewConfiguration.getDoubleTapTimeout();
		mLastTapTime = doubleTap ? 0 : now;
		View surface = getSurfaceView();
		boolean onSurface = surface == null
				|| (x >= surface.getLeft() + surface.getTranslationX() && x < surface.getRight()
						+ surface.getTranslationX());
		if (doubleTap && mDoubleClickListener != null) {
			mDoubleClickListener.onDoubleClick(this, onSurface);
			return;
		}
		if (mOpen) {
			if (onSurface) {
				close();
			}
			return;
		}
		performItemClick();
	}

	/**
	 * Passes a tap on the row to the list that holds it, as an item click.
	 */
	private void performItemClick() {
		View row = this;
		ViewParent parent = getParent();
		while (parent instanceof View && !(parent instanceof AdapterView)) {
			row = (View) parent;
			parent = parent.getParent();
		}
		if (parent instanceof AdapterView) {
			AdapterView<?> adapterView = (AdapterView<?>) parent;
			int position = adapterView.getPositionForView(row);
			if (position != AdapterView.INVALID_POSITION) {
				adapterView.performItemClick(row, position, adapterView.getItemIdAtPosition(position));
			}
		} else {
			performClick();
		}
	}
}
