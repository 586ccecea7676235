/*
 * Builds the mall home screen from two requests through one JsonService: ads with three feature
 * images, and recommended categories. Ads fill a sliding play view, and the three feature images
 * open GoodListActivity with type extras 3, 1 and 2. Each category is parsed into a Category<Good>
 * made of a Banner header and its recommended goods, then shown in a list inside the page's
 * ScrollView. Banner taps open GoodListActivity filtered by categoryId, good taps open
 * GoodDetailActivity, and search opens the list with no extras. Failures of either request are
 * ignored, so that section stays empty.
 */
package com.lorvitro.sopaylife.mall;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.view.sliding.AbSlidingPlayView;
import com.lorvitro.adapter.MallBannerAdapter;
import com.lorvitro.entity.Banner;
import com.lorvitro.entity.Category;
import com.lorvitro.entity.Good;
import com.lorvitro.utils.AppAdaTool;
import com.lorvitro.utils.BitmapHelp;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.MyWindowManager;
import com.lorvitro.utils.RequestFactory;
import com.lorvitro.utils.Utility;
import com.lorvitro.view.FloatWindowView;
import com.lidroid.xutils.BitmapUtils;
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

@ContentView(R.layout.activity_mall)
public class MallActivity extends AbActivity {

	@ViewInject(R.id.act_title)
	private TextView actTitle;
	@ViewInject(R.id.tv_category)
	private TextView categoryImage;
	@ViewInject(R.id.mMallAbSlidingPlayView)
	private AbSlidingPlayView mMallAbSlidingPlayView;
	@ViewInject(R.id.list_category)
	private ListView mBannerListView;
	@ViewInject(R.id.rl_mall_subject)
	private RelativeLayout subjLayout;
	@ViewInject(R.id.iv_mall_one)
	private ImageView iv_mall_1;
	@ViewInject(R.id.iv_mall_two)
	private ImageView iv_mall_2;
	@ViewInject(R.id.iv_mall_three)
	private ImageView iv_mall_3;
	@ViewInject(R.id.sv_mall)
	private ScrollView sv_mall;

	private List<Category<Good>> recomList;
	private BitmapUtils mBitmapUtils;
	private MallBannerAdapter<Good> mAdapter;
	private JsonService js;

	private FloatWindowView windowView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initMethod();
	}

	/**
	 * initAttribute creates js, mBitmapUtils and recomList, which both requests and their
	 * callbacks use, so it must run before them.
	 */
	private void initMethod() {
		initView();
		initAttribute();
		getAdvAndColumn();
		getRecommendCategory();
	}

	private void initAttribute() {
		mBitmapUtils = BitmapHelp.getBitmapUtils(this);
		recomList = new ArrayList<Category<Good>>();
		js = new JsonService(this);
	}

	private void initView() {
		actTitle.setText(R.string.mall);
		categoryImage.setVisibility(View.VISIBLE);
		AppAdaTool.adaAllView(this, subjLayout,
				getResources().getDimension(R.dimen.mall_display_width));
		windowView = MyWindowManager.createSmallWindow(this);

		categoryImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MallActivity.this,
						GoodCategoryActivity.class));
			}
		});
	}

	private void getAdvAndColumn() {
		js.request(RequestFactory.MALL_ADV, Map.class, new JsonService.OnResponseListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResponseSuccess(Object obj) {
				List<Map<String, Object>> advList = (List<Map<String, Object>>) ((Map<String, Object>) obj)
						.get("adList");
				// The play view is configured and started only when there is at least one ad.
				// Because it sits inside sv_mall, that scroll view is given to it as its parent.
				if (advList != null && advList.size() > 0) {
					mMallAbSlidingPlayView
							.setNavHorizontalGravity(Gravity.CENTER);
					mMallAbSlidingPlayView.setParentScrollView(sv_mall);
					mMallAbSlidingPlayView.startPlay();
					for (int i = 0; i < advList.size(); i++) {
						String imgUrl = "" + advList.get(i).get("adImageUrl");
						String advUrl = "" + advList.get(i).get("adUrl");
						String title = "" + advList.get(i).get("adTitle");
						View advView = getAdvView(imgUrl, advUrl, title);
						mMallAbSlidingPlayView.addView(advView);
					}
				}
				// The three feature images are read whether or not there were ads. A missing key
				// becomes the URL text "null".
				String dayImageUrl = "" + ((Map<String, Object>) obj).get("dayItem");
				String newImageUrl = "" + ((Map<String, Object>) obj).get("newItem");
				String hotImageUrl = "" + ((Map<String, Object>) obj).get("hotItem");
				
				mBitmapUtils.display(iv_mall_1, dayImageUrl);
				iv_mall_1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// In GoodListActivity.initParams, type 3 becomes param 3 with type 0, type
						// 1 becomes type 0, and type 2 becomes type 1.
						toListActivity(3);
					}
				});
				
				mBitmapUtils.display(iv_mall_2, newImageUrl);
				iv_mall_2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toListActivity(1);
					}
				});
				
				mBitmapUtils.display(iv_mall_3, hotImageUrl);
				iv_mall_3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toListActivity(2);
					}
				});
			}

			@Override
			public void onResponseFailure(HttpException e, String error) {
			}
		});
	}
	
	private void toListActivity(int index){
		Intent intent = new Intent(MallActivity.this, GoodListActivity.class);
		intent.putExtra("type", index);
		startActivity(intent);
	}

	private void getRecommendCategory() {
		// The category request uses type 1, and RequestFactory builds the URL from "itemCategory?"
		// and these params.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", 1);
		String requestUrl = RequestFactory.getMallUrlString("itemCategory?",
				params);

		js.httpRequestStr(requestUrl, Map.class, new JsonService.OnResponseListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResponseSuccess(Object obj) {
				List<Category<Good>> tempCategory = new ArrayList<Category<Good>>();
				List<Map<String, Object>> categoryList = (List<Map<String, Object>>) ((Map<String, Object>) obj)
						.get("categorys");
				if (categoryList != null && categoryList.size() > 0) {
					for (int i = 0; i < categoryList.size(); i++) {
						Banner banner = new Banner();
						banner.setCategoryId("" + categoryList.get(i)
								.get("categoryId"));
						banner.setCategoryName("" + categoryList
								.get(i).get("categoryName"));
						banner.setCategoryImageUrl("" + categoryList
								.get(i).get("categoryImageUrl"));

						// Each category's "recommenditem" entries are parsed with the same fields
						// GoodListActivity reads for a good.
						List<Map<String, Object>> goodMaps = (List<Map<String, Object>>) categoryList
								.get(i).get("recommenditem");
						List<Good> goodList = new ArrayList<Good>();
						for (int j = 0; j < goodMaps.size(); j++) {
							Good good = new Good();
							good.setItemId("" + goodMaps.get(j).get("itemId"));
							good.setItemName("" + goodMaps.get(j)
									.get("itemName"));
							good.setItemcrPrice("" + goodMaps.get(j)
									.get("itemcrPrice"));
							good.setItemorPrice("" + goodMaps.get(j)
									.get("itemorPrice"));
							good.setItemImageUrl("" + goodMaps.get(j)
									.get("itemImageUrl"));
							goodList.add(good);
						}
						Category<Good> category = new Category<Good>(banner, 3);
						category.setItemLists(goodList);
						tempCategory.add(category);
					}
					// The new categories are added to recomList and the adapter is rebuilt over
					// the whole list. initMethod requests categories only once, so the list is
					// filled a single time.
					recomList.addAll(tempCategory);
					setCategoryAdapter();
				}
			}

			@Override
			public void onResponseFailure(HttpException e, String error) {
			}
		});
		sv_mall.smoothScrollTo(0, 0);
	}

	private void setCategoryAdapter() {
		mAdapter = new MallBannerAdapter<Good>(recomList, this);
		mBannerListView.setAdapter(mAdapter);
		// The list's height is set after setAdapter, so the rows it is based on already exist.
		Utility.setListViewHeightBasedOnChildren(mBannerListView);
		mAdapter.setOnBannerClickListener(new MallBannerAdapter.OnBannerClickListener() {
			@Override
			public void onBannerClick(View v, Banner banner) {
				Intent intent = new Intent(MallActivity.this,
						GoodListActivity.class);
				intent.putExtra("categoryId", banner.getCategoryId());
				startActivity(intent);
			}
		});

		mAdapter.setOnGoodClickListener(new MallBannerAdapter.OnGoodClickListener() {
			@Override
			public void onItemClick(View v, Good good, int position) {
				Intent intent = new Intent(MallActivity.this,
						GoodDetailActivity.class);
				intent.putExtra("goodId", good.getItemId());
				startActivity(intent);
			}
		});
	}

	private View getAdvView(String imgUrl, String advUrl, String title) {
		// Each ad gets its own inflated item with its image loaded from imgUrl. A tap on the image
		// shows a fixed toast.
		View palyView = mInflater.inflate(R.layout.paly_view_item, null);
		ImageView mPlayImage = (ImageView) palyView
				.findViewById(R.id.mPlayImage);
		mBitmapUtils.display(mPlayImage, imgUrl);
		mPlayImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showToast("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u07e3\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u06b4\ufffd");
			}
		});
		return palyView;
	}

	@OnClick(R.id.act_back_img_btn)
	public void btnActBackClick(View v) {
		finish();
	}

	@Override
	public void finish() {
		// Removes the floating window that initView created. The back button also goes through
		// finish, so both exit paths remove it.
		MyWindowManager.removeSmallWindow(windowView, this);
		super.finish();
	}

	@OnClick(R.id.tv_search)
	public void btnTvSearchClick(View v) {
		// With no extras, GoodListActivity starts with type 0 and null category and brand ids, so
		// it lists goods unfiltered.
		Intent intent = new Intent(this, GoodListActivity.class);
		startActivity(intent);
	}
}
