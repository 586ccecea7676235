/*
 * Flattens a list of Category groups into one scrolling list, in which each group gives a header
 * row for its store followed by voucher rows. Every position lookup walks the groups, subtracting
 * each group's getItemCount until the position falls inside one; index 0 within a group is its
 * header. The last row of a group can carry a button that raises the group's display limit to its
 * full count and refreshes the list, which then reads the counts again. Header rows are disabled
 * for clicks and use their own view type, so recycled views match their layout.
 */
package com.lorvitro.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvitro.entity.Category;
import com.lorvitro.entity.Store;
import com.lorvitro.entity.Voucher;
import com.lorvitro.utils.BitmapHelp;
import com.lorvitro.utils.SharePrefereceHelper;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysalio.panjintong.R;

import java.util.List;

public class VoucherCategoryAdapter<T> extends BaseAdapter {

	private List<Category<T>> mListData;

	private LayoutInflater mInflater;
	private Context mContext;

	private BitmapUtils mBitmapUtils;

	private boolean showIcon;

	private static final int TYPE_CATEGORY_ITEM = 0;
	private static final int TYPE_ITEM = 1;

	public VoucherCategoryAdapter(List<Category<T>> mListData, Context mContext) {
		this.mListData = mListData;
		this.mInflater = LayoutInflater.from(mContext);
		this.mContext = mContext;

		mBitmapUtils = BitmapHelp.getBitmapUtils(mContext);
		showIcon = SharePrefereceHelper.getInstance(mContext).isShowPic();
	}

	@Override
	public int getCount() {
		// Sum of each group's getItemCount, which includes the header row, since index 0 of each
		// group is the header.
		int count = 0;
		if (mListData != null) {
			for (Category<T> category : mListData) {
				count += category.getItemCount();
			}
			return count;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {

		Object o = null;
		// Example with groups of 3 and 4 rows: position 4 gives categoryIndex 4 in the first
		// group, which is not below 3. It then gives 4 - 3 = 1 in the second group, so the result
		// is that group's getItem(1).
		if (mListData == null || position < 0 || position > getCount()) {
			return o;
		}
		int categroyFirstIndex = 0;
		int categoryIndex, size;
		for (Category<T> category : mListData) {
			size = category.getItemCount();
			categoryIndex = position - categroyFirstIndex;
			if (categoryIndex < size) {
				return (categoryIndex == 0) ? category.getSeller()
						: category.getItem(categoryIndex);
			}
			categroyFirstIndex += size;
		}
		return o;
	}

	@Override
	public int getItemViewType(int position) {
		if (mListData == null || position < 0 || position > getCount()) {
			return TYPE_ITEM;
		}

		int categroyFirstIndex = 0;
		int categoryIndex, size;
		for (Category<T> category : mListData) {
			size = category.getItemCount();
			categoryIndex = position - categroyFirstIndex;
			// A position is a header only when it lands exactly on some group's first index; with
			// groups of 3 and 4 rows those are positions 0 and 3.
			if (categoryIndex == 0) {
				return TYPE_CATEGORY_ITEM;
			}
			categroyFirstIndex += size;
		}
		return TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		// Two layouts: store headers and voucher rows.
		return 2;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows are not clickable.
		return getItemViewType(position) != TYPE_CATEGORY_ITEM;
	}

	/**
	 * Returns the group index when position is the last row of its group and
	 * getCategoryItemCount() exceeds getItemCount() - 1, otherwise -1. Example: a group with
	 * getItemCount 3 and getCategoryItemCount 5 matches at its index 2, since 5 > 2.
	 */
	public int getCategemMoreIndex(int position) {
		if (mListData == null || position < 0 || position > getCount()) {
			return -1;
		}
		int categroyFirstIndex = 0;
		int categoryIndex, size;
		Category<T> category;
		for (int i = 0; i < mListData.size(); i++) {
			category = mListData.get(i);
			size = category.getItemCount();
			categoryIndex = position - categroyFirstIndex;
			if (categoryIndex == size - 1
					&& category.getCategoryItemCount() > size - 1) {
				return i;
			}
			categroyFirstIndex += size;
		}
		return -1;
	}

	/**
	 * Index of the group that contains position, whether the row is a header or a voucher.
	 */
	public int getCategoryIndex(int position) {
		if (mListData == null || position < 0 || position > getCount()) {
			return -1;
		}
		int categroyFirstIndex = 0;
		int categoryIndex, size;
		Category<T> category;
		for (int i = 0; i < mListData.size(); i++) {
			category = mListData.get(i);
			size = category.getItemCount();
			categoryIndex = position - categroyFirstIndex;
			if (categoryIndex < size) {
				return i;
			}
			categroyFirstIndex += size;
		}
		return -1;
	}

	static class ViewHolder {
		@ViewInject(R.id.iv_icon)
		ImageView ivIcon;

		@ViewInject(R.id.tv_voucherName)
		TextView tvName;

		@ViewInject(R.id.tv_cur_price)
		TextView tvCurPrice;

		@ViewInject(R.id.tv_org_price)
		TextView tvOrgPrice;

		@ViewInject(R.id.tv_order_count)
		TextView tvCount;

		@ViewInject(R.id.check_more)
		Button checkMore;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		TextView tvName;
		TextView tvDistance;
		final int type = getItemViewType(position);
		switch (type) {
		case TYPE_CATEGORY_ITEM:
			// Header views get no holder and are looked up on each bind; the separate view type
			// keeps voucher rows from being recycled here.
			Object objs = getItem(position);
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.lv_voucher_category_item, null);
			}
			if (objs instanceof Store) {
				Store seller = (Store) objs;
				tvName = (TextView) convertView
						.findViewById(R.id.tv_categoryName);
				tvDistance = (TextView) convertView
						.findViewById(R.id.tv_distance);
				tvName.setText(seller.getStoreName());
				tvDistance.setText(seller.getDistance());
			}
			break;
		case TYPE_ITEM:
			Object obj = getItem(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.lv_voucher_item, null);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Non-Voucher items leave the recycled row's old content in place.
			if (!(obj instanceof Voucher)) {
				break;
			}

			Voucher voucher = (Voucher) obj;
			if (showIcon) {
				mBitmapUtils.display(holder.ivIcon, voucher.getIconUrl());
			} else {
				holder.ivIcon.setBackgroundResource(R.drawable.image_error);
			}
			holder.tvName.setText(voucher.getName());
			holder.tvCurPrice.setText(voucher.getCurPrice());
			holder.tvOrgPrice.setText(voucher.getOrgPrice());
			// setFlags replaces all paint flags with strike-through only.
			holder.tvOrgPrice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			holder.tvCount.setText(voucher.getOrderCount());

			final int entireIndex = getCategemMoreIndex(position);
			if (entireIndex > -1) {
				// Example: getCategoryItemCount 5 and getItemCount 3 give 5 - 3 + 1 = 3, shown as
				// "查看其它3个优惠券" ("view the other 3 coupons").
				int moreCount = mListData.get(entireIndex)
						.getCategoryItemCount()
						- mListData.get(entireIndex).getItemCount() + 1;
				holder.checkMore.setVisibility(View.VISIBLE);
				holder.checkMore.setText("查看其它" + moreCount + "个优惠券");
				holder.checkMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Raising the limit to the full count and then calling
						// notifyDataSetChanged makes the list rerun getCount and the lookups above
						// with the group's new size.
						mListData.get(entireIndex).setMaxItemDisplay(
								mListData.get(entireIndex)
										.getCategoryItemCount());

						//刷新界面适配器数据集
						notifyDataSetChanged();
					}
				});
			} else {
				holder.checkMore.setVisibility(View.GONE);
			}
			break;
		}
		return convertView;
	}
}
