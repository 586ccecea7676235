/*
 * Shows one brand's recommended coupons. The brand id and name come from the launching Intent, and
 * a single request returns the brand logo and its coupon list. The reply fills a sliding image
 * banner and a list below it, both inside one ScrollView. Tapping the banner opens PictureScan
 * over imageUrls, and tapping a coupon builds a Voucher from that row's map and opens the detail
 * screen.
 */
package com.cysalio.panjintong;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.view.listener.AbOnItemClickListener;
import com.ab.view.sliding.AbSlidingPlayView;
import com.lorvitro.adapter.MySimpleAdapter;
import com.lorvitro.entity.Voucher;
import com.lorvitro.utils.BitmapHelp;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lorvitro.utils.Utility;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 精品推荐活动详情
 * 
 */
@ContentView(R.layout.activity_on_sale_recomand)
public class OnSaleRecommandActivity extends AbActivity {

	@ViewInject(R.id.act_title)
	private TextView actTitle;

	@ViewInject(R.id.on_sale_recomand_mAbSlidingPlayView)
	private AbSlidingPlayView mAbSlidingPlayView;

	@ViewInject(R.id.lv_on_sale_recomand)
	private ListView mListView;

	// 滚动条
	@ViewInject(R.id.sv_on_sale_recomand)
	private ScrollView mScroView;

	/**
	 * Uses the same view id as mScroView, so both fields hold one ScrollView; sView is the field
	 * the banner and list use.
	 */
	@ViewInject(R.id.sv_on_sale_recomand)
	private ScrollView sView;

	/**
	 * Raw coupon maps from the reply, used both as adapter data and to build the Voucher for a
	 * tapped row.
	 */
	private List<Map<String, Object>> brandList;
	private JsonService js;
	/**
	 * Filled only with the brand logo URL, one entry per successful reply.
	 */
	private List<String> imageUrls;
	private BitmapUtils mBitmapUtils;
	private MySimpleAdapter<Voucher> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		js = new JsonService(this);
		mBitmapUtils = BitmapHelp.getBitmapUtils(this);
		imageUrls = new ArrayList<String>();
		initRequest();
	}

	/**
	 * getInt yields 0 when brandId is absent, and concatenation turns an absent name into the
	 * title "null". The request always sends type 1.
	 */
	private void initRequest() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		Integer brandId = bundle.getInt("brandId");
		String brandName = bundle.getString("brandName");
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("brandId", brandId);
		param.put("type", 1);
		actTitle.setText(brandName + "");
		js.requestBrandShop(RequestFactory.BRAND_SHOP_RECOM, param, Map.class, new JsonService.OnResponseListener() {

			@Override
			public void onResponseSuccess(Object body) {
				Map<String, Object> dataMap = (Map<String, Object>) body;
				brandList = (List<Map<String, Object>>) dataMap.get("coupons");
				// The logo is added before the banner is built, so the banner gets one page per
				// URL, here one.
				String url = (String) dataMap.get("brandLogo");
				imageUrls.add(url);
				initVoucherDisplayView();
				initDataList();
			}

			@Override
			public void onResponseFailure(HttpException error, String msg) {
				// Any failure shows only the login_failed string resource as a toast.
				showToast(R.string.login_failed);
			}
		});
	}

	/**
	 * Passes sView to the banner as its parent scroll view. A banner tap sends the whole URL list
	 * plus the tapped position to PictureScan.
	 */
	private void initVoucherDisplayView() {
		mAbSlidingPlayView.setNavHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		mAbSlidingPlayView.setParentScrollView(sView);
		mAbSlidingPlayView.setOnItemClickListener(new AbOnItemClickListener() {

			@Override
			public void onClick(int position) {
				Intent img = new Intent(OnSaleRecommandActivity.this, PictureScan.class);
				img.putStringArrayListExtra("urls", (ArrayList<String>) imageUrls);
				img.putExtra("position", position);
				startActivityForResult(img, 0);
			}
		});
		// This devision is only for display the ads
		for (int i = 0; i < imageUrls.size(); i++) {
			View palyView1 = getAdvView(imageUrls.get(i));
			mAbSlidingPlayView.addView(palyView1);
		}
		mAbSlidingPlayView.startPlay();

	}

	private View getAdvView(String url) {
		View palyView = mInflater.inflate(R.layout.paly_view_item, null);
		ImageView mPlayImage = (ImageView) palyView.findViewById(R.id.mPlayImage);
		mBitmapUtils.display(mPlayImage, url);
		return palyView;
	}

	private void initDataList() {
		if (adapter == null) {
			// Maps the four coupon keys to the four row views by matching array index.
			adapter = new MySimpleAdapter<Voucher>(this, brandList, R.layout.lv_voucher_promotion_item,
					new String[] { "couponName", "couponImageUrl", "startTime", "endTime" },
					new int[] { R.id.tv_voucher_promotion_title, R.id.iv_voucher_promotion_icon,
							R.id.tv_voucher_promotion_date_start, R.id.tv_voucher_promotion_date_end });
			mListView.setAdapter(adapter);
			// Sizes the list from its rows so it fits inside the ScrollView, then scrolls back to
			// the top.
			Utility.setListViewHeightBasedOnChildren(mListView);
			sView.smoothScrollTo(0, 0);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The detail screen gets only an id, a name and the store name, taken from the
					// title, which holds the brand name.
					Voucher voucher = new Voucher();
					voucher.setId(brandList.get(position).get("couponId") + "");
					voucher.setName(brandList.get(position).get("couponName") + "");
					voucher.setStoreName(actTitle.getText() + "");
					Intent intent = new Intent(OnSaleRecommandActivity.this, OnSaleDetailActivity.class);
					intent.putExtra("voucher", voucher);
					startActivity(intent);
				}
			});
		}
		else {
			// Reached only on a repeat call, which reuses the adapter and refreshes its rows.
			adapter.notifyDataSetChanged();
		}
	}

	@OnClick(R.id.bt_on_back)
	public void btnOnback(View v) {
		finish();
	}

}
