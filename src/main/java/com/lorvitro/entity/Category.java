package com.lorvitro.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the items of one list section, with a header at position 0, plus an optional banner, store
 * or type object. maxItemDisplay caps how many items are shown, and -1 means no cap.
 */
public class Category<T> {
	private int maxItemDisplay = -1;
	private Store mSeller;
	private Banner banner;
	private T obj;
	private List<T> mItemList = new ArrayList<T>();

	public Category(Banner obj, int maxItemDisplay) {
		this.banner = obj;
		this.maxItemDisplay = maxItemDisplay;
	}

	public Category(Store obj, int maxItemDisplay) {
		this.mSeller = obj;
		this.maxItemDisplay = maxItemDisplay;
	}
	public Category(T obj) {
		this.obj = obj;
	}

	public T getType() {
		return obj;
	}

	public Banner getBanner() {
		return banner;
	}

	public Store getSeller() {
		return mSeller;
	}

	public List<T> getItemLists() {
		return mItemList;
	}

	public void setItemLists(List<T> itemLists) {
		// Keeps the caller's list itself, so later changes to that list show here.
		this.mItemList = itemLists;
	}

	public void addItem(T item) {
		mItemList.add(item);
	}

	public T getItem(int position) {
		// Position 0 is the header slot, so position p maps to item p-1.
		return position == 0 ? null : mItemList.get(position - 1);
	}

	public int getCategoryItemCount() {
		return mItemList.size();
	}

	public int getItemCount() {
		int n;
		// Example: 5 items with cap 3 gives 3+1=4; with cap -1 it gives 5+1=6.
		if (maxItemDisplay < 0 || mItemList.size() < maxItemDisplay) {
			n = mItemList.size();
		} else {
			n = maxItemDisplay;
		}
		return n + 1;
	}

	public int getMaxItemDisplay() {
		return maxItemDisplay;
	}

	public void setMaxItemDisplay(int maxItemDisplay) {
		this.maxItemDisplay = maxItemDisplay;
	}

}
