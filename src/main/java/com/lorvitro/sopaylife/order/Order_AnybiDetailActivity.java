/*
 * Shows one MyOrder received from the list screen under the extra order, filling the text views
 * from its getters without making any request.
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

/**
 * <p>
 * Description:即点币订单详情
 * </p>
 */
@ContentView(R.layout.activity_order_currency_detail)
public class Order_AnybiDetailActivity extends AbActivity {
	@ViewInject(R.id.tv_title)
	private TextView tvTitle;// 订单标题
	@ViewInject(R.id.tv_orderNum)
	private TextView tvOrderNum;// 订单编号
	@ViewInject(R.id.tv_time)
	private TextView tvTime;// 订单时间
	@ViewInject(R.id.tv_amount)
	private TextView tvPayAmount;// 实付金额
	@ViewInject(R.id.tv_status)
	private TextView tvStatus;// 支付状态
	@ViewInject(R.id.tv_customName)
	private TextView tvRoleName;// 角色名
	@ViewInject(R.id.act_title)
	private TextView myCurrencyTitle;// 标题

	private MyOrder order;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initData();
	}

	/**
	 * 
	 * Description:返回
	 * 
	 * @param view
	 */
	@OnClick(R.id.btn_act_back)
	public void btnActBackClick(View view) {
		finish();
	}

	/**
	 * 
	 * Description:初始化
	 */
	private void initData() {
		Intent intent = getIntent();
		myCurrencyTitle.setText(getString(R.string.order_detail));
		// When the extra is missing, order is null and the views keep their layout text.
		order = (MyOrder) intent.getSerializableExtra("order");
		if (order != null) {
			tvTitle.setText(order.getOrderTitle());
			tvOrderNum.setText(order.getOrderId());
			tvTime.setText(order.getCreateTime());
			// Shows the price text built by the list, which is a prefix plus totalPrice, rather
			// than unit price times count.
			tvPayAmount.setText(order.getPrice());
			tvRoleName.setText(order.getCustomName());
			// Status arrives as text. 1 shows not paid and 2 shows paid. Every other value shows
			// payment failed.
			String paystatus = order.getStatus();
			if (paystatus.equals("1")) {// 未支付
				tvStatus.setText(getString(R.string.order_nopay));
			} else if (paystatus.equals("2")) {// 支付成功
				tvStatus.setText(getString(R.string.order_pay_success));
			} else {// 支付失败
				tvStatus.setText(getString(R.string.order_pay_failed));
			}
		}
	}
}
