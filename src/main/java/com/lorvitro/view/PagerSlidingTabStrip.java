/*
 * Draws one equal-width tab per page of a ViewPager and keeps the tab colours and a bottom
 * indicator in step with the pager. setViewPager stores the pager, registers a PageListener and
 * builds the tabs through notifyDataSetChanged, which expects the pager to already have an
 * adapter. As the pager scrolls, PageListener writes mCurrentPosition and mCurrentPositionOffset
 * and asks for a redraw, and onDraw reads those two fields to place the indicator. Each page event
 * is then passed on to the optional delegate listener.
 */
package com.lorvitro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab titles of a ViewPager (from its adapter's getPageTitle), sharing the width. Tapping a tab
 * shows its page; the current tab has the selected text colour and, when indicatorHeight is above
 * 0, a bar under it that follows the scrolling. A line of underlineHeight runs along the bottom.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * ARGB colours. The two text colours mark the normal and the selected tab; the underline's
	 * alpha of 0x1A is about 10% opaque, so the line is a faint shade of black.
	 */
	private static final int TEXT_COLOR = 0xFF666666;
	private static final int SELECTED_TEXT_COLOR = 0xFFFF6600;
	private static final int INDICATOR_COLOR = 0xFFFF6600;
	private static final int UNDERLINE_COLOR = 0x1A000000;

	private LinearLayout mTabsContainer;
	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mDelegatePageListener;
	/**
	 * These hold the page index and the fraction, from 0 up to below 1, of the scroll toward the
	 * next page, as last reported by onPageScrolled; onDraw places the indicator between tab
	 * mCurrentPosition and the tab after it.
	 */
	private int mCurrentPosition;
	private float mCurrentPositionOffset;
	/**
	 * Heights are in pixels, and 0 or less turns off the indicator or the underline in onDraw; the
	 * constructor sets them from 3 dp and 1 dp.
	 */
	private int mIndicatorHeight;
	private int mUnderlineHeight;
	private Paint mPaint = new Paint();

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setFillViewport stretches the tab row to this view's width so the weighted tabs can
		// share it; setWillNotDraw(false) is needed for onDraw to run, because a ViewGroup skips
		// its own drawing by default.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		mTabsContainer = new LinearLayout(context);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		mIndicatorHeight = dp(3);
		mUnderlineHeight = dp(1);
	}

	/**
	 * Converts dp to pixels with the display density and truncates the result; at density 2.0,
	 * dp(3) gives 6 and dp(12) gives 24.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/**
	 * A new PageListener is added on every call, so calling this twice on one pager delivers each
	 * event twice.
	 */
	public void setViewPager(ViewPager pager) {
		mPager = pager;
		pager.addOnPageChangeListener(new PageListener());
		notifyDataSetChanged();
	}

	/**
	 * Only one delegate is kept: a later call replaces it, and null stops the forwarding.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mDelegatePageListener = listener;
	}

	public void setIndicatorHeight(int indicatorHeightPx) {
		mIndicatorHeight = indicatorHeightPx;
		invalidate();
	}

	public void setUnderlineHeight(int underlineHeightPx) {
		mUnderlineHeight = underlineHeightPx;
		invalidate();
	}

	/** Rebuilds the tabs from the pager's adapter. */
	public void notifyDataSetChanged() {
		// The tabs are rebuilt from scratch, so calling this again after the adapter changes drops
		// the old tab views along with their click listeners.
		mTabsContainer.removeAllViews();
		int count = mPager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			// Each click listener captures its own final copy of the index.
			final int position = i;
			TextView tab = new TextView(getContext());
			CharSequence title = mPager.getAdapter().getPageTitle(i);
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setPadding(dp(12), dp(12), dp(12), dp(12));
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 gives every tab an equal share of the row; four tabs in a 1080
			// px strip are 270 px each.
			mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0,
					LayoutParams.MATCH_PARENT, 1.0f));
		}
		// The indicator starts under the pager's current page; the offset keeps its old value
		// until the next scroll event.
		mCurrentPosition = mPager.getCurrentItem();
		updateTabStyles(mCurrentPosition);
	}

	/**
	 * Every child is cast to TextView, as notifyDataSetChanged builds them; a selected index
	 * outside the range leaves all tabs in the normal colour.
	 */
	private void updateTabStyles(int selected) {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			((TextView) mTabsContainer.getChildAt(i))
					.setTextColor(i == selected ? SELECTED_TEXT_COLOR : TEXT_COLOR);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		// The child-count check skips the indicator while no tabs are built or while the position
		// lies beyond them.
		if (mIndicatorHeight > 0 && mTabsContainer.getChildCount() > mCurrentPosition) {
			View tab = mTabsContainer.getChildAt(mCurrentPosition);
			float left = tab.getLeft();
			float right = tab.getRight();
			// During a swipe both edges slide toward the next tab. With tabs spanning 0–200 and
			// 200–400 and an offset of 0.25, left becomes 0 + 0.25 × 200 = 50 and right becomes
			// 200 + 0.25 × 200 = 250. The last tab has no next tab, so it is drawn where it
			// stands.
			if (mCurrentPositionOffset > 0f
					&& mCurrentPosition < mTabsContainer.getChildCount() - 1) {
				View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
				left += mCurrentPositionOffset * (next.getLeft() - left);
				right += mCurrentPositionOffset * (next.getRight() - right);
			}
			mPaint.setColor(INDICATOR_COLOR);
			canvas.drawRect(left, height - mIndicatorHeight, right, height, mPaint);
		}
		// The underline is drawn after the indicator, so its translucent colour covers the
		// indicator's bottom mUnderlineHeight pixels.
		if (mUnderlineHeight > 0) {
			mPaint.setColor(UNDERLINE_COLOR);
			canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height,
					mPaint);
		}
	}

	/**
	 * Each handler updates the strip before forwarding, so the delegate sees the strip already in
	 * its new state.
	 */
	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mCurrentPosition = position;
			mCurrentPositionOffset = positionOffset;
			invalidate();
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageScrolled(position, positionOffset,
						positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Only the text colours change here; the indicator's position comes from
			// onPageScrolled.
			updateTabStyles(position);
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageScrollStateChanged(state);
			}
		}
	}
}
