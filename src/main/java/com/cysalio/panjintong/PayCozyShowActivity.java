/*
 * Shows a payment-success page that counts down from five and then opens HomePageActivity, passing
 * on the uId and userName it was started with. A Timer fires that jump after 5000 ms on its own
 * thread, while a Handler runnable updates the countdown text each second on the main thread. The
 * button handlers and onDestroy cancel the timer.
 */
package com.cysalio.panjintong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Timer;
import java.util.TimerTask;

@ContentView(R.layout.cozy_show)
public class PayCozyShowActivity extends Activity{

	// 结果显示
	@ViewInject(R.id.tv_success_message)
	private TextView tvSuccess;

	@ViewInject(R.id.automatic_jump_tv)
	private TextView tvCozyNo;

	private Timer timer = null;
	private int num = 5;

	/** 自动跳转任务 */
	private TimerTask task = new TimerTask() {

		@Override
		public void run() {
			jump();
			timer.cancel();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initView();
		// 结果显示
		tvSuccess.setText("支付成功");

		Intent intent = getIntent();
		uId = intent.getStringExtra("uId");
		userName = intent.getStringExtra("userName");
		Log.i("aaaaa", "=======csa===========" + userName);
		tvCozyNo.setText(num + "");
		// Runs at once and then reposts itself each second: the text shows 5, 4, 3, 2 and 1, and
		// after the fifth run num is 0, so posting stops.
		runnable.run();

	}

	@Override
	protected void onDestroy() {
		// Both are stopped here, or the jump task or the countdown could still run after the page
		// is destroyed.
		timer.cancel();
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	@ViewInject(R.id.ll_cozy_return_id)
	private ImageView ivReturn;

	private void initView() {
		// 返回
		ivReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timer.cancel();
				finish();
			}
		});
		this.timer = new Timer();
		// The timer is created here, so initView must run in onCreate before anything that cancels
		// it.
		timer.schedule(task, 5000);
	}

	// 倒计时
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			tvCozyNo.setText(String.valueOf(num--) + "秒后自动跳转");
			if (num > 0) {
				handler.postDelayed(runnable, 1000);
			}

		}
	};

	// 点击按钮事件
	@OnClick({ R.id.automatic_jump_btn, R.id.ll_cozy_return_id })
	private void clickButton(View v) {
		switch (v.getId()) {
		// 直接跳转到首页
		case R.id.automatic_jump_btn:
			timer.cancel();
			jump();
			break;
		case R.id.ll_cozy_return_id:
			timer.cancel();
			finish();
			break;
		default:
			break;
		}

	}

	private String uId = "";
	private String userName = "";

	// 跳转到首页
	private void jump() {
		Intent instance = new Intent(PayCozyShowActivity.this,
				HomePageActivity.class);
		instance.putExtra("uId", uId);
		instance.putExtra("userName", userName);
		startActivity(instance);
		finish();
	}

}
