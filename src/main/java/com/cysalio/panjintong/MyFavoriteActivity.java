/*
 * Hosts the favorite shops (page 0) and favorite vouchers (page 1) fragments in a ViewPager, with
 * a radio group and a shared edit toggle on top. Tapping a radio button moves the pager, and
 * swiping the pager checks the matching radio button. The edit toggle forwards its state to
 * whichever fragment is currently shown. Any page change, by radio or by swipe, goes through
 * resetEditbtn so that edit mode is turned off before the user works with the other list.
 */
package com.cysalio.panjintong;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.lorvitro.adapter.GmPagerAdapter;
import com.lorvitro.fragment.MyFavorshopFragment;
import com.lorvitro.fragment.MyFavoucherFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 我的收藏
 *
 */
@ContentView(R.layout.activity_my_favorite)
public class MyFavoriteActivity extends FragmentActivity {
	private static final String TAG = "MyShoucangActivity";
	private GmPagerAdapter mPageAdapter;
	@ViewInject(R.id.my_favorite_vPager)
	private ViewPager mViewPager;
	private ArrayList<Fragment> pagerItemList = null;
	private MyFavorshopFragment mShopFragment;
	private MyFavoucherFragment mvoucherFragment;
	@ViewInject(R.id.radio_favorite_select)
	private RadioGroup fTypeSelectBtn;
	@ViewInject(R.id.act_back)
	private ImageView actBack;
	
	@ViewInject(R.id.edit_btn)
	public ToggleButton itemEditBtn;
	
	@ViewInject(R.id.btn_shop_favorite)
	private RadioButton btnShopFavorite;
	@ViewInject(R.id.btn_voucher_favorite)
	private RadioButton btnVoucherFavorite;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initView();
        initListener();
    }
	
	// 初始化界面布局
	private void initView(){
		
		pagerItemList = new ArrayList<Fragment>();
		mShopFragment = new MyFavorshopFragment();
		mvoucherFragment = new MyFavoucherFragment();
		pagerItemList.add(mShopFragment);
		pagerItemList.add(mvoucherFragment);
		
		mPageAdapter = new GmPagerAdapter(getSupportFragmentManager(), pagerItemList);
		mViewPager.setAdapter(mPageAdapter);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Keeps both pages attached, so neither fragment is torn down while the other is shown and
		// both can receive setItemEditable.
		mViewPager.setOffscreenPageLimit(2);
	}
	
	/**
	 * 描述：切换 tab时，还原编辑按钮。
	 * @param index
	 */
	private void resetEditbtn(int index){
		// Acts only when edit mode is on. setChecked(false) fires the toggle listener, which ends
		// edit mode on the page that getCurrentItem reports; the index checks then end it on the
		// other fragment as well.
		if(itemEditBtn.isChecked()){
			itemEditBtn.setChecked(false);
			if(index == 0)mvoucherFragment.setItemEditable(false);;
			if(index == 1)mShopFragment.setItemEditable(false);;
		}
	}
	
	// 设置监听
	private void initListener(){
		
		actBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		fTypeSelectBtn.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.btn_shop_favorite:
						// The pager is moved before resetEditbtn, so the toggle listener fired
						// inside it already sees the new page as current.
						mViewPager.setCurrentItem(0);
						resetEditbtn(0);
						break;
					case R.id.btn_voucher_favorite:
						mViewPager.setCurrentItem(1);
						resetEditbtn(1);
						break;
				}
			}
		});
		
		itemEditBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Picks the target fragment from the pager's current page: 0 is the shop list and
				// any other page is the voucher list.
				buttonView.setChecked(isChecked);
				LogUtils.i(isChecked+"");
				if (mViewPager.getCurrentItem() == 0) {
					mShopFragment.setItemEditable(isChecked);
				}else {
					mvoucherFragment.setItemEditable(isChecked);
				}
			}
		});
		
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int i, float v, int i2) {

		}
		
		/**
		 * 描述：翻页完成时
		 * @param position
		 */
		@Override
		public void onPageSelected(int position) {
			//翻页时，还原编辑按钮
			resetEditbtn(position);
			// Checks the radio button for the page reached by swiping, so the tabs and the pager
			// stay in step.
			if (position == 0) {
				btnShopFavorite.setChecked(true);
			}
			if (position == 1) {
				btnVoucherFavorite.setChecked(true);
			}
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

	}
}
