/*
 * Shows the logged-in user's discount coupons in a list, fetched from the server six at a time as
 * the user pulls up the list footer. onCreate injects the views, looks up the current user, turns
 * off pull-down refresh, registers the activity as the footer listener and asks for the first
 * page. getMyVouchers advances currentPage before each request and steps it back on failure. Each
 * page it receives is appended to couList, which the adapter reads directly, so
 * refRecommandAdapter builds the adapter once and afterwards only notifies it. A short or empty
 * page turns loading more off for good.
 */
package com.cysalio.panjintong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.view.pullview.AbPullToRefreshView;
import com.lorvitro.adapter.MySimpleAdapter;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.Voucher;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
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
 * 我的打折优惠 卡券列表页面
 */
@ContentView(R.layout.activity_my_voucher_promotion)
public class MyVoucherPromotionActivity extends AbActivity implements
		AbPullToRefreshView.OnFooterLoadListener {
	@ViewInject(R.id.act_title)
	private TextView actTitle;
	@ViewInject(R.id.lv_voucher_promotion)
	private ListView mVoucherPromotion;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullRefreshView;
	/**
	 * Stays null until the first non-empty page arrives; refRecommandAdapter creates it then.
	 */
	private MySimpleAdapter<Voucher> adapter;
	private JsonService js;
	private UserInfo loginUser;
	/** 优惠卡券列表 */
	private List<Map<String, Object>> couList;
	/** 列表页码 */
	private int currentPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		js = new JsonService(this);
		loginUser = new UserInfoDao(MyVoucherPromotionActivity.this)
				.getCurrentLoginUser();
		couList = new ArrayList<Map<String, Object>>();
		actTitle.setText(getString(R.string.center_voucher_promotion));
		// Only pull-up (footer) loading is used here, so the header gesture is disabled.
		mPullRefreshView.setPullRefreshEnable(false);
		mPullRefreshView.setOnFooterLoadListener(this);
		// First call moves currentPage from 0 to 1, so the first request asks for page 1.
		getMyVouchers();
	}

	@OnClick(R.id.act_back)
	public void btnActBackClick(View v) {
		finish();
	}

	/**
	 * 获取卡券列表
	 */
	private void getMyVouchers() {
		Map<String, Object> chaMap = new HashMap<String, Object>();
		// Pre-increment: the first call sends 1, the second 2, and so on; the failure handler
		// undoes the step so the same page is asked for again.
		chaMap.put("currentPage", ++currentPage);
		// The page size has to agree with the "< 6" test in the success handler, which treats a
		// smaller page as the last one.
		chaMap.put("pageSize", 6);
		// With no logged-in user nothing is sent and neither listener method runs.
		if (loginUser != null) {
			chaMap.put("userId", loginUser.getUserId());
			js.requestBrandShop(RequestFactory.MY_VOUCHER_PROMOTION, chaMap, Map.class,
					new JsonService.OnResponseListener() {
						@Override
						public void onResponseSuccess(Object response) {
							// The response is cast to a map and its "coupons" entry to a list of
							// row maps; both casts are unchecked.
							List<Map<String, Object>> tempMaps = (List<Map<String, Object>>) ((Map<String, Object>) response)
									.get("coupons");
							if (tempMaps != null && tempMaps.size() > 0) {
								couList.addAll(tempMaps);
								// Example with 14 coupons: pages of 6, 6 and 2 arrive, and the
								// third one disables loading more. With exactly 12 the third page
								// comes back empty and the else branch does this instead.
								if (tempMaps.size() < 6) {// 不足一页，已无更多数据
									mPullRefreshView
											.setLoadMoreEnable(false);
									mPullRefreshView.getFooterView()
											.hide();
								}
								// Rows were already added to couList, which the adapter shares, so
								// refreshing it is enough to show them.
								refRecommandAdapter();
							} else {
								// Separates running out after earlier pages from an empty first
								// page; either way loading more is then switched off.
								if (couList.size() > 0) {// 数据已取完
									showToast("");
								} else {// 返回的第一页为空
									showToast("");
								}
								mPullRefreshView.setLoadMoreEnable(false);
								mPullRefreshView.getFooterView().hide();
							}
							// Ends the footer's loading state in both branches so it can trigger
							// again.
							mPullRefreshView.onFooterLoadFinish();// 上拉加载完成
						}

						@Override
						public void onResponseFailure(HttpException arg0,
								String arg1) {
							// Roll back the page number so the next footer load retries the page
							// that failed.
							currentPage--;
							mPullRefreshView.onFooterLoadFinish();
						}
					});
		}
	}

	private void refRecommandAdapter() {
		// The first successful page creates the adapter and the click listener; later pages only
		// call notifyDataSetChanged.
		if (adapter == null) {
			// Keys map to view ids by position: mainofficeName to the title, couponName to the
			// name, the two times to the start and end dates, couponImageUrl to the icon.
			adapter = new MySimpleAdapter<Voucher>(
					MyVoucherPromotionActivity.this, couList,
					R.layout.lv_voucher_promotion_item, new String[] {
							"mainofficeName", "couponName", "startTime",
							"endTime", "couponImageUrl" }, new int[] {
							R.id.tv_voucher_promotion_title,
							R.id.tv_voucher_promotion_name,
							R.id.tv_voucher_promotion_date_start,
							R.id.tv_voucher_promotion_date_end,
							R.id.iv_voucher_promotion_icon });
			mVoucherPromotion.setAdapter(adapter);
			mVoucherPromotion
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Builds a Voucher from the clicked row's map; concatenating with ""
							// turns each stored object into its string form.
							Voucher voucher = new Voucher();
							voucher.setId(""+couList.get(position).get("couponId"));
							voucher.setName(""+couList.get(position).get("couponName"));
							voucher.setStoreName(""+couList.get(position).get("mainofficeName"));
							Intent intent = new Intent(
									MyVoucherPromotionActivity.this,
									OnSaleDetailActivity.class);
							intent.putExtra("voucher", voucher);
							startActivity(intent);
						}
					});
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Each pull-up asks for the page after currentPage.
		getMyVouchers();// 加载下一页
	}

}
