/*
 * Lists the logged-in user's mall goods orders, fetched in one request with no paging. onCreate
 * loads the current user, turns off the pull and footer controls, puts the userId into the request
 * map and fetches the order list from a mall URL. Each returned entry becomes a MyOrder whose
 * total is computed locally from its unit price and count. The new orders are appended to the
 * shared orders list and shown through the adapter. Tapping a row opens Order_GoodDetailActivity
 * with that order.
 */
package com.lorvitro.sopaylife.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.util.AbDateUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.lorvitro.adapter.GoodOrderAdapter;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.MyOrder;
import com.lorvitro.entity.ServiceType;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cysalio.panjintong.R;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_my_order_list)
public class Order_GoodActivity extends AbActivity {
	@ViewInject(R.id.act_title)
	private TextView voucherTitle;
	@ViewInject(R.id.mListView)
	private ListView mListView;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullToRefreshView;
	private JsonService js;
	private List<MyOrder> orders;
	private Map<String, Object> params;
	private UserInfo loginUser;
	private GoodOrderAdapter adapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		js = new JsonService(this);
		UserInfoDao mDao = new UserInfoDao(this);
		// loginUser must be loaded here, before initParams reads its user id.
		loginUser = mDao.getCurrentLoginUser();
		initView();
		initParams();
		getGoodOrders();
	}

	private void initParams() {
		orders = new ArrayList<MyOrder>();
		params = new HashMap<String, Object>();
		params.put("userId", loginUser.getUserId());
	}

	private void initView() {
		voucherTitle.setText(getString(R.string.order_good));
		mPullToRefreshView.setPullRefreshEnable(false);
		// Everything arrives in one request, so the footer is turned off and hidden.
		mPullToRefreshView.setLoadMoreEnable(false);
		mPullToRefreshView.getFooterView().hide();
	}

	private void getGoodOrders() {
		String requestUrl = RequestFactory.getMallUrlString("myOrderItem?",
				params);
		js.httpRequestStr(requestUrl, Map.class, new JsonService.OnResponseListener() {
			@SuppressWarnings({ "rawtypes", "unchecked" })
			@Override
			public void onResponseSuccess(Object obj) {
				Map map = (Map) obj;
				List<Map<String, Object>> mapOrders = (List<Map<String, Object>>) map
						.get("itemOrders");
				// A missing or empty itemOrders list leaves the screen empty, with no message.
				if (mapOrders != null && mapOrders.size() > 0) {
					List<MyOrder> tempOrders = new ArrayList<MyOrder>();
					for (int i = 0; i < mapOrders.size(); i++) {

						MyOrder order = new MyOrder();
						order.setOrderId(mapOrders.get(i).get("shopOrderId")
								+ "");
						// The raw itemOrderCreateTime value is converted to a string and
						// reformatted into the "yyyy-MM-dd HH:mm" pattern.
						order.setCreateTime(AbDateUtil.getStringByFormat(
								mapOrders.get(i).get("itemOrderCreateTime")
										+ "", "yyyy-MM-dd HH:mm"));
						order.setOrderTitle(mapOrders.get(i).get("itemName")
								+ "");
						order.setStatus(mapOrders.get(i).get("orderStatus") + "");
						order.setIcon(mapOrders.get(i).get("itemImageUrl") + "");

						int count;
						double unitPrice;
						// If either number fails to parse, both fall back together, to a count of
						// 1 and a unit price of 0. A valid count is also reset to 1, and the total
						// becomes "0.0".
						try {
							count = Integer.parseInt(mapOrders.get(i).get(
									"buyedCount")
									+ "");
							unitPrice = Double.parseDouble(mapOrders.get(i)
									.get("itemcrPrice") + "");
						} catch (NumberFormatException e) {
							count = 1;
							unitPrice = 0;
							LogUtils.i(e.getMessage());
						}
						// The item id is stored in voucherId; the detail screen passes it on as
						// "goodId".
						order.setVoucherId(mapOrders.get(i).get("itemId") + "");
						order.setUnitPrice(unitPrice);
						order.setCount(count);
						// The total is computed locally as a decimal, e.g. 3 × 12.5 gives "37.5"
						// and 2 × 10 gives "20.0".
						order.setPrice(BigDecimal.valueOf(unitPrice)
								.multiply(BigDecimal.valueOf(count)).toPlainString());
						// Marks each order as a goods order for later code that reads the service
						// type.
						order.setServiceType(ServiceType.Good);
						tempOrders.add(order);
					}
					orders.addAll(tempOrders);
					refAdapter();
				}
			}

			@Override
			public void onResponseFailure(HttpException error, String msg) {
				// Any request failure shows a toast and leaves the current list as it is.
				showToast(R.string.login_failed);
			}

		});
	}

	private void refAdapter() {
		// The adapter is built once over the same orders list, so later updates only need
		// notifyDataSetChanged.
		if (adapter == null) {
			adapter = new GoodOrderAdapter(orders, this);
			mListView.setAdapter(adapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent mIntent = new Intent(Order_GoodActivity.this,
							Order_GoodDetailActivity.class);
					mIntent.putExtra("order", (Serializable) orders.get(position));
					startActivity(mIntent);
				}

			});
		} else {
			adapter.notifyDataSetChanged();
		}

	}
	@OnClick(R.id.act_back)
	public void btnActBackClick(View v){
		finish();
	}
}
