// Stand-in for SwipeListView's BaseSwipeListViewListener (com.fortysevendeg, not served by any
// registry): the callbacks of a SwipeListView, each empty until overridden.
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener {
	public void onOpened(int position, boolean toRight) {
	}

	public void onClosed(int position, boolean fromRight) {
	}

	public void onClickFrontView(int position) {
	}

	public void onDismiss(int[] reverseSortedPositions) {
	}
}
