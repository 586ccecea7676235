/*
 * Shows a paged list of on-sale vouchers that the user can filter with a category tab and reorder
 * with a sort tab. onCreate builds the two drop-down tabs and fetches the category tree, then
 * seeds the shared request map and loads the first page. Every later load goes through
 * requestVoucherData, which reads the shared vouParams map and currentPage. With sort type 0 the
 * reply is grouped by store into categorys and shown through a grouped adapter. Any other sort
 * type flattens coupons into vouchers for a plain adapter in the same ListView. Picking a tab
 * option resets to page 1 and replaces the list, while the footer loader advances the page and
 * appends.
 */
package com.cysalio.panjintong;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.view.pullview.AbPullToRefreshView;
import com.lorvitro.adapter.MyFavorcherAdapter;
import com.lorvitro.adapter.VoucherPromotionAdapter;
import com.lorvitro.entity.Category;
import com.lorvitro.entity.Store;
import com.lorvitro.entity.VouType;
import com.lorvitro.entity.Voucher;
import com.lorvitro.utils.Constant;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lorvitro.utils.SharePrefereceHelper;
import com.lorvitro.view.CategoryPopuView;
import com.lorvitro.view.ExpandTabView;
import com.lorvitro.view.IntelsortPopuView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 特卖列表
 * 
 * 
 */
@ContentView(R.layout.activity_on_sale_list)
public class OnSaleListActivity extends AbActivity implements AbPullToRefreshView.OnFooterLoadListener {

	@ViewInject(R.id.mExpandtabview)
	private ExpandTabView mExpandTabView;

	@ViewInject(R.id.lv_category)
	private ListView mLvCat;

	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullRefreshView;

	/**
	 * The two drop-down views. Their order in mViewArray fixes the tab index each one belongs to.
	 */
	private CategoryPopuView catItemView;
	private IntelsortPopuView sortItemView;

	/**
	 * Tab content views in tab order, matched by identity in getPositon, so index 0 is the
	 * category tab and index 1 is the sort tab.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();

	@ViewInject(R.id.act_title)
	private TextView actTitle;

	@ViewInject(R.id.tv_search)
	private TextView tvSearch;

	@ViewInject(R.id.act_back)
	private ImageView ivBack;

	private JsonService js;
	/**
	 * categorys backs the grouped adapter and vouchers backs the flat one. Both accumulate across
	 * pages and are cleared only by a request made with isClear true.
	 */
	private List<Category<Voucher>> categorys;
	private List<Voucher> vouchers;
	private List<Category<VouType>> type_cates;
	private VoucherPromotionAdapter<Voucher> categoryAdapter;
	private MyFavorcherAdapter voucherAdapter;
	private Map<String, Object> vouParams;
	/**
	 * Page sent on the next request. It starts at 0 and initParams raises it to 1 before the first
	 * load. Selections reset it to 1, footer loads increment it, and a failed append decrements it
	 * back.
	 */
	private int currentPage;
	/**
	 * Chooses how requestVoucherData parses a reply: 0 takes the grouped-by-store branch and any
	 * other value takes the flat branch.
	 */
	private int sortType;
	public static final int HOME_SET_REQUEST = 0x0000;
	public static final int COMPANY_SET_REQUEST = 0x0001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		js = new JsonService(this);
		initMethod();
	}

	/**
	 * initParams must run before initData, because initData writes coordinates into the vouParams
	 * map that initParams creates.
	 */
	private void initMethod() {
		initTabView();
		initParams();
		initData();
	}

	private void initParams() {
		categorys = new ArrayList<Category<Voucher>>();
		vouchers = new ArrayList<Voucher>();
		type_cates = new ArrayList<Category<VouType>>();
		vouParams = new HashMap<String, Object>();
		// This currentPage entry is overwritten in requestVoucherData before every send, so the
		// first page actually requested is 1. The pageSize of 6 is the same threshold the reply
		// handler uses to detect the last page.
		vouParams.put("currentPage", currentPage);
		vouParams.put("pageSize", 6);
		vouParams.put("category", 0);
		vouParams.put("type", 0);

		// sortType starts at 0, matching the initial "type" filter, so the first page is parsed by
		// the grouped branch.
		sortType = 0;
		currentPage++;
	}

	private void initData() {
		// The stored location is a comma-joined pair, and coordinates are sent only when the split
		// yields at least two parts. For example, "41.1,122.0" gives latitude "41.1" and
		// longtitude "122.0".
		String[] latLngs = SharePrefereceHelper.getInstance(OnSaleListActivity.this).getLatLng().split(",");
		if (null != latLngs && latLngs.length > 1) {
			vouParams.put("latitude", latLngs[0]);
			vouParams.put("longtitude", latLngs[1]);
		}

		initNavbarView(getString(R.string.on_sale_all));
		requestVoucherData(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initNavbarView(String title) {
		actTitle.setText(title);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// 搜索优惠券
		tvSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OnSaleListActivity.this, SearchActivity.class);
				intent.putExtra("option", 1);
				startActivity(intent);
			}
		});
		// The footer loader calls onFooterLoad. Pull-down refresh is off, and the footer stays
		// hidden until a reply shows whether more pages exist.
		mPullRefreshView.setOnFooterLoadListener(this);
		// 设刷新不可用
		mPullRefreshView.setPullRefreshEnable(false);
		mPullRefreshView.getFooterView().hide();
	}

	/**
	 * 初始化折叠View
	 */
	private void initTabView() {
		// The title list and the view list are aligned by index; onRefresh later replaces a title
		// with the chosen option's text.
		String leftAllType = getString(R.string.expand_all_type);
		catItemView = new CategoryPopuView(this);
		sortItemView = new IntelsortPopuView(this);
		sortItemView.addConditionData(Constant.getConditionSort2());
		mViewArray.add(catItemView);
		mViewArray.add(sortItemView);

		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add(leftAllType);
		mTextArray.add(getString(R.string.expand_smart_sort));
		mExpandTabView.setValue(mTextArray, mViewArray);

		initPopviewListener();
		// Requests the category tree for id "0"; the reply fills catItemView asynchronously.
		reqVoucherType("0");
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends regId with type 0 to the SPFL request. On success the parsed tree replaces type_cates
	 * and is pushed into the category drop-down. On failure nothing changes.
	 */
	private void reqVoucherType(String regId) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("id", regId);
		param.put("type", 0);
		js.request(RequestFactory.SPFL, param, Map.class, new JsonService.OnResponseListener() {

			@Override
			public void onResponseSuccess(Object body) {
				type_cates.clear();
				type_cates.addAll(mapToCategory((Map<String, Object>) body));
				catItemView.refItemData(type_cates);
			}

			@Override
			public void onResponseFailure(HttpException error, String msg) {

			}
		});

	}

	/**
	 * Reads context.typeDate. Each entry becomes a top-level VouType whose fields are built by
	 * string concatenation, so an absent key yields the text "null". Entries with a non-empty
	 * typeList get child types, and the rest are marked bachelor. An absent typeDate gives an
	 * empty list.
	 */
	private List<Category<VouType>> mapToCategory(Map<String, Object> map) {
		List<Category<VouType>> categories = new ArrayList<Category<VouType>>();
		Map<String, Object> dataMap = (Map<String, Object>) map.get("context");
		List<Map<String, Object>> dataMaps = (List<Map<String, Object>>) dataMap.get("typeDate");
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
						vouType.setTypeName(typeMaps.get(j).get("typeName") + "");
						vouType.setId(typeMaps.get(j).get("id") + "");
						vouType.setAmount(typeMaps.get(j).get("typeCount") + "");
						types.add(vouType);
					}
					category.setItemLists(types);
				}
				else {
					all.setBachelor(true);
				}
				categories.add(category);
			}
		}
		return categories;
	}

	private void initPopviewListener() {
		catItemView.setOnSelectListener(new CategoryPopuView.OnSelectListener() {

			@Override
			public void onTypeSelect(VouType vouType) {
				// Resets to page 1, sends the chosen category id, retitles the tab and replaces
				// the list.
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
				// The option id becomes sortType, which picks the parsing branch, and is also sent
				// as the "type" filter.
				sortType = Integer.parseInt(id);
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
	 * Writes currentPage into the map before sending, so the map always carries the latest page.
	 * Parsed rows go into temporary lists first and are then either swapped in or appended,
	 * depending on isClear.
	 */
	private void requestVoucherData(boolean isClear) {
		vouParams.put("currentPage", currentPage);
		js.requestBrandShop(RequestFactory.BRAND_SHOP_LIST, vouParams, Map.class, new JsonService.OnResponseListener() {
			@Override
			public void onResponseSuccess(Object body) {
				List<Category<Voucher>> categoryTemp = new ArrayList<Category<Voucher>>();
				List<Voucher> voucherTemp = new ArrayList<Voucher>();
				Map<String, Object> dataMap = (Map<String, Object>) body;
				List<Map<String, Object>> couMaps = (List<Map<String, Object>>) dataMap.get("mainOffices");
				if (null != couMaps) {
					// Grouped branch: each mainOffices entry is a store holding its coupons. A
					// store with no coupons is skipped entirely.
					if (sortType == 0) {
						for (int i = 0; i < couMaps.size(); i++) {
							Map<String, Object> couMap = couMaps.get(i);
							Store seller = new Store();
							seller.setStoreName(couMap.get("mainofficeName") + "");
							seller.setId(couMap.get("shopId") + "");
							List<Map<String, Object>> cous = (List<Map<String, Object>>) couMap.get("coupons");
							if (cous != null && cous.size() > 0) {
								List<Voucher> vouLists = new ArrayList<Voucher>();
								for (int j = 0; j < cous.size(); j++) {
									Voucher voucher = new Voucher();
									voucher.setId(cous.get(j).get("couponId") + "");
									voucher.setName(cous.get(j).get("couponName") + "");
									voucher.setIconUrl(cous.get(j).get("couponImageUrl") + "");
									voucher.setCurPrice(cous.get(j).get("couponcrPrice") + "");
									voucher.setOrgPrice(cous.get(j).get("couponorPrice") + "");
									voucher.setBuildtime(cous.get(j).get("startTime") + "");
									voucher.setValidtime(cous.get(j).get("endTime") + "");
									voucher.setOrderCount(cous.get(j).get("buyedCount")
											+ "\ufffd\ufffd\ufffd\u0479\ufffd\ufffd\ufffd");
									voucher.setStoreId(seller.getId());
									voucher.setStoreName(seller.getStoreName());
									vouLists.add(voucher);
									voucherTemp.add(voucher);
								}
								// The store's distance is copied from its first coupon; the size
								// check above guarantees index 0 exists.
								seller.setDistance(vouLists.get(0).getDistance());
								Category<Voucher> category = new Category<Voucher>(seller, 2);
								category.setItemLists(vouLists);
								categoryTemp.add(category);
							}
						}
						// A fresh request drops old groups first, while a footer load only
						// appends.
						if (isClear) {
							categorys.clear();
						}
						categorys.addAll(categoryTemp);
						refVoucherAdapterForSmart(isClear);
					}
					else {

						// Flat branch: only the first mainOffices entry's coupons are read, and
						// each coupon carries its own shopId and shopName. An empty list gives
						// null, so the loop adds nothing.
						List<Map<String, Object>> cous = couMaps.isEmpty() ? null : (List<Map<String, Object>>) couMaps.get(0).get(
								"coupons");
						for (int i = 0; cous != null && i < cous.size(); i++) {
							Voucher voucher = new Voucher();
							voucher.setId(cous.get(i).get("couponId") + "");
							voucher.setName(cous.get(i).get("couponName") + "");
							voucher.setIconUrl(cous.get(i).get("couponImageUrl") + "");
							voucher.setCurPrice("\ufffd\ufffd" + cous.get(i).get("couponcrPrice"));
							voucher.setOrgPrice("\ufffd\ufffd" + cous.get(i).get("couponorPrice"));
							voucher.setBuildtime(cous.get(i).get("startTime") + "");
							voucher.setValidtime(cous.get(i).get("endTime") + "");
							voucher.setStoreId(cous.get(i).get("shopId") + "");
							voucher.setStoreName(cous.get(i).get("shopName") + "");
							voucherTemp.add(voucher);
						}
						if (isClear) {
							vouchers.clear();
						}
						vouchers.addAll(voucherTemp);
						refVoucherAdapter(isClear);
					}
				}
				// Fewer than 6 parsed coupons marks the last page, which disables load-more and
				// hides the footer. Coupons are counted, not stores, so 3 stores with 2 coupons
				// each give 6 and keep loading enabled. With zero coupons, one of two toasts is
				// chosen by whether earlier rows are already shown.
				if (voucherTemp.size() < 6) {
					if (voucherTemp.size() == 0) {
						if (categorys.size() > 0 || vouchers.size() > 0)
							showToast("\ufffd\u07b8\ufffd\ufffd\ufffd\u017b\ufffd\u022f\ufffd\ufffd\ufffd");
						else
							showToast("\ufffd\ufffd\ufffd\u017b\ufffd\u022f\ufffd\ufffd\ufffd");
					}
					mPullRefreshView.setLoadMoreEnable(false);
					mPullRefreshView.getFooterView().hide();
				}
				else {
					mPullRefreshView.setLoadMoreEnable(true);
				}
				// Ends the footer's loading state whether or not more pages remain.
				mPullRefreshView.onFooterLoadFinish();
			}

			@Override
			public void onResponseFailure(HttpException error, String msg) {
				// A failed append undoes onFooterLoad's increment so the next footer load asks for
				// the same page again.
				if (!isClear) {
					currentPage--;
				}
				mPullRefreshView.onFooterLoadFinish();
			}

		});
	}

	/**
	 * Creates the grouped adapter on first use. On a fresh request it reattaches the adapter,
	 * because the ListView may be showing the flat adapter after a sort change. The click listener
	 * is reinstalled on each call so it matches the attached adapter.
	 */
	private void refVoucherAdapterForSmart(boolean isInit) {
		if (categoryAdapter == null) {
			categoryAdapter = new VoucherPromotionAdapter<Voucher>(categorys, this);
			mLvCat.setDividerHeight(0);
			mLvCat.setAdapter(categoryAdapter);
		}
		else {
			if (isInit) {
				mLvCat.setAdapter(categoryAdapter);
			}
			categoryAdapter.notifyDataSetChanged();
		}

		mLvCat.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				categoryAdapter.getCategoryIndex(position);
				// Rows can be store headers or vouchers; only a Voucher row opens the detail
				// screen.
				Object object = categoryAdapter.getItem(position);
				if (object instanceof Voucher) {
					Intent intent = new Intent(OnSaleListActivity.this, OnSaleDetailActivity.class);
					intent.putExtra("voucher", (Voucher) object);
					startActivity(intent);
				}

			}
		});

	}

	/**
	 * Same pattern for the flat list, with a divider height of 1 instead of 0. Row positions map
	 * directly to indexes in vouchers.
	 */
	private void refVoucherAdapter(boolean isInit) {
		if (voucherAdapter == null) {
			voucherAdapter = new MyFavorcherAdapter(this, vouchers, R.layout.lv_voucher_item);
			mLvCat.setDividerHeight(1);
			mLvCat.setAdapter(voucherAdapter);
		}
		else {
			if (isInit) {
				mLvCat.setAdapter(voucherAdapter);
			}
			voucherAdapter.notifyDataSetChanged();
		}
		mLvCat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(OnSaleListActivity.this, OnSaleDetailActivity.class);
				intent.putExtra("voucher", (Parcelable) vouchers.get(position));
				startActivity(intent);
			}
		});
	}

	/**
	 * 关闭折叠View和更改后的Title
	 * 
	 * @param view
	 * @param showText
	 */
	private void onRefresh(View view, String showText) {
		// Closes the open drop-down, then sets the tab title only when it differs from the chosen
		// text.
		mExpandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !mExpandTabView.getTitle(position).equals(showText)) {
			mExpandTabView.setTitle(showText, position);
		}
	}

	/**
	 * 获得点击Tab的位置
	 */
	private int getPositon(View tView) {
		// Compares by reference and returns -1 for a view that is not a tab, which leaves every
		// title unchanged.
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open drop-down; the activity finishes only when onPressBack returns
		// false.
		if (!mExpandTabView.onPressBack()) {
			finish();
		}
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Advances the page before requesting, and passes false so the new rows are appended.
		currentPage++;
		requestVoucherData(false);
	}

}
