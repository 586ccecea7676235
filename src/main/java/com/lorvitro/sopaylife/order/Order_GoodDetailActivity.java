/*
 * Shows the details of one goods order, passed as a serialized MyOrder under "order". initTitle
 * sets the title and wires the back button. It also makes the detail title row open
 * GoodDetailActivity for the ordered item. initData then loads the item image through BitmapUtils
 * and fills the text views from the order.
 */
package com.lorvitro.sopaylife.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.lorvitro.entity.MyOrder;
import com.lorvitro.sopaylife.mall.GoodDetailActivity;
import com.lorvitro.utils.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysalio.panjintong.R;

@ContentView(R.layout.activity_order_voucher_detail)
public class Order_GoodDetailActivity extends AbActivity {
	@ViewInject(R.id.act_title)
	private TextView myVoucherTitle;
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
	@ViewInject(R.id.act_back)
	private ImageView backBtn;
	@ViewInject(R.id.tv_time)
	private TextView tvTime;
	@ViewInject(R.id.voucher_detail_title)
	private RelativeLayout rlDetailTitle;
	private MyOrder order;
	private BitmapUtils mBitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// initData uses mBitmapUtils, so it must be assigned first.
		mBitmapUtils = BitmapHelp.getBitmapUtils(this);
		initTitle();
		initData();
	}

	private void initTitle() {
		myVoucherTitle.setText(getString(R.string.order_detail));
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// order is assigned later, in initData, but this listener reads the field only when
		// clicked, so it sees the loaded order.
		rlDetailTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Order_GoodDetailActivity.this,GoodDetailActivity.class);
				// The list screen stored the item's itemId in voucherId, so it goes to
				// GoodDetailActivity as the good's id.
				intent.putExtra("goodId", order.getVoucherId());
				startActivity(intent);
			}
		});
	}

	private void initData() {
		Intent intent = getIntent();
		order = (MyOrder) intent.getSerializableExtra("order");
		if (order != null) {
			mBitmapUtils.display(ivIcon, order.getIcon());
			tvName.setText(order.getOrderTitle());
			tvOrderNum.setText(order.getOrderId());
			// Appending "" turns the count into a String so setText does not treat it as a
			// resource id.
			tvCount.setText(order.getCount() + "");
			tvTime.setText(order.getCreateTime());
			tvPayAmount.setText(order.getPrice());
			String paystatus = order.getStatus();
			// Status "0" shows as expired and "1" as unpaid; any other value shows as paid.
			if (paystatus.equals("0")) {
				tvStatus.setText(getString(R.string.voucher_expired));
			} else if (paystatus.equals("1")) {
				tvStatus.setText(getString(R.string.order_nopay));
			} else {
				tvStatus.setText(getString(R.string.order_pay_success));
			}
		}
	}

}
