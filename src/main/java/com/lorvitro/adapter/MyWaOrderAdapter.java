/*
 * Fills one orde_mytabwateradaptreitem row for each MyOrder. The icon goes through the BitmapUtils
 * from BitmapHelp, and the order type, account, price and creation time are set as plain text. The
 * list is read on every call, so its owner's changes appear after notifyDataSetChanged.
 */
package com.lorvitro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvitro.entity.MyOrder;
import com.lorvitro.utils.BitmapHelp;
import com.cysalio.panjintong.R;

import java.util.List;

/**
 * Rows of the water, electricity and coal orders: icon, kind of bill, account, amount and time.
 * The list is the caller's own.
 */
public class MyWaOrderAdapter extends BaseAdapter {

	private List<MyOrder> mOrders;
	private Context mContext;
	private LayoutInflater mInflater;

	public MyWaOrderAdapter(List<MyOrder> orders, Context context) {
		mOrders = orders;
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mOrders.size();
	}

	@Override
	public Object getItem(int position) {
		return mOrders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a null convertView is inflated. A recycled row has all five views refilled below,
		// so it shows nothing of its previous order.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.orde_mytabwateradaptreitem, parent, false);
		}
		MyOrder order = mOrders.get(position);
		// The price is set as the order's raw string, with no currency sign in front, unlike the
		// goods rows.
		BitmapHelp.getBitmapUtils(mContext).display(
				(ImageView) convertView.findViewById(R.id.ivorder_icon), order.getIcon());
		((TextView) convertView.findViewById(R.id.tvorder_name)).setText(order.getOrderType());
		((TextView) convertView.findViewById(R.id.tvorder_subtitle)).setText(order.getAccount());
		((TextView) convertView.findViewById(R.id.tvorder_price)).setText(order.getPrice());
		((TextView) convertView.findViewById(R.id.order_time)).setText(order.getCreateTime());
		return convertView;
	}
}
