// Stand-in for AndBase's AbSlidingPlayView (com.ab, not served by any registry): a carousel. Each
// addView(View) adds a page to a ViewPager, dots under it mark the current page, startPlay() turns
// the page every few seconds until stopPlay(), and a tap on a page reports its position.
package com.ab.view.sliding;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ab.view.listener.AbOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class AbSlidingPlayView extends FrameLayout {
	private static final long PLAY_DELAY = 5000;

	private final List<View> mPages = new ArrayList<View>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private ViewPager mViewPager;
	private LinearLayout mNavLayout;
	private AbOnItemClickListener mItemClickListener;
	private ScrollView mParentScrollView;

	private final Runnable mPlayRunnable = new Runnable() {
		@Override
		public void run() {
			if (mPages.size() > 1) {
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mPages.size(), true);
			}
			mHandler.postDelayed(this, PLAY_DELAY);
		}
	};

	public AbSlidingPlayView(Context context) {
		super(context);
		init(context);
	}

	public AbSlidingPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mViewPager = new ViewPager(context);
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mPages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = mPages.get(position);
				if (page.getParent() != null) {
					((ViewGroup) page.getParent()).removeView(page);
				}
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateNav();
			}
		});
		mViewPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mParentScrollView != null) {
					int action = event.getAction();
					mParentScrollView.requestDisallowInterceptTouchEvent(
							action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
				}
				return false;
			}
		});
		super.addView(mViewPager, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mNavLayout = new LinearLayout(context);
		int pad = dp(6);
		mNavLayout.setPadding(pad, pad, pad, pad);
		super.addView(mNavLayout, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density);
	}

	/** Adds a page; a tap on it reports its position to the AbOnItemClickListener. */
	@Override
	public void addView(View page) {
		final int position = mPages.size();
		mPages.add(page);
		page.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onClick(position);
				}
			}
		});
		View dot = new View(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
		lp.leftMargin = dp(3);
		lp.rightMargin = dp(3);
		mNavLayout.addView(dot, lp);
		mViewPager.getAdapter().notifyDataSetChanged();
		updateNav();
	}

	/** Drops every page and its dot. */
	@Override
	public void removeAllViews() {
		mPages.clear();
		mNavLayout.removeAllViews();
		mViewPager.setAdapter(mViewPager.getAdapter());
	}

	public void addViews(List<View> pages) {
		for (View page : pages) {
			addView(page);
		}
	}

	/** Current page's dot white, the others grey. */
	private void updateNav() {
		int current = mViewPager.getCurrentItem();
		for (int i = 0; i < mNavLayout.getChildCount(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == current ? 0xFFFFFFFF : 0xFF888888);
			mNavLayout.getChildAt(i).setBackground(dot);
		}
	}

	public void setNavHorizontalGravity(int gravity) {
		LayoutParams lp = (LayoutParams) mNavLayout.getLayoutParams();
		lp.gravity = Gravity.BOTTOM | (gravity & Gravity.HORIZONTAL_GRAVITY_MASK);
		mNavLayout.setLayoutParams(lp);
	}

	public void setParentScrollView(ScrollView parentScrollView) {
		mParentScrollView = parentScrollView;
	}

	public void setOnItemClickListener(AbOnItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void startPlay() {
		mHandler.removeCallbacks(mPlayRunnable);
		mHandler.postDelayed(mPlayRunnable, PLAY_DELAY);
	}

	public void stopPlay() {
		mHandler.removeCallbacks(mPlayRunnable);
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}
}
