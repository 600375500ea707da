/*
 * Stand-in for the swipe item manager of the daimajia swipe library (com.daimajia.swipe), which
 * cannot be had. BaseSwipeAdapter uses it to tag each row's SwipeLayout with a ValueBox (tag key =
 * getSwipeLayoutResourceId) holding the position the row currently shows, as the app's adapters
 * read it back with swipeLayout.getTag(R.id.swipe). It keeps at most one row open: opening a row
 * closes the others, and a recycled row takes the open or closed state of the item it now shows.
 */
package com.daimajia.swipe;

import java.util.ArrayList;
import java.util.List;

public class SwipeItemMangerImpl {

	private static final int INVALID_POSITION = -1;

	/**
	 * Only a single open position is kept, like the library's Single mode; there is no Multiple
	 * mode that lets several rows stay open.
	 */
	private int mOpenPosition = INVALID_POSITION;
	private List<SwipeLayout> mShownLayouts = new ArrayList<SwipeLayout>();

	/**
	 * Ties a row's swipe layout to the position it now shows.
	 */
	public void bind(SwipeLayout swipeLayout, int swipeResourceId, int position) {
		ValueBox valueBox = (ValueBox) swipeLayout.getTag(swipeResourceId);
		if (valueBox == null) {
			valueBox = new ValueBox(position, swipeLayout);
			swipeLayout.setTag(swipeResourceId, valueBox);
			swipeLayout.addSwipeListener(valueBox);
			mShownLayouts.add(swipeLayout);
		} else {
			valueBox.position = position;
		}
		swipeLayout.setOpenQuietly(position == mOpenPosition);
	}

	/**
	 * The position a row shows, kept on the row's swipe layout.
	 */
	public class ValueBox extends SimpleSwipeListener {

		private int position;
		private SwipeLayout swipeLayout;

		ValueBox(int position, SwipeLayout swipeLayout) {
			this.position = position;
			this.swipeLayout = swipeLayout;
		}

		public int getPosition() {
			return position;
		}

		@Override
		public void onOpen(SwipeLayout layout) {
			mOpenPosition = position;
			for (SwipeLayout other : new ArrayList<SwipeLayout>(mShownLayouts)) {
				if (other != swipeLayout) {
					other.close();
				}
			}
		}

		@Override
		public void onClose(SwipeLayout layout) {
			if (mOpenPosition == position) {
				mOpenPosition = INVALID_POSITION;
			}
		}
	}
}
