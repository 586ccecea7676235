/*
 * Shows a paged list of vouchers matching a search keyword, with a category filter tab and a sort
 * tab above it. onCreate sets up request parameters, then views, then data; every later request
 * reuses the shared vouParams map and the currentPage counter. A new keyword, category or sort
 * choice resets to page 1 and replaces the list, while a footer load asks for the next page and
 * appends to it. Each list reply is parsed into Voucher objects held in one list that the adapter
 * shows, and tapping an item opens OnSaleDetailActivity with that voucher. Category data is
 * fetched once at start and fills the category popup.
 */
package com.cysalio.panjintong;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ab.activity.AbActivity;
import com.ab.view.pullview.AbPullToRefreshView;
import com.lorvitro.adapter.MyFavorcherAdapter;
import com.lorvitro.dao.SearchHistoryDao;
import com.lorvitro.entity.Category;
import com.lorvitro.entity.VouType;
import com.lorvitro.entity.Voucher;
import com.lorvitro.utils.Constant;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lorvitro.utils.SharePrefereceHelper;
import com.lorvitro.view.CategoryPopuView;
import com.lorvitro.view.ExpandTabView;
import com.lorvitro.view.IntelsortPopuView;
import com.lorvitro.view.MySearchEditText;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 0元抢购搜索 结果界面
 * 
 */
@ContentView(R.layout.activity_search_result)
public class SearchResultFreeActivity extends AbActivity implements
		AbPullToRefreshView.OnFooterLoadListener {

	/**
	 * Page number for the next list request. initParams raises it from 0 to 1 before the first
	 * request, onFooterLoad adds one per page, a failed load takes it back, and each new keyword
	 * or filter resets it to 1.
	 */
	private int currentPage;

	@ViewInject(R.id.lv_category)
	private ListView mListView;

	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullRefreshView;

	@ViewInject(R.id.mExpandtabview)
	private ExpandTabView mExpandTabView;
	// 回退图标
	@ViewInject(R.id.search_act_back)
	private ImageView ivBack;

	// 搜索框
	@ViewInject(R.id.search_act_edit_tx)
	private MySearchEditText et_searchKey;

	// 搜索图标
	@ViewInject(R.id.search_act_btn)
	private ImageView ivSearch;

	private ArrayList<View> mViewArray = new ArrayList<View>();
	// 全部分类条件
	private CategoryPopuView catItemView;
	private List<Category<VouType>> type_cates;

	// 排序条件
	private IntelsortPopuView sortItemView;
	private List<Map<String, String>> sort_conditions;

	/**
	 * Request body shared by every list request, so keyWord, category, type and location stay in
	 * force across pages until a search or a filter choice overwrites them.
	 */
	private Map<String, Object> vouParams;
	private JsonService js;
	private List<Voucher> vouchers;
	private MyFavorcherAdapter voucherAdapter;

	private String searchKey;
	// 历史搜索内容
	private SearchHistoryDao searchDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		js = new JsonService(this);
		searchDao = SearchHistoryDao.getInstance(this);
		initMethod();
	}

	/**
	 * implements initial action
	 * 
	 */
	private void initMethod() {
		// initParams must come first because initView and initData write into vouParams and the
		// lists. initView must run before initData because initTabView creates catItemView, which
		// the reply to reqVoucherType fills.
		initParams();
		initView();
		initData();
	}

	private void initParams() {

		js = new JsonService(this);
		vouchers = new ArrayList<Voucher>();
		type_cates = new ArrayList<Category<VouType>>();
		sort_conditions = new ArrayList<Map<String, String>>();
		// 初始化参数
		vouParams = new HashMap<String, Object>();
		vouParams.put("currentPage", currentPage); // 当前页
		// requestVoucherData compares each reply against this page size of 6 to tell when the last
		// page has been reached.
		vouParams.put("pageSize", 6); // 每页数
		vouParams.put("category", 0); // 所属优惠券类型
		vouParams.put("type", 1); // 优惠券显示排序类型
		currentPage++;
	}

	private void initView() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ivSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = et_searchKey.getText().toString();
				// An empty box is ignored. A new keyword replaces the list (isClear true) and
				// becomes searchKey, which the history entry uses.
				if (!TextUtils.isEmpty(keyword)) {
					searchKey = keyword;
					currentPage = 1;
					vouParams.put("keyWord", keyword);
					requestVoucherData(true);
				}
			}
		});
		initTabView();
		// Only footer loading is enabled and pull-down refresh is off, so onFooterLoad is the only
		// way to reach later pages.
		mPullRefreshView.setOnFooterLoadListener(this);
		mPullRefreshView.setPullRefreshEnable(false);
	}

	private void initData() {
		// 取得搜索关键字
		searchKey = getIntent().getStringExtra("searchKey");
		et_searchKey.setText(searchKey);
		vouParams.put("keyWord", searchKey);
		// 设置经纬度信息
		String latlngs = SharePrefereceHelper.getInstance(this).getLatLng();
		setParamsToReq(latlngs);
		// 请求数据信息
		requestVoucherData(false);
		// Category data is requested with id "0"; its reply fills the category popup independently
		// of the voucher reply.
		reqVoucherType("0");
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置经纬度信息
	 * 
	 * @param latLng
	 */
	private void setParamsToReq(String latLng) {
		// Expects "lat,lng": "30.5,114.3" puts latitude "30.5" and longtitude "114.3". Input with
		// no comma, or "30.5," (split drops the trailing empty part, leaving one element), leaves
		// both keys unset.
		if (latLng != null && latLng.indexOf(",") != -1) {
			String[] locs = latLng.split(",");
			if (locs.length > 1) {
				vouParams.put("latitude", locs[0]);
				vouParams.put("longtitude", locs[1]);
			}
		}
	}

	private void initTabView() {
		String leftAllType = getString(R.string.expand_all_type);
		String rightSort = getString(R.string.expand_highest_hot);

		catItemView = new CategoryPopuView(this);
		sortItemView = new IntelsortPopuView(this);

		// The first entry of getConditionSort2 is dropped, so the sort popup offers only the rest
		// of that list.
		sort_conditions.addAll(Constant.getConditionSort2());
		sort_conditions.remove(0);
		sortItemView.addConditionData(sort_conditions);

		// Views and titles are added in the same order, so tab 0 is the category popup and tab 1
		// the sort popup; getPositon depends on this order to find which title to change.
		mViewArray.add(catItemView);
		mViewArray.add(sortItemView);

		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add(leftAllType);
		mTextArray.add(rightSort);
		mExpandTabView.setValue(mTextArray, mViewArray);
		initPopviewListener();

	}

	/**
	 * 请求服务端，获取所有分类数据
	 * 
	 * @param regId
	 */
	private void reqVoucherType(final String regId) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("id", regId);
		param.put("type", 0);
		// Failures are ignored, so the popup keeps whatever type_cates held before.
		js.request(RequestFactory.SPFL, param, Map.class,
				new JsonService.OnResponseListener() {

					@Override
					public void onResponseSuccess(Object data) {
						type_cates.clear();
						type_cates
								.addAll(mapToCategory((Map<String, Object>) data));
						catItemView.refItemData(type_cates);
					}

					@Override
					public void onResponseFailure(HttpException error, String msg) {

					}
				});
	}

	/**
	 * Reads context.typeDate and makes one Category per entry. An entry whose typeList has, for
	 * example, two maps gets those two VouTypes as its items; an entry with no or an empty
	 * typeList gets setBachelor(true) instead. Values are joined with "", so a missing key becomes
	 * the text "null". A null typeDate gives an empty list.
	 */
	private List<Category<VouType>> mapToCategory(Map<String, Object> map) {
		List<Category<VouType>> categories = new ArrayList<Category<VouType>>();
		String key = "typeDate";
		Map<String, Object> contextMap = (Map<String, Object>) map
				.get("context");
		List<Map<String, Object>> dataMaps = (List<Map<String, Object>>) contextMap
				.get(key);
		if (dataMaps != null) {
			for (int i = 0; i < dataMaps.size(); i++) {
				Map<String, Object> catMap = dataMaps.get(i);
				VouType all = new VouType();
				all.setTypeName(catMap.get("typeName") + "");
				all.setId(catMap.get("id") + "");
				all.setAmount(catMap.get("typeCount") + "");

				Category<VouType> category = new Category<VouType>(all);

				List<Map<String, Object>> typeMaps = (List<Map<String, Object>>) catMap
						.get("typeList");
				if (typeMaps != null && typeMaps.size() > 0) {
					List<VouType> types = new ArrayList<VouType>();
					for (int j = 0; j < typeMaps.size(); j++) {
						VouType vouType = new VouType();
						vouType.setTypeName(typeMaps.get(j).get("typeName")
								+ "");
						vouType.setId(typeMaps.get(j).get("id") + "");
						vouType.setAmount(typeMaps.get(j).get("typeCount") + "");

						types.add(vouType);
					}
					category.setItemLists(types);
				} else {
					all.setBachelor(true);
				}

				categories.add(category);
			}

			return categories;
		}

		return categories;
	}

	/**
	 * 按条件加载全部优惠券信息
	 */
	private void requestVoucherData(final boolean isClear) {
		// Runs on every request, next-page loads included, so the same keyword is passed to
		// insertOrUpdateSearchKey again on each page.
		if (!TextUtils.isEmpty(searchKey)) {
			searchDao.insertOrUpdateSearchKey(searchKey);
		}
		et_searchKey.refAdapter(this);
		// Written here so the counter at call time is sent, not the value stored in initParams.
		vouParams.put("currentPage", currentPage);

		js.request(RequestFactory.BRAND_SHOP_LIST, vouParams, Map.class,
				new JsonService.OnResponseListener() {

					@SuppressWarnings("unchecked")
					@Override
					public void onResponseSuccess(Object data) {
						List<Voucher> vouchersTemp = new ArrayList<Voucher>();
						List<Map<String, Object>> maps = (List<Map<String, Object>>) ((Map<String, Object>) data)
								.get("coupons");
						if (maps != null) {
							for (int i = 0; i < maps.size(); i++) {
								// 解析json数据
								Voucher voucher = new Voucher();
								voucher.setId(maps.get(i).get("couponId") + "");
								voucher.setName(maps.get(i).get("couponName")
										+ "");
								voucher.setIconUrl(maps.get(i).get(
										"couponImageUrl")
										+ "");
								voucher.setCurPrice("\ufffd\ufffd"
										+ maps.get(i).get("couponcrPrice"));
								voucher.setOrgPrice("\ufffd\ufffd"
										+ maps.get(i).get("couponorPrice"));
								voucher.setBuildtime(maps.get(i)
										.get("startTime") + "");
								voucher.setValidtime(maps.get(i).get("endTime")
										+ "");
								voucher.setStoreId(maps.get(i).get("shopId")
										+ "");
								voucher.setStoreName(maps.get(i)
										.get("shopName") + "");
								vouchersTemp.add(voucher);
							}
							// The list is cleared only after a reply with coupons arrives, so a
							// failed new search keeps the old results on screen. A reply without
							// coupons leaves the list and adapter untouched and is handled below
							// as zero results.
							if (isClear)
								vouchers.clear();
							vouchers.addAll(vouchersTemp);
							initVoucherAdapter();
						}
						// Fewer than 6 items means no further page: 4 items switch load-more off
						// and hide the footer, while exactly 6 keep it on even if the next page
						// turns out empty. With 0 items, one of two toasts is shown, chosen by
						// whether earlier pages left items in the list.
						if (vouchersTemp.size() < 6) {
							if (vouchersTemp.size() == 0) {
								if (vouchers.size() > 0)
									showToast("\ufffd\u07b8\ufffd\ufffd\ufffd\u017b\ufffd\u022f\ufffd\ufffd\ufffd");
								else
									showToast("\ufffd\ufffd\ufffd\u017b\ufffd\u022f\ufffd\ufffd\ufffd");
							}
							mPullRefreshView.setLoadMoreEnable(false);
							mPullRefreshView.getFooterView().hide();
						} else {
							mPullRefreshView.setLoadMoreEnable(true);
						}
						// 加载完成
						mPullRefreshView.onFooterLoadFinish();
					}

					@Override
					public void onResponseFailure(HttpException error, String msg) {
						// Undoes the increment made in onFooterLoad so the same page is retried
						// next time: a failed load of page 3 sets the counter back to 2. Page 1 is
						// never lowered.
						if (currentPage > 1)
							currentPage--;
						mPullRefreshView.onFooterLoadFinish();
					}
				});
	}

	/**
	 * 
	 * @Description: 初始化适配器
	 */
	private void initVoucherAdapter() {
		// The adapter is built once over the vouchers list itself; later loads change that same
		// list in place and only notify, so the list object must stay the same.
		if (voucherAdapter == null) {
			voucherAdapter = new MyFavorcherAdapter(this, vouchers, R.layout.lv_voucher_item);
			mListView.setAdapter(voucherAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(SearchResultFreeActivity.this,
							OnSaleDetailActivity.class);
					// position indexes vouchers directly, and the item is handed on under the
					// extra "voucher".
					intent.putExtra("voucher", (Parcelable) vouchers.get(position));
					startActivity(intent);
				}
			});
		} else {
			voucherAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 
	 * @Description: 筛选条件pop点击监听
	 */
	private void initPopviewListener() {
		catItemView.setOnSelectListener(new CategoryPopuView.OnSelectListener() {
			@Override
			public void onTypeSelect(VouType vouType) {
				// A new category restarts at page 1 and replaces the list; the sort listener below
				// does the same for a new sort type.
				currentPage = 1;
				vouParams.put("category", vouType.getId());
				onRefresh(catItemView, vouType.getTypeName());
				requestVoucherData(true);
			}

			@Override
			public void onHidePressed() {
				mExpandTabView.onPressBack();
			}
		});
		sortItemView.setOnSelectListener(new IntelsortPopuView.OnSelectListener() {
			@Override
			public void onConditSelect(String id, String showText) {
				currentPage = 1;
				vouParams.put("type", id);
				onRefresh(sortItemView, showText);
				requestVoucherData(true);
			}

			@Override
			public void onHidePressed() {
				mExpandTabView.onPressBack();
			}
		});
	}

	/**
	 * Closes the open popup, then sets that tab's title to showText if it differs. A view not in
	 * mViewArray gives -1 and leaves every title alone.
	 */
	private void onRefresh(View view, String showText) {
		mExpandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !mExpandTabView.getTitle(position).equals(showText)) {
			mExpandTabView.setTitle(showText, position);
		}
	}

	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onBackPressed() {
		// The activity finishes only when onPressBack returns false; otherwise the tab view
		// consumes the back press.
		if (!mExpandTabView.onPressBack()) {
			finish();
		}
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView pullToRefreshView) {
		// 加载下一页数据
		currentPage++;
		// Appends to the list; if this request fails, onResponseFailure lowers currentPage again.
		requestVoucherData(false);
	}
}
