/*
 * Shows the logged-in user's air ticket orders as a list that loads six rows at a time from the
 * USER_ORDER request with service 9. Each new page is appended when the footer is pulled. onCreate
 * injects the views and loads the current user. initParams then sets currentPage to 1, and
 * getOrders fetches that page. onFooterLoad raises the page number and fetches again, and a failed
 * request moves it back. Rows are kept as the response maps, and tapping one passes its map to
 * Order_AirTicketDetailActivity.
 */
package com.lorvitro.sopaylife.order;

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
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cysalio.panjintong.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Description:机票订单列表
 * </p>
 */
@ContentView(R.layout.activity_my_order_list)
public class Order_AirTicketActivity extends AbActivity implements
		AbPullToRefreshView.OnFooterLoadListener {
	@ViewInject(R.id.mListView)
	private ListView mListView;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullToRefreshView;
	@ViewInject(R.id.act_title)
	private TextView airTTitle;// 标题
	
	private List<Map<String, Object>> orders;// 数据源
	private MySimpleAdapter<Map<String, Object>> adapter;// 适配器
	private Map<String, Object> params;// 请求参数
	private JsonService js;
	/**
	 * Starts at 0, and initParams raises it to 1 before the first request, so page numbers sent to
	 * the server begin at 1.
	 */
	private int currentPage;// 分页加载
	private UserInfo mLoginUser;// 当前登录用户
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		js = new JsonService(this);
		// initParams reads the user id from this object, so it must be loaded before initParams
		// runs.
		mLoginUser = new UserInfoDao(this).getCurrentLoginUser();
		initView();
		initParams();
		getOrders();
	}

	private void initView() {
		airTTitle.setText(getString(R.string.order_flicket));
		// Only footer loading is used, and pull-down refresh is off, so the list is never reloaded
		// from page 1 on this screen.
		mPullToRefreshView.setPullRefreshEnable(false);
		mPullToRefreshView.setOnFooterLoadListener(this);
	}

 
	/**
	 * 
	 * Description:返回
	 * 
	 * @param view
	 */
	@OnClick(R.id.btn_act_back)
	public void btnActBackClick(View view) {
		finish();
	}

	/**
	 * 
	 * Description:初始化请求参数
	 */
	private void initParams() {
		orders = new ArrayList<Map<String, Object>>();
		params = new HashMap<String, Object>();
		params.put("userId", mLoginUser.getUserId());
		// The pre-increment makes the first page 1. getOrders writes this key again before every
		// request.
		params.put("currentPage", ++currentPage);
		// The size 6 here must match the short-page check in getOrders, which decides when the
		// last page has arrived.
		params.put("pageSize", 6);
		params.put("service", 9);
	}

	/**
	 * 
	 * Description:获取机票订单
	 */
	private void getOrders() {
		// This is written again on every call because the same params map is reused while
		// currentPage changes between calls.
		params.put("currentPage", currentPage);
		js.request(RequestFactory.USER_ORDER, params, Map.class, new JsonService.OnResponseListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResponseSuccess(Object obj) {
				Map<String, Object> map = (Map<String, Object>) obj;
				List<Map<String, Object>> tempMaps = (List<Map<String, Object>>) map
						.get("orderList");
				if (tempMaps != null && tempMaps.size() > 0) {
					orders.addAll(tempMaps);
					// 刷新适配器
					refAdapter();
					// A page with fewer rows than the page size, for example 4 of 6, is taken as
					// the last one, so loading more is disabled and the footer is hidden.
					if (tempMaps.size() < 6) {
						mPullToRefreshView.setLoadMoreEnable(false);
						mPullToRefreshView.getFooterView().hide();
					}
				} else {
					// An empty page after earlier rows shows one message, and an empty first page
					// shows another. In both cases loading more is turned off.
					if (orders.size() > 0) {
						showToast("\ufffd\u07b8\ufffd\u0da9\ufffd\ufffd");
					} else {
						showToast("\ufffd\ufffd\ufffd\u07b6\ufffd\ufffd\ufffd");
					}
					mPullToRefreshView.setLoadMoreEnable(false);
					mPullToRefreshView.getFooterView().hide();
				}
				// Reached on every success path, so the footer's loading state always ends after a
				// response.
				mPullToRefreshView.onFooterLoadFinish();
			}

			@Override
			public void onResponseFailure(HttpException exception, String msg) {
				// Undoes the increment from onFooterLoad, so the next footer pull asks for the
				// same page again. If the first request fails, currentPage drops from 1 to 0, and
				// the next pull asks for page 1.
				currentPage--;
				showToast(R.string.login_failed);
				mPullToRefreshView.onFooterLoadFinish();
			}
		});
	}

	/**
	 * 
	 * Description:刷新适配器
	 */
	@SuppressWarnings("unchecked")
	private void refAdapter() {
		// The adapter and the click listener are created once, on the first non-empty page. Later
		// pages only append to orders and notify the adapter.
		if (adapter == null) {
			adapter = new MySimpleAdapter<Map<String, Object>>(this, orders,
					R.layout.lv_order_airticket_item, new String[] {
							"orderCreateTime", "citys", "departime",
							"orderPrice", "airport", "orderStatus" }, new int[] {
							R.id.tv_order_time, R.id.tv_citys,
							R.id.tv_departure_time, R.id.tv_order_price,
							R.id.tv_airport, R.id.tv_order_status });
			mListView.setAdapter(adapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent mIntent = new Intent(Order_AirTicketActivity.this,
							Order_AirTicketDetailActivity.class);
					// The row map is cast to HashMap so it can be sent as a Serializable extra
					// under the key order, which the detail screen reads back.
					mIntent.putExtra("order", (HashMap<String, Object>) orders
							.get(position));
					startActivity(mIntent);
				}
			});
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Advances the page before fetching, and onResponseFailure reverts this if the request
		// fails.
		currentPage++;
		getOrders();
	}
}
