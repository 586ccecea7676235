/*
 * Lists the signed-in user's unused, unexpired vouchers of one coupon type, paged in through the
 * footer pull of an AbPullToRefreshView. onActivityCreated resets the list, the adapter and the
 * page to 1, registers a receiver on the host activity and sends the first request, and each
 * footer pull repeats it with the current page. Each successful reply appends the records whose
 * coupon_use_status is "1" and whose couponStatus is not "4" to lvNVoucher, which the adapter and
 * mlistener both index by position. setLoadFinish and setLoadEnable let other code end a footer
 * load or stop paging.
 */
package com.lorvitro.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.lorvitro.adapter.VoucherNUseAdapter;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.NUseVoucher;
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

public class NUsedFragment extends Fragment {

	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullToRefreshView;
	@ViewInject(R.id.fragment_listview)
	private ListView mListView;

	private List<NUseVoucher> lvNVoucher = null; // 装载未使用的抵用劵
	private Map<String, Object> params = null; // 请求参数
	private int currentPage = 0; // 当前页码
	private VoucherNUseAdapter adapter = null; // 适配器
	private Activity activity;
	private Context context;

	private JsonService js = null; // 网络请求
	private UserInfo loginUser = null; // 登录用户

	private List<Map<String, Object>> nUseVoucherList = null; // 用于装载网络返回值
	private String creatTime = null; // 创建时间

	public NUsedFragment() {
	}

	/**
	 * Stores couponType in the field and in the arguments bundle, and onActivityCreated reads the
	 * bundle copy back.
	 */
	public NUsedFragment(int couponType) {
		super();
		this.couponType = couponType;
		Bundle arguments = new Bundle();
		arguments.putInt("couponType", couponType);
		setArguments(arguments);
	}

	/**
	 * Field initializers run before any constructor body, so this 0 does not overwrite the value
	 * set in the constructor.
	 */
	private int couponType = 0;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		couponType = getArguments().getInt("couponType"); // the arguments outlive a re-creation
		context = activity = this.getActivity();
		registeBroadcast();
		js = new JsonService(context); // 实例化
		loginUser = new UserInfoDao(activity).getCurrentLoginUser(); // 获取登录用户信息
		lvNVoucher = new ArrayList<NUseVoucher>();
		// With a fresh list the adapter must be dropped, so initAdapter builds a new one around
		// the new list on the first reply.
		adapter = null;
		// Pull-down refresh stays off, and load-more starts on until a reply shows there is
		// nothing further.
		mPullToRefreshView.setPullRefreshEnable(false);
		mPullToRefreshView.setLoadMoreEnable(true);
		mPullToRefreshView.setOnFooterLoadListener(listener);
		currentPage = 1;
		// 展示未使用的优惠卷界面
		getNUseVoucher(loginUser.getUserId());
	}

	// 加载更多
	private AbPullToRefreshView.OnFooterLoadListener listener = new AbPullToRefreshView.OnFooterLoadListener() {
		@Override
		public void onFooterLoad(AbPullToRefreshView view) {
			// Sends the page number left by the last successful reply; after the first page this
			// asks for page 2.
			getVoucher(loginUser.getUserId());
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_listview, null);
		ViewUtils.inject(this, view);
		return view;
	}

	// 获取可以使用的抵用劵信息
	private void getNUseVoucher(String userId) {
		getVoucher(userId);
	}

	// 获取抵用劵
	private void getVoucher(final String userId) {
		// A new map each call, so a request without a userId carries no id left over from an
		// earlier one.
		params = new HashMap<String, Object>();
		if (userId != null) {
			params.put("userId", userId); // 用户Id
		}
		params.put("currentPage", currentPage);// 页码
		params.put("couponType", couponType + "");
		params.put("pageSize", 5000);
		js.httpRequest_old(RequestFactory.MYYHQ, params, Map.class,
				new JsonService.OnResponseListener() {

					@Override
					public void onResponseSuccess(Object result) {
						// 展示用户抵用劵
						// 实例并初始化
						nUseVoucherList = (List<Map<String, Object>>) ((Map<String, Object>) result)
								.get("couponList");// 抵用劵列表
						Log.i("aaaaa", nUseVoucherList + "=====nU===^^^^"
								+ (nUseVoucherList == null ? 0 : nUseVoucherList.size())); // 调试
						if (null != nUseVoucherList
								&& nUseVoucherList.size() > 0) {
							// 进行分页处理
							List<NUseVoucher> ls = new ArrayList<NUseVoucher>();
							for (int i = 0; i < nUseVoucherList.size(); i++) {
								NUseVoucher nUseVoucher = new NUseVoucher();
								// 未使用的抵用劵
								if (nUseVoucherList.get(i)
										.get("coupon_use_status").toString()
										.equals("1")) {
									// 过期失效的抵用劵
									if (nUseVoucherList.get(i)
											.get("couponStatus").toString()
											.equals("4")) {
										continue;
									}
									nUseVoucher.setOrderId(nUseVoucherList.get(
											i).get("orderId")
											+ ""); // 订单号
									nUseVoucher.setId(nUseVoucherList.get(i)
											.get("couponId")
											+ ""); // 抵用劵Id
									nUseVoucher.setImageUrl(nUseVoucherList
											.get(i).get("couponImageUrl") + "");// 抵用劵图片
									nUseVoucher.setShopName(nUseVoucherList
											.get(i).get("couponName") + ""); // 列表名称
									nUseVoucher.setStatus(nUseVoucherList
											.get(i).get("couponStatus")
											.toString());
									// Joined with "", so a missing total_price becomes the text
									// "null".
									nUseVoucher.setPrice(nUseVoucherList.get(i)
											.get("total_price")
											+ "");
									nUseVoucher
											.setCount(nUseVoucherList.get(i)
													.get("count") + ""); // 团购数量
									nUseVoucher
											.setCreatTime(nUseVoucherList.get(i)
													.get("couponTime") + ""); // 创建时间
									ls.add(nUseVoucher);
								}
							}
							// No toast appears when every record on a page was filtered out; the
							// list keeps what it had.
							lvNVoucher.addAll(ls); // 加载
							// The first reply creates the adapter over lvNVoucher, and later
							// replies only notify it because it already holds that list.
							initAdapter(); // 适配器
							mListView.setAdapter(adapter);
							// 绑定监听器
							mListView.setOnItemClickListener(mlistener);
							// 加载分页判断
							if (nUseVoucherList.size() < 5) {
								mPullToRefreshView.setLoadMoreEnable(false);
								mPullToRefreshView.getFooterView().hide();
							}
							// Not reached on an empty or failed reply, so the same page is asked
							// for again only if load-more is switched back on.
							currentPage += 1; // 页码自增
						} else {
							// No records shown yet gives the no-records toast; otherwise the
							// no-more-records toast.
							if (lvNVoucher == null || lvNVoucher.size() <= 0) {
								Toast.makeText(context, "暂无记录",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, "无更多记录",
										Toast.LENGTH_SHORT).show();
							}
							mPullToRefreshView.setLoadMoreEnable(false);
							mPullToRefreshView.getFooterView().hide();
						}
						// Ends the footer's loading state on every success path so that a further
						// pull can start.
						mPullToRefreshView.onFooterLoadFinish();
					}

					@Override
					public void onResponseFailure(HttpException error, String msg) {
						// After a failure load-more stays off until onActivityCreated runs again.
						mPullToRefreshView.setLoadMoreEnable(false);
						mPullToRefreshView.getFooterView().hide();
						mPullToRefreshView.onFooterLoadFinish();
					}
				});
	}

	// 列表项点击监听
	private AdapterView.OnItemClickListener mlistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Positions index lvNVoucher directly because the adapter was built on that list.
			Intent intent = new Intent(activity, MyVoucherDetailActivity.class);
			// 装载订单号
			intent.putExtra("orderId", lvNVoucher.get(position).getOrderId());
			// 装载抵用劵Id
			intent.putExtra("voucherId", lvNVoucher.get(position).getId());
			intent.putExtra("creatTime", lvNVoucher.get(position)
					.getCreatTime());
			startActivity(intent);
		}
	};

	// 初始化adapter
	private void initAdapter() {
		if (adapter == null) {
			adapter = new VoucherNUseAdapter(context, lvNVoucher);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Does nothing before the view has been injected.
	 */
	public void setLoadFinish() {
		if (mPullToRefreshView != null) {
			mPullToRefreshView.onFooterLoadFinish();
		}
	}

	/**
	 * Turns load-more off and hides the footer; it does nothing before the view exists.
	 */
	public void setLoadEnable() {
		if (mPullToRefreshView != null) {
			mPullToRefreshView.setLoadMoreEnable(false);
			mPullToRefreshView.getFooterView().hide();
		}
	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a "finish" broadcast with paySuccess 5 closes the host activity; a missing
			// extra reads as 0.
			int type = intent.getIntExtra("paySuccess", 0);
			if (type == 5) {
				activity.finish();
			}
		}
	};

	private void registeBroadcast() {
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("finish");
		// Registered on the activity, so activity must already be set, as onActivityCreated does
		// just before this call.
		activity.registerReceiver(myReceiver, intentfilter);
	}

	@Override
	public void onDestroyView() {
		// onActivityCreated registers the receiver again each time the view is built.
		activity.unregisterReceiver(myReceiver);
		super.onDestroyView();
	}

}
