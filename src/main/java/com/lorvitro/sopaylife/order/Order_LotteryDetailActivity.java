/*
 * Shows one lottery order, passed in the launching intent as the Parcelable extra "lottery".
 * onCreate injects the views and sets the header title and back action, then initData copies the
 * order's fields into the text views.
 */
package com.lorvitro.sopaylife.order;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.lorvitro.entity.Lottery;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysalio.panjintong.R;

import java.util.List;

//彩票订单详情
@ContentView(R.layout.activity_order_lottery_detail)
public class Order_LotteryDetailActivity extends AbActivity{

	@ViewInject(R.id.act_title)
	private TextView mlDetailTitle;
	@ViewInject(R.id.act_back)
	private ImageView backBtn;
	@ViewInject(R.id.tv_title)
	private TextView tvTitle;
	@ViewInject(R.id.tv_vericode)
	private TextView tvCode;
	@ViewInject(R.id.tv_orderNum)
	private TextView tvOrderNum;
	@ViewInject(R.id.tv_time)
	private TextView tvTime;
	@ViewInject(R.id.tv_amount)
	private TextView tvGiveMoney;
	@ViewInject(R.id.tv_awardAmount)
	private TextView tvAwardMoney;
	@ViewInject(R.id.tv_status)
	private TextView tvStatus;
	@ViewInject(R.id.tv_content)
	private TextView tvContent;
	@ViewInject(R.id.tv_bonus)
	private TextView tvBonus;
	@ViewInject(R.id.tv_count)
	private TextView tvCount;
	
	private Lottery lottery;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the @ViewInject fields, and both initTitle and initData use them, so this call
		// must come first.
		ViewUtils.inject(this);
		initTitle();
		initData();
	}
	
	private void initTitle(){
		mlDetailTitle.setText(getString(R.string.order_detail));
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initData(){
		// When the extra is absent, nothing is filled and the views keep their layout text.
		lottery = getIntent().getParcelableExtra("lottery");
		if(null!=lottery){
			tvTitle.setText(lottery.getLotteryName());
			tvOrderNum.setText(lottery.getOrderId());
			tvTime.setText(lottery.getOrderCreateTime());
			tvGiveMoney.setText(lottery.getOrderPrice());
			tvAwardMoney.setText(lottery.getGainMoney());
			// Shows the numeric status as it is, for example 4 or 5, rather than as a label.
			tvStatus.setText(lottery.getOrderStatus()+"");
			tvCode.setText(lottery.getLotteryLabel());
			
			List<String> lotteries = lottery.getLotteries();
			// Each entry is followed by a newline, so entries a and b give a, newline, b, newline.
			// A null or empty list gives an empty string.
			StringBuffer sb  = new StringBuffer();
			if(null!=lotteries&&lotteries.size()>0){
				for (int i = 0; i < lotteries.size(); i++) {
					sb.append(lotteries.get(i)+"\n");
				}
			}
			tvContent.setText(sb.toString());
			// The bonus view shows the order's multiple, and the count view shows its count.
			tvBonus.setText(lottery.getMultiple());
			tvCount.setText(lottery.getCount());
		}
	}
}
