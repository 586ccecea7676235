/*
 * Shows the logged-in user's orders in a list, fetching them page by page from the order endpoint,
 * with the next page requested each time the footer of the pull-to-refresh view is pulled.
 * onCreate builds the JSON service and reads the current user, and onCreateView injects the views
 * and has initParams request page 1. Each successful response turns the raw maps into MyOrder
 * objects, appends them to the shared orders list and refreshes the adapter. currentPage is shared
 * by the footer listener, the request builder and the failure handler.
 */
package com.lorvitro.sopaylife.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ab.util.AbDateUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.lorvitro.adapter.MyWaOrderAdapter;
import com.lorvitro.adapter.Orde_MyTabWaterAdaptre;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.MyOrder;
import com.lorvitro.entity.Order_Water;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lorvitro.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysalio.panjintong.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Orde_MyCoalFragment extends Fragment {

	private View view;
	/**
	 * Page number sent to the server. The footer listener raises it before each request and the
	 * failure handler lowers it, so a failed page is asked for again.
	 */
	private int currentPage;
	private JsonService js;
	@ViewInject(R.id.fragment_listview)
	private ListView mListView;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullToRefreshView;
	private Map<String, Object> params;
	private RequestParams rparams;
	private ArrayList<Order_Water> waters;
	private UserInfo loginUser;
	private String subName;
	/**
	 * Holds the orders from every page so far. refAdapter hands this list to the adapter and
	 * afterward only calls notifyDataSetChanged after orders are appended.
	 */
	private List<MyOrder> orders;
	private MyWaOrderAdapter adapter;
	private Orde_MyTabWaterAdaptre madaptre;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		js = new JsonService(getActivity());
		rparams = new RequestParams();
		// Read once here. Every request in getBillsData calls getUserId on it.
		loginUser = new UserInfoDao(getActivity()).getCurrentLoginUser();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.orde_mytabwaterfeedetail, null);
		// Injection fills mListView and mPullToRefreshView, so it must come before the next lines
		// that use them.
		ViewUtils.inject(this, view);
		// Only footer loading is used here, because pull-down refresh is switched off.
		mPullToRefreshView.setPullRefreshEnable(false);
		mPullToRefreshView.setOnFooterLoadListener(onFooterLoadListener);
		initParams();
		return view;
	}

	AbPullToRefreshView.OnFooterLoadListener onFooterLoadListener = new AbPullToRefreshView.OnFooterLoadListener() {

		@Override
		public void onFooterLoad(AbPullToRefreshView view) {
			currentPage++;
			getBillsData();
		}
	};

	private void initParams() {
		orders = new ArrayList<MyOrder>();
		adapter = null;
		// The page starts at 0 and is raised once, so the first request asks for page 1.
		currentPage = 0;
		currentPage++;
		getBillsData();
	}

	/**
	 * Builds a fresh POST body for each call. It sends the user id, currentPage, page size 6, the
	 * fixed service value 4 and a fixed subname. The response arrives in the listener below.
	 */
	private void getBillsData() {
		String subname="\u00fa";
		rparams = new RequestParams();
		rparams.addBodyParameter("userId", loginUser.getUserId());
		rparams.addBodyParameter("currentPage", currentPage + "");
		// This size must match the 6 used in the short-page check below. If either changes alone,
		// load-more stops too early or keeps asking for empty pages.
		rparams.addBodyParameter("pageSize", "6");
		rparams.addBodyParameter("service", "4");
		rparams.addBodyParameter("subname",subname);

		js.requestPost(RequestFactory.USER_ORDER, rparams,
				new JsonService.OnResponseListener() {

					@SuppressWarnings("unchecked")
					@Override
					public void onResponseSuccess(Object result) {
						// The response must be a Map whose orderList is a list of maps, or these
						// casts throw. When orderList is absent, nothing in this handler runs.
						List<Map<String, Object>> mapOrders = (List<Map<String, Object>>) ((Map<String, Object>) result)
								.get("orderList");
						if (mapOrders != null) {
							// businessId and subname are read once per response and copied onto
							// every order. Appending "" turns a missing value into the text
							// "null".
							String serviceId = (((Map<String, Object>) result)
									.get("businessId")) + "";
							subName = (((Map<String, Object>) result)
									.get("subname")) + "";
							if (mapOrders != null && mapOrders.size() > 0) {
								List<MyOrder> tempOrders = new ArrayList<MyOrder>();
								MyOrder order;
								for (int i = 0; i < mapOrders.size(); i++) {
									order = new MyOrder();
									order.setOrderType(subName);
									order.setOrderId(mapOrders.get(i).get(
											"orderId")
											+ "");
									order.setCreateTime(AbDateUtil
											.getStringByFormat(mapOrders.get(i)
													.get("orderCreateTime")
													+ "", "yyyy-MM-dd HH:mm"));
									order.setOrderTitle(mapOrders.get(i).get(
											"issue")
											+ "");
									// A fixed prefix is put before the raw totalPrice. A missing
									// price shows as the prefix followed by "null".
									order.setPrice("\ufffd\ufffd" + mapOrders.get(i).get("totalPrice")
											);
									order.setStatus(mapOrders.get(i).get(
											"orderStatus")
											+ "");
									order.setIcon(mapOrders.get(i).get("orderImgUrl")+"");
									order.setThird_status(mapOrders.get(i).get("third_status")+"");
									// Both the account and the order title come from the same
									// "issue" field.
									order.setAccount(mapOrders.get(i).get("issue")+"");
									order.setUserName(mapOrders.get(i).get("host")+"");
									order.setServiceType(StringUtil.convertIdToService(serviceId));
									tempOrders.add(order);
								}
								orders.addAll(tempOrders);
								// a short page means there is nothing more to load
								if (mapOrders.size() < 6) {
									mPullToRefreshView.setLoadMoreEnable(false);
									mPullToRefreshView.getFooterView().hide();
								}
							} else {
								// An empty page shows one message when earlier pages are already
								// listed and another when nothing was ever loaded. In both cases
								// further loading is turned off.
								if (orders.size() > 0)
									Toast.makeText(getActivity(), "\ufffd\u07b8\ufffd\u0da9\ufffd\ufffd",
											Toast.LENGTH_SHORT).show();
								else
									Toast.makeText(getActivity(), "\ufffd\ufffd\ufffd\u07b6\ufffd\ufffd\ufffd",
											Toast.LENGTH_SHORT).show();
								mPullToRefreshView.setLoadMoreEnable(false);
								mPullToRefreshView.getFooterView().hide();
							}
							// refAdapter runs for both full and empty pages, so the adapter exists
							// after the first successful response.
							refAdapter();
							mPullToRefreshView.onFooterLoadFinish();
						}
					}

					@Override
					public void onResponseFailure(HttpException error,
							String msg) {
						// Undoes the increment from the footer listener. For example, if page 2
						// fails, currentPage drops to 1 and the next pull asks for 2 again. A
						// failed first load leaves it at 0, so the next pull asks for 1.
						currentPage--;
						mPullToRefreshView.onFooterLoadFinish();
					}
				});
	}

	private void refAdapter() {
		// The first call creates the adapter and the click listener. Later calls only notify the
		// adapter that orders has grown.
		if (adapter == null) {
			adapter = new MyWaOrderAdapter(orders, getActivity());
			mListView.setAdapter(adapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent mIntent = new Intent(getActivity(),
							Order_WatelegasDetailActivity.class);
					// The list position indexes orders directly, and the order is passed to the
					// detail screen as a Serializable extra.
					mIntent.putExtra("order",(Serializable)orders.get(position));
					startActivity(mIntent);
				}
			});
		} else {
			adapter.notifyDataSetChanged();
		}
	}
}
