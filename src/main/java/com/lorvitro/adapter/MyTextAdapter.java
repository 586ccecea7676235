package com.lorvitro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One text per row of the given layout (the row itself, or its first TextView). The selected row
 * gets the selected background (and text colour, when set); the others the normal ones. With an
 * OnTextClickListener set, a tap selects the row and reports it; otherwise taps go to the list's
 * own item click listener.
 */
public class MyTextAdapter extends BaseAdapter {

	public interface OnTextClickListener {
		void onTextClick(View view, int position);
	}

	private LayoutInflater mInflater;
	private int mResource;
	private List<String> mTexts;
	private int mSelectedPosition = -1;
	private int mNormalBgRes;
	private int mSelectedBgRes;
	private boolean mHasTextColor;
	private int mNormalTextColor;
	private int mSelectedTextColor;
	private OnTextClickListener mListener;

	public MyTextAdapter(Context context, int resource, List<String> texts) {
		mInflater = LayoutInflater.from(context);
		mResource = resource;
		mTexts = texts;
	}

	/** Backgrounds are drawable or colour resource ids. */
	public void setSelectedPosition(int position, int normalBgRes, int selectedBgRes) {
		mSelectedPosition = position;
		mNormalBgRes = normalBgRes;
		mSelectedBgRes = selectedBgRes;
		notifyDataSetChanged();
	}

	public void setSelectedTextColor(int normalColor, int selectedColor) {
		mHasTextColor = true;
		mNormalTextColor = normalColor;
		mSelectedTextColor = selectedColor;
		notifyDataSetChanged();
	}

	public void setOnTextClickListener(OnTextClickListener listener) {
		mListener = listener;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mTexts == null ? 0 : mTexts.size();
	}

	@Override
	public Object getItem(int position) {
		return mTexts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(mResource, parent, false);
		}
		TextView text = findText(convertView);
		boolean selected = position == mSelectedPosition;
		if (text != null) {
			text.setText(mTexts.get(position));
			if (mHasTextColor) {
				text.setTextColor(selected ? mSelectedTextColor : mNormalTextColor);
			}
		}
		convertView.setBackgroundResource(selected ? mSelectedBgRes : mNormalBgRes);
		if (mListener != null) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSelectedPosition = position;
					notifyDataSetChanged();
					mListener.onTextClick(v, position);
				}
			});
		}
		return convertView;
	}

	private static TextView findText(View view) {
		if (view instanceof TextView) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView text = findText(group.getChildAt(i));
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}
}
