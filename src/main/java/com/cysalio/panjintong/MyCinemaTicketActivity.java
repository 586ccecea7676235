/*
 * Shows the logged-in user's movie tickets in three tabs (unused, used, expired) inside a
 * ViewPager with a sliding tab strip. onCreate injects the views, builds the request parameters
 * (user id, page 1, page size 6) and then calls initView. initView creates three empty ticket
 * lists, builds one fragment from each, issues the ticket request and attaches the pager adapter.
 * The response handler sorts each ticket into one of the lists by its status code and asks all
 * three fragments to refresh. initParams must run before initView, because getCinemackets reads
 * params, and the lists and fragments must exist before the request, because the callback writes
 * into them.
 */
package com.cysalio.panjintong;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvitro.adapter.GmPagerAdapter;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.CinemaTicket;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.fragment.MyCinemacketFragment;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lorvitro.utils.JsonService.OnResponseListener;
import com.lorvitro.view.PagerSlidingTabStrip;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的电影票界面
 * 
 */
@ContentView(R.layout.activity_my_tabpage)
public class MyCinemaTicketActivity extends FragmentActivity {

	@ViewInject(R.id.act_title)
	private TextView mVsTitle;

	@ViewInject(R.id.mViewPager)
	private ViewPager mViewPager;
	@ViewInject(R.id.mPagerSlidingTab)
	private PagerSlidingTabStrip mPagerTab;

	/**
	 * Null when no user is logged in; the request is then sent without a userId.
	 */
	private UserInfo loginUser;
	private ArrayList<String> pageTitleList;
	private ArrayList<Fragment> pagerItemList;
	private GmPagerAdapter mAdapter;
	private MyCinemacketFragment mNuseFragment;			//未使用
	private MyCinemacketFragment mUsedFragment;			//已使用
	private MyCinemacketFragment mExpeFragment;			//已过期
	private ArrayList<CinemaTicket> mNuseData;
	private ArrayList<CinemaTicket> mUsedData;
	private ArrayList<CinemaTicket> mExpeData;
	private JsonService js;
	private Map<String, Object> params;
	/**
	 * Starts at 0 and is only incremented once, in initParams, so this screen requests page 1
	 * only, holding at most 6 tickets.
	 */
	private int currentPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		js = new JsonService(this);
		loginUser = new UserInfoDao(this).getCurrentLoginUser();
		mVsTitle.setText(getString(R.string.film_myticket));
		initParams();
		initView();
	}

	/**
	 * Builds the one parameter map that getCinemackets sends; currentPage goes from 0 to 1 here.
	 */
	private void initParams() {
		params = new HashMap<String, Object>();
		if(loginUser != null){
			params.put("userId", loginUser.getUserId());
		}
		currentPage++;
		params.put("currentPage", currentPage);
		params.put("pageSize", 6);
	}

	/**
	 * 顶部返回键监听
	 * 
	 * @param v
	 */
	@OnClick(R.id.act_back)
	public void btnActBackClick(View v) {
		this.finish();
	}

	private void initView() {
		// 初始化电影票对象集合
		mNuseData = new ArrayList<CinemaTicket>();
		mUsedData = new ArrayList<CinemaTicket>();
		mExpeData = new ArrayList<CinemaTicket>();
		// 初始化电影票tab标题栏集合
		pageTitleList = new ArrayList<String>();
		// 初始化电影票tabfragment集合
		pagerItemList= new ArrayList<Fragment>();
		// Titles are added in the same order as the fragments below, so tab i is labelled with
		// title i.
		pageTitleList.add(getString(R.string.voucher_nouse));
		pageTitleList.add(getString(R.string.voucher_used));
		pageTitleList.add(getString(R.string.voucher_expired));
		/**
		 * 初始化电影票tabfragment，并添加到集合中
		 */
		mNuseFragment = MyCinemacketFragment.newInstance(mNuseData);
		mUsedFragment = MyCinemacketFragment.newInstance(mUsedData);
		mExpeFragment = MyCinemacketFragment.newInstance(mExpeData);
		pagerItemList.add(mNuseFragment);
		pagerItemList.add(mUsedFragment);
		pagerItemList.add(mExpeFragment);
		/**
		 * 添加电影票集合数据，完成后使用适配器对其进行适配
		 */
		getCinemackets();
		// The adapter reads the fragment and title lists by index, so their shared order decides
		// the tab order.
		mAdapter = new GmPagerAdapter(getSupportFragmentManager(),
				pagerItemList, pageTitleList);
		mViewPager.setAdapter(mAdapter);
		// With three pages and a limit of 3, no page is destroyed when swiped away, so all three
		// fragments stay alive for refAdapter.
		mViewPager.setOffscreenPageLimit(3);
		// All three callbacks are empty; tab changes need no extra work here.
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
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
	/**
	 * 获取电影票集合
	 */
	private void getCinemackets(){
		// Sends params to the MYDYP endpoint, parses the reply as a Map and reads its "myFilm"
		// list of ticket maps.
		js.request(RequestFactory.MYDYP,params,Map.class, new OnResponseListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onResponseSuccess(Object obj) {
				Map<String,Object> map = (Map<String, Object>) obj;
				List<Map<String,Object>> mapTickets = (List<Map<String, Object>>) map.get("myFilm");
				// A missing or empty list adds nothing and leaves the fragments unrefreshed.
				if(mapTickets != null && mapTickets.size()>0){
					for(int i = 0; i < mapTickets.size();i++){
						CinemaTicket cinemaTicket = new CinemaTicket();
						// Concatenating with "" turns a missing field into the text "null" instead
						// of throwing.
						cinemaTicket.setFilmName(mapTickets.get(i).get("name")+"");
						cinemaTicket.setId(mapTickets.get(i).get("id")+"");
						cinemaTicket.setShowTime(mapTickets.get(i).get("filmPlayTime")+"");
						cinemaTicket.setOrderTime(mapTickets.get(i).get("buyTime")+"");
						cinemaTicket.setFilmIcon(mapTickets.get(i).get("imageUrl")+"");
						// A missing status becomes "null" and parseInt throws on it, so every item
						// needs a numeric status.
						int status = Integer.parseInt(mapTickets.get(i).get("status")+"");
						cinemaTicket.setStatus(status);
						// Status 1 goes to the unused tab, 2 to used and 3 to expired; for example
						// status 2 lands in mUsedData, and any other value is dropped from every
						// tab.
						if(status == 1){
							mNuseData.add(cinemaTicket);
						}else if(status == 2){
							mUsedData.add(cinemaTicket);
						}else if(status == 3){
							mExpeData.add(cinemaTicket);
						}
					}
					//通知FRAGMENT改变数据
					mNuseFragment.refAdapter();
					mUsedFragment.refAdapter();
					mExpeFragment.refAdapter();
				}
			}
			@Override
			public void onResponseFailure(HttpException arg0, String arg1) {
				// Every failure shows the same login_failed message, whatever the cause.
				Toast.makeText(MyCinemaTicketActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
