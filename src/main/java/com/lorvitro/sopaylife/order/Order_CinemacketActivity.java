/*
 * Lists the logged-in user's cinema ticket orders, one page at a time, as the user pulls the
 * footer. onCreate creates the JsonService, then initView loads the current user and registers the
 * footer listener. Next, initParams builds the request map starting at page 1, and getordersData
 * sends the request. Each successful response is parsed into MyOrder objects, appended to the
 * shared orders list and shown through the adapter. A footer pull moves to the next page, and a
 * failed request moves the page back. Tapping a row opens Order_CinemacketDetailActivity with that
 * order.
 */
package com.lorvitro.sopaylife.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysalio.panjintong.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_my_order_list)
public class Order_CinemacketActivity extends AbActivity implements
		AbPullToRefreshView.OnFooterLoadListener {
	@ViewInject(R.id.act_title)
	private TextView cinemaTTitle;
	@ViewInject(R.id.act_back)
	private ImageView backBtn;
	@ViewInject(R.id.mListView)
	private ListView mListView;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullToRefreshView;
	private JsonService js;
	private List<MyOrder> orders;
	private Map<String, Object> params;
	private UserInfo loginUser;
	private MyOrderAdapter adapter;
	/**
	 * Starts at 0. initParams raises it to 1 before the first request, onFooterLoad raises it
	 * before each later request, and a failure lowers it so the next pull asks for the same page
	 * again.
	 */
	private int currentPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		js = new JsonService(this);
		initView();
		// initParams reads loginUser, which initView sets, so initView must run first.
		initParams();
		getordersData();
	}

	private void initView() {
		cinemaTTitle.setText(getString(R.string.order_cinemcket));
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		UserInfoDao mDao = new UserInfoDao(this);
		loginUser = mDao.getCurrentLoginUser();
		// Only footer loading is used; pulling down to refresh is turned off.
		mPullToRefreshView.setPullRefreshEnable(false);
		mPullToRefreshView.setOnFooterLoadListener(this);
	}

	private void initParams() {
		orders = new ArrayList<MyOrder>();
		params = new HashMap<String, Object>();
		params.put("userId", loginUser.getUserId());
		currentPage++;
		params.put("currentPage", currentPage);
		// The page size of 6 must match the size check in the success handler, which treats a
		// shorter page as the last one.
		params.put("pageSize", 6);
		params.put("service", 8);
	}

	private void getordersData() {
		// The map holds the number that was boxed when it was last put, so the current page is put
		// again before every request.
		params.put("currentPage", currentPage);
		js.request(RequestFactory.USER_ORDER, params, Map.class, new JsonService.OnResponseListener() {
			@SuppressWarnings({ "rawtypes", "unchecked" })
			@Override
			public void onResponseSuccess(Object obj) {
				Map map = (Map) obj;
				List<Map<String, Object>> mapOrders = (List<Map<String, Object>>) map
						.get("orderList");
				if (mapOrders != null && mapOrders.size() > 0) {
					List<MyOrder> tempOrder = new ArrayList<MyOrder>();
					for (int i = 0; i < mapOrders.size(); i++) {
						MyOrder order = new MyOrder();
						// Concatenating with "" turns each value into a String; a missing key
						// becomes the text "null".
						order.setOrderId(mapOrders.get(i).get("orderId") + "");
						order.setOrderTitle(mapOrders.get(i).get("filmName")
								+ "");
						order.setCreateTime(mapOrders.get(i)
								.get("orderCreateTime") + "");
						// 电影显示的是时间
						order.setSubTitle(mapOrders.get(i).get("showTime") + "");
						order.setPrice(mapOrders.get(i).get("orderPrice") + "");
						// Count is set only when the server sends orderCount; otherwise it keeps
						// MyOrder's default.
						if (mapOrders.get(i).get("orderCount") != null) {
							order.setCount(Integer.parseInt(mapOrders.get(i)
									.get("orderCount") + ""));
						}
						order.setIcon(mapOrders.get(i).get("orderImgUrl") + "");
						order.setStatus(mapOrders.get(i).get("orderStatus")
								+ "");
						order.setAddress(mapOrders.get(i).get("cinema") + "");
						tempOrder.add(order);
					}
					orders.addAll(tempOrder);
					refAdapter();
					// A page shorter than the page size means no more data; for example, 4 rows
					// turn off further footer loading and hide the footer.
					if (mapOrders.size() < 6) {
						mPullToRefreshView.setLoadMoreEnable(false);
						mPullToRefreshView.getFooterView().hide();
					}
				} else {
					// An empty page shows one toast when earlier pages already loaded and another
					// when the list is still empty; loading is then turned off in both cases.
					if (orders.size() > 0) {
						showToast("\ufffd\u07b8\ufffd\u0da9\ufffd\ufffd");
					} else {
						showToast("\ufffd\ufffd\ufffd\u07b6\ufffd\ufffd\ufffd");
					}
					mPullToRefreshView.setLoadMoreEnable(false);
					mPullToRefreshView.getFooterView().hide();
				}
				// Called on every success path so the footer's loading state always ends.
				mPullToRefreshView.onFooterLoadFinish();
			}

			@Override
			public void onResponseFailure(HttpException error, String msg) {
				currentPage--;
				mPullToRefreshView.onFooterLoadFinish();
			}
		});
	}

	private void refAdapter() {
		// The adapter is created once over this same orders list, so later addAll calls only need
		// notifyDataSetChanged; replacing the list object would leave the adapter showing the old
		// one.
		if (adapter == null) {
			adapter = new MyOrderAdapter(orders, this);
			mListView.setAdapter(adapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					Intent mIntent = new Intent(Order_CinemacketActivity.this,
							Order_CinemacketDetailActivity.class);
					// The detail screen reads this back with getSerializableExtra("order").
					mIntent.putExtra("order",
							(Serializable) orders.get(position));
					startActivity(mIntent);
				}
			});
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView arg0) {
		currentPage++;
		getordersData();
	}

}
