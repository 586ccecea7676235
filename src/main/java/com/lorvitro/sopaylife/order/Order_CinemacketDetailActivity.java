/*
 * Shows the details of one cinema ticket order, which the Intent passes as a serialized MyOrder
 * under "order". The poster is loaded into the icon view through the BitmapUtils instance that
 * BitmapHelp supplies, and the order's fields fill the text views. The back button closes the
 * screen.
 */
package com.lorvitro.sopaylife.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.lorvitro.entity.MyOrder;
import com.lorvitro.utils.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cysalio.panjintong.R;

@ContentView(R.layout.activity_order_cinemacket_detail)
public class Order_CinemacketDetailActivity extends AbActivity {
	@ViewInject(R.id.img_icon)
	private ImageView ivIcon;
	@ViewInject(R.id.tv_title)
	private TextView tvName;
	@ViewInject(R.id.tv_orderNum)
	private TextView tvOrderNum;
	@ViewInject(R.id.tv_count)
	private TextView tvCount;
	@ViewInject(R.id.tv_amount)
	private TextView tvPayAmount;
	@ViewInject(R.id.tv_status)
	private TextView tvStatus;
	@ViewInject(R.id.tv_showdate)
	private TextView tvShowTime;
	@ViewInject(R.id.tv_time)
	private TextView tvCreateTime;
	@ViewInject(R.id.tv_subtitle)
	private TextView tvAddress;
	@ViewInject(R.id.act_back)
	private ImageView backBtn;
	@ViewInject(R.id.act_title)
	private TextView myCtTitle;
	private MyOrder order;
	private BitmapUtils mBitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// initData uses mBitmapUtils to load the icon, so it must be assigned first.
		mBitmapUtils = BitmapHelp.getBitmapUtils(this);
		initData();
	}

	@OnClick(R.id.act_back)
	public void btnActBackClick(View v){
		finish();
	}
	private void initData() {
		Intent intent = getIntent();
		order = (MyOrder) intent.getSerializableExtra("order");
		myCtTitle.setText(getString(R.string.order_detail));
		if (order != null) {
			mBitmapUtils.display(ivIcon, order.getIcon());
			tvName.setText(order.getOrderTitle());
			// The list screen stores the show time in subTitle and the cinema in address, so these
			// two views read those fields.
			tvShowTime.setText(order.getSubTitle());
			tvAddress.setText(order.getAddress());
			tvOrderNum.setText(order.getOrderId());
			tvCreateTime.setText(order.getCreateTime());
			// Count is converted to a String because TextView.setText(int) would treat the number
			// as a resource id.
			tvCount.setText(String.valueOf(order.getCount()));
			tvPayAmount.setText(order.getPrice());
			String status = order.getStatus();
			// Status "1" shows as unpaid and "2" as success; any other value shows as failed. The
			// success and failure texts come from the toast strings.
			if (status.equals("1")) {
				tvStatus.setText(getString(R.string.order_nopay));
			} else if (status.equals("2")) {
				tvStatus.setText(getString(R.string.toast_pay_success));
			} else {
				tvStatus.setText(getString(R.string.toast_pay_failed));
			}
		}
	}
}
