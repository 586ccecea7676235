package com.lorvitro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvitro.utils.BitmapHelp;
import com.cysalio.panjintong.R;

import java.util.List;
import java.util.Map;

/**
 * Grid cells of mall categories or brands: the "imageUrl" picture over the "name". The list is the
 * first one given; notifyDataSetChanged(list, replace) fills it with a new one.
 */
public class MallCategoryAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<Map<String, Object>> mItems;
	private int mResource;

	public MallCategoryAdapter(Context context, List<Map<String, Object>> items, int resource) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mItems = items;
		mResource = resource;
	}

	/** Puts items in place of the shown ones when replace is true, else after them. */
	public void notifyDataSetChanged(List<Map<String, Object>> items, boolean replace) {
		if (items != mItems) {
			if (replace) {
				mItems.clear();
			}
			mItems.addAll(items);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(mResource, parent, false);
		}
		Map<String, Object> item = mItems.get(position);
		BitmapHelp.getBitmapUtils(mContext).display(
				(ImageView) convertView.findViewById(R.id.category_img), "" + item.get("imageUrl"));
		((TextView) convertView.findViewById(R.id.category_name)).setText("" + item.get("name"));
		return convertView;
	}
}
