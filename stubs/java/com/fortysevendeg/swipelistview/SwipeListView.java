// Stand-in for SwipeListView (com.fortysevendeg, not served by any registry): a ListView whose
// rows open to show what lies behind them. A row's front view is its topmost (last) child; a long
// press (when enabled) or openAnimate(position) slides it left until only offsetLeft pixels of it
// show, closeAnimate(position) slides it back, a tap on a row reports onClickFrontView, and
// dismiss(position) reports onDismiss for that row.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

public class SwipeListView extends ListView {
	public static final int SWIPE_MODE_LEFT = 3;
	public static final int SWIPE_ACTION_REVEAL = 0;

	private BaseSwipeListViewListener mListener;
	private int mSwipeMode = SWIPE_MODE_LEFT;
	private int mSwipeActionLeft = SWIPE_ACTION_REVEAL;
	private float mOffsetLeft;
	private long mAnimationTime = 200;
	private boolean mOpenOnLongPress;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListener != null) {
					mListener.onClickFrontView(position);
				}
			}
		});
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (!mOpenOnLongPress) {
					return false;
				}
				openAnimate(position);
				return true;
			}
		});
	}

	private View frontView(int position) {
		View row = getChildAt(position - getFirstVisiblePosition());
		if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
			return ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1);
		}
		return null;
	}

	public void openAnimate(int position) {
		View front = frontView(position);
		if (front != null && mSwipeMode != 0) {
			front.animate().translationX(mOffsetLeft - front.getWidth()).setDuration(mAnimationTime);
			if (mListener != null) {
				mListener.onOpened(position, false);
			}
		}
	}

	public void closeAnimate(int position) {
		View front = frontView(position);
		if (front != null && front.getTranslationX() != 0) {
			front.animate().translationX(0).setDuration(mAnimationTime);
			if (mListener != null) {
				mListener.onClosed(position, true);
			}
		}
	}

	public void dismiss(int position) {
		closeAnimate(position);
		if (mListener != null) {
			mListener.onDismiss(new int[] { position });
		}
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		mListener = listener;
	}

	public void setSwipeMode(int swipeMode) {
		mSwipeMode = swipeMode;
	}

	public void setSwipeActionLeft(int swipeActionLeft) {
		mSwipeActionLeft = swipeActionLeft;
	}

	public void setOffsetLeft(float offsetLeft) {
		mOffsetLeft = offsetLeft;
	}

	public void setAnimationTime(long animationTime) {
		mAnimationTime = animationTime;
	}

	public void setSwipeOpenOnLongPress(boolean openOnLongPress) {
		mOpenOnLongPress = openOnLongPress;
	}
}
