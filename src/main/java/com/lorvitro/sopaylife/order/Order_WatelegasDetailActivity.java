/*
 * Shows the details of one MyOrder passed in the "order" extra. The back image closes the screen,
 * and initData fills each view from the order. The title suffix depends on the order type, the
 * customer name is masked, and the status text depends on third_status. Nothing is shown if the
 * extra is absent.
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
import com.lorvitro.utils.StringUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysalio.panjintong.R;

@ContentView(R.layout.activity_order_watelegas_detail)
public class Order_WatelegasDetailActivity extends AbActivity{
	
	@ViewInject(R.id.img_icon)
	private ImageView ivIcon;
	@ViewInject(R.id.tv_orderNum)
	private TextView tvOrderNum;
	@ViewInject(R.id.tv_amount)
	private TextView tvPayAmount;
	@ViewInject(R.id.tv_time)
	private TextView tvTime;
	@ViewInject(R.id.tv_title)
	private TextView tvTitle;
	@ViewInject(R.id.tv_payIssue)
	private TextView tvPayIssue;
	@ViewInject(R.id.act_back)
	private ImageView backBtn;
	@ViewInject(R.id.act_title)
	private TextView myBillTitle;
	@ViewInject(R.id.tv_customName)
	private TextView tvCustomerName;
	@ViewInject(R.id.tv_status)
	private TextView tvStatus;
	
	private Intent intent;
	private MyOrder order;
	private BitmapUtils mBitmapUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		intent=getIntent();
		mBitmapUtils=BitmapHelp.getBitmapUtils(this);
		initTitle();
		initData();
	}
	
	private void initTitle(){
		myBillTitle.setText(getString(R.string.order_detail));
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initData(){
		order=(MyOrder) getIntent().getSerializableExtra("order");
		if(order!=null){
			mBitmapUtils.display(ivIcon, order.getIcon());
			tvOrderNum.setText(order.getOrderId());
			tvTime.setText(order.getCreateTime());
			tvPayAmount.setText(order.getPrice());
			tvPayIssue.setText(order.getAccount());
			// The title gets one of three suffixes, chosen by which of three fixed values the
			// order type matches. Any other type leaves tvTitle unchanged.
			if(order.getOrderType().equals("\u02ee")){
				tvTitle.setText(order.getOrderType()+"\ufffd\ufffd");
			}else if(order.getOrderType().equals("\ufffd\ufffd")){
				tvTitle.setText(order.getOrderType()+"\ufffd\ufffd");
			}else if(order.getOrderType().equals("\u00fa")){
				tvTitle.setText(order.getOrderType()+"\ufffd\ufffd\ufffd");
			}
			// A userName equal to the text "null" shows as blank. Every other name is passed
			// through StringUtil.setNameStar before display.
			if(order.getUserName().equals("null")){
				tvCustomerName.setText("");
			}else{
				tvCustomerName.setText(StringUtil.setNameStar(order.getUserName()));
			}
			// A third_status of "1" picks the first status text, and every other value, including
			// a missing one shown as "null", picks the second.
			if(order.getThird_status().equals("1")){
				tvStatus.setText("\ufffd\u0277\u0473\u0279\ufffd");
				
			}else{
				tvStatus.setText("\ufffd\u0277\ufffd\u02a7\ufffd\ufffd");
			}
		}
	}
	
}
