/*
 * Pages through the logged-in user's orders from the order endpoint, six at a time, and shows them
 * in a list whose footer pull asks for the next page. Unlike an onCreate-based setup, the service,
 * request params and user are all prepared in onCreateView, after view injection and before
 * initParams sends page 1. Successful pages are mapped to MyOrder objects, with third_status cut
 * to its first character, and appended to the orders list, which the adapter shows. A failed
 * request switches off further loading instead of retrying.
 */
package com.lorvitro.sopaylife.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ab.util.AbDateUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.lorvitro.adapter.MyWaOrderAdapter;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.MyOrder;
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

public class Orde_MyTabWaterFeeDetailActivity extends Fragment {

	private View view;
	/**
	 * Page number sent with each request. The footer listener raises it, and nothing lowers it
	 * again.
	 */
	private int currentPage;
	private JsonService js;
	@ViewInject(R.id.fragment_listview)
	private ListView mListView;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullToRefreshView;
	private RequestParams rparams;
	private UserInfo loginUser;
	private String subName;
	/**
	 * Orders from every loaded page. refAdapter passes this list to the adapter and afterward only
	 * notifies it of appends.
	 */
	private List<MyOrder> orders;
	private MyWaOrderAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.orde_mytabwaterfeedetail, null);
		ViewUtils.inject(this, view);
		// These three are set here rather than in onCreate. They must be ready before initParams
		// below, because getBillsData uses js and loginUser.
		js = new JsonService(getActivity());
		rparams = new RequestParams();
		loginUser = new UserInfoDao(getActivity()).getCurrentLoginUser();
		// Loading happens only through the footer, because pull-down refresh is off.
		mPullToRefreshView.setPullRefreshEnable(false);
		mPullToRefreshView.setOnFooterLoadListener(onFooterLoadListener);
		initParams();
		return view;
	}

	AbPullToRefreshView.OnFooterLoadListener onFooterLoadListener = new AbPullToRefreshView.OnFooterLoadListener() {

		@Override
		public void onFooterLoad(AbPullToRefreshView view) {
			currentPage++;
			// Logs each new page number under the tag "sss" before requesting it.
			Log.d("sss", currentPage + "");
			getBillsData();
		}
	};

	private void initParams() {
		orders = new ArrayList<MyOrder>();
		adapter = null;
		// Starting at 0 and raising once means the first request is for page 1.
		currentPage = 0;
		currentPage++;
		getBillsData();
	}

	/**
	 * Builds a new POST body each time with the user id, the page, size 6, the fixed service value
	 * 4 and a fixed subname, then handles the reply asynchronously.
	 */
	private void getBillsData() {
		String subname = "\u02ee";
		rparams = new RequestParams();
		rparams.addBodyParameter("userId", loginUser.getUserId());
		rparams.addBodyParameter("currentPage", currentPage + "");
		// Kept equal to the 6 in the short-page check below, which ends loading when fewer orders
		// arrive.
		rparams.addBodyParameter("pageSize", "6");
		rparams.addBodyParameter("service", "4");
		rparams.addBodyParameter("subname", subname);

		js.requestPost(RequestFactory.USER_ORDER, rparams,
				new JsonService.OnResponseListener() {

					@SuppressWarnings("unchecked")
					@Override
					public void onResponseSuccess(Object result) {
						// businessId and subname are read whether or not orderList is present. A
						// reply that is not a Map throws on these casts.
						List<Map<String, Object>> mapOrders = (List<Map<String, Object>>) ((Map<String, Object>) result)
								.get("orderList");
						String serviceId = (((Map<String, Object>) result)
								.get("businessId")) + "";
						subName = (((Map<String, Object>) result).get("subname"))
								+ "";
						if (mapOrders != null && mapOrders.size() > 0) {
							List<MyOrder> tempOrders = new ArrayList<MyOrder>();
							MyOrder order;
							for (int i = 0; i < mapOrders.size(); i++) {
								order = new MyOrder();
								order.setOrderType(subName);
								order.setOrderId(mapOrders.get(i).get("orderId")
										+ "");
								order.setCreateTime(AbDateUtil.getStringByFormat(
										mapOrders.get(i).get("orderCreateTime")
												+ "", "yyyy-MM-dd HH:mm"));
								order.setOrderTitle(mapOrders.get(i).get("issue")
										+ "");
								// A fixed prefix is joined with the raw totalPrice.
								order.setPrice("\ufffd\ufffd"
										+ mapOrders.get(i).get("totalPrice"));
								order.setStatus(mapOrders.get(i).get("orderStatus")
										+ "");
								order.setIcon(mapOrders.get(i).get("orderImgUrl")
										+ "");
								// only the first character of the third-party status is kept
								Object thirdStatusValue = mapOrders.get(i).get(
										"third_status");
								// The explicit null check avoids the "+ """ pattern used for other
								// fields, which would yield "null" and then be cut to "n".
								String thirdStatus = thirdStatusValue == null ? ""
										: thirdStatusValue.toString();
								// A missing or empty value is stored as "". For example, "10" is
								// stored as "1".
								String thirdStatusCode = thirdStatus.length() > 0 ? thirdStatus
										.substring(0, 1) : thirdStatus;
								order.setThird_status(thirdStatusCode);
								// The account and the order title both come from the "issue"
								// field.
								order.setAccount(mapOrders.get(i).get("issue")
										+ "");
								order.setUserName(mapOrders.get(i).get("host") + "");
								order.setServiceType(StringUtil
										.convertIdToService(serviceId));
								tempOrders.add(order);
							}
							orders.addAll(tempOrders);
							// The adapter is only refreshed when a page has orders, so an empty
							// first page leaves the list with no adapter or click handler.
							refAdapter();
							// a short page means there is nothing more to load
							if (mapOrders.size() < 6) {
								mPullToRefreshView.setLoadMoreEnable(false);
								mPullToRefreshView.getFooterView().hide();
							}
						} else {
							// With orders already listed, an empty page shows one message. With
							// none, it shows the other. Either way loading is turned off.
							if (orders.size() > 0)
								Toast.makeText(getActivity(), "\ufffd\u07b8\ufffd\u0da9\ufffd\ufffd",
										Toast.LENGTH_SHORT).show();
							else
								Toast.makeText(getActivity(), "\ufffd\ufffd\ufffd\u07b6\ufffd\ufffd\ufffd",
										Toast.LENGTH_SHORT).show();
							mPullToRefreshView.setLoadMoreEnable(false);
							mPullToRefreshView.getFooterView().hide();
						}
						mPullToRefreshView.onFooterLoadFinish();
					}

					@Override
					public void onResponseFailure(HttpException error,
							String msg) {
						// On failure, footer loading is disabled and the footer hidden, so no
						// later page is requested. currentPage keeps its raised value.
						mPullToRefreshView.setLoadMoreEnable(false);
						mPullToRefreshView.getFooterView().hide();
					}
				});
	}

	private void refAdapter() {
		// Created once on the first non-empty page. After that, notifyDataSetChanged shows the
		// orders added by addAll.
		if (adapter == null) {
			adapter = new MyWaOrderAdapter(orders, getActivity());
			mListView.setAdapter(adapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent mIntent = new Intent(getActivity(),
							Order_WatelegasDetailActivity.class);
					// The clicked position indexes orders, and that order goes to the detail
					// screen as a Serializable extra.
					mIntent.putExtra("order", (Serializable) orders
							.get(position));
					startActivity(mIntent);
				}
			});
		} else {
			adapter.notifyDataSetChanged();
		}
	}
}
