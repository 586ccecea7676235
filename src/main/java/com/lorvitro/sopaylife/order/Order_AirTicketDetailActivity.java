/*
 * Fills an order detail screen from the row map that Order_AirTicketActivity sends under the extra
 * order. It makes no request of its own.
 */
package com.lorvitro.sopaylife.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cysalio.panjintong.R;

import java.util.Map;

/**
 * <p>
 * Description:交通订单详情
 * </p>
 */
@ContentView(R.layout.activity_order_airticket_detail)
public class Order_AirTicketDetailActivity extends AbActivity {
	@ViewInject(R.id.tv_title)
	private TextView tvTitle;// 订单标题
	@ViewInject(R.id.tv_orderNum)
	private TextView tvOrderNum;// 订单编号
	@ViewInject(R.id.tv_time)
	private TextView tvTime;// 订单时间
	@ViewInject(R.id.tv_count)
	private TextView tvCount;// 数量
	@ViewInject(R.id.tv_amount)
	private TextView tvPayAmount;// 实付金额
	@ViewInject(R.id.tv_status)
	private TextView tvStatus;// 支付状态
	@ViewInject(R.id.tv_customName)
	private TextView tvCustomer;// 联系人
	@ViewInject(R.id.tv_phoneNum)
	private TextView tvPhoneNum;// 联系电话
	@ViewInject(R.id.act_title)
	private TextView myAirTitle;// 标题

	private Map<String, Object> mapDet;
	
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
	@SuppressWarnings("unchecked")
	private void initData() {
		Intent intent = getIntent();
		myAirTitle.setText(getString(R.string.order_detail));
		// If the extra is absent, mapDet is null and every view keeps its layout text.
		mapDet = (Map<String, Object>) intent
				.getSerializableExtra("order");
		if (mapDet != null) {
			// String concatenation turns a missing key into the text null instead of throwing.
			tvTitle.setText(mapDet.get("citys")+"");
			tvOrderNum.setText(mapDet.get("orderId") + "");
			tvTime.setText(mapDet.get("orderCreateTime") + "");
			// The count view is always cleared here, whatever the map holds.
			tvCount.setText("");
			tvPayAmount.setText(mapDet.get("orderPrice") + "");
			tvCustomer.setText(mapDet.get("contact") + "");
			tvPhoneNum.setText(mapDet.get("contactPhone") + "");
			// Status is compared as text. 1 shows not paid and 2 shows paid. Any other value,
			// including the text null from a missing key, shows payment failed.
			String paystatus = mapDet.get("orderStatus") + "";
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
