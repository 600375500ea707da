/*
 * Stand-in for the swipe list adapter base of the daimajia swipe library (com.daimajia.swipe),
 * which cannot be had. getView calls generateView once per row view, then fillValues for every
 * bind; the row's SwipeLayout (found by getSwipeLayoutResourceId) is handed to the item manager,
 * which tags it with a SwipeItemMangerImpl.ValueBox under that id.
 */
package com.daimajia.swipe;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class BaseSwipeAdapter extends BaseAdapter {

	protected SwipeItemMangerImpl mItemManger = new SwipeItemMangerImpl();

	/**
	 * The id of the SwipeLayout inside the row view.
	 */
	public abstract int getSwipeLayoutResourceId(int position);

	/**
	 * Builds a new row view; called only when no view can be reused.
	 */
	public abstract View generateView(int position, ViewGroup parent);

	/**
	 * Shows the item at position in a row view built by generateView.
	 */
	public abstract void fillValues(int position, View convertView);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = generateView(position, parent);
		}
		int swipeResourceId = getSwipeLayoutResourceId(position);
		View swipeLayout = v.findViewById(swipeResourceId);
		// When the id finds no SwipeLayout, this stub just skips binding. The library's item
		// manager throws an IllegalStateException instead.
		if (swipeLayout instanceof SwipeLayout) {
			mItemManger.bind((SwipeLayout) swipeLayout, swipeResourceId, position);
		}
		fillValues(position, v);
		return v;
	}
}
