/*
 * Fills one phone_use_dialog_item row for each name, reading three parallel lists at the same
 * index. The names list sets the row count, the numbers list must be at least as long, and the
 * photos list may be shorter or hold nulls.
 */
package com.lorvitro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysalio.panjintong.R;

import java.util.ArrayList;

/**
 * Contact rows: photo, name and number at the same index. Rows past the photos (SIM contacts
 * have none) show the launcher icon.
 */
public class MyListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<String> mNames;
	private ArrayList<String> mNumbers;
	private ArrayList<Bitmap> mPhotos;

	public MyListAdapter(Context context, ArrayList<String> names, ArrayList<String> numbers,
			ArrayList<Bitmap> photos) {
		mInflater = LayoutInflater.from(context);
		mNames = names;
		mNumbers = numbers;
		mPhotos = photos;
	}

	@Override
	public int getCount() {
		// Only names sets the count. mNumbers.get(position) in getView throws if numbers is
		// shorter than names.
		return mNames.size();
	}

	@Override
	public Object getItem(int position) {
		return mNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.phone_use_dialog_item, parent, false);
		}
		ImageView photo = (ImageView) convertView.findViewById(R.id.phone_head_image_iv);
		// The size check covers a shorter photo list. With 5 names and 3 photos, rows 3 and 4 get
		// the launcher icon, and so does any row whose photo is null.
		if (position < mPhotos.size() && mPhotos.get(position) != null) {
			photo.setImageBitmap(mPhotos.get(position));
		} else {
			photo.setImageResource(R.drawable.ic_launcher);
		}
		((TextView) convertView.findViewById(R.id.phone_name_tv_id)).setText(mNames.get(position));
		((TextView) convertView.findViewById(R.id.phone_num_no_tv_id)).setText(mNumbers.get(position));
		// A recycled row has its image and both texts set again, so nothing from its previous
		// contact remains.
		return convertView;
	}
}
