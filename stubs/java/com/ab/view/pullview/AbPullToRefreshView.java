// Stand-in for AndBase's AbPullToRefreshView (com.ab, not served by any registry): a vertical
// LinearLayout around one list. When the user scrolls the list to its last item (or anything calls
// footerLoad()), it shows its footer and asks the OnFooterLoadListener for the next page, once
// until onFooterLoadFinish(). Pull-down refresh is only a flag here: the code never listens for it.
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

public class AbPullToRefreshView extends LinearLayout {

	public interface OnFooterLoadListener {
		void onFooterLoad(AbPullToRefreshView view);
	}

	private AbListViewFooter mFooterView;
	private OnFooterLoadListener mFooterLoadListener;
	private boolean mPullRefreshEnable = true;
	private boolean mLoadMoreEnable = true;
	private boolean mLoading;

	public AbPullToRefreshView(Context context) {
		super(context);
		init();
	}

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		mFooterView = new AbListViewFooter(getContext());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Watches a list put inside this view for being scrolled to its last item. */
	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		if (!(child instanceof AbsListView)) {
			return;
		}
		LayoutParams lp = (LayoutParams) child.getLayoutParams();
		if (lp.height == LayoutParams.MATCH_PARENT) {
			// Leaves room below the list for the footer.
			lp.height = 0;
			lp.weight = 1;
		}
		((AbsListView) child).setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView list, int state) {
				if (state == SCROLL_STATE_IDLE && list.getCount() > 0
						&& list.getLastVisiblePosition() >= list.getCount() - 1) {
					footerLoad();
				}
			}

			@Override
			public void onScroll(AbsListView list, int first, int visible, int total) {
			}
		});
	}

	/** What pulling up at the end of the list does: asks the listener for the next page. */
	public void footerLoad() {
		if (!mLoadMoreEnable || mLoading || mFooterLoadListener == null) {
			return;
		}
		mLoading = true;
		mFooterView.show();
		mFooterLoadListener.onFooterLoad(this);
	}

	public void onFooterLoadFinish() {
		mLoading = false;
		mFooterView.hide();
	}

	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		mFooterLoadListener = listener;
	}

	public void setLoadMoreEnable(boolean enable) {
		mLoadMoreEnable = enable;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
	}

	public AbListViewFooter getFooterView() {
		return mFooterView;
	}
}
