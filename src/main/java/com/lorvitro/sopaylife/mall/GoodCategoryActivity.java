/*
 * Shows the mall's category browser: top-level categories in a list, and the sub-categories and
 * brands of the selected one in two grids. After the views are injected, getCategoryData loads the
 * top-level categories, selects the first, and then requests its sub-categories and brands.
 * Tapping a category stores its id in categoryId and reloads both grids. Tapping a grid cell opens
 * GoodListActivity with the chosen ids. A small floating window is created on start and removed in
 * finish.
 */
package com.lorvitro.sopaylife.mall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.lorvitro.adapter.MallCategoryAdapter;
import com.lorvitro.adapter.MyTextAdapter;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.MyWindowManager;
import com.lorvitro.utils.RequestFactory;
import com.lorvitro.view.FloatWindowView;
import com.lorvitro.view.MyGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cysalio.panjintong.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_mall_category)
public class GoodCategoryActivity extends AbActivity {

    @ViewInject(R.id.gv_sub_categories)
    private MyGridView mCateGridView;
    @ViewInject(R.id.lv_categorys)
    private ListView mCateListView;
    private MallCategoryAdapter mSubCategoryAdapter;
    private MallCategoryAdapter mBrandAdapter;
    @ViewInject(R.id.tv_categoryName)
    private TextView mCategoryNameTextView;
    @ViewInject(R.id.gv_brands)
    private MyGridView mBrandsGridView;
    private JsonService js;
    /**
     * Holds the name and id of each top-level category in server order, so a list row's position
     * indexes it directly.
     */
    private List<Map<String, Object>> categoryList;
    // sub categories currently shown in the grid
    private List<Map<String, Object>> subCategories;
    /**
     * Id of the selected top-level category as text; both grid requests and the sub-category click
     * read it.
     */
    private String categoryId;
    private FloatWindowView windowView;
    @ViewInject(R.id.act_title)
    private TextView mTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come first, because initView writes to mTitleView.
        ViewUtils.inject(this);
        initMethod();
    }

    private void initMethod() {
        // initView must run before the request, since it creates js and categoryList, which the
        // response handler uses.
        initView();
        getCategoryData();
    }

    private void initView() {
        js = new JsonService(this);
        categoryList = new ArrayList<Map<String, Object>>();
        mTitleView.setText(getString(R.string.mall_all_categories));
        windowView = MyWindowManager.createSmallWindow(this);
    }

    /**
     * get the category data
     */
    @SuppressWarnings("unchecked")
    private void getCategoryData() {
        Map<String, Object> paramMap = new HashMap<String, Object>();
        // Type 2 asks for top-level categories; getSubCategory sends type 3 with a parent id.
        paramMap.put("type", 2);
        // The query string is appended to a fixed base address by
        // RequestFactory.mapChangeUrlParam.
        String requestUrl = "http://203.0.113.10:8001//supay/itemCategory?"
                + RequestFactory.mapChangeUrlParam(paramMap);
        js.httpRequestStr(requestUrl, Map.class,
                new JsonService.OnResponseListener() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResponseSuccess(Object result) {
                        Map<String, Object> paramsMap = ((Map<String, Object>) result);
                        List<Map<String, Object>> tempList = (List<Map<String, Object>>) paramsMap
                                .get("pcategorys");
                        List<String> names = new ArrayList<String>();
                        // With a missing or empty list nothing is shown and the grid requests are
                        // never made.
                        if (tempList != null && tempList.size() > 0) {
                            for (int i = 0; i < tempList.size(); i++) {
                                Map<String, Object> cateMap = new HashMap<String, Object>();
                                cateMap.put("pcategoryName",
                                        tempList.get(i).get("pcategoryName"));
                                cateMap.put("pcategoryId",
                                        tempList.get(i).get("pcategoryId"));
                                // Concatenation turns a missing name into the text "null" rather
                                // than failing.
                                names.add("" + tempList.get(i).get("pcategoryName"));
                                categoryList.add(cateMap);
                            }
                            initCategoryListView(names);
                            // The first category is loaded by default, matching the row
                            // highlighted in initCategoryListView.
                            categoryId = "" + tempList.get(0).get("pcategoryId");
                            // The two requests run independently, and each reply updates only its
                            // own grid, so their order does not matter.
                            getSubCategory();
                            getBrandsByCategory();
                        }
                    }

                    @Override
                    public void onResponseFailure(HttpException error,
                                                  String msg) {
                    }
                });
    }

    /**
     * figure out the subCategory by category id
     */
    @SuppressWarnings("unchecked")
    private void getSubCategory() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", 3);
        // categoryId is read when the request is built, so it must be set before this call.
        params.put("pcategoryId", categoryId);
        String requestUrl = "http://203.0.113.10:8001//supay/itemCategory?"
                + RequestFactory.mapChangeUrlParam(params);
        js.httpRequestStr(requestUrl, Map.class, new JsonService.OnResponseListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponseSuccess(Object result) {
                Map<String, Object> map = ((Map<String, Object>) result);
                List<Map<String, Object>> tempList = (List<Map<String, Object>>) map
                        .get("categorys");
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                // An empty or missing reply still reaches refSubAdapter with an empty list, which
                // clears the grid.
                if (tempList != null && tempList.size() > 0) {
                    for (int i = 0; i < tempList.size(); i++) {
                        Map<String, Object> subMap = new HashMap<String, Object>();
                        // Each value is turned into a string, so missing fields become "null"; the
                        // brand grid instead stores the raw values.
                        subMap.put("name",
                                "" + tempList.get(i).get("categoryName"));
                        subMap.put("id", "" + tempList.get(i).get("categoryId"));
                        subMap.put(
                                "imageUrl",
                                ""
                                        + tempList.get(i).get(
                                        "categoryImageUrl"));
                        list.add(subMap);
                    }
                }
                refSubAdapter(list);
            }

            @Override
            public void onResponseFailure(HttpException error, String msg) {

            }
        });
    }

    /**
     * get the brands by category id
     */
    @SuppressWarnings("unchecked")
    private void getBrandsByCategory() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", 2);
        params.put("category", categoryId);
        String requestUrl = "http://203.0.113.10:8001//supay/brandshop?"
                + RequestFactory.mapChangeUrlParam(params);
        js.httpRequestStr(requestUrl, Map.class, new JsonService.OnResponseListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponseSuccess(Object result) {
                Map<String, Object> map = (Map<String, Object>) result;
                List<Map<String, Object>> brandList = (List<Map<String, Object>>) map
                        .get("brandList");
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                if (brandList != null && brandList.size() > 0) {
                    for (int j = 0; j < brandList.size(); j++) {
                        Map<String, Object> brandMap = new HashMap<String, Object>();
                        // Brand fields are stored as returned, not converted to strings.
                        brandMap.put("id", brandList.get(j).get("brandId"));
                        brandMap.put("name", brandList.get(j).get("brandName"));
                        brandMap.put("imageUrl",
                                brandList.get(j).get("brandLogo"));
                        list.add(brandMap);
                    }
                }
                refBrandsAdapter(list);
            }

            @Override
            public void onResponseFailure(HttpException error, String msg) {

            }
        });
    }

    /**
     * initialize category list view
     */
    private void initCategoryListView(final List<String> textList) {
        MyTextAdapter mAdapter = new MyTextAdapter(GoodCategoryActivity.this,
                R.layout.item_category_text, textList);
        // Highlights row 0 to match the category loaded first by getCategoryData.
        mAdapter.setSelectedPosition(0, R.color.light_gray_pressed,
                R.color.white);
        mAdapter.setSelectedTextColor(getResources().getColor(R.color.black),
                getResources().getColor(R.color.value_yellow));
        mCateListView.setAdapter(mAdapter);
        // The caller only builds this list when the server returned at least one category, so
        // index 0 exists.
        mCategoryNameTextView.setText(textList.get(0));
        mAdapter.setOnTextClickListener(new MyTextAdapter.OnTextClickListener() {
            @Override
            public void onTextClick(View view, int position) {
                // The same position indexes both textList and categoryList, because both were
                // filled in one loop.
                mCategoryNameTextView.setText(textList.get(position));
                categoryId = ""
                        + categoryList.get(position).get("pcategoryId");
                getSubCategory();
                getBrandsByCategory();
            }
        });
    }

    /**
     * 刷新二级分类网格适配器
     */
    private void refSubAdapter(final List<Map<String, Object>> subs) {
        // The click listener is created only once and reads this field, so storing the new list
        // here keeps clicks in step with the grid's current contents.
        subCategories = subs;
        if (mSubCategoryAdapter == null) {
            mSubCategoryAdapter = new MallCategoryAdapter(
                    GoodCategoryActivity.this, subs, R.layout.gv_goods_category);
            mCateGridView.setAdapter(mSubCategoryAdapter);
            mCateGridView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            String subCategoryId = ""
                                    + subCategories.get(position).get("id");
                            Intent intent = new Intent(
                                    GoodCategoryActivity.this,
                                    GoodListActivity.class);
                            intent.putExtra("categoryId", (subCategoryId+""));
                            // Passes both the sub-category and its current top-level category to
                            // the goods list.
                            intent.putExtra("pcategoryId", (categoryId+""));
                            startActivity(intent);
                        }
                    });
        } else {
            mSubCategoryAdapter.notifyDataSetChanged(subs, true);
        }
    }

    /**
     * refresh brand adapter
     */
    private void refBrandsAdapter(final List<Map<String, Object>> brandsList) {
        // The adapter and click listener are created on the first call; later calls only hand the
        // new list to the adapter.
        if (mBrandAdapter == null) {
            mBrandAdapter = new MallCategoryAdapter(GoodCategoryActivity.this,
                    brandsList, R.layout.gv_goods_brand);
            mBrandsGridView.setAdapter(mBrandAdapter);
            mBrandsGridView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            String brandId = ""
                                    + brandsList.get(position).get("id");
                            Intent intent = new Intent(
                                    GoodCategoryActivity.this,
                                    GoodListActivity.class);
                            // Only the brand id is passed; no category ids go with it.
                            intent.putExtra("brandId", ("" + brandId));
                            startActivity(intent);
                        }
                    });
        } else {
            mBrandAdapter.notifyDataSetChanged(brandsList, true);
        }
    }


    @Override
    public void finish() {
        MyWindowManager.removeSmallWindow(windowView, this);
        super.finish();
    }

    @OnClick(R.id.iv_act_back)
    public void btnActBackClick(View view) {
        // Goes through the overridden finish so the floating window is removed.
        finish();
    }
}
