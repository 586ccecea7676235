/*
 * A centred horizontal cell whose only TextView, added in the constructor, carries the tab's text,
 * text size, colour and any compound drawables; the background setter applies to the whole cell.
 */
package com.lorvitro.view.tab;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab of MyTabLayout: a cell holding its text as child 0, with an optional drawable under it.
 */
public class TabItemView extends LinearLayout {

	private TextView mTextView;

	public TabItemView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		mTextView = new TextView(context);
		mTextView.setGravity(Gravity.CENTER);
		addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * index is ignored; only the text is set.
	 */
	public void init(int index, String text) {
		mTextView.setText(text);
	}

	public void setTabTextSize(int size) {
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	public void setTabTextColor(int color) {
		mTextView.setTextColor(color);
	}

	public void setTabBackgroundDrawable(Drawable d) {
		setBackgroundDrawable(d);
	}

	/**
	 * setCompoundDrawables draws nothing for a drawable without bounds, so each non-null drawable
	 * is first sized to its intrinsic width and height.
	 */
	public void setTabCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		for (Drawable d : new Drawable[] { left, top, right, bottom }) {
			if (d != null) {
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			}
		}
		mTextView.setCompoundDrawables(left, top, right, bottom);
	}
}
