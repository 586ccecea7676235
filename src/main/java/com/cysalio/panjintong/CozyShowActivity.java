/*
 * Shows a success notice for a payment, password change, or card bind/unbind, picked from int
 * extras, then moves on after a countdown. initView schedules a Timer task for 5000 ms, while the
 * Handler runnable updates the countdown text each second on the main thread. When the timer
 * fires, the jump button is tapped, or back is pressed, the countdown stops, a follow-up screen
 * opens by the same flag priority, a "finish" broadcast is sent, and the activity finishes.
 */
package com.cysalio.panjintong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvitro.sopaylife.order.Order_VoucherActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 友情提示
 * @ClassName: CozyShowActivity
 */
@ContentView(R.layout.cozy_show)
public class CozyShowActivity extends Activity {

	@ViewInject(R.id.ll_cozy_return_id)
	private ImageView ivReturn;
	
	@ViewInject(R.id.automatic_jump_tv)
	private TextView tvCozyNo;
	
	@ViewInject(R.id.tv_success_message)
	private TextView tvPayOk;
	
	private Timer timer = null;
	
	private int num = 5;
	
	private String userId = null;

	/**
	 * Runs once on the Timer's own thread, 5000 ms after initView schedules it, and removes the
	 * Handler countdown before navigating.
	 */
	private TimerTask task = new TimerTask() {
		
		@Override
		public void run() {
			handler.removeCallbacks(runnable);
			jump();
			timer.cancel();
		}
	};
	
	private Handler handler = new Handler();
	
	/**
	 * Shows the count and then decrements it. Starting from 5 it shows 5, 4, 3, 2, 1 at one-second
	 * steps and stops reposting once num reaches 0.
	 */
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			tvCozyNo.setText(String.valueOf(num--) + "秒后自动跳转");
			if (num > 0) {
				handler.postDelayed(runnable, 1000);
			}
		}
	};

	/**
	 * Flags from the launching intent, each 0 when the extra is absent.
	 */
	private int paySuccess = 0;
	
	private int pwdSuccess = 0;
	
	private int bangCardSuccess = 0;
	
	private int unbundling = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initView();
		tvCozyNo.setText(String.valueOf(num));
		// Called directly so the first count appears at once; later ticks come from postDelayed.
		runnable.run();
	}
	
	private void initView(){
		Intent intent = getIntent();
		paySuccess = intent.getIntExtra("paySuccess", 0);
		pwdSuccess = intent.getIntExtra("pwdSuccess", 0);
		bangCardSuccess = intent.getIntExtra("bangCardSuccess", 0);
		unbundling = intent.getIntExtra("unbundling", 0);
		userId = intent.getStringExtra("userId");

			Log.i("aaaaa", userId+"---csa------userId--------");
		// Earlier checks win, so a pay flag of 1 hides every other case. Card value 1 with
		// unbundling 1 shows the unbind message, while card value 1 or 2 otherwise shows the bind
		// message.
		if(paySuccess==1){
			tvPayOk.setText("支付成功");
		}else if(pwdSuccess==1){
			tvPayOk.setText("密码修改成功");
		}else if((bangCardSuccess==1 || bangCardSuccess==2) && unbundling!=1){
			tvPayOk.setText("绑卡成功");
		}else if(bangCardSuccess==1 && unbundling==1){
			tvPayOk.setText("解除绑卡成功");
		}
		
		timer = new Timer();
		timer.schedule(task, 5000);
	}
	
	@OnClick({R.id.ll_cozy_return_id, R.id.automatic_jump_btn})
	private void clickButton(View v){
		switch (v.getId()) {
		// Leaves without a follow-up screen and without sending the finish broadcast.
		case R.id.ll_cozy_return_id:
			timer.cancel();
			finish();
			break;
		case R.id.automatic_jump_btn:
			timer.cancel();
			handler.removeCallbacks(runnable);
			jump();
			break;
		}
	}
	
	/**
	 * Follows the initView priority but ignores unbundling, so card value 1 always opens
	 * PanJinAddBanKCard. With no flag set, or only pwdSuccess, no screen opens, but the broadcast
	 * and finish still run.
	 */
	private void jump(){
		if(paySuccess==1){
			Intent intent = new Intent(this, Order_VoucherActivity.class);
			intent.putExtra("returnFlag", 1);
			startActivity(intent);
		}else if(pwdSuccess==1){
			// no follow-up screen after a password change
		}
		
		else if(bangCardSuccess==1){
			Intent intent= new Intent(this, PanJinAddBanKCard.class);
			intent.putExtra("userId", userId);
			intent.putExtra("bangFlag", 1);
			startActivity(intent);
		
			
			
		}
		
		else if(bangCardSuccess==2){
			
			Intent intent =new Intent(this, PayQRCodeActivity.class);
			intent.putExtra("userId", userId);
			intent.putExtra("bangFlag", 2);
			startActivity(intent);
			
			
		}
		sendBrocast();
		finish();
	}
	
	private void sendBrocast(){
		Intent intent = new Intent();
		intent.setAction("finish");
		Log.i("aaaaa", "=paysu=="+paySuccess+"=pwdsu=="+pwdSuccess+"=bancardsu=="+bangCardSuccess);
		// Puts 5 under the key of the flag that is set. ElectrictityFeesActivity finishes when it
		// receives paySuccess 5. With no flag set, the broadcast carries no extra.
		if(paySuccess==1){
			intent.putExtra("paySuccess", 5);
		}else if(pwdSuccess==1){
			intent.putExtra("pwdSuccess", 5);
		}else if(bangCardSuccess==1 || bangCardSuccess==2){
			intent.putExtra("bangCardSuccess", 5);
		}
		sendBroadcast(intent);
	}
	
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first down press acts. Every back event returns true, so the default back
		// handling never runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				handler.removeCallbacks(runnable);
				timer.cancel();
				if(paySuccess==1){
					Intent intent = new Intent(this, Order_VoucherActivity.class);
					intent.putExtra("returnFlag", 1);
					startActivity(intent);
				}else if(pwdSuccess==1){
					// no follow-up screen after a password change
				}else if(bangCardSuccess==1){
					Intent intent= new Intent(this, PanJinAddBanKCard.class);
					intent.putExtra("userId", userId);
					intent.putExtra("bangFlag", 1);
					startActivity(intent);
					
				}else if(bangCardSuccess==2){
					
					Intent intent =new Intent(this, PayQRCodeActivity.class);
					intent.putExtra("userId", userId);
					intent.putExtra("bangFlag", 2);
					startActivity(intent);
					
					
				}
				sendBrocast();
				finish();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
