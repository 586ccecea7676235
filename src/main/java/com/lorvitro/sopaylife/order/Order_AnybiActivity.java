/*
 * Lists the logged-in user's orders for service 7, six at a time, turning each response row into a
 * MyOrder before adding it to the list the adapter shows. Paging follows the same cycle as the
 * other order lists: initParams sets page 1, getOrders fetches, onFooterLoad advances, and a
 * failed request rolls the page back. Tapping a row sends its MyOrder as a Serializable extra to
 * Order_AnybiDetailActivity.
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
import com.lorvitro.adapter.MyOrderAdapter;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.MyOrder;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lorvitro.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cysalio.panjintong.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Description:即点币订单列表
 * </p>
 */
@ContentView(R.layout.activity_my_order_list)
public class Order_AnybiActivity extends AbActivity implements
		AbPullToRefreshView.OnFooterLoadListener {
	@ViewInject(R.id.act_title)
	private TextView currencyTitle;// 标题
	@ViewInject(R.id.mListView)
	private ListView mListView;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullToRefreshView;

	private MyOrderAdapter adapter;
	/**
	 * Holds the MyOrder objects built in getOrders. It is given to MyOrderAdapter and read by
	 * position when a row is tapped.
	 */
	private List<MyOrder> orders;

	private JsonService js;
	private Map<String, Object> params;
	/**
	 * Starts at 0 and becomes 1 in initParams, so the first request asks for page 1.
	 */
	private int currentPage;// 分页加载
	private UserInfo mLoginUser;// 当前登录用户

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		js = new JsonService(this);
		mLoginUser = new UserInfoDao(this).getCurrentLoginUser();
		initView();
		initParams();
		getOrders();
	}

	/**
	 * 
	 * Description:初始化视图
	 */
	private void initView() {
		currencyTitle.setText(getString(R.string.order_anybi));
		mPullToRefreshView.setPullRefreshEnable(false);
		mPullToRefreshView.setOnFooterLoadListener(this);
	}

	/**
	 * 
	 * Description:返回
	 * 
	 * @param v
	 */
	@OnClick(R.id.btn_act_back)
	public void btnActBackClick(View v) {
		finish();
	}

	/**
	 * 
	 * Description:初始化请求参数
	 */
	private void initParams() {
		orders = new ArrayList<MyOrder>();
		params = new HashMap<String, Object>();
		params.put("userId", mLoginUser.getUserId());
		// The pre-increment makes the first page 1. The page size 6 on the next line also drives
		// the last-page check in getOrders.
		params.put("currentPage", ++currentPage);
		params.put("pageSize", 6);
		params.put("service", 7);
	}

	/**
	 * 
	 * Description:获取即点币订单
	 */
	private void getOrders() {
		params.put("currentPage", currentPage);
		js.request(RequestFactory.USER_ORDER, params, Map.class, new JsonService.OnResponseListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResponseSuccess(Object obj) {
				Map<String, Object> map = (Map<String, Object>) obj;
				List<Map<String, Object>> tempMaps = (List<Map<String, Object>>) map
						.get("orderList");
				// businessId is read once per page and applied as the service type of every row on
				// it. A missing key gives the text null.
				String serviceId = map.get("businessId") + "";
				if (tempMaps != null && tempMaps.size() > 0) {
					List<MyOrder> tempOrders = new ArrayList<MyOrder>();
					MyOrder order;
					// These are declared outside the loop and reset for each row. If a parse
					// throws, the row gets count 1 and unit price 0. If only
					// orderPrice fails, count has already been updated.
					double unitPrice = 0;
					int count = 1;
					for (int i = 0; i < tempMaps.size(); i++) {
						unitPrice = 0;
						count = 1;
						order = new MyOrder();
						order.setOrderId(tempMaps.get(i).get("orderId") + "");
						order.setOrderTitle(tempMaps.get(i).get("gameName")
								+ "");
						order.setCreateTime(tempMaps.get(i)
								.get("orderCreateTime") + "");
						order.setIcon(tempMaps.get(i).get("orderImgUrl") + "");
						try {
							count = Integer.parseInt(tempMaps.get(i).get(
									"orderCount")
									+ "");
							unitPrice = Double.parseDouble(tempMaps.get(i).get(
									"orderPrice")
									+ "");
						} catch (NumberFormatException e) {
							LogUtils.i(e.getMessage());
						}
						order.setUnitPrice(unitPrice);
						order.setCount(count);
						// The price text is a fixed prefix followed by totalPrice as sent by the
						// server. It is not computed from count and unit price.
						order.setPrice("\ufffd\ufffd"
								+ tempMaps.get(i)
										.get("totalPrice"));
						order.setStatus(tempMaps.get(i)
								.get("orderStatus") + "");
						// roleName fills both the subtitle and the customer name, and the detail
						// screen shows the customer name as the role name.
						order.setSubTitle("\ufffd\ufffd\u05b5\ufffd\u0163\ufffd"
								+ tempMaps.get(i).get("roleName"));
						order.setCustomName(tempMaps.get(i).get("roleName")
								+ "");
						order.setServiceType(StringUtil
								.convertIdToService(serviceId));
						tempOrders.add(order);
					}
					// The page is built in a separate list and then appended in one step, just
					// before the adapter is refreshed.
					orders.addAll(tempOrders);
					// 刷新适配器
					refAdapter();
					// A page with fewer than 6 rows is treated as the last one, so the footer is
					// disabled and hidden.
					if (tempMaps.size() < 6) {
						mPullToRefreshView.setLoadMoreEnable(false);
						mPullToRefreshView.getFooterView().hide();
					}
				} else {
					// The message depends on whether earlier pages brought rows. In both cases
					// loading more stops.
					if (orders.size() > 0) {
						showToast("\ufffd\u07b8\ufffd\u0da9\ufffd\ufffd");
					} else {
						showToast("\ufffd\ufffd\ufffd\u07b6\ufffd\ufffd\ufffd");
					}
					mPullToRefreshView.setLoadMoreEnable(false);
					mPullToRefreshView.getFooterView().hide();
				}
				// Reached on every success path, so the footer's loading state always ends.
				mPullToRefreshView.onFooterLoadFinish();
			}

			@Override
			public void onResponseFailure(HttpException exception, String msg) {
				// Reverts the increment from onFooterLoad, so the next pull retries the same page.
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
	private void refAdapter() {
		// The adapter and the listener are set up on the first non-empty page only. Later pages
		// just notify, since they append to orders.
		if (adapter == null) {
			adapter = new MyOrderAdapter(orders, this);
			mListView.setAdapter(adapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent mIntent = new Intent(Order_AnybiActivity.this,
							Order_AnybiDetailActivity.class);
					// The MyOrder is cast to Serializable for the extra, and
					// Order_AnybiDetailActivity reads it back with getSerializableExtra under the
					// same key.
					mIntent.putExtra("order", (Serializable) orders.get(position));
					startActivity(mIntent);
				}
			});
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Advances the page before the request, and a failure moves it back.
		currentPage++;
		getOrders();
	}
}
