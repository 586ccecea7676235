/*
 * Adapts a list of company maps for a spinner, showing each map's "unitname" as text. A null list
 * counts as empty. A missing unitname shows as the text "null", since the value is joined to an
 * empty string.
 */
package com.lorvitro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysalio.panjintong.R;

import java.util.List;
import java.util.Map;

/**
 * Spinner rows of the utility companies: each shows its "unitname".
 */
public class FragmentSpinnerCityAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Map<String, Object>> mUnits;

	public FragmentSpinnerCityAdapter(Context context, List<Map<String, Object>> units) {
		mInflater = LayoutInflater.from(context);
		mUnits = units;
	}

	@Override
	public int getCount() {
		// A null list gives 0 rows, so the spinner can be given this adapter before its data
		// arrives.
		return mUnits == null ? 0 : mUnits.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the whole map, so the caller can read any field of the chosen company, not just
		// unitname.
		return mUnits.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.spinnercityitem, parent, false);
		}
		((TextView) convertView.findViewById(R.id.spinner_citytv))
				.setText("" + mUnits.get(position).get("unitname"));
		return convertView;
	}
}
