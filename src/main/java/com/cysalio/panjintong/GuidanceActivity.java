/*
 * Shows the three guidance images in a ViewPager that turns to the next page every 3 seconds, with
 * a start button on the last page that opens MainActivity and closes this screen. The timer is a
 * loop: runnable sends message 0, handleMessage moves the pager forward and, while playing is
 * true, posts runnable again 3000 ms later. startPlay begins the loop after the adapter is set,
 * and stopPlay or the back key removes the pending runnable.
 */
package com.cysalio.panjintong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.lorvitro.adapter.ViewPagerAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_picture_scan)
public class GuidanceActivity extends Activity {
	@ViewInject(R.id.viewpage)
	private ViewPager mViewPager;
	private ViewPagerAdapter mAdapter;
	private List<View> viewList;
	/**
	 * Array order is page order, and the last entry is the page that gets the start button.
	 */
	private int[] imageIds = { R.drawable.guidance_new1,
			R.drawable.guidance_new2, R.drawable.guidance_new3 };
	private LayoutInflater mInflater;
	// 循环切换
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 判断是否为循环切换消息
			if (msg.what == 0) {
				int count = viewList.size();// 图片总数
				// 更替ViewPager内容为下一张
				int currentIndex = mViewPager.getCurrentItem();
				if (currentIndex < count) {
					mViewPager.setCurrentItem(currentIndex + 1, true); // 切换,有动画
				} else {
					handler.removeCallbacks(runnable);
				}
				// 如果当前状态为循环切换
				if (playing) {
					handler.postDelayed(runnable, 3000);
				}
			}
		};
	};
	/**
	 * Read by handleMessage to decide whether to schedule the next turn; stopPlay clears it.
	 */
	private boolean playing;
	
	// 以3秒为间隔开始循环切换
	private Runnable runnable = new Runnable() {
		public void run() {
			// 如果ViewPager不为空,定时通知主线程切换下一张图片
			if (mViewPager != null)
				handler.sendEmptyMessage(0);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this); // 注入view和事件

		init();
	}

	private void init() {
		viewList = new ArrayList<View>();
		mInflater = LayoutInflater.from(this);
		for (int i = 0; i < imageIds.length; i++) {
			// Each page is its own inflated copy of view_pager, with the image set as its
			// background.
			View view = mInflater.inflate(R.layout.view_pager, null);
			view.setBackgroundResource(imageIds[i]);

			// 在最后一张图片上显示开始体验按钮
			if (i == imageIds.length - 1) {
				Button btn = (Button) view.findViewById(R.id.btn_access);
				btn.setVisibility(View.VISIBLE);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(GuidanceActivity.this,
								MainActivity.class));
						// Finishing means back from MainActivity does not return to the guidance
						// pages.
						GuidanceActivity.this.finish();
					}
				});
			}
			viewList.add(view);
		}
		mAdapter = new ViewPagerAdapter(viewList);
		mViewPager.setAdapter(mAdapter);
		// 启动循环切换播放
		startPlay();
	}

	/** 开始轮播图切换 */
	private void startPlay() {
		if (handler != null) {
			// 修改播放状态
			playing = true;
			// 将计时器加入队列
			handler.postDelayed(runnable, 3000);
		}
	}

	/** 停止轮播图切换 */
	private void stopPlay() {
		if (handler != null) {
			// 修改播放状态
			playing = false;
			// 移除计时任务，即停止循环
			handler.removeCallbacks(runnable);
		}
	}

	@Override
	protected void onDestroy() {
		// Removing the pending runnable stops the loop from touching the pager after the activity
		// is gone.
		stopPlay();
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result;
		// Back is always consumed here, so the default back handling never runs for this screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Only the first down event finishes the activity, so key repeats and the key-up do
			// nothing more.
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				handler.removeCallbacks(runnable);
				// 结束Activity&从堆栈中移除
				this.finish();
			}
			result = true;
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}
}
