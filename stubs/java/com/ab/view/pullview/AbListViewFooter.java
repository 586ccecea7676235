// Stand-in for AndBase's AbListViewFooter (com.ab, not served by any registry): the "loading"
// row that AbPullToRefreshView shows under its list while a further page loads.
package com.ab.view.pullview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AbListViewFooter extends LinearLayout {

	public AbListViewFooter(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		TextView text = new TextView(context);
		text.setText("正在加载...");
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		text.setPadding(pad, pad, pad, pad);
		addView(text);
		hide();
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}
}
