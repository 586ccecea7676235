/*
 * Lists stores as rows showing name, address and distance, with a call button on each row. Rows
 * are recycled through a holder kept in the view's tag. Every bind replaces the call listener, so
 * a reused row dials its current store. A tap on the call button either shows a "no phone" message
 * or starts a direct phone call.
 */
package com.lorvitro.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvitro.entity.Store;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysalio.panjintong.R;

import java.util.List;

public class ShopInfoAdapter extends BaseAdapter {
	
	private List<Store> mStores;
	private Context mContext;
	private LayoutInflater mInflater;
	
	public ShopInfoAdapter(List<Store> stores, Context context) {
		this.mStores = stores;
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mStores.size();
	}

	@Override
	public Object getItem(int position) {
		return mStores.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so the call listener captures this row's store.
		final Store store = mStores.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lv_related_shop_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(store.getStoreName());
		// Set to visible on every bind, so the call area is always shown, whatever state a
		// recycled row had.
		holder.mCall.setVisibility(View.VISIBLE);
		holder.mCall.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String phone = store.getPhone();
				// Also treats the literal text "null" as no phone, which catches a missing value
				// that was turned into a string before reaching the store.
				if (phone == null || TextUtils.isEmpty(phone) || phone.equals("null")) {
					Toast.makeText(mContext, "暂无该商家电话", Toast.LENGTH_SHORT).show();
				} else {
					// ACTION_CALL places the call without a confirm step. Android requires the
					// CALL_PHONE permission for it and throws SecurityException without it.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ store.getPhone()));
					mContext.startActivity(intent);	
				}
			}
		});
		
		// A null or empty address hides the location icon and clears address and distance.
		// They are written only when an address exists.
		if (store.getAddress() == null || TextUtils.isEmpty(store.getAddress())) {
			holder.icon.setVisibility(View.GONE);
			holder.address.setText("");
			holder.distance.setText("");
		} else {
			holder.icon.setVisibility(View.VISIBLE);
			holder.address.setText(store.getAddress());
			holder.distance.setText(store.getDistance());
		}
		return convertView;
	}
	
	/**
	 * Ids come from lv_related_shop_item. The location icon is looked up as ic_loc here.
	 */
	private class ViewHolder {
		@ViewInject(R.id.tv_shop_title)
		TextView title;
		@ViewInject(R.id.tv_shop_address)
		TextView address;
		@ViewInject(R.id.tv_shop_distance)
		TextView distance;
		@ViewInject(R.id.ic_loc)
		ImageView icon;
		@ViewInject(R.id.shop_call)
		RelativeLayout mCall;
	}

}
