/*
 * Shows a paged list of the logged-in user's vouchers whose couponStatus is "1". onCreateView
 * inflates the shared list layout and injects the views. onActivityCreated then builds the JSON
 * service, reads the current user, resets the list and sets up footer load-more before it requests
 * the first page. Each response is mapped into NUseVoucher items and appended to lvNVoucher; the
 * adapter is created over that list once and notified after that. Footer loading ends on every
 * response, and load-more is turned off once a page comes back short or empty.
 */
package com.lorvitro.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.lorvitro.adapter.VoucherNUseAdapter;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.NUseVoucher;
import com.lorvitro.entity.Voucher;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysalio.panjintong.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotUsedFragment extends Fragment {
	private Activity activity;
	private Context context;
	/**
	 * Injected by ViewUtils.inject in onCreateView, so this and the refresh view stay null until
	 * then; onActivityCreated relies on that order.
	 */
	@ViewInject(R.id.fragment_listview)
	private ListView mListView;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullToRefreshView;
	/**
	 * Collects items across pages; the adapter holds this same list, so it is only appended to
	 * after the adapter exists.
	 */
	private List<NUseVoucher> lvNVoucher = null;
	private Map<String, Object> params = null;
	/**
	 * getNUseVoucher increments this before each request, so starting from 0 the first request
	 * sends page 1.
	 */
	private int currentPage = 0;
	private VoucherNUseAdapter adapter = null;
	private JsonService js = null;
	private UserInfo loginUser = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		context = activity;
		js = new JsonService(context);
		// The user must be present, since getUserId is called on it when the first page is
		// requested.
		loginUser = new UserInfoDao(activity).getCurrentLoginUser();
		lvNVoucher = new ArrayList<NUseVoucher>();
		adapter = null;
		currentPage = 0;
		// Only footer load-more is used; pull-down refresh stays off.
		mPullToRefreshView.setPullRefreshEnable(false);
		mPullToRefreshView.setLoadMoreEnable(true);
		// Passes whatever setOnLoadListener stored before this call; a listener set later never
		// reaches the view.
		mPullToRefreshView.setOnFooterLoadListener(onLoadListener);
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
	 * Builds a new parameter map on each call with pageSize 5 and posts it asynchronously; the
	 * result is expected to be a Map whose "couponList" holds one map per voucher.
	 */
	private void getNUseVoucher(String userId) {
		params = new HashMap<String, Object>();
		if (!userId.equals(null)) {
			params.put("userId", userId);
		}
		currentPage = currentPage + 1;
		params.put("currentPage", currentPage);
		params.put("pageSize", 5);
		// 异步获取
		js.httpRequest_old(RequestFactory.MYYHQ, params, Map.class,
				new JsonService.OnResponseListener() {
					@Override
					public void onResponseSuccess(Object result) {

						@SuppressWarnings("unchecked")
						List<Map<String, Object>> nUseVoucherList = (List<Map<String, Object>>) ((Map<String, Object>) result)
								.get("couponList");
						if (nUseVoucherList != null
								&& nUseVoucherList.size() > 0) {
							List<NUseVoucher> ls = new ArrayList<NUseVoucher>();
							for (int i = 0; i < nUseVoucherList.size(); i++) {
								NUseVoucher nUseVoucher = new NUseVoucher();
								// String concatenation turns a missing key into the text "null"
								// rather than failing.
								nUseVoucher.setOrderId(nUseVoucherList.get(i)
										.get("orderId") + "");
								nUseVoucher.setId(nUseVoucherList.get(i).get(
										"couponId")
										+ "");
								nUseVoucher
										.setImageUrl(nUseVoucherList.get(i)
												.get("couponImageUrl") + "");
								nUseVoucher.setShopName(nUseVoucherList.get(i)
										.get("couponName") + "");
								// Only entries with couponStatus "1" become items, and the others
								// are dropped; toString here needs every entry to carry
								// couponStatus.
								if (nUseVoucherList.get(i).get("couponStatus")
										.toString().equals("1")) {
									nUseVoucher
											.setStatus(nUseVoucherList.get(i)
													.get("couponStatus")
													.toString());
									nUseVoucher.setPrice(nUseVoucherList.get(i)
											.get("total_price") + "");
									nUseVoucher.setCount(nUseVoucherList.get(i)
											.get("count") + "");
									ls.add(nUseVoucher);
								}

							}
							// New items are appended so earlier pages stay visible, then the
							// adapter is created or notified and set on the list again.
							lvNVoucher.addAll(ls);
							initAdapter();
							mListView.setAdapter(adapter);
							// Compares the raw server count, not the filtered count: 5 entries of
							// which 2 have status "1" keep load-more on, while 4 entries turn it
							// off.
							if (nUseVoucherList.size() < 5) {
								mPullToRefreshView.setLoadMoreEnable(false);
								mPullToRefreshView.getFooterView().hide();
							}

							currentPage++;
						} else {
							// The toast depends on whether earlier pages already loaded items.
							if (lvNVoucher != null && lvNVoucher.size() > 0) {
								Toast.makeText(context, "无更多记录", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, "暂无记录", Toast.LENGTH_SHORT).show();
							}
							mPullToRefreshView.setLoadMoreEnable(false);
							mPullToRefreshView.getFooterView().hide();
						}
						// Runs on both success branches so the footer always leaves its loading
						// state.
						mPullToRefreshView.onFooterLoadFinish();

					}

					@Override
					public void onResponseFailure(HttpException error,
							String msg) {
						// Load-more stays enabled on failure; only the footer's loading state is
						// ended.
						Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
						mPullToRefreshView.onFooterLoadFinish();
					}
				});
	}

	/**
	 * The first call creates the adapter over lvNVoucher; later calls only notify it, because it
	 * reads the same list.
	 */
	private void initAdapter() {
		if (adapter == null) {
			adapter = new VoucherNUseAdapter(context, lvNVoucher);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Null unless setOnLoadListener is called before onActivityCreated hands it to the footer.
	 */
	private AbPullToRefreshView.OnFooterLoadListener onLoadListener;

	

	/**
	 * Stores the list under "data" as a parcelable ArrayList; the cast requires vlist to actually
	 * be an ArrayList.
	 */
	public static NotUsedFragment newInstance(List<Voucher> vlist) {
		Log.i("aaaaa", "============nufg===================" + vlist.size());
		NotUsedFragment fragment = new NotUsedFragment();
		Bundle args = new Bundle();
		args.putParcelableArrayList("data", (ArrayList<Voucher>) vlist);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void setOnLoadListener(AbPullToRefreshView.OnFooterLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	public void setLoadFinish() {
		// The view fields exist only after onCreateView, hence the null check.
		if (mPullToRefreshView != null) {
			mPullToRefreshView.onFooterLoadFinish();
		}
	}

	/**
	 * Turns off load-more and hides the footer, the same steps used when a short page arrives.
	 */
	public void setLoadEnable() {
		if (mPullToRefreshView != null) {
			mPullToRefreshView.setLoadMoreEnable(false);
			mPullToRefreshView.getFooterView().hide();
		}
	}

	public void refAdapter() {
	}

}
