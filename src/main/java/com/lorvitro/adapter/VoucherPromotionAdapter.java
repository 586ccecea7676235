/*
 * Flattens a list of categories into one list view, giving each category a block of rows whose
 * first row is a store header that can't be clicked and whose other rows are voucher cards.
 * getItem, getItemViewType, getCategoryIndex and getCategemMoreIndex each walk the categories in
 * order, summing getItemCount() to find the block a position falls in. getView uses those lookups
 * to bind rows. A "check more" button on a truncated category's last row raises that category's
 * display limit and refreshes the list.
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

public class VoucherPromotionAdapter<T> extends BaseAdapter {

	/**
	 * Categories in display order; each one's getItemCount() is the number of rows its block
	 * takes, header included, and the blocks are laid end to end.
	 */
	private List<Category<T>> mListData;
	private LayoutInflater mInflater;
	private static final int TYPE_CATEGORY_ITEM = 0;
	private static final int TYPE_ITEM = 1;
	private Context mContext;
	private BitmapUtils mBitmapUtils;
	private boolean showIcon;

	public VoucherPromotionAdapter(List<Category<T>> listData,Context context) {
		mListData = listData;
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mBitmapUtils = BitmapHelp.getBitmapUtils(context);
		// Read once here, so a changed picture setting only applies to adapters built afterwards.
		showIcon = SharePrefereceHelper.getInstance(context).isShowPic();
	}

	@Override
	public int getCount() {
		// Total rows is the sum of every category's row count, so counts 3 and 2 give 5; a null
		// list gives zero.
		int count = 0;
		if (mListData != null) {
			for (Category<T> category : mListData) {
				count += category.getItemCount();
			}
			return count;
		} else {
			return count;
		}
	}

	@Override
	public Object getItem(int position) {
		Object o = null;
		if (mListData != null && position >= 0
				&& position <= getCount()) {
			// Keeps the offset of each category's first row: with counts 3 and 2, position 4 gives
			// index 4 in the first block (not below 3), then 4-3=1 in the second, returning that
			// category's item 1. Index 0 returns the store.
			int categroyFirstIndex = 0;

			for (Category<T> category : mListData) {
				int size = category.getItemCount();
				int categoryIndex = position - categroyFirstIndex;
				if (categoryIndex < size) {
					return categoryIndex == 0 ? category.getSeller() : category
							.getItem(categoryIndex);
				}
				categroyFirstIndex += size;
			}
		}
		return o;
	}

	@Override
	public int getItemViewType(int position) {
		if (mListData != null && position >= 0
				&& position <= getCount()) {
			int categroyFirstIndex = 0;
			for (Category<T> category : mListData) {
				int size = category.getItemCount();
				int categoryIndex = position - categroyFirstIndex;
				// A position is a header only when it equals some category's start offset, so with
				// counts 3 and 2 that is positions 0 and 3; earlier offsets give positive indices
				// and later ones negative, which never match.
				if (categoryIndex == 0) {
					return TYPE_CATEGORY_ITEM;
				}
				categroyFirstIndex += size;
			}
		}
		return TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types make the list recycle header and voucher rows separately, so getView gets
		// a convertView of the matching layout.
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
		// Header rows can't be clicked or selected; areAllItemsEnabled returning false makes the
		// list ask this for each row.
		return getItemViewType(position) != TYPE_CATEGORY_ITEM;
	}

	/**
	 * Returns the category index when position is the last row of its block and the category holds
	 * more items than the block shows, else -1. A 4-row block starting at 0 in a category with 10
	 * items returns 0 for position 3.
	 */
	public int getCategemMoreIndex(int position) {
		if (mListData != null && position >= 0
				&& position <= getCount()) {
			int categroyFirstIndex = 0;
			for (int i=0; i<mListData.size(); i++) {
				Category<T> category = mListData.get(i);
				int size = category.getItemCount();
				int categoryIndex = position - categroyFirstIndex;
				if(categoryIndex==size-1&&category.getCategoryItemCount()>size-1) {
					return i;
				}
				categroyFirstIndex += size;
			}
		}
		return -1;
	}

	/**
	 * Same offset walk as getItem, returning the index of the category whose block holds position,
	 * or -1.
	 */
	public int getCategoryIndex(int position) {
		if (mListData != null && position >= 0
				&& position <= getCount()) {
			int categroyFirstIndex = 0;
			for (int i=0; i<mListData.size(); i++) {
				Category<T> category = mListData.get(i);
				int size = category.getItemCount();
				int categoryIndex = position - categroyFirstIndex;
				if (categoryIndex < size) {
					return i;
				}
				categroyFirstIndex += size;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		View v = convertView;
		Object obj = null;
		switch (type) {
		case TYPE_CATEGORY_ITEM:
			obj = getItem(position);
			if (v == null) {
				// A recycled header view is reused as is; only its name text is rewritten.
				v = mInflater.inflate(R.layout.lv_voucher_category_item,
						null);
			}
			if (obj instanceof Store) {
				Store seller = (Store) obj;
				TextView tv = (TextView) v
						.findViewById(R.id.tv_categoryName);
				tv.setText(seller.getStoreName());
			}
			break;

		case TYPE_ITEM:
			obj = getItem(position);
			ViewHolder viewHolder;
			
			if (v == null) {
				viewHolder = new ViewHolder();
				v = mInflater.inflate(R.layout.lv_on_sale_item1, null);
				// ViewUtils.inject fills the holder's annotated fields once; the holder rides in
				// the tag so recycled views skip the lookups.
				ViewUtils.inject(viewHolder, v);
				v.setTag(viewHolder);
				
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}
			
			
			if (obj instanceof Voucher) {
				Voucher voucher = (Voucher) obj;
				// Without pictures the icon gets the fallback background and no image is loaded.
				if(showIcon){
					mBitmapUtils.display(viewHolder.ivIcon, voucher.getIconUrl());
				}else{
					viewHolder.ivIcon.setBackgroundResource(R.drawable.image_error);
				}
				viewHolder.tvName.setText(voucher.getName());
				viewHolder.tvCurPrice.setText("\ufffd\ufffd" + voucher.getCurPrice());
				viewHolder.tvOrgPrice.setText("\ufffd\ufffd" + voucher.getOrgPrice());
				viewHolder.tvOrgPrice.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				viewHolder.tvDate.setText(mContext.getString(R.string.sale_expire_date)
						+ voucher.getBuildtime() + mContext.getString(R.string.date_to)
						+ voucher.getValidtime());
				// Views are recycled, so rows that are not a truncated category's last row must
				// hide the button explicitly.
				final int entireIndex = getCategemMoreIndex(position);
				if (entireIndex > -1) {
					// Hidden count is total items minus block rows plus one for the header: 10
					// items in a 4-row block gives 7.
					final int moreCount = mListData.get(entireIndex)
							.getCategoryItemCount()
							- mListData.get(entireIndex).getItemCount() + 1;
					viewHolder.checkMore
							.setVisibility(View.VISIBLE);
					viewHolder.checkMore
							.setText(mContext.getString(R.string.voucher_check_more) + moreCount
									+ mContext.getString(R.string.voucher_amount));
					viewHolder.checkMore.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Sets the display limit to the full item count, then
							// notifyDataSetChanged makes the list re-read counts and offsets and
							// rebind every row.
							mListData.get(entireIndex).setMaxItemDisplay(
									mListData.get(entireIndex)
											.getCategoryItemCount());
							VoucherPromotionAdapter.this
									.notifyDataSetChanged();

						}
					});
				}else {
					viewHolder.checkMore.setVisibility(View.GONE);
				}
			}
			break;

		default:
			break;
		}

		return v;
	}

	/**
	 * Voucher row's child views, bound from the ViewInject ids in lv_on_sale_item1.
	 */
	static class ViewHolder{
		@ViewInject(R.id.tv_voucherName)
		TextView tvName;
		@ViewInject(R.id.iv_icon)
		ImageView ivIcon;
		@ViewInject(R.id.tv_cur_price)
		TextView tvCurPrice;
		@ViewInject(R.id.tv_org_price)
		TextView tvOrgPrice;
		@ViewInject(R.id.tv_expire_date)
		TextView tvDate;
		@ViewInject(R.id.check_more)
		Button checkMore;
		
	}


}
