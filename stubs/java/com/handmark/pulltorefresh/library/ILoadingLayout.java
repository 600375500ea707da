/*
 * Stand-in for the loading-layout interface of the pull-to-refresh library
 * (com.handmark.pulltorefresh.library), which cannot be had. Callers reach it through
 * PullToRefreshBase.getLoadingLayoutProxy() and set the "last updated" label.
 */
package com.handmark.pulltorefresh.library;

/**
 * The library interface also sets pull, release and refreshing labels, the loading drawable and
 * the typeface; only the last-updated label exists here.
 */
public interface ILoadingLayout {

	/**
	 * Shown under the refreshing text while a refresh runs.
	 */
	public void setLastUpdatedLabel(CharSequence label);
}
