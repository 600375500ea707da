/*
 * Stand-in for the swipe listener base class of the daimajia swipe library (com.daimajia.swipe),
 * which cannot be had. The app's adapters subclass it and override only what they need.
 */
package com.daimajia.swipe;

/**
 * Only onOpen and onClose exist here, unlike the library's listener, which also has start, update
 * and hand-release callbacks.
 */
public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

	@Override
	public void onOpen(SwipeLayout layout) {
	}

	@Override
	public void onClose(SwipeLayout layout) {
	}
}
