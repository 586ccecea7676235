/*
 * Lays out one equal-width ToggleButton per title and keeps each given view wrapped in its own
 * FrameLayout. A tab click first closes any open popup; then, if the tab became checked, it checks
 * the tab again and shows its container in one shared PopupWindow that is half the screen high.
 * Every close goes through the popup's dismiss, and onDismiss is the single place that calls hide
 * on the view and unchecks the tab, which keeps both in step with the screen.
 */
package com.lorvitro.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import java.util.ArrayList;

/**
 * A row of toggle tabs. Checking a tab drops its view down in a popup below the row (and calls
 * ViewBaseAction.show on it); unchecking it, another tab, a tap outside or onPressBack closes the
 * popup (and calls hide).
 */
public class ExpandTabView extends LinearLayout implements PopupWindow.OnDismissListener {

	private ArrayList<ToggleButton> mToggleButtons = new ArrayList<ToggleButton>();
	private ArrayList<FrameLayout> mContainers = new ArrayList<FrameLayout>();
	private ArrayList<View> mViews = new ArrayList<View>();
	private PopupWindow mPopupWindow;
	/**
	 * This is the tab whose popup is open; onDismiss unchecks it and clears it together with
	 * mShownView.
	 */
	private ToggleButton mSelectedButton;
	private View mShownView;

	public ExpandTabView(Context context) {
		super(context);
	}

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** One tab per title, opening the view at the same index. */
	public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray) {
		removeAllViews();
		mToggleButtons.clear();
		mContainers.clear();
		// The list is kept as given and read by index in showPopup; textArray needs at least as
		// many entries as viewArray, and any extra titles are ignored.
		mViews = viewArray;
		for (int i = 0; i < viewArray.size(); i++) {
			FrameLayout container = new FrameLayout(getContext());
			container.addView(viewArray.get(i), new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mContainers.add(container);

			final ToggleButton tab = new ToggleButton(getContext());
			final int index = i;
			setButtonText(tab, textArray.get(i));
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click has already toggled the tab. Its new state is read before
					// closePopup, because dismissing runs onDismiss, which may uncheck this same
					// tab, so the tab is checked again afterwards.
					boolean open = tab.isChecked();
					closePopup();
					if (open) {
						tab.setChecked(true);
						mSelectedButton = tab;
						showPopup(index);
					}
				}
			});
			// A width of 0 with weight 1 shares the row equally among the tabs.
			addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			mToggleButtons.add(tab);
		}
	}

	public String getTitle(int position) {
		if (position < 0 || position >= mToggleButtons.size()) {
			return "";
		}
		return mToggleButtons.get(position).getText().toString();
	}

	public void setTitle(String title, int position) {
		if (position >= 0 && position < mToggleButtons.size()) {
			setButtonText(mToggleButtons.get(position), title);
		}
	}

	/** Closes an open popup; returns whether one was open. */
	public boolean onPressBack() {
		return closePopup();
	}

	private static void setButtonText(ToggleButton button, String text) {
		// textOn and textOff are set too, because ToggleButton swaps in these texts on each check
		// change and the title would otherwise be lost.
		button.setTextOn(text);
		button.setTextOff(text);
		button.setText(text);
	}

	private void showPopup(int index) {
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(getContext());
			mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			// The height is fixed from the screen height when the window is first made; later
			// shows reuse the same window.
			mPopupWindow.setHeight(getResources().getDisplayMetrics().heightPixels / 2);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
			mPopupWindow.setOutsideTouchable(true);
			// Being focusable and touchable outside lets the back key and taps outside dismiss the
			// popup, and both of these reach onDismiss.
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOnDismissListener(this);
		}
		mShownView = mViews.get(index);
		FrameLayout container = mContainers.get(index);
		// A container can still be attached from an earlier show, and a view can have only one
		// parent, so it is detached before being set as content.
		if (container.getParent() != null) {
			((ViewGroup) container.getParent()).removeView(container);
		}
		mPopupWindow.setContentView(container);
		if (mShownView instanceof ViewBaseAction) {
			((ViewBaseAction) mShownView).show();
		}
		// The popup is anchored to the tab row itself, so it opens just below it.
		mPopupWindow.showAsDropDown(this);
	}

	private boolean closePopup() {
		// Returns false when no popup has been made yet or none is showing.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			return true;
		}
		return false;
	}

	@Override
	public void onDismiss() {
		if (mShownView instanceof ViewBaseAction) {
			((ViewBaseAction) mShownView).hide();
		}
		mShownView = null;
		if (mSelectedButton != null) {
			mSelectedButton.setChecked(false);
			mSelectedButton = null;
		}
	}
}
