/*
 * Lists the logged-in user's orders for service 5, six at a time. Each row becomes a MyOrder with
 * a masked phone number as its subtitle, and tapping it opens Order_ChargeDetailActivity. The
 * first page is fetched from onCreate after initParams sets page 1, and each footer pull advances
 * currentPage and fetches again. A failed request rolls the page back. When the screen was opened
 * with the flag webAppinteface, the back button starts MainActivity before finishing.
 */
package com.lorvitro.sopaylife.order;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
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
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cysalio.panjintong.MainActivity;
import com.cysalio.panjintong.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Description:充值订单
 * </p>
 */
@ContentView(R.layout.activity_my_order_list)
public class Order_ChargeActivity extends AbActivity implements
		AbPullToRefreshView.OnFooterLoadListener {
	@ViewInject(R.id.act_title)
	private TextView chargeTitle;// 标题
	@ViewInject(R.id.mListView)
	private ListView chargeList;// 订单列表
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullToRefreshView;

	private MyOrderAdapter adapter;
	private List<MyOrder> orders;

	private JsonService js;
	private Map<String, Object> params;
	private int currentPage;// 分页加载
	/**
	 * Read from the launching intent's extra named flag, and used only by the back button.
	 */
	private String flag;
	private UserInfo mLoginUser;// 当前登录用户
	private String tbFlag;
	private IntentFilter intentFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		flag = getIntent().getStringExtra("flag");
		js = new JsonService(this);
		// 获取当前登录用户
		mLoginUser = new UserInfoDao(this).getCurrentLoginUser();
		Log.i("aaaa", "=====oc===========mLoginUser===================" + mLoginUser);
		// The order matters: initParams needs mLoginUser for the user id, and it sets currentPage
		// to 1, which getchargesData then sends.
		initView();
		initParams();
		getchargesData();
	}

	/**
	 * 
	 * Description:初始化视图
	 */
	private void initView() {
		chargeTitle.setText(getString(R.string.order_charge));
		mPullToRefreshView.setPullRefreshEnable(false);
		mPullToRefreshView.setOnFooterLoadListener(this);
	}

	/**
	 * 
	 * Description:返回，从网页入口进入时先回到主界面
	 * 
	 * @param v
	 */
	@OnClick(R.id.btn_act_back)
	public void btnActBackClick(View v) {
		// MainActivity is started only for a non-empty flag equal to webAppinteface. Otherwise
		// back just finishes this screen.
		if (flag != null && flag.length() > 0) {
			if (flag.equals("webAppinteface")) {

				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
			}
		}

		 finish();
	}

	/**
	 * 
	 * Description:初始化请求参数
	 */
	private void initParams() {
		orders = new ArrayList<MyOrder>();
		params = new HashMap<String, Object>();
		Log.i("aaaa", "=========mLoginUser.getUserId()=======" + mLoginUser.getUserId() + "=============loginUser.getUserName()=============" + mLoginUser.getUserName());
		params.put("userId", mLoginUser.getUserId());
		// The pre-increment gives page 1 for the first request. The page size of 6 is also the
		// threshold for the last-page check.
		params.put("currentPage", ++currentPage);
		params.put("pageSize", 6);
		// Service 5 selects this list's order type, while the air ticket and Anybi lists send 9
		// and 7.
		params.put("service", 5);
	}

	/**
	 * 
	 * Description:获取充值订单
	 */
	private void getchargesData() {
		// Written again on every call because params is reused and currentPage changes between
		// requests.
		params.put("currentPage", currentPage);
		Log.i("aaaa", "===============shunxu===============");
		js.request(RequestFactory.USER_ORDER, params, Map.class, new JsonService.OnResponseListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResponseSuccess(Object obj) {
				Map<String, Object> map = (Map<String, Object>) obj;
				List<Map<String, Object>> tempMaps = (List<Map<String, Object>>) map.get("orderList");
				// businessId is read once per page and applied as the service type of every row.
				String serviceId = map.get("businessId") + "";
				if (tempMaps != null && tempMaps.size() > 0) {
					List<MyOrder> tempOrders = new ArrayList<MyOrder>();
					MyOrder order;
					double unitPrice = 0;
					// count is never read from the response, so every row gets a count of 1.
					int count = 1;
					for (int i = 0; i < tempMaps.size(); i++) {
						order = new MyOrder();
						order.setOrderId(tempMaps.get(i).get("orderId") + "");
						// The price text is a fixed prefix plus totalPrice as received, so a
						// missing key shows the text null after the prefix.
						order.setPrice("\ufffd\ufffd" + tempMaps.get(i).get("totalPrice"));
						order.setOrderTitle(tempMaps.get(i).get("chargeName") + "");
						order.setStatus(tempMaps.get(i).get("orderStatus") + "");
						order.setCreateTime(tempMaps.get(i).get("orderCreateTime") + "");
						// The subtitle shows the phone number after StringUtil.setMobileStar,
						// while setPhoneNum below stores the value as received.
						order.setSubTitle("\ufffd\u05bb\ufffd\ufffd" + StringUtil.setMobileStar(tempMaps.get(i).get("chargePhone") + ""));
						order.setIcon(tempMaps.get(i).get("orderImgUrl") + "");
						order.setPhoneNum(tempMaps.get(i).get("chargePhone") + "");
						// A non-numeric orderPrice, including "null" for a missing key, gives a
						// unit price of 0.
						try {
							unitPrice = Double.parseDouble(tempMaps.get(i).get("orderPrice") + "");
						} catch (NumberFormatException e) {
							unitPrice = 0;
						}
						order.setUnitPrice(unitPrice);
						order.setCount(count);
						 order.setServiceType(StringUtil.convertIdToService(serviceId));
						tempOrders.add(order);
					}
					orders.addAll(tempOrders);
					// 刷新适配器
					refAdapter();
					// A page with fewer than 6 rows, for example 3, is treated as the last one, so
					// the footer is disabled and hidden.
					if (tempMaps.size() < 6) {
						mPullToRefreshView.setLoadMoreEnable(false);
						mPullToRefreshView.getFooterView().hide();
					}
				} else {
					// The message depends on whether earlier pages brought rows. Either way,
					// loading more stops.
					if (orders.size() > 0) {
						showToast("\ufffd\u07b8\ufffd\u0da9\ufffd\ufffd");
					} else {
						showToast("\ufffd\ufffd\ufffd\u07b6\ufffd\ufffd\ufffd");
					}
					mPullToRefreshView.setLoadMoreEnable(false);
					mPullToRefreshView.getFooterView().hide();
				}
				mPullToRefreshView.onFooterLoadFinish();
			}

			@Override
			public void onResponseFailure(HttpException exception, String msg) {
				// Moves the page back so the next footer pull retries it, then ends the footer's
				// loading state.
				currentPage--;
				mPullToRefreshView.onFooterLoadFinish();
				showToast(R.string.login_failed);
			}
		});
	}

	/**
	 * 
	 * Description:刷新适配器
	 */
	private void refAdapter() {
		// The adapter and listener are created on the first non-empty page only. Later pages
		// append to orders and notify.
		if (adapter == null) {
			adapter = new MyOrderAdapter(orders, this);
			chargeList.setAdapter(adapter);
			chargeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent mIntent = new Intent(Order_ChargeActivity.this, Order_ChargeDetailActivity.class);
					// The MyOrder goes to Order_ChargeDetailActivity as a Serializable extra under
					// the key order.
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
		// Advances the page before fetching, and the failure callback reverts it.
		currentPage++;
		getchargesData();
	}
}
