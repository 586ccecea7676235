/*
 * Shows the logged-in user's vouchers of one couponType that have coupon_use_status "1" and
 * couponStatus "4", and opens a detail screen for a tapped item. onActivityCreated reads
 * couponType back from the arguments, registers a receiver on the host activity, sets up footer
 * load-more and requests page 1; after that, the footer listener requests later pages through
 * getVoucher. Matching entries are appended to lvTOutVoucher, which backs both the adapter and the
 * click lookup. onDestroyView unregisters the receiver, which finishes the host activity when a
 * "finish" broadcast carries paySuccess 5.
 */
package com.lorvitro.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.lorvitro.adapter.VoucherTOutUseAdapter;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.TOutVoucher;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysalio.panjintong.MyVoucherDetailActivity;
import com.cysalio.panjintong.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TOutFragment extends Fragment {
	private Activity activity;
	private Context context;
	@ViewInject(R.id.fragment_listview)
	private ListView mListView;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullToRefreshView;
	private List<TOutVoucher> lvTOutVoucher = null;
	private Map<String, Object> params = null;
	private int currentPage = 0;
	private VoucherTOutUseAdapter adapter = null;
	private JsonService js = null;
	private UserInfo loginUser = null;
	/**
	 * Sent to the server as a string under "couponType"; the one-argument constructor also writes
	 * it into the arguments.
	 */
	private int couponType = 0;

	/**
	 * Used when the framework re-creates the fragment; couponType then comes only from the saved
	 * arguments.
	 */
	public TOutFragment() {
	}

	public TOutFragment(int couponType) {
		this.couponType = couponType;
		Bundle arguments = new Bundle();
		arguments.putInt("couponType", couponType);
		setArguments(arguments);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		couponType = getArguments().getInt("couponType"); // the arguments outlive a re-creation
		activity = getActivity();
		context = activity;
		registeBroadcast();
		js = new JsonService(context);
		loginUser = new UserInfoDao(activity).getCurrentLoginUser();
		lvTOutVoucher = new ArrayList<TOutVoucher>();
		adapter = null;
		mPullToRefreshView.setPullRefreshEnable(false);
		mPullToRefreshView.setLoadMoreEnable(true);
		mPullToRefreshView.setOnFooterLoadListener(listener);
		// getVoucher sends this value unchanged, and a non-empty success advances it for the next
		// footer load.
		currentPage = 1;
		getNUseVoucher(loginUser.getUserId());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_my_listview, null);
		ViewUtils.inject(this, view);
		return view;
	}

	/**
	 * Only forwards to getVoucher; the footer listener calls getVoucher directly.
	 */
	private void getNUseVoucher(String userId) {
		getVoucher(userId);
	}

	private void getVoucher(String userId) {
		params = new HashMap<String, Object>();
		if (!userId.equals(null)) {
			params.put("userId", userId);
		}
		params.put("currentPage", currentPage);
		params.put("couponType", couponType + "");
		// With 5000 per page one request normally returns every voucher, while the short-page
		// check below compares against 5. For example, 12 entries keep load-more on and the next
		// footer pull asks for page 2; 3 entries turn it off.
		params.put("pageSize", 5000);
		// 异步获取
		js.httpRequest_old(RequestFactory.MYYHQ, params, Map.class,
				new JsonService.OnResponseListener() {
					@Override
					public void onResponseSuccess(Object result) {

						@SuppressWarnings("unchecked")
						List<Map<String, Object>> tOutUseVoucherList = (List<Map<String, Object>>) ((Map<String, Object>) result)
								.get("couponList");
						if (tOutUseVoucherList != null
								&& tOutUseVoucherList.size() > 0) {
							List<TOutVoucher> ls = new ArrayList<TOutVoucher>();
							for (int i = 0; i < tOutUseVoucherList.size(); i++) {
								TOutVoucher tOutUseVoucher = new TOutVoucher();
								// Keeps entries with coupon_use_status "1" and couponStatus "4";
								// both are read with toString, so each entry must carry both keys.
								if (tOutUseVoucherList.get(i)
										.get("coupon_use_status").toString()
										.equals("1")
										&& tOutUseVoucherList.get(i)
												.get("couponStatus").toString()
												.equals("4")) {
									tOutUseVoucher.setOrderId(tOutUseVoucherList.get(i).get("orderId")
											+ "");
									tOutUseVoucher.setId(tOutUseVoucherList
											.get(i).get("couponId") + "");
									tOutUseVoucher
											.setImageUrl(tOutUseVoucherList
													.get(i).get(
															"couponImageUrl")
													+ "");
									tOutUseVoucher
											.setShopName(tOutUseVoucherList
													.get(i).get("couponName")
													+ "");
									tOutUseVoucher.setStatus(tOutUseVoucherList
											.get(i).get("couponStatus")
											.toString());
									// total_price is read with toString, unlike the concatenated
									// fields, so it must be present for a matching entry.
									tOutUseVoucher
											.setPrice(tOutUseVoucherList
													.get(i).get("total_price")
													.toString());
									tOutUseVoucher.setCount(tOutUseVoucherList.get(i).get("count")+"");
									tOutUseVoucher.setTimeOut(tOutUseVoucherList.get(i).get(
											"couponTime")+"");
									ls.add(tOutUseVoucher);

								}
							}
							lvTOutVoucher.addAll(ls);
							// Filtering can leave the accumulated list empty even when the server
							// returned entries, so this toast covers that case.
							if (lvTOutVoucher.size() == 0) {
								Toast.makeText(context, "暂无记录", Toast.LENGTH_SHORT).show();
							}
							initAdapter();
							mListView.setAdapter(adapter);
							// Reattached on each page; it looks items up by position in
							// lvTOutVoucher, which is the same list the adapter shows, so
							// positions match.
							mListView
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> arg0, View arg1,
												int position, long arg3) {
											// Passes the tapped item's order id, voucher id and
											// couponTime (as "creatTime"), plus expired=true, to
											// the detail screen.
											Intent intent = new Intent(
													activity,
													MyVoucherDetailActivity.class);
											intent.putExtra("orderId",
													lvTOutVoucher.get(position)
															.getOrderId());
											intent.putExtra("voucherId",
													lvTOutVoucher.get(position)
															.getId());
											intent.putExtra("creatTime",
													lvTOutVoucher.get(position)
															.getTimeOut());
											intent.putExtra("expired", true);
											startActivity(intent);
										}

									});
							if (tOutUseVoucherList.size() < 5) {
								mPullToRefreshView.setLoadMoreEnable(false);
								mPullToRefreshView.getFooterView().hide();
							}

							currentPage++;
						} else {
							if (lvTOutVoucher != null
									&& lvTOutVoucher.size() > 0) {
								Toast.makeText(context, "无更多记录", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, "暂无记录", Toast.LENGTH_SHORT).show();
							}
							mPullToRefreshView.setLoadMoreEnable(false);
							mPullToRefreshView.getFooterView().hide();
						}
						mPullToRefreshView.onFooterLoadFinish();

					}

					@Override
					public void onResponseFailure(HttpException error,
							String msg) {
						// Unlike NotUsed behaviour, a failure here also turns off load-more and
						// hides the footer before ending the loading state.
						mPullToRefreshView.setLoadMoreEnable(false);
						mPullToRefreshView.getFooterView().hide();
						mPullToRefreshView.onFooterLoadFinish();
					}
				});
	}

	private void initAdapter() {
		if (adapter == null) {
			adapter = new VoucherTOutUseAdapter(context, lvTOutVoucher);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Each footer pull requests whatever currentPage holds at that moment.
	 */
	private AbPullToRefreshView.OnFooterLoadListener listener = new AbPullToRefreshView.OnFooterLoadListener() {

		@Override
		public void onFooterLoad(AbPullToRefreshView view) {
			getVoucher(loginUser.getUserId());
		}

	};

	/**
	 * Registered on the host activity while this view exists; onDestroyView unregisters it.
	 */
	private void registeBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("finish");
		activity.registerReceiver(myReceiver, filter);
	}

	@Override
	public void onDestroyView() {
		// onActivityCreated registers the receiver again each time the view is built.
		activity.unregisterReceiver(myReceiver);
		super.onDestroyView();
	}

	/**
	 * Only a paySuccess extra of 5 finishes the host activity; a missing extra defaults to 0 and
	 * is ignored.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("paySuccess", 0);
			if (type == 5) {
				activity.finish();
			}
		}

	};
}
