/*
 * Shows one coupon's details, lets the user claim it, and links to its images and stores. onCreate
 * injects the views and fills the shared params map with location, user id and the couponId from
 * the incoming Voucher, then requests details. The response fills the prices, dates, rules, image
 * carousel, claim-button state and relStores. Claiming needs a logged-in user; otherwise
 * LoginActivity is started with request code 0, and when it returns result 1 the user id is
 * refreshed and the details are requested again. The picture viewer returns under
 * PICTURE_SCAN_REQUEST to move the carousel to the picture last viewed.
 */
package com.cysalio.panjintong;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.lorvitro.view.MyDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.vocher_promotion_deatil)
public class OnSaleDetailActivity extends AbActivity {

	@ViewInject(R.id.act_title)
	private TextView actTitle;

	@ViewInject(R.id.v_detail_image)
	private AbSlidingPlayView detailImage;
	@ViewInject(R.id.v_detail_name)
	private TextView detailName;
	@ViewInject(R.id.v_detail_cur_price)
	private TextView detailCurPrice;
	@ViewInject(R.id.v_detail_org_price)
	private TextView detailOrgPrice;

	@ViewInject(R.id.tv_expire_date)
	private TextView tvExpireDate;

	@ViewInject(R.id.v_detail_rule)
	private TextView detailRule;
	@ViewInject(R.id.v_detail_order)
	private Button detailOrder;
	@ViewInject(R.id.scroll_view)
	private ScrollView mianScV;

	private Voucher voucher;

	/**
	 * Shared by every detail request; holds longitude, latitude, userId and couponId, and
	 * onActivityResult rewrites userId before a new request.
	 */
	private Map<String, Object> params;
	/**
	 * Replaced by each successful detail response.
	 */
	private Map<String, Object> mapDet;
	/**
	 * Rebuilt from shopInfo on each detail response and passed whole to SuitableShopActivity.
	 */
	private List<Store> relStores;

	private BitmapUtils mBitmapUtils;
	private UserInfo loginUser;

	/**
	 * Request code for PictureScan; 0 is used for the login screen.
	 */
	private static final int PICTURE_SCAN_REQUEST = 2;

	private JsonService js;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewUtils.inject(this);
		// Order matters: initAttributes creates js and params, initVoucherView adds couponId, and
		// only then does requestDetailData send them.
		initMethod();
	}

	/**
	 * 初始化参数、读取传入的voucher并请求详情
	 */
	private void initMethod() {
		initAttributes();
		initVoucherView();
		requestDetailData();
	}

	private void initAttributes() {
		js = new JsonService(this);
		params = new HashMap<String, Object>();
		mapDet = new HashMap<String, Object>();
		relStores = new ArrayList<Store>();
		mBitmapUtils = BitmapHelp.getBitmapUtils(this);
		// Null when nobody is logged in; the claim button checks this.
		loginUser = new UserInfoDao(this).getCurrentLoginUser();

		// 初始化经纬度
		String[] latlng = SharePrefereceHelper.getInstance(this).getLatLng()
				.split(",");
		String latitude = "";
		String longitude = "";
		if (latlng != null && latlng.length > 1) {
			latitude = latlng[0];
			longitude = latlng[1];
		}

		params.put("longtitude", longitude);
		params.put("latitude", latitude);

		// A logged-out user is sent as an empty userId rather than leaving the key out.
		if (loginUser != null) {// 已登录
			params.put("userId", loginUser.getUserId());
		} else {
			params.put("userId", "");
		}
	}

	private void initVoucherView() {
		// If no voucher was passed, couponId is never set, but the request is still sent.
		voucher = getIntent().getParcelableExtra("voucher");
		if (voucher != null) {
			// 设置请求参数
			params.put("couponId", voucher.getId());
		}
	}

	private void requestDetailData() {
		js.requestBrandShop(RequestFactory.HOT_COUPON_DEATAIL, params, Map.class, new JsonService.OnResponseListener() {

			@Override
			public void onResponseSuccess(Object result) {
				mapDet = (Map<String, Object>) result;
				// String.valueOf prints "null" for a missing price, after the currency sign.
				detailCurPrice.setText("￥"
						+ String.valueOf(mapDet.get("couponcrPrice")));
				detailOrgPrice.setText("￥"
						+ String.valueOf(mapDet.get("couponorPrice")));

				actTitle.setText("" + String.valueOf(mapDet.get("officeName")));
				detailName.setText("" + String.valueOf(mapDet.get("couponName")));
				// Strikes through the original price so the current price reads as the discount.
				detailOrgPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

				tvExpireDate.setText(getString(R.string.sale_expire_date)
						+ mapDet.get("startTime") + getString(R.string.date_to)
						+ mapDet.get("endTime"));

				detailRule.setText(""
						+ String.valueOf(mapDet.get("couponExplain")));

				List<String> imageUrl = (List<String>) mapDet
						.get("icouponImageUrl");
				// The carousel is rebuilt only when the list is non-empty; otherwise any earlier
				// slides stay.
				if (imageUrl != null && imageUrl.size() > 0) {
					LogUtils.i("imageUrl=" + imageUrl);
					initVoucherDisplayView(imageUrl);
				}

				// Both checks only disable the button and nothing re-enables it. Status "0" is
				// checked last, so its text wins when both apply.
				String own = "" + String.valueOf(mapDet.get("own"));
				if (own.equals("1")) {// 已领取过
					detailOrder.setEnabled(false);
					detailOrder.setText(getString(R.string.sale_already_get));
				}

				String status = "" + String.valueOf(mapDet.get("status"));
				if ("0".equals(status)) {
					detailOrder.setEnabled(false);
					detailOrder.setText(getString(R.string.voucher_end));
				}

				List<Map<String, Object>> maps = (List<Map<String, Object>>) mapDet
						.get("shopInfo");
				// Cleared first, so re-requesting after login does not list stores twice.
				relStores.clear();
				if (maps != null && maps.size() > 0) {
					for (int i = 0; i < maps.size(); i++) {
						Store store = new Store();
						store.setId("" + maps.get(i).get("id"));
						store.setStoreName("" + maps.get(i).get("shopName"));
						store.setAddress("" + maps.get(i).get("address"));
						store.setDistance("" + maps.get(i).get("distance"));
						store.setPhone("" + maps.get(i).get("phone"));
						relStores.add(store);
					}
				}

				mianScV.smoothScrollTo(0, 0);// 滚动到顶部
			}

			@Override
			public void onResponseFailure(HttpException error,
					String errorMessage) {

			}
		});
	}

	@OnClick(R.id.store_check_more)
	public void btnCheckMoreClick(View v) {
		// 查看更多
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The list goes inside a nested Bundle under the "bundle" extra, so the receiver must read
		// it from there.
		bundle.putSerializable("relStores", (Serializable) relStores);
		intent.putExtra("bundle", bundle);
		intent.setClass(this, SuitableShopActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.v_detail_order)
	public void btnVDetailOrderClick(View v) {
		// Uses the user read at creation or refreshed after returning from login.
		if (loginUser == null) {
			toNeedLogin();
		} else {// 领取
			getTheDeal(loginUser.getUserId());
		}
	}

	private void getTheDeal(String userId) {
		// A separate local map holding only userId and couponId, not the shared detail params.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("couponId", voucher.getId());
		js.request(RequestFactory.HOT_COUPON_ORDER, params, Map.class, new JsonService.OnResponseListener() {

			@Override
			public void onResponseSuccess(Object result) {
				String status = "" + ((Map<String, Object>) result).get("status");
				String msg = ""
						+ ((Map<String, Object>) result).get("msg");
				// Any status other than "1" shows the server's msg text.
				if (status.equals("1")) {// 成功
					detailOrder.setEnabled(false);
					detailOrder
							.setText(getString(R.string.sale_already_get));

					final MyDialog dialog = new MyDialog(
							OnSaleDetailActivity.this);
					dialog.getDiaTitle().setText(
							getString(R.string.order_button_success));
					dialog.getDiaMessage().setText(
							getString(R.string.order_dialog_message));
					dialog.getDiaPos().setText(
							getString(R.string.order_dialog_pos));
					dialog.getDiaNeg().setText(
							getString(R.string.order_dialog_neg));
					dialog.getDiaPos().setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Opens the voucher list without dismissing the dialog.
									startActivity(new Intent(
											OnSaleDetailActivity.this,
											MyVoucherPromotionActivity.class));
								}
							});
					dialog.getDiaNeg().setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
					dialog.showDialog();
				} else {// 失败
					showToast(msg);
				}
			}

			@Override
			public void onResponseFailure(HttpException error,
					String errorMessage) {
				// An HTTP failure shows a fixed string resource instead of a server message.
				showToast(R.string.login_failed);
			}
		});
	}

	private void toNeedLogin() {
		showToast(R.string.toast_pleaselogin);
		Intent intent = new Intent(this, LoginActivity.class);
		startActivityForResult(intent, 0);
	}

	// 获得登录用户
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 is handled, so a login screen closed without it changes nothing.
		if (resultCode == 1) {
			if (requestCode == 0) {
				loginUser = new UserInfoDao(this).getCurrentLoginUser();
				if (loginUser != null) {
					params.put("userId", loginUser.getUserId());
				} else {
					params.put("userId", "");
				}
				// 用登录后的用户重新获取详情
				requestDetailData();
			} else if (requestCode == PICTURE_SCAN_REQUEST) {
				if (data != null) {
					// Defaults to slide 0 if the viewer returns no position.
					int index = data.getIntExtra("position", 0);
					detailImage.getViewPager().setCurrentItem(index);
				}
			}
		}
	}

	/**
	 * 初始化 轮播模式图片
	 */
	private void initVoucherDisplayView(final List<String> urls) {
		detailImage.setNavHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		detailImage.setParentScrollView(mianScV);

		detailImage.setOnItemClickListener(new AbOnItemClickListener() {

			@Override
			public void onClick(int index) {
				Intent intent = new Intent(OnSaleDetailActivity.this,
						PictureScan.class);
				// The cast requires the list from the response to be an ArrayList.
				intent.putStringArrayListExtra("urls", (ArrayList<String>) urls);
				intent.putExtra("position", index);
				startActivityForResult(intent, PICTURE_SCAN_REQUEST);
			}
		});

		// Stops playback and clears the slides so a repeated detail response replaces them instead
		// of appending.
		detailImage.stopPlay();
		detailImage.removeAllViews();
		for (int i = 0; i < urls.size(); i++) {
			// Null or empty URLs produce no slide.
			if (!TextUtils.isEmpty(urls.get(i))) {
				View palyView1 = getAdvView(urls.get(i));
				detailImage.addView(palyView1);
			}
		}

		detailImage.startPlay();
	}

	private View getAdvView(String url) {
		// Inflates a single-image slide and loads the URL into it asynchronously.
		View palyView = mInflater.inflate(R.layout.paly_view_item, null);
		ImageView mPlayImage = (ImageView) palyView
				.findViewById(R.id.mPlayImage);
		mBitmapUtils.display(mPlayImage, url);

		return palyView;
	}

	@OnClick(R.id.actionbar_home_btn_back)
	public void btnActBackClick(View v) {
		finish();
	}

}
