/*
 * Shows the signed-in user's favourited vouchers as a paged list, lets them delete several at
 * once, and opens one for detail. Pages of six are requested, flattened from the grouped response
 * into Voucher objects and appended to mData, which the adapter displays directly. currentPage
 * holds the last page asked for, and each footer load moves it forward. An edit toggle switches
 * every item into a selectable mode and shows the delete button, which sends the checked items'
 * ids in one request. Returning from the detail screen with result code 1 drops the tapped entry
 * from the list.
 */
package com.cysalio.panjintong;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ab.activity.AbActivity;
import com.ab.view.pullview.AbPullToRefreshView;
import com.lorvitro.adapter.MyFavorcherAdapter;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.Voucher;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我收藏的优惠券
 */
@ContentView(R.layout.activity_my_favorite_list)
public class MyFavoucherActivity extends AbActivity implements
		AbPullToRefreshView.OnFooterLoadListener {
	@ViewInject(R.id.my_favorite_list_main)
	private ListView mLvouchers;
	/**
	 * Created by refAdapter on the first successful load; null until then.
	 */
	private MyFavorcherAdapter mAdapter;
	/**
	 * Backing list shared with the adapter: loads append to it, deletes and detail results remove
	 * from it, and each change is followed by a refresh.
	 */
	private List<Voucher> mData;
	/**
	 * Holds the vouchers checked when delete was pressed, so those same objects can be removed
	 * from mData once the server confirms.
	 */
	private List<Voucher> tempData;

	private JsonService js;
	private UserInfo loginUser;
	/**
	 * Query for the list request; its currentPage entry is rewritten before each call.
	 */
	private Map<String, Object> params;
	/**
	 * Query for the delete request; userId and type are set once, and the id entry is replaced on
	 * each delete.
	 */
	private Map<String, Object> delParams;
	/**
	 * Last page number requested; it starts at 0 and becomes 1 in initParams, so the first request
	 * asks for page 1.
	 */
	private int currentPage;
	@ViewInject(R.id.delete_item_btn)
	private Button btnDelete;

	@ViewInject(R.id.edit_btn)
	private ToggleButton itemEditBtn;
	/** 是否启用Item的编辑效果 */
	private boolean isEditable = false;

	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullToRefreshView;

	@ViewInject(R.id.act_title)
	private TextView mTitleTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initMethod();
	}

	private void initMethod() {
		initView();
		initParams();
		// Must follow initParams, which creates js, mData and the query this call reads.
		getVoucherData();
	}

	/** 初始化参数 */
	private void initParams() {
		js = new JsonService(this);
		UserInfoDao mDao = new UserInfoDao(this);
		loginUser = mDao.getCurrentLoginUser();

		mData = new ArrayList<Voucher>();
		tempData = new ArrayList<Voucher>();

		params = new HashMap<String, Object>();
		if (loginUser != null) {
			params.put("userId", loginUser.getUserId());
		}
		// Pre-increment moves currentPage from 0 to 1; getVoucherData writes the same value again
		// before sending.
		params.put("currentPage", ++currentPage);
		// Six per page matches the fewer-than-six check in the response handler that turns load
		// more off.
		params.put("pageSize", 6);

		delParams = new HashMap<String, Object>();
		if (loginUser != null) {
			delParams.put("userId", loginUser.getUserId());
		}
		delParams.put("type", "1");
	}

	/** 初始化控件 */
	private void initView() {
		mTitleTextView.setText(getString(R.string.favor_voucher));
		// Only footer loading is used; pulling down to refresh is turned off.
		mPullToRefreshView.setPullRefreshEnable(false);
		mPullToRefreshView.setOnFooterLoadListener(this);

		btnDelete.setOnClickListener(new View.OnClickListener() {
			// 删除收藏的优惠券
			@Override
			public void onClick(View v) {
				// Rebuilds the selection from scratch from each voucher's checked flag.
				tempData.clear();
				for (int i = 0; i < mData.size(); i++) {
					if (mData.get(i).isChecked()) {
						tempData.add(mData.get(i));
					}
				}
				// Nothing is sent when no item is checked.
				if (tempData.size() > 0) {
					// Joins the scIds with commas and no trailing separator, e.g. scIds 7, 9 and
					// 12 give "7,9,12".
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < tempData.size(); i++) {
						if (i < tempData.size() - 1) {
							sb.append(tempData.get(i).getScId() + ",");
						} else {
							sb.append(tempData.get(i).getScId());
						}
					}
					deleteFavorVoucher(sb.toString());
				}
			}
		});

		/** 编辑模式下是否启用checkBox按钮 */
		itemEditBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						buttonView.setChecked(isChecked);
						LogUtils.i(isChecked + "");
						// Shows or hides the delete button and sets every list item's editable
						// flag to match the toggle.
						setItemEditable(isChecked);
					}
				});
	}

	/** 获取收藏的优惠券数据 */
	private void getVoucherData() {
		// Sends the page number already advanced by initParams or onFooterLoad.
		params.put("currentPage", currentPage);
		js.request(RequestFactory.MYSCYHQ, params, Map.class,
				new JsonService.OnResponseListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onResponseSuccess(Object result) {
						Map<String, Object> map = (Map<String, Object>) result;
						List<Map<String, Object>> couMaps = (List<Map<String, Object>>) map
								.get("coupons");
						// Each entry of coupons carries its own couponList, and all groups are
						// flattened into one temp list before being appended.
						if (couMaps != null && couMaps.size() > 0) {
							List<Voucher> temp = new ArrayList<Voucher>();
							for (int i = 0; i < couMaps.size(); i++) {
								List<Map<String, Object>> cous = (List<Map<String, Object>>) couMaps
										.get(i).get("couponList");
								if (cous != null && cous.size() > 0) {
									for (int j = 0; j < cous.size(); j++) {
										Voucher voucher = new Voucher();
										voucher.setId(cous.get(j)
												.get("couponId") + "");
										voucher.setName(cous.get(j).get(
												"couponName")
												+ "");
										voucher.setIconUrl(cous.get(j).get(
												"couponImageUrl")
												+ "");
										// Prices are kept as display text: the currency string
										// resource followed by the raw server value.
										voucher.setCurPrice(getString(R.string.renminbi)
												+ cous.get(j).get(
														"couponcrPrice"));
										voucher.setOrgPrice(getString(R.string.renminbi)
												+ cous.get(j).get(
														"couponorPrice"));
										voucher.setDistance(cous.get(j).get(
												"distance")
												+ "");
										voucher.setOrderCount(cous.get(j).get(
												"buyedCount")
												+ getString(R.string.buy_amount_guy));
										// scId is taken from the favourite record's id and is what
										// the delete request sends; id holds couponId instead.
										voucher.setScId(cous.get(j).get("id")
												+ "");
										// New items take the current edit mode, so a page loaded
										// while editing already shows checkboxes.
										voucher.setEditable(isEditable);
										temp.add(voucher);
									}
								}
								// A group that is missing or has fewer than six items is treated
								// as the last page, and load more is switched off.
								if (cous == null || cous.size() < 6) {
									mPullToRefreshView.setLoadMoreEnable(false);
									mPullToRefreshView.getFooterView().hide();
								}
							}
							mData.addAll(temp);
							refAdapter();
						} else {
							// An empty page after earlier data means the end was reached; an empty
							// first page means there are no favourites.
							if (mData.size() > 0) {
								showToast(getString(R.string.favor_no_more));
							} else {
								showToast(getString(R.string.favor_no_one));
							}
							mPullToRefreshView.setLoadMoreEnable(false);
							mPullToRefreshView.getFooterView().hide();
						}
						// Ends the footer's loading state on both success paths.
						mPullToRefreshView.onFooterLoadFinish();
					}

					@Override
					public void onResponseFailure(HttpException error,
							String msg) {
						// The page was not loaded, so the next footer load asks for it again.
						currentPage--;
						mPullToRefreshView.onFooterLoadFinish();
						showToast(R.string.login_failed);
					}
				});
	}

	/** 删除收藏的优惠券 */
	private void deleteFavorVoucher(String id) {
		// id holds the comma-joined scIds built by the delete button.
		delParams.put("id", id);
		js.request(RequestFactory.SCSC, delParams, Map.class,
				new JsonService.OnResponseListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onResponseSuccess(Object result) {
						Map<String, Object> map = (Map<String, Object>) result;
						String status = map.get("status") + "";
						// Only status "1" counts as success; any other value leaves the list
						// unchanged and shows a failure toast.
						if (status.equals("1")) {
							// Drops the vouchers collected at click time, refreshes the list, and
							// then clears the selection.
							mData.removeAll(tempData);
							refAdapter();
							tempData.clear();
						} else {
							showToast(getString(R.string.favor_delete_fail));
						}
					}

					@Override
					public void onResponseFailure(HttpException error,
							String msg) {
						showToast(getString(R.string.favor_delete_fail));
					}

				});
	}

	/** 设置收藏的优惠券Item是否可以编辑 */
	public void setItemEditable(boolean isEditable) {
		// Kept so that vouchers from later pages are created in the same mode.
		this.isEditable = isEditable;
		// 设置编辑对象的可编辑状态
		if (isEditable) {
			btnDelete.setVisibility(View.VISIBLE);
		} else {
			btnDelete.setVisibility(View.GONE);
		}
		// Each voucher carries its own editable flag for the adapter, so all are updated before a
		// single refresh.
		if (mData != null && mData.size() > 0) {
			for (int i = 0; i < mData.size(); i++) {
				mData.get(i).setEditable(isEditable);
			}
			refAdapter();
		}
	}

	/** 刷新或设置适配器 */
	public void refAdapter() {
		// The first call creates the adapter over mData and wires item clicks; later calls only
		// notify it, because it already holds the same list.
		if (mAdapter == null) {
			mAdapter = new MyFavorcherAdapter(this, mData, R.layout.lv_voucher_item);
			mLvouchers.setAdapter(mAdapter);
			mLvouchers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Kept so onActivityResult knows which row the detail screen was opened for.
					clickIndex = position;
					Intent intent = new Intent(MyFavoucherActivity.this,
							VoucherDetailActivity.class);
					intent.putExtra("voucher", (Parcelable) mData.get(position));
					startActivityForResult(intent, REQUEST_DETAIL);
				}
			});
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	private int clickIndex;
	private static final int REQUEST_DETAIL = 0;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 removes the tapped voucher; e.g. tapping the third row (index 2) and
		// getting 1 back drops mData[2].
		if (requestCode == REQUEST_DETAIL && resultCode == 1) {
			mData.remove(clickIndex);
			mAdapter.notifyDataSetChanged();
		}
	}

	@OnClick(R.id.act_back)
	public void btnActBackClick(View v) {
		finish();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView pullToRefreshView) {
		// Advances to the next page before getVoucherData sends it.
		currentPage++;
		getVoucherData();
	}
}
