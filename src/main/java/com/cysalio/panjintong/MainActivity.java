/*
 * Hosts the app's four main screens as tabs in a TabHost that a radio group drives, and uses the
 * location client taken from MyApplication. onCreate stores this object in the static instance,
 * injects views, registers a "finish" broadcast receiver and builds the tabs. onDestroy stops
 * location and unregisters that receiver, so the two steps stay paired. Picking the pay tab first
 * checks the local login record and offers a login dialog when no user is logged in. The back key
 * is intercepted to ask before the whole process exits.
 */
package com.cysalio.panjintong;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.view.MyDialog;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main)
public class MainActivity extends ActivityGroup implements RadioGroup.OnCheckedChangeListener {
	@ViewInject(R.id.main_tab_group)
	private RadioGroup mainGroup;
	@ViewInject(R.id.main_tab_home)
	private RadioButton mainHome;
	@ViewInject(R.id.main_tab_mypay)
	private RadioButton mainMypay;
	private TabHost tabHost;
	public MyApplication myapp = null;
	private UserInfoDao mInfoDao;
	private LocationClient mLocClient;
	/**
	 * Set in onCreate so other code can reach the running host. Nothing here clears it.
	 */
	public static MainActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		ViewUtils.inject(this);
		registeBroadcast();
		mInfoDao = new UserInfoDao(this);
		myapp = (MyApplication) getApplication();
		// This is the same client object that setLocOption configures and onDestroy stops.
		mLocClient = ((MyApplication) getApplication()).mLocationClient;
		initSetUpView();
	}

	/**
	 * 请求位置 更新位置最新的情况
	 */
	public void reqLoction() {
		// setLocOption starts the client on every call, so the isStarted check normally passes and
		// a fresh fix is requested. If setup throws, the error is only logged and the check can
		// skip the request.
		setLocOption();
		if (mLocClient.isStarted())
			mLocClient.requestLocation();
	}

	/**
	 * 终止百度定位
	 */
	public void closeLoclient() {
		// Checking isStarted first means calling this when location never started does nothing.
		if (mLocClient.isStarted())
			mLocClient.stop();
	}

	/**
	 * 初始化tabHost设置监听
	 */
	private void initSetUpView() {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup with the local activity manager must run before tabs whose content is an Intent
		// can be added.
		tabHost.setup(getLocalActivityManager());

		Intent intent = new Intent().setClass(this, HomePageActivity.class);
		TabHost.TabSpec spec = tabHost.newTabSpec("homepage").setIndicator("homepage").setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent();
		// The nearby tab reuses VoucherActivity and passes it the extra "value" set to 3.
		intent.putExtra("value", 3);
		intent.setClass(this, VoucherActivity.class);
		spec = tabHost.newTabSpec("nearby").setIndicator("nearby").setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, MyPayActivity.class);
		spec = tabHost.newTabSpec("mypay").setIndicator("mypay").setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, MoreActivity.class);
		spec = tabHost.newTabSpec("setting").setIndicator("setting").setContent(intent);
		tabHost.addTab(spec);

		tabHost.setCurrentTabByTag("homepage");
		// The listener is attached last, after all four tags exist, so every tag it switches to is
		// already registered.
		mainGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Changes from any other group that might share this listener are ignored.
		if (group.getId() == mainGroup.getId()) {
			switch (checkedId) {
			case R.id.main_tab_home: {
				tabHost.setCurrentTabByTag("homepage");
				break;
			}
			case R.id.main_tab_nearby: {
				tabHost.setCurrentTabByTag("nearby");
				break;
			}
			case R.id.main_tab_mypay: {
				// The pay tab is never selected directly; checkLogin decides whether to show it.
				checkLogin();
				break;
			}
			case R.id.main_tab_more: {
				tabHost.setCurrentTabByTag("setting");
				break;
			}
			}
		}
	}

	/**
	 * Switches the TabHost passed in, which need not be this activity's own, to the tab with that
	 * tag.
	 */
	public void setPage(TabHost tabhost, String pageName) {
		tabhost.setCurrentTabByTag(pageName);
	}

	/**
	 * 点击Main中我的支付 检测是否登陆 没有登陆则弹出提示框 已登陆则跳转到 我的支付
	 */
	private void checkLogin() {
		UserInfo loginUser = mInfoDao.getCurrentLoginUser();
		if (loginUser == null) {
			// Checking home moves the radio group back, and through onCheckedChanged that shows
			// the homepage tab, so the pay tab is not displayed while logged out.
			mainHome.setChecked(true);
			final MyDialog dialog = new MyDialog(this);
			dialog.setDiaTitle("  ");
			dialog.setDiaMessage("您还未登录，是否马上登录？");
			dialog.setPosText("立即登录");
			dialog.setNegText("先逛逛");
			dialog.getDiaPos().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// LoginActivity opens over this host. After login the pay tab is not selected
					// here, so the user must tap it again.
					Intent intent = new Intent(MainActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			});
			dialog.getDiaNeg().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		} else {
			tabHost.setCurrentTabByTag("mypay");
		}
	}

	/**
	 * 百度定位初始化信息
	 */
	private void setLocOption() {
		try {
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
			option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
			option.setScanSpan(0); // 设置发起定位请求的间隔时间为0
			option.setNeedDeviceDirect(false); // 返回的定位结果不包含手机机头的方向
			option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
			mLocClient.setLocOption(option);
			// start runs on every reqLoction call. Any exception from building or applying the
			// option is logged and swallowed.
			mLocClient.start();
		} catch (Exception e) {
			LogUtils.i(e.getMessage() + " ");
		}

	}

	@Override
	protected void onDestroy() {
		if (mLocClient.isStarted())
			mLocClient.stop();
		// This pairs with registeBroadcast in onCreate. Unregistering a receiver that was never
		// registered throws.
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	// 按下返回键，弹出提示框，提示确定退出
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Only the first down event of a press opens the dialog, so holding the key or
			// releasing it does not open another one.
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				showExitDialog();
			}
			// Back is consumed on both down and up, so the default behaviour of finishing the
			// activity never runs.
			handled = true;
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	private void exitApp() {
		if (mInfoDao != null) {
			Log.i("aaaaa", "========ma===mInfoDao=========");
			if (mInfoDao.getCurrentLoginUser() != null) {
				Log.i("aaaaa", "========ma===user=========" + mInfoDao.getCurrentLoginUser().getUserName() + "===");
				// The login date is parsed as epoch milliseconds, and a non-numeric value throws
				// NumberFormatException. A login at time t checked at t+120000 is past 90*1000 =
				// 90000 ms, so the flag is set false on the returned user object.
				String timeOut = mInfoDao.getCurrentLoginUser().getLoginDate();
				long exitTime = Long.parseLong(timeOut);
				if (System.currentTimeMillis() - exitTime > 90 * 1000) {
					mInfoDao.getCurrentLoginUser().setLoginStatus(false);
				}
			}
		}
	}

	/**
	 * 显示是否退出程序 的对话框
	 */
	private MyDialog dialog;

	private void showExitDialog() {
		// Each press builds a new dialog and replaces the field.
		dialog = new MyDialog(this);
		dialog.setDiaTitle("退          出");
		dialog.setDiaMessage("您确定要退出盘锦通吗？");
		dialog.setPosText("确定");
		dialog.setNegText("取消");
		dialog.getDiaPos().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
				// finish alone would close only this host; System.exit(0) ends the whole process.
				System.exit(0);
			}
		});
		dialog.getDiaNeg().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.showDialog();
	}

	private void registeBroadcast() {
		IntentFilter mfilter = new IntentFilter();
		// Only intents with the action "finish" reach myReceiver.
		mfilter.addAction("finish");
		registerReceiver(myReceiver, mfilter); // 接收广播后退出此界面
	}

	/**
	 * 接收到支付、绑卡或未登录的广播之后结束本Activity
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent in) {
			// Finishes on paySuccess 5, bangCardSuccess 5 or 8, or NoLogin 1. Missing extras
			// default to 0 and match none of these, so a bare "finish" broadcast does nothing.
			if (in.getIntExtra("paySuccess", 0) == 5 || in.getIntExtra("bangCardSuccess", 0) == 5 || in.getIntExtra("bangCardSuccess", 0) == 8
					|| in.getIntExtra("NoLogin", 0) == 1) {
				finish();
			}
		}
	};
}
