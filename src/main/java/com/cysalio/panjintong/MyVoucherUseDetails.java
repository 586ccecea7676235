/*
 * Shows a user's coupons in three swipeable pages, built from NUsedFragment, AUsedFragment and
 * TOutFragment, and each fragment receives the couponType intent extra. The radio group and the
 * ViewPager are kept in step in both directions. Checking a radio button moves the pager, and a
 * page change checks the matching button and moves the indicator image to that page's third of the
 * screen. A broadcast receiver is registered at the start of onCreate and unregistered in
 * onDestroy. It closes the screen when a "finish" broadcast carries a paySuccess value of 5.
 */
package com.cysalio.panjintong;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorvitro.adapter.VoucherUseDetailFgAdapter;
import com.lorvitro.fragment.AUsedFragment;
import com.lorvitro.fragment.NUsedFragment;
import com.lorvitro.fragment.TOutFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：我的卡券使用情况详情页面
 */

@ContentView(R.layout.my_voucher_details_activity)
public class MyVoucherUseDetails extends FragmentActivity {
	@ViewInject(R.id.top_title_tv)
	private TextView tvName = null;
	@ViewInject(R.id.period_of_payment_favor_vp_body)
	private ViewPager viewPager;
	@ViewInject(R.id.period_of_payment_favor_top_rg)
	private RadioGroup rgVoucherUseDetail;
	@ViewInject(R.id.period_of_payment_favor_top_botton_img)
	private ImageView imageViewSlide;
	/**
	 * Page order in this list sets each page's index, and rgListener relies on that order.
	 */
	private List<Fragment> fgList = null;
	private VoucherUseDetailFgAdapter fgAdapter = null;
	private NUsedFragment nUseFragment;
	private AUsedFragment aUseFragment;
	private TOutFragment tOutFragment;
	/**
	 * Read from the "couponType" extra, 0 when absent, and handed to every fragment's constructor.
	 */
	private int couponType = 0;
	/**
	 * Only the values 1 and 2 change the title text; any other value leaves the layout's title as
	 * it is.
	 */
	private int title = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Registered before anything else; onDestroy unregisters it, so the two calls must stay
		// paired.
		registeBroadcast();
		// 获取电子卡券和实物卡券的区别的值
		couponType = getIntent().getIntExtra("couponType", 0);
		// 显示标题页面
		title = getIntent().getIntExtra("title", 0);
		// title 1 and title 2 each set the header text; when the extra is missing it reads 0 and
		// neither branch runs.
		if (title == 1) {
			tvName.setText("");
		} else if (title == 2) {
			tvName.setText("");
		}
		// Must run after couponType is read, because the fragments are built with it.
		inItView();
	}

	/**
	 * 初始化页面
	 */
	private void inItView() {
		fgList = new ArrayList<Fragment>();
		nUseFragment = new NUsedFragment(couponType);
		aUseFragment = new AUsedFragment(couponType);
		tOutFragment = new TOutFragment(couponType);
		// Index 0, 1 and 2 here match voucher_no_use, voucher_already_use and
		// voucher_already_out_time in rgListener.
		fgList.add(nUseFragment);
		fgList.add(aUseFragment);
		fgList.add(tOutFragment);
		fgAdapter = new VoucherUseDetailFgAdapter(getSupportFragmentManager(),
				fgList);
		// The adapter is given the activity's support fragment manager along with the fragment
		// list.
		viewPager.setAdapter(fgAdapter);
		/** viewPger的监听事件 **/
		viewPager.setOnPageChangeListener(vpListener);
		// Each listener drives the other widget: a page change checks a radio button, and a
		// checked button sets the pager's page.
		rgVoucherUseDetail.setOnCheckedChangeListener(rgListener);
	}

	private ViewPager.OnPageChangeListener vpListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			Log.i("aaaaa", position + "========________");
			// 选中对应radio按钮，触发对应的事件进行查询响应数据
			RadioButton radioButton = (RadioButton) rgVoucherUseDetail
					.getChildAt(position * 2);
			radioButton.setChecked(true);
			// 计算滚动条滚动的距离
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			int width = metric.widthPixels;
			// Each tab takes a third of the screen width. For example, a 1080 px wide screen gives
			// 360, so page 2 puts the indicator at x = 720.
			int subSlideWidth = width / 3;
			// 滑动条所在位置的X轴坐标
			float Slide = subSlideWidth * position;
			// 动画
			Animation animation = new TranslateAnimation(Slide, Slide, 0, 0);
			// 设置保持动画最后的状态
			animation.setFillAfter(true);
			imageViewSlide.startAnimation(animation);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	/** 给radioGroup设置监听事件 **/
	private RadioGroup.OnCheckedChangeListener rgListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup arg0, int checkedId) {
			// Any other id leaves the pager where it is.
			switch (checkedId) {
			case R.id.voucher_no_use:
				Log.i("aaaaa", "===================0");
				viewPager.setCurrentItem(0);
				break;
			case R.id.voucher_already_use:
				Log.i("aaaaa", "===================1");
				viewPager.setCurrentItem(1);
				break;
			case R.id.voucher_already_out_time:
				Log.i("aaaaa", "===================2");
				viewPager.setCurrentItem(2);
				break;
			}
		}
	};

	/***************************点击事件***********************************/
	// 返回事件 
	@OnClick(R.id.ll_vc_detail_return_id)
	private void returnClick(View view){
		finish();
	}

	/**************************广播******************************/
	private void registeBroadcast() {
		IntentFilter ifm = new IntentFilter();
		// Any broadcast with action "finish" reaches the receiver, but only the extra checked in
		// onReceive decides whether the screen closes.
		ifm.addAction("finish");
		registerReceiver(myReceiver, ifm);
	}

	@Override
	protected void onDestroy() {
		// Matches the registration done in onCreate.
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the extra reads 0, so only paySuccess == 5 closes this screen.
			int paySuccess = intent.getIntExtra("paySuccess", 0);
			if (paySuccess == 5) {
				finish();
			}
		}
	};
}
