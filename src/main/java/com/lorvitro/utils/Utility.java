/*
 * Sets a ListView's height to the sum of its rows, each measured unconstrained from a fresh
 * adapter view, plus the dividers between them.
 */
package com.lorvitro.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView 工具
 */
public class Utility {

	/**
	 * 把 ListView 的高度设为所有行高之和加分隔线，用于 ScrollView 中的 ListView。
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// There is one divider fewer than rows: 3 rows of 50 with a divider of 2 give 154, and an
		// empty adapter gives 0.
		params.height = totalHeight + listView.getDividerHeight()
				* Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}
}
