/*
 * Adapter that fills voucher_list_item rows from one of two sources, chosen by the constructor
 * used: a list of VouType entries, or a list of string maps read by their "id" and "condition"
 * keys. Selection is stored as a row index plus the picked VouType or map id. It is set through
 * setSelectedPosition, setSelectedPositionNoNotify or a row tap. getView reads that state to paint
 * the highlight. The viewPosition mode decides which widgets are hidden and whether the
 * highlighted row is found by VouType id or by row index.
 */
package com.lorvitro.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvitro.entity.VouType;
import com.lidroid.xutils.BitmapUtils;
import com.cysalio.panjintong.R;

import java.util.List;
import java.util.Map;

public class TypeCategoryAdapter extends BaseAdapter {

	/**
	 * Values for viewPosition; any other value, including the 0 left by the map constructor,
	 * highlights by row index instead of by id.
	 */
	public static final int LEFT_LIST = 1;
	public static final int RIGHT_LIST = 2;

	private List<VouType> mListData;

	private List<Map<String, String>> mStrData;

	private LayoutInflater mInflater;
	private Context mContext;

	private int viewPosition;

	/**
	 * -1 means nothing is selected.
	 */
	private int selectedPos = -1;

	/**
	 * In the VouType modes the highlight compares ids against this entry, not positions;
	 * selectionID holds the map's "id" value in the map mode.
	 */
	private VouType selectedType = null;
	private String selectionID = null;

	/**
	 * Map mode: mListData stays null, so every branch that tests mListData first falls through to
	 * mStrData, and viewPosition stays 0.
	 */
	public TypeCategoryAdapter(List<Map<String, String>> mStrData,
			Context mContext) {
		this.mStrData = mStrData;
		this.mInflater = LayoutInflater.from(mContext);
		this.mContext = mContext;
	}

	public TypeCategoryAdapter(List<VouType> mListData, Context mContext,
			int viewPosition) {
		this.mListData = mListData;
		this.mInflater = LayoutInflater.from(mContext);
		this.mContext = mContext;
		this.viewPosition = viewPosition;
	}

	@Override
	public int getCount() {
		// The VouType list wins when both are set; with neither set, -1 is returned.
		if (mListData != null) {
			return mListData.size();
		} else if (mStrData != null) {
			return mStrData.size();
		} else {
			return -1;
		}
	}

	@Override
	public Object getItem(int position) {
		if (mListData != null) {
			return mListData.get(position);
		} else if (mStrData != null) {
			return mStrData.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Out-of-range positions are ignored and the old selection stays. Only the VouType mode
	 * redraws here; in the map mode the id is stored without a refresh.
	 */
	public void setSelectedPosition(int pos) {
		if (mListData != null && pos < mListData.size()) {
			selectedPos = pos;
			selectedType = mListData.get(pos);
			this.notifyDataSetChanged();
		} else if (mStrData != null && pos < mStrData.size()) {
			selectedPos = pos;
			selectionID = mStrData.get(pos).get("id");
		}
	}

	/**
	 * Unlike setSelectedPosition, the index is stored even when out of range; getSelectedPosition
	 * then reports -1 for it.
	 */
	public void setSelectedPositionNoNotify(int pos) {
		selectedPos = pos;
		if (mListData != null && pos < mListData.size()) {
			selectedType = mListData.get(pos);
		} else if (mStrData != null && pos < mStrData.size()) {
			selectionID = mStrData.get(pos).get("id");
		}
	}

	/**
	 * Guards against a stored index past the end of the current list, e.g. selectedPos 5 with 3
	 * rows gives -1.
	 */
	public int getSelectedPosition() {
		if (mListData != null && selectedPos < mListData.size()) {
			return selectedPos;
		} else if (mStrData != null && selectedPos < mStrData.size()) {
			return selectedPos;
		} else {
			return -1;
		}
	}

	private class ViewHolder {
		TextView tvName;
		TextView tvAmount;
		ImageView arrow;
		ImageView kindImage;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		VouType type = null;
		// Child views are looked up once per inflated row; recycled rows take them back from the
		// tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.voucher_list_item, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.item_tx);
			holder.tvAmount = (TextView) convertView
					.findViewById(R.id.item_amount);
			holder.arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
			holder.kindImage = (ImageView) convertView
					.findViewById(R.id.iv_kinds_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (mListData != null) {
			type = mListData.get(position);
			Log.i("aaaaa", "=========type===========" + "aaaa"
					+ "=================" + position + "==path=="
					+ type.getImgPath());
			holder.tvName.setText(type.getTypeName());
			holder.tvAmount.setText(type.getAmount());
			// Each bind loads the icon from getImgPath into kindImage.
			BitmapUtils bitmapUtils = new BitmapUtils(mContext);
			bitmapUtils.display(holder.kindImage, type.getImgPath());
		}

		if (mStrData != null) {
			holder.tvName.setText(mStrData.get(position).get("condition"));
			holder.tvAmount.setVisibility(View.GONE);
			holder.arrow.setVisibility(View.GONE);
		}

		// Example: in LEFT_LIST a row whose id equals selectedType's id gets expanditemselected
		// and every other row gets white, whatever their positions.
		if (viewPosition == LEFT_LIST) {
			holder.tvAmount.setVisibility(View.GONE);
			if (selectedType != null && selectedType.getId().equals(type.getId())) {
				convertView.setBackgroundColor(mContext.getResources().getColor(
						R.color.expanditemselected));
			} else {
				convertView.setBackgroundColor(mContext.getResources().getColor(
						R.color.white));
			}
		} else if (viewPosition == RIGHT_LIST) {
			holder.arrow.setVisibility(View.GONE);
			if (selectedType != null && selectedType.getId().equals(type.getId())) {
				convertView.setBackgroundColor(mContext.getResources().getColor(
						R.color.light_bf));
			} else {
				convertView.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.choose_eara_item_selector));
			}
		} else {
			// Index-based highlight, used in the map mode; with selectedPos -1 every row takes the
			// white branch.
			if (selectedPos > -1 && selectedPos == position) {
				convertView.setBackgroundColor(mContext.getResources().getColor(
						R.color.expanditemselected));
			} else {
				convertView.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.color.white));
			}
		}

		convertView.setPadding(20, 0, 0, 0);
		// The row's own click listener makes the selection: it stores the index, calls
		// setSelectedPosition, which redraws in the VouType mode, and then tells the registered
		// listener, if any.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPos = position;
				setSelectedPosition(selectedPos);
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(v, selectedPos);
				}
			}
		});
		return convertView;
	}

	public interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}

	private OnItemClickListener mOnItemClickListener;

	public void setOnItemClickListener(OnItemClickListener l) {
		this.mOnItemClickListener = l;
	}
}
