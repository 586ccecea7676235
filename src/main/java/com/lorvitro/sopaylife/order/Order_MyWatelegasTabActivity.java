/*
 * Shows three tabs in a swipeable pager with a sliding tab strip. The tabs are titled from the
 * watelegas_water, watelegas_electric and watelegas_coal strings. onCreate injects the views, then
 * initView creates one fragment per tab and hands fragments and titles, in matching order, to a
 * GmPagerAdapter. It then binds the strip to the pager. The back view closes the activity through
 * an injected click handler.
 */
package com.lorvitro.sopaylife.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lorvitro.adapter.GmPagerAdapter;
import com.lorvitro.adapter.Orde_MyTabWaterAdaptre;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.MyOrder;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.utils.JsonService;
import com.lorvitro.view.PagerSlidingTabStrip;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cysalio.panjintong.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_my_watelegastabactivity)
public class Order_MyWatelegasTabActivity extends FragmentActivity{
	private GmPagerAdapter mGmPagerAdapter;
	
	@ViewInject(R.id.my_watersleTab)
	private PagerSlidingTabStrip mPagerSlidingTabStrip;
	@ViewInject(R.id.my_waterViewPager)
	private ViewPager  mViewPager;
	private ArrayList<String> pageTitleList;
	private ArrayList<Fragment> pageItemList;
	@ViewInject(R.id.act_title)
	private TextView titletx;
	
	private Map<String, Object> params;
	private JsonService js;
	private UserInfo loginUser;
	private int currentPage;
	private RequestParams rparams;
	private List<MyOrder> orders;
	private Orde_MyTabWaterAdaptre madaptre;
	
	private Orde_MyTabWaterFeeDetailActivity waterFrag;
	private Orde_MyEleFragment electricFrag;
	private Orde_MyCoalFragment coalFrag;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// xUtils sets the @ContentView layout here and fills the @ViewInject fields, so initView,
		// which uses them, must run afterwards.
		ViewUtils.inject(this);
		js=new JsonService(this);
		loginUser=new UserInfoDao(this).getCurrentLoginUser();
		rparams= new RequestParams();
		initView();
	}
	
	/**
	 * Bound to the act_back view by ViewUtils.inject rather than by an explicit listener.
	 */
	@OnClick(R.id.act_back)
	public void btnActBackClick(View v) {
		finish();
	}
	
	private void initView(){
		titletx.setText("\ufffd\u04b5\ufffd\u02ee\ufffd\ufffd\u00fa");
		pageTitleList=new ArrayList<String>();
		pageItemList=new ArrayList<Fragment>();
		// Each fragment is added to pageItemList at the same index as its title in pageTitleList,
		// which is how the adapter pairs them.
		waterFrag=new Orde_MyTabWaterFeeDetailActivity();
		electricFrag=new Orde_MyEleFragment();
		coalFrag=new Orde_MyCoalFragment();
		pageTitleList.add(getString(R.string.watelegas_water));
		pageTitleList.add(getString(R.string.watelegas_electric));
		pageTitleList.add(getString(R.string.watelegas_coal));
		pageItemList.add(waterFrag);
		pageItemList.add(electricFrag);
		pageItemList.add(coalFrag);
		mGmPagerAdapter=new GmPagerAdapter(getSupportFragmentManager(),pageItemList,pageTitleList);
		mViewPager.setAdapter(mGmPagerAdapter);
		// With three pages, a limit of 3 keeps every fragment attached while swiping.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		// The strip is bound only after the pager has its adapter, so it can read the page titles.
		mPagerSlidingTabStrip.setViewPager(mViewPager);
		// Draws a 1-unit underline and hides the selection indicator by giving it zero height.
		mPagerSlidingTabStrip.setUnderlineHeight(1);
		mPagerSlidingTabStrip.setIndicatorHeight(0);
		// This listener and the pager's listener both have empty bodies, so page changes trigger
		// no extra work here.
		mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
}
