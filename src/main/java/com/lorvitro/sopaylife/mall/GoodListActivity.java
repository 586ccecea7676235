/*
 * Shows a paged grid of goods fetched by POST requests. A single params map holds every query
 * field (sort type, page, page size, category, brand, keyword and price filter), and the whole map
 * is sent on each request. The caller's intent extras, the sort tabs, the filter screen's result,
 * the search button and footer loads each change params and then call getGoodsList. With isClear
 * true the page resets to 1 before the request, and isClear is passed on to the adapter's refData.
 * A page of fewer than six items, or an empty page, turns footer loading off until the next
 * cleared request.
 */
package com.lorvitro.sopaylife.mall;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ab.activity.AbActivity;
import com.ab.view.pullview.AbPullToRefreshView;
import com.lorvitro.adapter.MySimpleAdapter;
import com.lorvitro.entity.Good;
import com.lorvitro.utils.BitmapHelp;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.MyWindowManager;
import com.lorvitro.view.FloatWindowView;
import com.lorvitro.view.MySearchEditText;
import com.lorvitro.view.tab.MyTabLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cysalio.panjintong.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_mall_goods)
public class GoodListActivity extends AbActivity implements AbPullToRefreshView.OnFooterLoadListener {

	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullRefreshView;

	@ViewInject(R.id.search_act_edit_tx)
	private MySearchEditText searchTextView;

	@ViewInject(R.id.sortMenuTab)
	private MyTabLayout mSortMenuTab;

	@ViewInject(R.id.gv_goods)
	private GridView mGoodsGridView;

	private MySimpleAdapter<Good> mAdapter;

	private JsonService js;

	private List<Good> mGoodsList;

	private Map<String, Object> params;

	private FloatWindowView windowView;

	/**
	 * currentPage is 1-based and must stay in step with params' "currentPage". The short-page
	 * check in getGoodsList compares against the literal 6, not pageSize, so changing one means
	 * changing the other.
	 */
	private int currentPage = 1;
	private int pageSize = 6;
	private static final int SCREENING_REQUEST_CODE = 0; // 筛选界面请求码

	private String pCategoryId;
	private String categoryId;
	private String brandId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initMethod();
	}

	/**
	 * initParams creates js and params, so it must run before getGoodsList. The tab listener reads
	 * params only when a tab is clicked, so addMenuTab can come before initParams.
	 */
	private void initMethod() {
		initView();
		addMenuTab();
		initParams();
		getGoodsList(false);
	}

	private void initView() {
		windowView = MyWindowManager.createSmallWindow(this);
		searchTextView.setHint(getString(R.string.mall_search_hint));
		mPullRefreshView.setPullRefreshEnable(false);
		mPullRefreshView.setOnFooterLoadListener(this);
		mGoodsList = new ArrayList<Good>();
	}

	private void addMenuTab() {
		List<String> texts = new ArrayList<String>();
		texts.add(getString(R.string.mall_sort_default));
		texts.add(getString(R.string.mall_sort_sales));
		texts.add(getString(R.string.mall_sort_price));
		texts.add(getString(R.string.mall_sort_screening));
		mSortMenuTab.setTabdDrawable(getResources().getDrawable(
				R.drawable.background_tab_textview));
		mSortMenuTab.addItemViews(texts);
		mSortMenuTab
				.setOnTabItemClickListener(new MyTabLayout.OnTabItemClickListener() {
					@Override
					public void onItemClick(int index, View v) {
						// Index 3 is the fourth tab, the filter screen, and its result comes back
						// through onActivityResult. Indexes 0 to 2 are sent as "type" and restart
						// from page 1.
						if (index == 3) {
							Intent intent = new Intent(GoodListActivity.this,
									ScreeningMenu.class);
							startActivityForResult(intent,
									SCREENING_REQUEST_CODE);
						} else {
							params.put("type", index);
							getGoodsList(true);
						}
					}
				});
	}

	private void initParams() {
		// The caller's type is mapped onto the "type" and "param" fields. Type 0 or 1 gives type 0
		// with param 0, type 2 gives type 1 with param 0, and any other value, such as 3, gives
		// type 0 with param 3. Missing string extras come back as null, and the request builder
		// drops null values.
		int type = getIntent().getIntExtra("type", 0);
		pCategoryId = getIntent().getStringExtra("pcategoryId");
		categoryId = getIntent().getStringExtra("categoryId");
		brandId = getIntent().getStringExtra("brandId");
		js = new JsonService(this);
		params = new HashMap<String, Object>();
		params.put("type", 0);
		params.put("currentPage", currentPage);
		params.put("pageSize", pageSize);
		params.put("categoryId", categoryId);
		params.put("pcategoryId", pCategoryId);
		params.put("brandId", brandId);
		// "param" is already 0 here, so the first branch below only repeats that value.
		params.put("param", 0);
		if (type == 1 || type == 0) {
			params.put("param", 0);
		} else if (type == 2) {
			params.put("type", 1);
		} else {
			params.put("param", type);
		}
	}

	private void getGoodsList(final boolean isClear) {
		// A new sort, search or filter starts again from page 1, with paging on again.
		if (isClear) {
			currentPage = 1;
			params.put("currentPage", currentPage);
			mPullRefreshView.setLoadMoreEnable(true);
		}
		// Null entries are skipped, so an absent category, brand or price is never sent. Other
		// values go out as their toString form, e.g. onlyShowRemain true becomes "true".
		RequestParams rparams = new RequestParams();
		String requestUrl = "http://203.0.113.10:8001//supay/itemList?";
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			if (entry.getValue() != null)
				rparams.addBodyParameter(entry.getKey(), entry.getValue()
						.toString());
		}
		js.requestPost(requestUrl, rparams, new JsonService.OnResponseListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onResponseSuccess(Object obj) {
				// mGoodsList is cleared on each success, so it holds only the page just received.
				// On an empty page it stays empty.
				mGoodsList.clear();
				List<Good> tempGoods = new ArrayList<Good>();
				List<Map<String, Object>> goodsMap = (List<Map<String, Object>>) ((Map<String, Object>) obj)
						.get("items");
				if (goodsMap != null && goodsMap.size() > 0) {
					for (int i = 0; i < goodsMap.size(); i++) {
						Good good = new Good();
						// Concatenating with "" turns a missing key into the text "null" rather
						// than a null field.
						good.setItemId("" + goodsMap.get(i)
								.get("itemId"));
						good.setItemName("" + goodsMap.get(i)
								.get("itemName"));
						good.setItemorPrice("" + goodsMap.get(i)
								.get("itemorPrice"));
						good.setItemcrPrice("" + goodsMap.get(i)
								.get("itemcrPrice"));
						good.setItemImageUrl("" + goodsMap.get(i)
								.get("itemImageUrl"));
						tempGoods.add(good);
					}
					mGoodsList.addAll(tempGoods);
					refGoodAapter(tempGoods, isClear);
					// Fewer than six items is taken to mean this is the last page, so the footer
					// is switched off and hidden.
					if (goodsMap.size() < 6) {
						mPullRefreshView.setLoadMoreEnable(false);
						mPullRefreshView.getFooterView().hide();
					}
				} else {
					// An empty page keeps the current grid, and loading more is switched off
					// either way. Only the toast differs, depending on whether any goods are shown.
					if (!isClear && mAdapter != null && mAdapter.getCount() > 0) {
						refGoodAapter(mGoodsList, isClear);
						showToast("\ufffd\u07b8\ufffd\ufffd\ufffd\ufffd\u01b7");
					} else {
						refGoodAapter(mGoodsList, isClear);
						showToast("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u01b7");
					}
					mPullRefreshView.setLoadMoreEnable(false);
					mPullRefreshView.getFooterView().hide();
				}
				// Ends the footer's loading state in both branches, including when paging has just
				// been switched off.
				mPullRefreshView.onFooterLoadFinish();
			}

			// On failure a page number already advanced by onFooterLoad is stepped back, so the
			// same page is asked for again.
			@Override
			public void onResponseFailure(HttpException e, String msg) {
				// A footer load reaches this point with isClear false and the page already raised.
				// For example, a failure on page 3 sets the page back to 2, and the next footer
				// load asks for page 3 again.
				if (!isClear && currentPage > 1) {
					params.put("currentPage", --currentPage);
				}
				mPullRefreshView.onFooterLoadFinish();
			}
		});
	}

	private void refGoodAapter(List<Good> data, boolean isclear) {
		// The first call builds the adapter from the given list and wires the item click. Every
		// later call hands the data to refData instead. The click reads the item from the adapter,
		// so each position maps to the adapter's own data.
		if (mAdapter == null) {
			mAdapter = new MySimpleAdapter<Good>(this, data,
					R.layout.gv_goods_item, new String[] { "itemImageUrl",
							"itemName", "itemcrPrice", "itemorPrice" },
					new int[] { R.id.ic_goodImg, R.id.tv_good_name,
							R.id.tv_cur_price, R.id.tv_org_price },
					BitmapHelp.getBitmapUtils(this));
			mGoodsGridView.setAdapter(mAdapter);
			mGoodsGridView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Intent intent = new Intent(GoodListActivity.this,
									GoodDetailActivity.class);
							intent.putExtra("goodId", ((Good) mAdapter.getItem(position))
									.getItemId());
							startActivity(intent);
						}
					});
		} else {
			mAdapter.refData(data, isclear);
		}
	}

	@Override
	protected void onActivityResult(int requestcode, int resultcode,
			Intent intent) {
		super.onActivityResult(requestcode, resultcode, intent);
		// Without a price range both prices are left out (null values are not sent). Both stay
		// in params for every later request.
		if(requestcode == SCREENING_REQUEST_CODE && resultcode == RESULT_OK && intent != null){
			int startPrice = intent.getIntExtra("startPrice", 0);
			int endPrice = intent.getIntExtra("endPrice", 0);
			// getIntExtra falls back to 0, so without the hasExtra check a missing price would be
			// sent as 0.
			params.put("minPrice", intent.hasExtra("startPrice") ? startPrice : null);
			params.put("maxPrice", intent.hasExtra("endPrice") ? endPrice : null);
			params.put("onlyShowRemain", intent.getBooleanExtra("onlyShowRemain", false));
			getGoodsList(true);
		}
	}
	
	@OnClick(R.id.search_act_btn)
	public void btnSearchActBtnClick(View v) {
		String key = searchTextView.getText().toString();
		// An empty search text does nothing. Once a keyword is set, it stays in params for every
		// later sort, filter and page.
		if (!TextUtils.isEmpty(key)) {
			params.put("keyWord", key);
			getGoodsList(true);
		}
	}

	@Override
	public void finish() {
		// Removes the floating window that initView created. The back button also goes through
		// finish, so both exit paths remove it.
		MyWindowManager.removeSmallWindow(windowView, this);
		super.finish();
	}

	@OnClick(R.id.search_act_back_btn)
	public void btnSearchActBackClick(View v) {
		finish();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// The page is raised before the request is made. onResponseFailure lowers it again if the
		// request fails.
		params.put("currentPage", ++currentPage);
		getGoodsList(false);
	}
}
