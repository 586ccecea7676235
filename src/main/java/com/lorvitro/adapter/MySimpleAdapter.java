package com.lorvitro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lorvitro.utils.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * SimpleAdapter over Maps or beans: each key of from is read from the row (a Map key, or a bean
 * getter/field of that name) and bound to the view of to at the same index. A Checkable is
 * checked by "true", a RatingBar takes the number, a TextView the text ("" for null), and an
 * ImageView an Integer drawable id or a URL loaded through BitmapUtils. The list is the
 * caller's own, so callers change it and call notifyDataSetChanged.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class MySimpleAdapter<T> extends BaseAdapter {

	private Context mContext;
	private List mData;
	private int mResource;
	private String[] mFrom;
	private int[] mTo;
	private BitmapUtils mBitmapUtils;
	private LayoutInflater mInflater;

	public MySimpleAdapter(Context context, List<?> data, int resource,
			String[] from, int[] to) {
		this(context, data, resource, from, to, null);
	}

	public MySimpleAdapter(Context context, List<?> data, int resource,
			String[] from, int[] to, BitmapUtils bitmapUtils) {
		mContext = context;
		mData = data;
		mResource = resource;
		mFrom = from;
		mTo = to;
		mBitmapUtils = bitmapUtils;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Appends data to the list, after emptying it when clear is true, and redraws.
	 */
	public void refData(List<? extends T> data, boolean clear) {
		if (data != mData) {
			if (clear) {
				mData.clear();
			}
			mData.addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View[] holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mResource, parent, false);
			holder = new View[mTo.length];
			for (int i = 0; i < mTo.length; i++) {
				holder[i] = convertView.findViewById(mTo[i]);
			}
			convertView.setTag(holder);
		} else {
			holder = (View[]) convertView.getTag();
		}
		Object row = mData.get(position);
		for (int i = 0; i < holder.length && i < mFrom.length; i++) {
			if (holder[i] != null) {
				bindView(holder[i], getValue(row, mFrom[i]));
			}
		}
		return convertView;
	}

	private void bindView(View v, Object value) {
		String text = value == null ? "" : String.valueOf(value);
		if (v instanceof Checkable) {
			((Checkable) v).setChecked("true".equals(text));
		} else if (v instanceof RatingBar) {
			float rating = 0;
			try {
				rating = Float.parseFloat(text);
			} catch (NumberFormatException e) {
			}
			((RatingBar) v).setRating(rating);
		} else if (v instanceof TextView) {
			((TextView) v).setText(text);
		} else if (v instanceof ImageView) {
			if (value instanceof Integer) {
				((ImageView) v).setImageResource((Integer) value);
			} else {
				if (mBitmapUtils == null) {
					mBitmapUtils = BitmapHelp.getBitmapUtils(mContext);
				}
				mBitmapUtils.display(v, text);
			}
		}
	}

	/**
	 * A Map row gives its value for key; a bean gives getKey(), isKey() or its field key.
	 */
	private static Object getValue(Object row, String key) {
		if (row == null) {
			return null;
		}
		if (row instanceof Map) {
			return ((Map) row).get(key);
		}
		String cap = Character.toUpperCase(key.charAt(0)) + key.substring(1);
		for (String name : new String[] { "get" + cap, "is" + cap, "get" + key }) {
			try {
				Method m = row.getClass().getMethod(name);
				return m.invoke(row);
			} catch (Exception e) {
			}
		}
		for (Class<?> c = row.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(key);
				f.setAccessible(true);
				return f.get(row);
			} catch (Exception e) {
			}
		}
		return null;
	}
}
