/*
 * Shows paged coupon results for a keyword passed in by the search screen. onCreate runs
 * initParams, initView and initData in that order: the shared request map vouParams is built, the
 * three filter tabs are wired, then the first page and the category and region trees are
 * requested. Every new keyword or filter choice writes one key of vouParams, resets currentPage to
 * 1 and reloads with clearing. A footer pull increments currentPage and appends the next page
 * instead. Each coupon request also records the current keyword in search history.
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

@ContentView(R.layout.activity_search_result)
public class SearchResultActivity extends AbActivity implements
		AbPullToRefreshView.OnFooterLoadListener {

	@ViewInject(R.id.search_act_back)
	private ImageView ivBack;

	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullRefreshView;

	@ViewInject(R.id.lv_category)
	private ListView mListView;

	@ViewInject(R.id.mExpandtabview)
	private ExpandTabView mExpandTabView;

	@ViewInject(R.id.search_act_btn)
	private ImageView ivSearch;

	@ViewInject(R.id.search_act_edit_tx)
	private MySearchEditText et_searchKey;

	private MyFavorcherAdapter voucherAdapter;
	/**
	 * Single list behind voucherAdapter. It is appended on paging and cleared only when a
	 * successful response arrives for a clearing request.
	 */
	private List<Voucher> vouchers;

	private CategoryPopuView catItemView;// 类别
	private CategoryPopuView locItemView;// 位置
	private IntelsortPopuView sortItemView;// 排序

	private List<Category<VouType>> type_cates;
	private List<Category<VouType>> region_cates;
	private List<Map<String, String>> sort_conditions;
	/**
	 * Order is fixed: index 0 is category, 1 is region, 2 is sort, matching the titles in
	 * initTabView. getPositon maps a popup back to its tab by this index.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();

	/**
	 * Request state shared by every coupon query: currentPage, pageSize, category, business, type,
	 * keyWord and, when known, latitude and longtitude.
	 */
	private Map<String, Object> vouParams;
	private int currentPage;

	private String searchKey;
	private SearchHistoryDao searchDao;

	private JsonService js;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		js = new JsonService(this);
		searchDao = SearchHistoryDao.getInstance(this);
		initMethod();
	}

	private void initMethod() {
		initParams();
		initView();
		initData();
	}

	/**
	 * 初始化参数
	 */
	private void initParams() {
		js = new JsonService(this);
		vouchers = new ArrayList<Voucher>();
		type_cates = new ArrayList<Category<VouType>>();
		region_cates = new ArrayList<Category<VouType>>();
		sort_conditions = new ArrayList<Map<String, String>>();
		vouParams = new HashMap<String, Object>();
		// Stores 0 here, but requestVoucherData overwrites "currentPage" before each send. After
		// the increment below, the first request therefore asks for page 1.
		vouParams.put("currentPage", currentPage);
		// The page size of 6 matches the fewer-than-6 end-of-data test in requestVoucherData.
		vouParams.put("pageSize", 6);
		vouParams.put("category", 0);
		vouParams.put("business", 0);
		vouParams.put("type", 1);
		currentPage++;// 当前页加1
	}

	/**
	 * 控件初始化
	 */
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
				// Empty input is ignored. A new keyword restarts at page 1, replaces the list and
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
		// Footer pulls call onFooterLoad, which requests the next page.
		mPullRefreshView.setOnFooterLoadListener(this);
		// 默认设置下拉刷新不可用
		mPullRefreshView.setPullRefreshEnable(false);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// If the extra is missing this is null; requestVoucherData then skips saving history.
		searchKey = getIntent().getStringExtra("searchKey");
		et_searchKey.setText(searchKey);
		vouParams.put("keyWord", searchKey);
		String latlngs = SharePrefereceHelper.getInstance(this).getLatLng();
		setParamsToReq(latlngs);
		requestVoucherData(false);
		// The category and region trees are both requested with id "0", with a 100 ms pause on the
		// calling thread between the two calls.
		reqVoucherType("0");
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		reqRegionType("0");

	}
	
	private void setParamsToReq(String latLng) {
		// Expects "lat,lng". For example, "12.5,34.5" gives latitude "12.5" and longtitude "34.5".
		// A value with no comma leaves location out of the request.
		if (latLng != null && latLng.indexOf(",") != -1) {
			String[] locs = latLng.split(",");
			if (locs.length > 1) {
				vouParams.put("latitude", locs[0]);
				vouParams.put("longtitude", locs[1]);
			}
		}
	}

	/**
	 * 初始化TabView
	 */
	private void initTabView() {

		String leftAllType = getString(R.string.expand_all_type);
		String midAllRegion = getString(R.string.expand_all_region);
		String rightSort = getString(R.string.expand_highest_hot);

		catItemView = new CategoryPopuView(this);// 类别
		locItemView = new CategoryPopuView(this);// 位置
		sortItemView = new IntelsortPopuView(this);// 排序

		// The conditions are copied into a local list before remove(0), so only this copy loses
		// its first entry and the sort tab lists the rest.
		sort_conditions.addAll(Constant.getConditionSort());
		sort_conditions.remove(0);
		sortItemView.addConditionData(sort_conditions);

		mViewArray.add(catItemView);
		mViewArray.add(locItemView);
		mViewArray.add(sortItemView);

		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add(leftAllType);
		mTextArray.add(midAllRegion);
		mTextArray.add(rightSort);
		mExpandTabView.setValue(mTextArray, mViewArray);
		initPopviewListener();
	}

	/**
	 * 请求优惠券类型
	 * 
	 * @param regId
	 */
	private void reqVoucherType(String regId) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("id", regId);
		param.put("type", 1);
		js.request(RequestFactory.SPFL, param, Map.class,
				new JsonService.OnResponseListener() {

					@SuppressWarnings({ "unchecked", "rawtypes" })
					@Override
					public void onResponseSuccess(Object result) {
						// Refilled in place so catItemView always receives the same list instance.
						type_cates.clear();
						type_cates.addAll(mapToCategory((Map) result));
						catItemView.refItemData(type_cates);
					}

					@Override
					public void onResponseFailure(HttpException error,
							String msg) {

					}
				});
	}

	/**
	 * 请求优惠券范围
	 * 
	 * @param typeId
	 */
	private void reqRegionType(String typeId) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("id", typeId);
		js.request(RequestFactory.SQFL, param, Map.class,
				new JsonService.OnResponseListener() {

					@SuppressWarnings({ "rawtypes", "unchecked" })
					@Override
					public void onResponseSuccess(Object result) {
						region_cates.clear();
						region_cates.addAll(mapToCategory((Map) result));
						locItemView.refItemData(region_cates);
					}

					@Override
					public void onResponseFailure(HttpException error,
							String msg) {

					}
				});
	}

	/**
	 * MAP转代VOuType
	 * 
	 * @param map
	 * @return
	 */
	@SuppressWarnings({ "unchecked" })
	private List<Category<VouType>> mapToCategory(Map map) {
		List<Category<VouType>> categories = new ArrayList<Category<VouType>>();
		// Expected shape: context.typeDate is a list of first-level maps with typeName, id and
		// typeCount. Each map may also carry a typeList of second-level maps with the same keys.
		Map<String, Object> cmap = (Map<String, Object>) ((Map<String, Object>) (map))
				.get("context");
		List<Map<String, Object>> dataMaps = null;
		dataMaps = (List<Map<String, Object>>) cmap.get("typeDate");// 一级目录
		if (dataMaps != null) {
			for (int i = 0; i < dataMaps.size(); i++) {
				Map<String, Object> catMap = dataMaps.get(i);
				VouType all = new VouType();
				// Values become text through + "", so a missing key yields the string "null".
				all.setTypeName(catMap.get("typeName") + "");
				all.setId(catMap.get("id") + "");
				all.setAmount(catMap.get("typeCount") + "");
				Category<VouType> category = new Category<VouType>(all);
				List<Map<String, Object>> typeMaps = (List<Map<String, Object>>) catMap
						.get("typeList");// 二级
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
					// A first-level entry with an empty or missing typeList gets no item list and
					// is flagged with setBachelor(true).
					all.setBachelor(true);
				}
				categories.add(category);
			}
			return categories;
		}
		return categories;
	}

	@SuppressWarnings("unchecked")
	private void requestVoucherData(final boolean isClear) {
		// Runs on every call, including footer pages and filter changes, so the keyword is passed
		// to insertOrUpdateSearchKey each time.
		if (!TextUtils.isEmpty(searchKey)) {
			searchDao.insertOrUpdateSearchKey(searchKey);
		}
		et_searchKey.refAdapter(this);
		// The page number is written at send time, so whatever the filters, the search button or
		// the footer load last set is what goes out.
		vouParams.put("currentPage", currentPage);
		js.request(RequestFactory.MHSS, vouParams, Map.class,
				new JsonService.OnResponseListener() {
					@Override
					public void onResponseSuccess(Object result) {
						List<Voucher> voucherTemp = new ArrayList<Voucher>();
						List<Map<String, Object>> couMaps = (List<Map<String, Object>>) (((Map<String, Object>) result)
								.get("CouponList"));
						if (couMaps != null) {
							for (int i = 0; i < couMaps.size(); i++) {
								Voucher voucher = new Voucher();
								voucher.setId(couMaps.get(i).get("couponId")
										+ "");
								voucher.setName(couMaps.get(i).get("couponName")
										+ "");
								voucher.setIconUrl(couMaps.get(i).get(
										"couponImageUrl")
										+ "");
								voucher.setCurPrice(couMaps.get(i).get(
										"couponcrPrice")
										+ "");
								voucher.setOrgPrice(couMaps.get(i).get(
										"couponorPrice")
										+ "");
								voucher.setDistance(couMaps.get(i)
										.get("distance") + "");
								voucher.setOrderCount(couMaps.get(i).get(
										"buyedCount")
										+ "\ufffd\ufffd\ufffd\u0479\ufffd\ufffd\ufffd");
								voucherTemp.add(voucher);
							}
							// The clear happens only once the list of coupon maps is present, so a
							// clearing request that fails keeps the old results.
							if (isClear) {
								vouchers.clear();
							}
							vouchers.addAll(voucherTemp);
							initVoucherAdapter();
						}
						// Fewer than 6 items marks the last page, so load-more is turned off and
						// the footer hidden. For example, 4 items disable it, while exactly 6 keep
						// it on. If the next page then returns 0, one of two toasts is shown
						// depending on whether results already exist.
						if (voucherTemp.size() < 6) {
							if (voucherTemp.size() == 0) {
								if (vouchers.size() > 0) {
									showToast("\ufffd\u07b8\ufffd\ufffd\ufffd\u017b\ufffd\u022f\ufffd\ufffd\ufffd");
								} else {
									showToast("\ufffd\ufffd\ufffd\u017b\ufffd\u022f\ufffd\ufffd\ufffd");
								}
							}
							mPullRefreshView.setLoadMoreEnable(false);
							mPullRefreshView.getFooterView().hide();
						} else {
							mPullRefreshView.setLoadMoreEnable(true);
						}
						mPullRefreshView.onFooterLoadFinish();
					}

					@Override
					public void onResponseFailure(HttpException error,
							String msg) {
						// Only an append request rolls back the increment made in onFooterLoad, so
						// the next pull retries the same page. Clearing requests have already set
						// currentPage to 1.
						if (!isClear) {
							currentPage--;
						}
						mPullRefreshView.onFooterLoadFinish();
						showToast(R.string.login_failed);
					}
				});
	}

	/**
	 * 初始化适配
	 */
	private void initVoucherAdapter() {
		// The adapter holds the vouchers list; after the first load only notifyDataSetChanged is
		// needed.
		if (voucherAdapter == null) {
			voucherAdapter = new MyFavorcherAdapter(this, vouchers, R.layout.lv_voucher_item);
			mListView.setAdapter(voucherAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(SearchResultActivity.this,
							VoucherDetailActivity.class);
					// The selected Voucher is cast to Parcelable to travel as the "voucher" extra.
					intent.putExtra("voucher", (Parcelable) vouchers.get(position));
					startActivity(intent);
				}
			});
		} else {
			voucherAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 初始化监听
	 */
	private void initPopviewListener() {
		// All three listeners follow the same steps: reset to page 1, write one filter key, update
		// that tab's title, then reload with clearing.
		catItemView
				.setOnSelectListener(new CategoryPopuView.OnSelectListener() {
					@Override
					public void onTypeSelect(VouType vouType) {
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
		locItemView
				.setOnSelectListener(new CategoryPopuView.OnSelectListener() {
					@Override
					public void onTypeSelect(VouType vouType) {
						currentPage = 1;
						vouParams.put("business", vouType.getId());
						onRefresh(locItemView, vouType.getTypeName());
						requestVoucherData(true);
					}

					@Override
					public void onHidePressed() {
						mExpandTabView.onPressBack();
					}

				});
		sortItemView
				.setOnSelectListener(new IntelsortPopuView.OnSelectListener() {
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
	 * TabView刷新
	 */
	private void onRefresh(View view, String showText) {
		// The open popup is closed first. The tab title is replaced only when it differs from the
		// chosen text.
		mExpandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !mExpandTabView.getTitle(position).equals(showText)) {
			mExpandTabView.setTitle(showText, position);
		}
	}

	/**
	 * 获取视图的位置
	 */
	private int getPositon(View tView) {
		// Matches by reference, so only the exact popup instances added in initTabView are found;
		// anything else yields -1.
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onBackPressed() {
		// Back goes to the tab view first, and the activity finishes only when onPressBack returns
		// false.
		if (!mExpandTabView.onPressBack()) {
			finish();
		}
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Incremented before the request; the failure handler undoes it for append requests.
		currentPage++;
		requestVoucherData(false);
	}
}
