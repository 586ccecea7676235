/*
 * Lists the current user's lottery orders in three pager tabs: every order, orders with status 4,
 * and orders with status 5. onCreate injects the views, reads the logged-in user and builds the
 * request map. initView then creates three empty lists, wraps each in an OrderLotteryFragment,
 * starts one USER_ORDER request and attaches the fragments to the pager and tab strip. The
 * response handler turns each returned row into a Lottery and appends it to the all-orders list
 * and to at most one of the other two. It then asks all three fragments to refresh.
 */
package com.lorvitro.sopaylife.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvitro.adapter.GmPagerAdapter;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.Lottery;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.fragment.OrderLotteryFragment;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lorvitro.view.PagerSlidingTabStrip;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysalio.panjintong.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//彩票方面的
@ContentView(R.layout.activity_my_tabpage)
public class Order_LotteryActivity extends FragmentActivity {

	@ViewInject(R.id.mViewPager)
	private ViewPager mViewPager;
	@ViewInject(R.id.mPagerSlidingTab)
	private PagerSlidingTabStrip mPagerTab;
	
	@ViewInject(R.id.act_title)
	private TextView mTitle ;
	@ViewInject(R.id.act_back)
	private ImageView backBtn;
	
	private OrderLotteryFragment mAllFragment ;
	private OrderLotteryFragment mWinFragment ;
	private OrderLotteryFragment mNowFragment ;
	private GmPagerAdapter mPagerAdapter;
	private ArrayList<String> pageTitleList;
	private ArrayList<Fragment> pagerItemList;
	/**
	 * The fragments are built from these three lists, and the response handler appends to the same
	 * fields before calling refAdapter on each fragment.
	 */
	private ArrayList<Lottery> mAllData ;
	private ArrayList<Lottery> mWinData ;
	private ArrayList<Lottery> mNowData ;
	private JsonService js;
	/**
	 * Starts at 0, and getLotteries increments it before sending, so the first request asks for
	 * page 1.
	 */
	private int currentPage;
	/**
	 * Body of the USER_ORDER request: userId, currentPage, a page size of 6 and a service value of
	 * 6. getLotteries rewrites only currentPage.
	 */
	private Map<String,Object> params;
	private UserInfo loginUser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		js = new JsonService(this);
		// Must come before initParams, which reads the user id from loginUser.
		loginUser = new UserInfoDao(this).getCurrentLoginUser();//获取当前登录用户
		initParams();
		initView();
	}
	
	private void initParams(){
		params = new HashMap<String, Object>();
		params.put("userId", loginUser.getUserId());
		params.put("currentPage", currentPage);
		params.put("pageSize", 6);
		params.put("service",6);
	}

	private void initView(){

		mTitle.setText(getString(R.string.order_lottery));
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mAllData = new ArrayList<Lottery>();
		mWinData = new ArrayList<Lottery>();
		mNowData = new ArrayList<Lottery>();
		pageTitleList=new ArrayList<String>();
		pagerItemList=new ArrayList<Fragment>();
		
		// Titles and fragments are added in the same order, so the adapter pairs title i with
		// fragment i.
		pageTitleList.add(getString(R.string.order_lottery_all));
		pageTitleList.add(getString(R.string.order_lottery_wined));
		pageTitleList.add(getString(R.string.order_lottery_unwin));
		
		mAllFragment = OrderLotteryFragment.newInstance(mAllData);
		mWinFragment = OrderLotteryFragment.newInstance(mWinData);
		mNowFragment = OrderLotteryFragment.newInstance(mNowData);
		
		pagerItemList.add(mAllFragment);
		pagerItemList.add(mWinFragment);
		pagerItemList.add(mNowFragment);
		
		// Sent before the adapter is set, because the response handler needs only the lists and
		// fragments created above.
		getLotteries();
		
		mPagerAdapter=new GmPagerAdapter(getSupportFragmentManager(),
				pagerItemList, pageTitleList);
		mViewPager.setAdapter(mPagerAdapter);
		// With three pages, a limit of 3 keeps all three fragments attached while swiping between
		// tabs.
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
		mPagerTab.setViewPager(mViewPager);
		mPagerTab.setUnderlineHeight(1);
		mPagerTab.setIndicatorHeight(0);
	}
	
	private void getLotteries(){
		currentPage++;
		params.put("currentPage", currentPage);
		js.request(RequestFactory.USER_ORDER, params, Map.class, new JsonService.OnResponseListener() {
			
			@Override
			public void onResponseSuccess(Object t) {
				Map map = (Map) t;
				
				List<Map<String, Object>> mapOrders = (List<Map<String, Object>>) map.get("orderList");
				if(null!=mapOrders&&mapOrders.size()>0){
					for (int i = 0; i < mapOrders.size(); i++) {
						Lottery lottery = new Lottery();
						// Concatenating with "" turns a missing key into the text "null" rather
						// than null, so every string field gets a value.
						lottery.setOrderId(mapOrders.get(i).get("orderId")+"");
						lottery.setCount(mapOrders.get(i).get("count")+"");
						lottery.setGainMoney(mapOrders.get(i).get("gainMoney")+"");
						lottery.setIssue(mapOrders.get(i).get("issue")+"");
						lottery.setLotteryLabel(mapOrders.get(i).get("lotteryLabel")+"");
						lottery.setLotteryName(mapOrders.get(i).get("lotteryName")+"");
						lottery.setMultiple(mapOrders.get(i).get("multiple")+"");
						lottery.setOrderCreateTime(mapOrders.get(i).get("orderCreateTime")+"");
						// Status falls back to 1 when orderStatus is missing or not an integer: a
						// null value becomes "null", parseInt throws, and 1 is kept.
						int status = 1;
						try {
							status = Integer.parseInt(mapOrders.get(i).get("orderStatus")+"");
						} catch (NumberFormatException e) {
						}
						lottery.setOrderStatus(status);//5--未中奖 4--中奖 
						lottery.setOrderPrice(mapOrders.get(i).get("orderPrice")+"");
						// The lotteries entry is cast without a check, so it holds whatever list
						// the response carried, or null.
						List<String> lotteries = (List<String>) mapOrders.get(i).get("lotteries");
						lottery.setLotteries(lotteries);
						mAllData.add(lottery);
						
						// Status 4 rows go to the second tab and status 5 rows to the third. Any
						// other status, such as 1 after a failed parse, appears only in the first
						// tab.
						if(lottery.getOrderStatus() == 4){
							mWinData.add(lottery);
						}else if(lottery.getOrderStatus() == 5){
							mNowData.add(lottery);
						}
					}
					// Refreshes happen only when at least one row arrived, so an empty or missing
					// orderList leaves all tabs unchanged.
					mAllFragment.refAdapter();
					mWinFragment.refAdapter();
					mNowFragment.refAdapter();
				}
			}
			
			@Override
			public void onResponseFailure(HttpException error, String msg) {
			}
		});
	}
	
}
