/*
 * Shows lottery orders as list rows and uses each order's status code to choose the label and the
 * actions in its row. Status 1 makes the label a pay button, which opens PaymentConfirmActivity,
 * and shows a cancel button. The cancel button asks MyOrderDao to delete the order and removes the
 * row when the reply's status is 2. The adapter keeps the list it was given, so that removal also
 * shrinks the caller's list.
 */
package com.lorvitro.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvitro.dao.MyOrderDao;
import com.lorvitro.entity.Lottery;
import com.lorvitro.entity.Order;
import com.lorvitro.entity.ServiceType;
import com.lorvitro.utils.BitmapHelp;
import com.lorvitro.utils.JsonService.OnResponseListener;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysalio.panjintong.PaymentConfirmActivity;
import com.cysalio.panjintong.R;

import java.util.List;
import java.util.Map;

public class OrderLotteryAdapter extends BaseAdapter {

	private List<Lottery> mData;
	private LayoutInflater mInflater;
	private Context mContext;
	private BitmapUtils mBitmapUtils;
	private MyOrderDao mOrderDao;
	
	public OrderLotteryAdapter(Context context, List<Lottery> data) {
		this.mData = data;
		this.mContext = context;
		// The shared image loader from BitmapHelp fills the row icon in getView.
		mBitmapUtils = BitmapHelp.getBitmapUtils(context);
		mInflater = LayoutInflater.from(context);
		mOrderDao = new MyOrderDao(context);
	}
	
	@Override
	public int getCount() {
		return mData.size();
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
		// Final so the click listeners below capture this row's lottery, not whichever row the
		// view is later recycled for.
		final Lottery lottery = mData.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lv_order_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mName.setText(lottery.getLotteryName());
		holder.mBuildtime.setText(lottery.getOrderCreateTime());
		holder.mIssue.setText(lottery.getIssue());
		holder.mPrice.setText(lottery.getOrderPrice());
		// Loads one fixed remote image into every row's icon, so the icon does not depend on the
		// lottery.
		mBitmapUtils.display(holder.mIcon, "http://img32.nipic.com/20120327/9582074_141928507167_1.jpg");
		
		// 订单状态显示处理
		holder.mTvstatus.setTextColor(mContext.getResources().getColor(R.color.textgray));
		// Rows are recycled, so the pay styling, click handler and cancel button from an earlier
		// status-1 row are cleared before this row's status applies. Without this, a paid order
		// could keep a working pay button.
		holder.mTvstatus.setBackgroundDrawable(null);
		holder.mTvstatus.setOnClickListener(null);
		holder.cancel.setVisibility(View.GONE);
		// Codes 1 to 5 each set a label. Any other code leaves the label text as it was before and
		// keeps the gray colour reset above.
		int status = lottery.getOrderStatus();
		switch (status) {
		case 1:
			holder.mTvstatus.setText("\ufffd\ufffd\ufffd\ufffd");
			holder.mTvstatus.setTextColor(mContext.getResources().getColor(R.color.white));
			holder.mTvstatus.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_pay_btn_bg));
			// The payment screen reads the order; the Lottery goes along as the extra "lottery".
			holder.mTvstatus.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Order order = new Order();
					order.setOrderId(lottery.getOrderId());
					order.setServiceType(ServiceType.Lottery);
					// The order's count is always 1, and its price comes from the lottery's price
					// string, e.g. "12.50" gives 12.5. Text that is not a number makes parseDouble
					// throw NumberFormatException inside the click.
					order.setCount(1);
					order.setPrice(Double.parseDouble(lottery.getOrderPrice()));
					Intent intent = new Intent(mContext, PaymentConfirmActivity.class);
					// Objects passed to putExtra like this must be Serializable or Parcelable for
					// the Intent to carry them.
					intent.putExtra("lottery", lottery);
					intent.putExtra("order", order);
					mContext.startActivity(intent);
				}
			});
			holder.cancel.setVisibility(View.VISIBLE);
			holder.cancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The delete runs through the DAO, and the result comes back later through one
					// of the two callbacks below.
					mOrderDao.deleteOrder(lottery.getOrderId(), new OnResponseListener() {
						
						@Override
						public void onResponseSuccess(Object result) {
							// Expects the reply to be a map with an Integer under "status". A
							// missing key makes the unboxing throw. This local status hides the
							// row's status above.
							Map<String, Object> map = (Map<String, Object>) result;
							int status = (Integer)map.get("status");
							if (status == 2) {
								Toast.makeText(mContext, "\u0221\ufffd\ufffd\ufffd\u0279\ufffd", Toast.LENGTH_SHORT).show();
								// remove(Object) drops the first element equal to the captured
								// lottery. notifyDataSetChanged then rebuilds the rows, so the
								// list shrinks by one.
								mData.remove(lottery);
								notifyDataSetChanged();
							} else {
								Toast.makeText(mContext, "\u0221\ufffd\ufffd\u02a7\ufffd\ufffd", Toast.LENGTH_SHORT).show();
							}
						}
						
						@Override
						public void onResponseFailure(HttpException error, String msg) {
							// A network or HTTP failure only shows a message, and the row stays.
							Toast.makeText(mContext, "取消订单失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
			break;
		// Codes 2 to 5 change only the label text and keep the reset gray colour, no background
		// and no click action.
		case 2:
			holder.mTvstatus.setText("\ufffd\ufffd");
			break;
		case 3:
			holder.mTvstatus.setText("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u06a3\ufffd\u03b4\ufffd\ufffd\ufffd\ufffd");
			break;
		case 5:
			holder.mTvstatus.setText("\u03b4\ufffd\u043d\ufffd");
			break;
		case 4:
			holder.mTvstatus.setText("\ufffd\ufffd\ufffd\u043d\ufffd");
			break;
		default:
			break;
		}
		return convertView;
	}
	
	/**
	 * Injected by id from lv_order_item. The holder is stored in the row's tag, so each view is
	 * looked up only once per inflated row.
	 */
	private class ViewHolder {
		@ViewInject(R.id.iv_order_icon)
		ImageView mIcon;
		@ViewInject(R.id.tv_order_name)
		TextView mName;
		@ViewInject(R.id.tv_order_subtitle)
		TextView mIssue;
		@ViewInject(R.id.tv_order_price)
		TextView mPrice;
		@ViewInject(R.id.tv_order_time)
		TextView mBuildtime;
		@ViewInject(R.id.tv_order_status)
		TextView mTvstatus;
		@ViewInject(R.id.tv_order_count)
		TextView count;
		@ViewInject(R.id.btn_cancel)
		Button cancel;
	}
}
