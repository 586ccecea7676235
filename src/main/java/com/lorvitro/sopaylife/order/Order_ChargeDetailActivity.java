/*
 * Shows the details of one charge order, which the launching Intent passes as a serialized MyOrder
 * under the key "order". onCreate injects the annotated views, sets the screen title and copies
 * the order's fields into the text views. The back button closes the screen.
 */
package com.lorvitro.sopaylife.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.lorvitro.entity.MyOrder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cysalio.panjintong.R;

@ContentView(R.layout.activity_order_charge_detail)
public class Order_ChargeDetailActivity extends AbActivity {
	@ViewInject(R.id.tv_title)
	private TextView tvTitle;@ViewInject(R.id.tv_orderNum)
	private TextView tvOrderNum;
	@ViewInject(R.id.tv_time)
	private TextView tvTime;
	@ViewInject(R.id.tv_amount)
	private TextView tvPayAmount;
	@ViewInject(R.id.act_title)
	private TextView myChargeTitle;
	@ViewInject(R.id.tv_status)
	private TextView tvStatus;
	@ViewInject(R.id.tv_phoneNum)
	private TextView tvPhoneNum;
	private MyOrder orderDet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The annotated fields stay null until this call binds them, so it must run before
		// initData touches any view.
		ViewUtils.inject(this);
		initData();
	}

	@OnClick(R.id.act_back)
	public void btnActBackClick(View v){
		finish();
	}
	private void initData() {
		Intent intent = getIntent();
		myChargeTitle.setText(getString(R.string.order_detail));
		orderDet = (MyOrder) intent.getSerializableExtra("order");
		// With no "order" extra, only the screen title is set and the other views keep their
		// layout defaults.
		if (orderDet != null) {
			// The title joins the order title and the price with a dash; for example, title "X"
			// and price "50" give "X-50".
			tvTitle.setText(orderDet.getOrderTitle() + "-"
					+ orderDet.getPrice());
			tvOrderNum.setText(orderDet.getOrderId());
			tvTime.setText(orderDet.getCreateTime());
			tvPayAmount.setText(orderDet.getPrice());
			tvPhoneNum.setText(orderDet.getPhoneNum());
			String paystatus = orderDet.getStatus();
			// Status "1" shows as unpaid and "2" as paid; any other value, including an empty
			// string, shows as failed.
			if (paystatus.equals("1")) {
				tvStatus.setText(getString(R.string.order_nopay));
			} else if (paystatus.equals("2")) {
				tvStatus.setText(getString(R.string.order_pay_success));
			} else {
				tvStatus.setText(getString(R.string.order_pay_failed));
			}
		}
	}
}
