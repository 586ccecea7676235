/*
 * Confirms a payment and lets the user open the order list that matches the paid order's service
 * type. onCreate takes the "order" extra or, if that is absent, the first entry of "orders". It
 * then shows the success text and eshopName and broadcasts finish_broadcast. btnCheckClick picks
 * the list screen from that order's type and closes this one.
 */
package com.cysalio.panjintong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lorvitro.entity.Order;
import com.lorvitro.entity.ServiceType;
import com.lorvitro.sopaylife.order.Order_AnybiActivity;
import com.lorvitro.sopaylife.order.Order_ChargeActivity;
import com.lorvitro.sopaylife.order.Order_MyWatelegasTabActivity;
import com.lorvitro.sopaylife.order.Order_VoucherActivity;

import java.util.List;

/**
 * 支付成功：收到 "order" 或 "orders"（另可有 voucherId、eshopName、eshopUrl）。打开时发出
 * finish_broadcast，关闭仍开着的支付页面；"查看订单" 打开该类订单的列表，"继续购买" 关闭本页。
 */
@ContentView(R.layout.activity_payment_success)
public class PaymentSuccessActivity extends AbActivity {
	@ViewInject(R.id.tv_success)
	private TextView tvSuccess;
	@ViewInject(R.id.tv_notice)
	private TextView tvNotice;
	private Order order;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		order = (Order) getIntent().getSerializableExtra("order");
		List<Order> orders = (List<Order>) getIntent().getSerializableExtra("orders");
		// A single order wins over the list. With neither, order stays null and the check button
		// falls back to the voucher list.
		if (order == null && orders != null && !orders.isEmpty()) {
			order = orders.get(0);
		}
		tvSuccess.setText(R.string.order_pay_success);
		String eshopName = getIntent().getStringExtra("eshopName");
		// A null eshopName shows an empty notice instead of the text "null".
		tvNotice.setText(eshopName == null ? "" : eshopName);
		// Sent on each creation, so receivers of this action run once per success screen.
		sendBroadcast(new Intent("com.lorvitro.sopaylife.finish_broadcast"));
	}

	@OnClick(R.id.btn_check)
	public void btnCheckClick(View v) {
		ServiceType type = order == null ? null : order.getServiceType();
		// Voucher orders, any type not matched below and a null order all open
		// Order_VoucherActivity.
		Class<?> list = Order_VoucherActivity.class;
		if (type == ServiceType.AnyBi) {
			list = Order_AnybiActivity.class;
		} else if (type == ServiceType.Charge) {
			list = Order_ChargeActivity.class;
		} else if (type == ServiceType.Watelegas) {
			list = Order_MyWatelegasTabActivity.class;
		}
		startActivity(new Intent(this, list));
		finish();
	}

	@OnClick(R.id.btn_keepBuy)
	public void btnKeepBuyClick(View v) {
		finish();
	}
}
