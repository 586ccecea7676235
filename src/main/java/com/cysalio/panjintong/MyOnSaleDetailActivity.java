/*
 * Shows one voucher's promotion detail. The store title and voucher name come from the Voucher
 * passed in the launching intent, and the rest comes from a server request. The request carries
 * the voucher's couponId and, when a location is stored, the user's latitude and longitude. Its
 * response fills in prices, the validity period and rules, builds an image slideshow whose images
 * open a full-screen viewer, and turns the shop list into Store objects kept in relStores.
 */
package com.cysalio.panjintong;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.view.listener.AbOnItemClickListener;
import com.ab.view.sliding.AbSlidingPlayView;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.Store;
import com.lorvitro.entity.Voucher;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.utils.BitmapHelp;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lorvitro.utils.SharePrefereceHelper;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.vocher_promotion_deatil)
public class MyOnSaleDetailActivity extends AbActivity {
	@ViewInject(R.id.act_title)
	private TextView actTitle;
	@ViewInject(R.id.scroll_view)
	private ScrollView mianScV;
	@ViewInject(R.id.v_detail_image)
	private AbSlidingPlayView detailImage;
	@ViewInject(R.id.v_detail_name)
	private TextView detailName;
	@ViewInject(R.id.v_detail_cur_price)
	private TextView detailCurPrice;
	@ViewInject(R.id.v_detail_org_price)
	private TextView detailOrgPrice;
	@ViewInject(R.id.v_time_use)
	private TextView timeUse;
	@ViewInject(R.id.v_detail_rule)
	private TextView detailRule;
	@ViewInject(R.id.v_detail_order)
	private Button detailOrder;
	private Voucher voucher;
	private Intent intent;
	private JsonService js;
	private UserInfo loginUser;
	private UserInfoDao mUserInfoDao;
	private BitmapUtils mBitmapUtils;
	private Map<String, Object> params;
	/**
	 * Replaced by the response map when the detail request succeeds.
	 */
	private Map<String, Object> mapDet;
	/**
	 * Image URLs for the slideshow; the whole list is passed to the picture viewer.
	 */
	private List<String> imageUrls;
	/**
	 * Shops parsed from shopInfo in the detail response.
	 */
	private List<Store> relStores;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		js = new JsonService(this);
		imageUrls = new ArrayList<String>();
		params = new HashMap<String, Object>();
		mapDet = new HashMap<String, Object>();
		relStores = new ArrayList<Store>();
		// Shared bitmap loader used for each slideshow image.
		mBitmapUtils = BitmapHelp.getBitmapUtils(this);
		intent = new Intent();
		// The order button is hidden as soon as the screen is created.
		detailOrder.setVisibility(View.GONE);
		initView();
	}

	private void initView() {
		initRequest();
	}

	private void initRequest() {
		// Runs first so couponId is in params before the location is added and the request is
		// sent.
		initVoucherView();
		// The stored location is a "latitude,longitude" string, e.g. "30.5,120.1" gives latitude
		// "30.5" and longitude "120.1"; a value without a comma yields one part, and no location
		// is sent.
		String[] latlng = SharePrefereceHelper.getInstance(this).getLatLng()
				.split(",");
		if (latlng != null && latlng.length > 1) {
			String latitude = latlng[0];
			String longitude = latlng[1];
			params.put("longtitude", longitude);
			params.put("latitude", latitude);
		}
		requestDetailData();
	}

	private void initVoucherView() {
		// Without a voucher extra, the title and name stay unset and no couponId is sent.
		voucher = getIntent().getParcelableExtra("voucher");
		if (voucher != null) {
			actTitle.setText(voucher.getStoreName());
			detailName.setText(voucher.getName());
			params.put("couponId", voucher.getId());
		}
	}

	private void initVoucherDisplayView() {
		detailImage.setNavHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		detailImage.setParentScrollView(mianScV);
		// 点击图片查看大图
		detailImage.setOnItemClickListener(new AbOnItemClickListener() {
			@Override
			public void onClick(int index) {
				Intent intent = new Intent(MyOnSaleDetailActivity.this,
						PictureScan.class);
				// The cast holds because imageUrls is created as an ArrayList in onCreate; the
				// viewer gets every URL plus the tapped index.
				intent.putStringArrayListExtra("urls",
						(ArrayList<String>) imageUrls);
				intent.putExtra("position", index);
				startActivityForResult(intent, 0);
			}
		});
		// One slideshow page per URL; the response supplies a single couponImageUrl, so one load
		// yields one image.
		for (int i = 0; i < imageUrls.size(); i++) {
			View palyView1 = getAdvView(imageUrls.get(i));
			detailImage.addView(palyView1);
		}
		detailImage.startPlay();
	}

	private View getAdvView(String url) {
		// Inflated without a parent; the slideshow adds it as a page.
		View palyView = mInflater.inflate(R.layout.paly_view_item, null);
		ImageView mPlayImage = (ImageView) palyView
				.findViewById(R.id.mPlayImage);
		mBitmapUtils.display(mPlayImage, url);
		return palyView;
	}

	private void requestDetailData() {
		// Uses requestBrandShop, with params holding couponId and any location.
		js.requestBrandShop(RequestFactory.HOT_COUPON_DEATAIL, params,
				Map.class, new JsonService.OnResponseListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onResponseSuccess(Object result) {
						mapDet = (Map<String, Object>) result;
						// Prices are shown as a yuan sign before the raw values, and the original
						// price is struck through.
						detailCurPrice.setText("￥"
								+ String.valueOf(mapDet.get("couponcrPrice")));
						detailOrgPrice
								.setText("￥"
										+ String.valueOf(mapDet
												.get("couponorPrice")));
						detailOrgPrice.getPaint().setFlags(
								Paint.STRIKE_THRU_TEXT_FLAG);
						// Validity is shown as the raw start and end strings joined by 至.
						timeUse.setText(String.valueOf(mapDet.get("startTime"))
								+ "至"
								+ String.valueOf(mapDet.get("endTime")));
						detailRule.setText(mapDet.get("couponExplain") + "");
						// The single image URL is added before initVoucherDisplayView builds the
						// slideshow from imageUrls.
						String url = (String) mapDet.get("couponImageUrl");
						imageUrls.add(url);
						initVoucherDisplayView();
						// 获取商家数据
						List<Map<String, Object>> shopMaps = (List<Map<String, Object>>) mapDet
								.get("shopInfo");
						// Each shopInfo entry maps id, shopName, address, distance and phone onto
						// a Store; a missing value becomes the text "null" through string
						// concatenation.
						if (shopMaps != null && shopMaps.size() > 0) {
							for (int i = 0; i < shopMaps.size(); i++) {
								Store store = new Store();
								store.setId(shopMaps.get(i).get("id") + "");
								store.setStoreName(shopMaps.get(i)
										.get("shopName")
										+ "");
								store.setAddress(shopMaps.get(i).get("address")
										+ "");
								store.setDistance(shopMaps.get(i).get(
										"distance")
										+ "");
								store.setPhone(shopMaps.get(i).get("phone") + "");
								relStores.add(store);
							}
							// The collected stores are attached to the held intent under relStores
							// as a Serializable list.
							Bundle bundle = new Bundle();
							bundle.putSerializable("relStores",
									(Serializable) relStores);
							intent.putExtras(bundle);
						}
						// Scrolls back to the top once the content is filled in.
						mianScV.smoothScrollTo(0, 0);
					}

					@Override
					public void onResponseFailure(HttpException error,
							String msg) {
						// A failed request only shows a toast; the title and name set from the
						// voucher stay as they are.
						showToast(R.string.login_failed);
					}
				});
	}

	@OnClick(R.id.act_back)
	public void btnActBackClick(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		// Reloads the current login user each time the screen returns to the foreground.
		UserInfoDao mDao = new UserInfoDao(this);
		loginUser = mDao.getCurrentLoginUser();
		super.onResume();
	}
}
