/*
 * Fills one lv_my_goods_item row for each MyOrder in the list: the order's icon goes to
 * BitmapUtils from BitmapHelp, and its title, creation time, price and count become text. The list
 * is read on every call, so changes its owner makes appear once notifyDataSetChanged is called.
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
 * Rows of the goods orders: picture, name, time, total and quantity. The list is the caller's own.
 */
public class GoodOrderAdapter extends BaseAdapter {

	private List<MyOrder> mOrders;
	private Context mContext;
	private LayoutInflater mInflater;

	public GoodOrderAdapter(List<MyOrder> orders, Context context) {
		mOrders = orders;
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The list must not be null, because its size is read on every layout pass.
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
		// A recycled row is reused as it is, and every field is set again below, so nothing from
		// its previous order stays visible.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lv_my_goods_item, parent, false);
		}
		MyOrder order = mOrders.get(position);
		// Price and count get a prefix. For example, price "12.50" with count 3 shows ￥12.50 and
		// ×3.
		BitmapHelp.getBitmapUtils(mContext).display(
				(ImageView) convertView.findViewById(R.id.iv_my_goods_icon), order.getIcon());
		((TextView) convertView.findViewById(R.id.tv_my_goods_title)).setText(order.getOrderTitle());
		((TextView) convertView.findViewById(R.id.tv_my_goods_date)).setText(order.getCreateTime());
		((TextView) convertView.findViewById(R.id.tv_my_goods_price)).setText("￥" + order.getPrice());
		((TextView) convertView.findViewById(R.id.tv_my_goods_quantity)).setText("×" + order.getCount());
		return convertView;
	}
}
