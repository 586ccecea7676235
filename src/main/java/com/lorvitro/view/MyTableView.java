package com.lorvitro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvitro.view.model.BasicItem;
import com.cysalio.panjintong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of rows built from BasicItems. Items are added first and drawn by commit(). A row with
 * a visible switch reports its check changes to the CheckListener (and keeps them in its item);
 * other clickable rows report taps to the ClickListener. Indexes are the order of addBasicItem.
 */
public class MyTableView extends LinearLayout {

	public interface ClickListener {
		void onClick(int index);
	}

	public interface CheckListener {
		void onCheck(int index, boolean isChecked);
	}

	private List<BasicItem> mItems = new ArrayList<BasicItem>();
	private ViewGroup mContainer;
	private LayoutInflater mInflater;
	private ClickListener mClickListener;
	private CheckListener mCheckListener;

	public MyTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.table_list_container, this, true);
		mContainer = (ViewGroup) findViewById(R.id.buttonsContainer);
	}

	public void addBasicItem(String title) {
		mItems.add(new BasicItem(title));
	}

	public void addBasicItem(BasicItem item) {
		mItems.add(item);
	}

	public void setClickListener(ClickListener listener) {
		mClickListener = listener;
	}

	public void setCheckListener(CheckListener listener) {
		mCheckListener = listener;
	}

	/** Removes the drawn rows; the items stay for the next commit. */
	public void clearView() {
		mContainer.removeAllViews();
	}

	/** Draws one row per item, in the current state of each item. */
	public void commit() {
		mContainer.removeAllViews();
		for (int i = 0; i < mItems.size(); i++) {
			mContainer.addView(createRow(i, mItems.get(i)));
		}
	}

	private View createRow(final int index, final BasicItem item) {
		View row;
		if (item.isSwitchVisible()) {
			row = mInflater.inflate(R.layout.table_switch_list_item, mContainer, false);
			CheckBox check = (CheckBox) row.findViewById(R.id.switchStatus);
			check.setChecked(item.isChecked());
			check.setEnabled(item.isEnable());
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					item.setChecked(isChecked);
					if (mCheckListener != null) {
						mCheckListener.onCheck(index, isChecked);
					}
				}
			});
		} else {
			row = mInflater.inflate(R.layout.table_list_item, mContainer, false);
			TextView subtitle = (TextView) row.findViewById(R.id.subtitle);
			if (item.getSubtitle() != null) {
				subtitle.setText(item.getSubtitle());
				subtitle.setVisibility(View.VISIBLE);
			}
			if (item.getDrawable() > -1) {
				ImageView image = (ImageView) row.findViewById(R.id.image);
				image.setImageResource(item.getDrawable());
				image.setVisibility(View.VISIBLE);
			}
			if (item.isClickable()) {
				row.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mClickListener != null) {
							mClickListener.onClick(index);
						}
					}
				});
			} else {
				row.findViewById(R.id.chevron).setVisibility(View.GONE);
			}
		}
		((TextView) row.findViewById(R.id.title)).setText(item.getTitle());
		row.setEnabled(item.isEnable());
		return row;
	}
}
