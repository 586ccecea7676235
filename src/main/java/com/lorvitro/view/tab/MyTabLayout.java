/*
 * Builds a horizontal row of equal-width tabs from a list of strings and keeps one of them styled
 * as selected. addItemViews appends texts and calls notifyTabDataSetChanged, which rebuilds every
 * child view and then reapplies the selection. setCurrentItem recolours each tab's text and swaps
 * its bottom drawable between the normal and the checked line. An optional trailing tab drawn with
 * mTabdDrawable reports clicks without changing the selection. setTabdDrawable and
 * setTabTextSelectColor take effect only at the next rebuild or selection change.
 */
package com.lorvitro.view.tab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysalio.panjintong.R;

import java.util.ArrayList;
import java.util.List;

public class MyTabLayout extends LinearLayout {
	
	private static final String TAG = "MyTabLayout";

	private int tabTextSize = 13;

	private int tabTextColor = Color.BLACK;

	private int tabTextSelectColor = Color.BLACK;

	private Context mContext;

	private List<String> tabItemTextList;

	// 当前选中的item
	private int mSelectedIndex;

	// item点击回调
	private OnTabItemClickListener onTabItemClickListener;

	// 添加在尾部的一个按钮，如更过按钮
	private Drawable mTabdDrawable;
	//补充底下Drawable
	private Drawable mDrawableBottom;
	private Drawable mSelectDrawable;
	

	public MyTabLayout(Context context) {
		this(context, null);
	}

	public MyTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(255, 255, 255));
		tabItemTextList = new ArrayList<String>();
		// The selected text colour and both line drawables come from app resources and replace the
		// defaults before any tab exists.
		tabTextSelectColor = context.getResources().getColor(R.color.value_yellow);
		mDrawableBottom  = context.getResources().getDrawable(R.drawable.line_normal);
		mSelectDrawable = context.getResources().getDrawable(R.drawable.line_checked);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthModel = MeasureSpec.getMode(widthMeasureSpec);
		if (widthModel == MeasureSpec.EXACTLY) {
		}
	}

	/**
	 * 添加一个tab，并指定其下标
	 * 
	 * @param text
	 * @param index
	 *            下标
	 */
	public void addTab(String text, int index) {
		addTab(text, index, null);
	}

	/**
	 * backDrawable decides the tab's role: null gives a normal tab that selects itself on click,
	 * and non-null gives a trailing action tab that only reports the click.
	 */
	private void addTab(String textString, final int index,
			final Drawable backDrawable) {
		TabItemView tabItemView = new TabItemView(mContext);

		tabItemView.setTabTextSize(tabTextSize);

		tabItemView.setTabTextColor(tabTextColor);

		tabItemView.init(index, textString);

		if (backDrawable != null) {
			tabItemView.setTabBackgroundDrawable(backDrawable);
		}

		tabItemView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (backDrawable == null) {
					setCurrentItem(index);
				}
				if (onTabItemClickListener != null) {
					onTabItemClickListener.onItemClick(index, v);
				}
			}
		});

		// Width 0 with weight 1 splits the row equally; e.g. four tabs each get a quarter of the
		// width.
		addView(tabItemView, new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1.0f));
	}

	/**
	 * 构建数据
	 */
	public void notifyTabDataSetChanged() {
		// Every child is removed and rebuilt, so calling this again never stacks duplicate views.
		removeAllViews();
		int count = tabItemTextList.size();
		for (int i = 0; i < count; i++) {
			if (i < count - 1) {
				addTab(tabItemTextList.get(i), i);
			} else {
				if (mTabdDrawable != null) {
					addTab(tabItemTextList.get(i), i, mTabdDrawable);
				}
			}
		}
		if (mSelectedIndex > count) {
			mSelectedIndex = count - 1;
		}
		// Selection is reapplied after the rebuild because the new views have not yet had the
		// selected colour or line applied.
		setCurrentItem(mSelectedIndex);
		requestLayout();
	}

	/**
	 * 设置当前被选中的item
	 */
	public void setCurrentItem(int item) {
		this.mSelectedIndex = item;
		View view;
		// Stops before the trailing drawable tab, which is never restyled here.
		for (int i = 0, tabCount = mTabdDrawable != null ? getChildCount() - 1 : getChildCount(); i < tabCount; i++) {
			view = getChildAt(i);
			TabItemView tabItemView = (TabItemView) view;
			boolean isSelected = false;
			// Only the child whose position equals item is selected; an item outside the range
			// leaves every tab unselected.
			if (i == item) {
				isSelected = true;
			}
			tabItemView.setSelected(isSelected);
			//补充TextView底部的Drawable
			TextView tvText = (TextView)tabItemView.getChildAt(0);
			if(isSelected){
				tvText.setTextColor(tabTextSelectColor);
				tabItemView.setTabCompoundDrawables(null, null, null, mSelectDrawable);
			}else{
				tvText.setTextColor(tabTextColor);
				tabItemView.setTabCompoundDrawables(null, null, null, mDrawableBottom);
			}
		}
	}

	/**
	 * 1 添加所有项
	 * 2 之后即可  notifyTabDataSetChanged()，这里只传递了数据，即有数据了
	 */
	public void addItemViews(List<String> list) {
		// Texts are appended to any already held, then the whole row is rebuilt.
		tabItemTextList.addAll(list);
		notifyTabDataSetChanged();
	}

	/**
	 * 字体选中时的颜色
	 */
	public void setTabTextSelectColor(int tabTextSelectColor) {
		this.tabTextSelectColor = tabTextSelectColor;
	}

	/**
	 * 设置 tab 点击事件接口
	 */
	public void setOnTabItemClickListener(
			OnTabItemClickListener tabItemClickListener) {
		this.onTabItemClickListener = tabItemClickListener;
	}

	public void setTabdDrawable(Drawable mTabdDrawable) {
		this.mTabdDrawable = mTabdDrawable;
	}

	/**
	 * 实现此接口， 取得被点击的 item
	 */
	public interface OnTabItemClickListener {
		public void onItemClick(int item, View itemView);
	}
}
