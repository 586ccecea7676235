/*
 * Feeds a ListView one row per activation code, showing each code's id and code text. Rows are
 * reused through convertView, and both text views are rewritten on every call so a reused row
 * keeps no old values.
 */
package com.lorvitro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvitro.entity.ActivationCode;
import com.cysalio.panjintong.R;

import java.util.List;

/**
 * Rows of a bought coupon's activation codes: id and code.
 */
public class ActivationCodeAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<ActivationCode> mCodes;

	public ActivationCodeAdapter(Context context, List<ActivationCode> codes) {
		mInflater = LayoutInflater.from(context);
		mCodes = codes;
	}

	@Override
	public int getCount() {
		return mCodes.size();
	}

	@Override
	public Object getItem(int position) {
		return mCodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, since the list holds no separate key.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when there is no row to reuse, with parent passed so layout params
			// apply but false so it is not attached twice.
			convertView = mInflater.inflate(R.layout.activation_code, parent, false);
		}
		ActivationCode code = mCodes.get(position);
		((TextView) convertView.findViewById(R.id.tv_activation_code_id)).setText(code.getAcId());
		((TextView) convertView.findViewById(R.id.tv_activation_code)).setText(code.getaCode());
		return convertView;
	}
}
