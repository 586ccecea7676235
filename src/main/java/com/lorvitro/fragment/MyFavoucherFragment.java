/*
 * Loads the user's favourite coupons page by page into mData, shows them through
 * MyFavorcherAdapter and lets the user delete the checked ones. onCreateView sets up the list,
 * footer loading and delete button, then fetches page 1 by calling onFooterLoad directly. The
 * reply groups coupons, so each page is flattened into one list, and its coupons are counted
 * across all groups to decide whether more pages remain. setItemEditable switches edit mode for
 * the loaded rows, and isEditable carries it to rows loaded later. A delete sends the checked
 * rows' scId values together and drops those rows only when the status is "1".
 */
package com.lorvitro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.cysalio.panjintong.R;
import com.cysalio.panjintong.VoucherDetailActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lorvitro.adapter.MyFavorcherAdapter;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.Voucher;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The coupons page of MyFavoriteActivity: the favourite coupons as MyFavoucherActivity lists them
 * (request 30, pages of 6), with the same edit mode and delete (request 41, type "1").
 */
public class MyFavoucherFragment extends Fragment implements AbPullToRefreshView.OnFooterLoadListener {
	@ViewInject(R.id.my_favorite_list_main)
	private ListView mLvouchers;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullToRefreshView;
	@ViewInject(R.id.delete_item_btn)
	private Button btnDelete;
	private List<Voucher> mData = new ArrayList<Voucher>();
	private MyFavorcherAdapter mAdapter;
	private boolean isEditable;
	/**
	 * The last page requested; 0 before the first load.
	 */
	private int currentPage;
	private JsonService js;
	private UserInfo loginUser;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_favorite, container, false);
		ViewUtils.inject(this, view);
		js = new JsonService(getActivity());
		loginUser = new UserInfoDao(getActivity()).getCurrentLoginUser();
		mAdapter = new MyFavorcherAdapter(getActivity(), mData, R.layout.lv_voucher_item);
		mLvouchers.setAdapter(mAdapter);
		mLvouchers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The whole Voucher goes as the Parcelable extra "voucher". The detail screen
				// therefore gets a copy rebuilt through Voucher.CREATOR, not this object.
				startActivity(new Intent(getActivity(), VoucherDetailActivity.class).putExtra("voucher", mData.get(position)));
			}
		});
		mPullToRefreshView.setPullRefreshEnable(false);
		mPullToRefreshView.setOnFooterLoadListener(this);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final List<Voucher> checked = new ArrayList<Voucher>();
				StringBuilder ids = new StringBuilder();
				for (Voucher v : mData) {
					if (v.isChecked()) {
						checked.add(v);
						// For example, checked scIds 7, 9 and 15 give "7,9,15", with commas only
						// between ids.
						ids.append(ids.length() > 0 ? "," : "").append(v.getScId());
					}
				}
				// No request is sent when no row is checked.
				if (checked.size() > 0) {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("userId", loginUser.getUserId());
					// This is the same delete request as the shops page, which sends type "2";
					// this page sends "1" for its coupon rows.
					params.put("type", "1");
					params.put("id", ids.toString());
					js.request(RequestFactory.SCSC, params, Map.class, new JsonService.OnResponseListener() {
						@Override
						public void onResponseSuccess(Object result) {
							if ("1".equals("" + ((Map<?, ?>) result).get("status"))) {
								// removeAll relies on equals, which Voucher does not override, so
								// exactly the checked objects are removed.
								mData.removeAll(checked);
								mAdapter.notifyDataSetChanged();
							}
						}

						@Override
						public void onResponseFailure(HttpException error, String msg) {
						}
					});
				}
			}
		});
		onFooterLoad(mPullToRefreshView);
		return view;
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Unlike the shops page, no coordinates are sent; only userId, and only when a user is
		// logged in.
		if (loginUser != null) {
			params.put("userId", loginUser.getUserId());
		}
		// Incremented before the request and stepped back on failure, so a retry asks for the same
		// page.
		params.put("currentPage", ++currentPage);
		params.put("pageSize", 6);
		js.request(RequestFactory.MYSCYHQ, params, Map.class, new JsonService.OnResponseListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResponseSuccess(Object result) {
				List<Map<String, Object>> groups = (List<Map<String, Object>>) ((Map<String, Object>) result).get("coupons");
				// count totals the coupons across all groups of this page. For example, groups of
				// 2 and 3 give 5.
				int count = 0;
				for (int i = 0; groups != null && i < groups.size(); i++) {
					List<Map<String, Object>> cous = (List<Map<String, Object>>) groups.get(i).get("couponList");
					// count steps along with j, so it grows once per coupon read. A group without
					// couponList adds nothing.
					for (int j = 0; cous != null && j < cous.size(); j++, count++) {
						Voucher voucher = new Voucher();
						voucher.setId(cous.get(j).get("couponId") + "");
						voucher.setName(cous.get(j).get("couponName") + "");
						voucher.setIconUrl(cous.get(j).get("couponImageUrl") + "");
						// Prices are stored with the renminbi string in front of the raw value.
						voucher.setCurPrice(getString(R.string.renminbi) + cous.get(j).get("couponcrPrice"));
						voucher.setOrgPrice(getString(R.string.renminbi) + cous.get(j).get("couponorPrice"));
						voucher.setDistance(cous.get(j).get("distance") + "");
						// The buyer count gets the buy_amount_guy string appended.
						voucher.setOrderCount(cous.get(j).get("buyedCount") + getString(R.string.buy_amount_guy));
						voucher.setScId(cous.get(j).get("id") + "");
						voucher.setEditable(isEditable);
						mData.add(voucher);
					}
				}
				// Fewer than 6 coupons, for example the 5 above, ends loading and hides the
				// footer. Exactly 6 keeps loading on for one more request.
				if (count < 6) {
					mPullToRefreshView.setLoadMoreEnable(false);
					mPullToRefreshView.getFooterView().hide();
				}
				mAdapter.notifyDataSetChanged();
				mPullToRefreshView.onFooterLoadFinish();
			}

			@Override
			public void onResponseFailure(HttpException error, String msg) {
				// Gives the page number back and ends the footer's loading state.
				currentPage--;
				mPullToRefreshView.onFooterLoadFinish();
			}
		});
	}

	/** Shows or hides the row check boxes and the delete button. */
	public void setItemEditable(boolean editable) {
		// Stored so that pages loaded later match. The loop below updates the rows already loaded.
		isEditable = editable;
		btnDelete.setVisibility(editable ? View.VISIBLE : View.GONE);
		for (Voucher v : mData) {
			v.setEditable(editable);
		}
		mAdapter.notifyDataSetChanged();
	}
}
