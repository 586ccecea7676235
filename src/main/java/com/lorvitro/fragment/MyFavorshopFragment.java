/*
 * Loads the user's favourite shops page by page into mData, shows them through MyFavorshopAdapter
 * and lets the user delete the checked ones. onCreateView wires up the list, footer loading and
 * delete button, then fetches the first page by calling onFooterLoad itself; later pages come from
 * the footer. setItemEditable switches edit mode for the rows already loaded, and isEditable puts
 * rows loaded later into the same mode. A delete sends the checked rows' scId values in one
 * request and removes those rows only when the reply's status is "1".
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
import com.cysalio.panjintong.StoreInfoActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lorvitro.adapter.MyFavorshopAdapter;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.Store;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lorvitro.utils.SharePrefereceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The shops page of MyFavoriteActivity: the favourite shops as MyFavorshopActivity lists them
 * (request 29, pages of 6), with the same edit mode and delete (request 41, type "2").
 */
public class MyFavorshopFragment extends Fragment implements AbPullToRefreshView.OnFooterLoadListener {
	@ViewInject(R.id.my_favorite_list_main)
	private ListView mLvShops;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullToRefreshView;
	@ViewInject(R.id.delete_item_btn)
	private Button btnDelete;
	private List<Store> mData = new ArrayList<Store>();
	private MyFavorshopAdapter mAdapter;
	private boolean isEditable;
	/**
	 * The last page requested. It starts at 0, so the first request asks for page 1.
	 */
	private int currentPage;
	private JsonService js;
	private UserInfo loginUser;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_favorite, container, false);
		ViewUtils.inject(this, view);
		js = new JsonService(getActivity());
		// loginUser can be null when no one is logged in. onFooterLoad then sends no userId.
		loginUser = new UserInfoDao(getActivity()).getCurrentLoginUser();
		mAdapter = new MyFavorshopAdapter(getActivity(), mData);
		mLvShops.setAdapter(mAdapter);
		mLvShops.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Opens the shop by its shop id, not by the favourite record id held in scId.
				startActivity(new Intent(getActivity(), StoreInfoActivity.class).putExtra("storeId", mData.get(position).getId()));
			}
		});
		// Only footer loading is on, so the list only ever grows by appending pages.
		mPullToRefreshView.setPullRefreshEnable(false);
		mPullToRefreshView.setOnFooterLoadListener(this);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final List<Store> checked = new ArrayList<Store>();
				StringBuilder ids = new StringBuilder();
				for (Store s : mData) {
					if (s.isChecked()) {
						checked.add(s);
						// Builds a comma-separated list with a comma only before the second and
						// later ids. For example, checked scIds 12 and 40 give "12,40".
						ids.append(ids.length() > 0 ? "," : "").append(s.getScId());
					}
				}
				// No request is sent when no row is checked.
				if (checked.size() > 0) {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("userId", loginUser.getUserId());
					params.put("type", "2");
					params.put("id", ids.toString());
					js.request(RequestFactory.SCSC, params, Map.class, new JsonService.OnResponseListener() {
						@Override
						public void onResponseSuccess(Object result) {
							// The status is compared as text, so both 1 and "1" pass. On any other
							// status, or on failure, the rows stay and keep their checked flags.
							if ("1".equals("" + ((Map<?, ?>) result).get("status"))) {
								// removeAll relies on equals, which Store does not override, so
								// exactly the objects collected above are removed.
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
		// Loads page 1 right away.
		onFooterLoad(mPullToRefreshView);
		return view;
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The saved location is "lat,lng". If it has no comma, both coordinates are left out
		// rather than sending half a pair.
		String[] latlng = SharePrefereceHelper.getInstance(getActivity()).getLatLng().split(",");
		if (latlng.length > 1) {
			params.put("latitude", latlng[0]);
			params.put("longtitude", latlng[1]);
		}
		if (loginUser != null) {
			params.put("userId", loginUser.getUserId());
		}
		// The page number is incremented before the request. The failure branch steps it back so
		// the next footer load asks for the same page again.
		params.put("currentPage", ++currentPage);
		params.put("pageSize", 6);
		js.request(RequestFactory.MYSCSH, params, Map.class, new JsonService.OnResponseListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResponseSuccess(Object result) {
				// A reply without shopList is treated as an empty page.
				List<Map<String, Object>> shops = (List<Map<String, Object>>) ((Map<String, Object>) result).get("shopList");
				for (int i = 0; shops != null && i < shops.size(); i++) {
					Store store = new Store();
					// Each value is turned into text with "" +, so a missing key becomes the
					// string "null" rather than null.
					store.setId("" + shops.get(i).get("shopId"));
					store.setAddress("" + shops.get(i).get("shopAddress"));
					store.setBrief("" + shops.get(i).get("shopDescripe"));
					store.setDistance("" + shops.get(i).get("distance"));
					store.setImgUrl("" + shops.get(i).get("shopImageUrl"));
					store.setStoreName("" + shops.get(i).get("shopName"));
					store.setScId("" + shops.get(i).get("id"));
					// New rows take the current edit mode, so a page loaded while editing shows
					// check boxes too.
					store.setEditable(isEditable);
					mData.add(store);
				}
				// A page shorter than 6, for example 4 shops, is taken as the last one: loading
				// more is switched off and the footer hidden. A last page of exactly 6 leaves
				// loading on, and the next, shorter reply switches it off.
				if (shops == null || shops.size() < 6) {
					mPullToRefreshView.setLoadMoreEnable(false);
					mPullToRefreshView.getFooterView().hide();
				}
				mAdapter.notifyDataSetChanged();
				// Both the success and failure paths finish the footer load so the footer leaves
				// its loading state.
				mPullToRefreshView.onFooterLoadFinish();
			}

			@Override
			public void onResponseFailure(HttpException error, String msg) {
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
		for (Store s : mData) {
			s.setEditable(editable);
		}
		mAdapter.notifyDataSetChanged();
	}
}
