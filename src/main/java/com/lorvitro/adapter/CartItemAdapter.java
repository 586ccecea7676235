/*
 * Binds cart goods to SwipeListView rows and turns row actions into changes on the goods or the
 * list. Each getView rebinds every view and listener for the current position, so a reused row
 * carries nothing from the good it showed before. The goods themselves hold the checked state, and
 * the listener always gets a list rebuilt from them.
 */
package com.lorvitro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvitro.entity.Good;
import com.lorvitro.utils.BitmapHelp;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.cysalio.panjintong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Cart lines: picture, name, price and count. A checkable line shows a check box, whose changes
 * are kept in the good and reported to the CarSelectListener with all the checked goods. An
 * editable line shows a delete button; it, like the button behind a swiped-open line, dismisses
 * the line from the SwipeListView, whose listener deletes it.
 */
public class CartItemAdapter extends BaseAdapter {

	public interface CarSelectListener {
		void notifyPayChange(List<Good> checkedGoods);
	}

	private Context mContext;
	private LayoutInflater mInflater;
	private List<Good> mGoods;
	private SwipeListView mSwipeListView;
	/**
	 * Optional. With none set, check changes are still saved on the goods but not reported.
	 */
	private CarSelectListener mListener;

	public CartItemAdapter(Context context, List<Good> goods, SwipeListView swipeListView) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mGoods = goods;
		mSwipeListView = swipeListView;
	}

	public CarSelectListener getListener() {
		return mListener;
	}

	public void setListener(CarSelectListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mGoods.size();
	}

	@Override
	public Object getItem(int position) {
		return mGoods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lv_cart_item, parent, false);
		}
		final Good good = mGoods.get(position);
		BitmapHelp.getBitmapUtils(mContext).display(
				(ImageView) convertView.findViewById(R.id.iv_icon), good.getItemImageUrl());
		((TextView) convertView.findViewById(R.id.tv_goodName)).setText(good.getItemName());
		((TextView) convertView.findViewById(R.id.tv_price)).setText("￥" + good.getItemcrPrice());
		((TextView) convertView.findViewById(R.id.itemCount)).setText("×" + good.getBuyedCount());

		final CheckBox check = (CheckBox) convertView.findViewById(R.id.item_check);
		check.setVisibility(good.isCheckable() ? View.VISIBLE : View.GONE);
		// Set from the good before any click. A click listener is used rather than a change
		// listener, so this setChecked on a reused row reports nothing.
		check.setChecked(good.isChecked());
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The box has already toggled when onClick runs, so its new state is copied into
				// the good.
				good.setChecked(check.isChecked());
				if (mListener != null) {
					List<Good> checked = new ArrayList<Good>();
					// The whole list is rescanned on each tap. With goods A and C checked and B
					// unchecked, the listener gets [A, C] in list order.
					for (Good g : mGoods) {
						if (g.isChecked()) {
							checked.add(g);
						}
					}
					mListener.notifyPayChange(checked);
				}
			}
		});

		View.OnClickListener delete = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is captured for this binding and renewed each time the row is bound
				// again.
				mSwipeListView.dismiss(position);
			}
		};
		View editDelete = convertView.findViewById(R.id.tv_delete);
		// The edit-mode delete is hidden for goods that are not editable, but the button behind
		// the swipe at delete_item_btn is wired either way.
		editDelete.setVisibility(good.isEditable() ? View.VISIBLE : View.GONE);
		editDelete.setOnClickListener(delete);
		convertView.findViewById(R.id.delete_item_btn).setOnClickListener(delete);
		return convertView;
	}
}
