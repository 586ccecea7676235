/*
 * Builds a sale screen from two separate JSON requests started in onCreate: a rotating banner of
 * brands and a list of hot coupons. Each brand map in the banner response becomes one slide, and
 * tapping a slide opens OnSaleRecommandActivity with that brand's id and name. The coupon response
 * stores its raw maps in couList and binds them to an adapter the first time they arrive. Tapping
 * a coupon turns its map into a small Voucher and passes it to OnSaleDetailActivity, which fetches
 * the full details.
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
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_on_sale_main)
public class OnSaleActivity extends AbActivity {
	@ViewInject(R.id.act_title)
	private TextView actTitle;
	// 可以左右滑动view的控件类
	@ViewInject(R.id.on_sale_main_mAbSlidingPlayView)
	private AbSlidingPlayView mAbSlidingPlayView;
	@ViewInject(R.id.lv_on_sale_main_hot)
	private ListView mListView;
	@ViewInject(R.id.sv_on_sale_main)
	private ScrollView sView;
	// 图片加载工具
	private BitmapUtils mBitmapUtils;
	// 广告数据集
	private List<Map<String, Object>> advList;
	/**
	 * Raw hot-coupon maps; the item click listener reads them by position, so they must stay in
	 * the same order as the rows shown.
	 */
	private List<Map<String, Object>> couList;
	/**
	 * One slide view per brand, handed to the sliding view in a single addViews call.
	 */
	private List<View> advsList;

	/**
	 * Created once in refRecommandAdapter; null means the list has not been bound yet.
	 */
	private MySimpleAdapter<Voucher> adapter;

	private JsonService js;

	/**
	 * Sent as the "option" extra to SearchActivity.
	 */
	public static final int OPTION_ONSALE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before actTitle or initView is used, because the annotated view fields stay
		// null until injection.
		ViewUtils.inject(this);

		js = new JsonService(this);

		// 获取图片加载工具
		mBitmapUtils = BitmapHelp.getBitmapUtils(this);
		// 设置标题
		actTitle.setText(R.string.on_sale);

		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		initAdvView();
		initRecommandsList();
	}

	private void initAdvView() {
		advsList = new ArrayList<View>();

		js.request(RequestFactory.BRAND_SHOP, Map.class, new JsonService.OnResponseListener() {

			@Override
			public void onResponseSuccess(Object result) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) result;
				advList = (List<Map<String, Object>>) map.get("brandList");
				// A missing or empty brandList returns early, so the banner gets no slides, no
				// click listener and no playback.
				if (advList == null || advList.size() <= 0) {
					return;
				}

				mAbSlidingPlayView.setNavHorizontalGravity(Gravity.CENTER);
				mAbSlidingPlayView.setParentScrollView(sView);
				for (int i = 0; i < advList.size(); i++) {
					// Concatenating with "" turns a missing logo into the text "null" instead of
					// throwing.
					String imgUrl = "" + advList.get(i).get("brandLogo");
					final int brandId = (Integer) advList.get(i).get("brandId");
					final String title = "" + advList.get(i).get("brandName");

					// The same logo URL fills all three image slots of the slide.
					View palyView1 = getAdvView(imgUrl, title);

					advsList.add(palyView1);
				}
				// 添加播放数据
				mAbSlidingPlayView.addViews(advsList);

				mAbSlidingPlayView.setOnItemClickListener(new AbOnItemClickListener() {

					@Override
					public void onClick(int index) {
						// The slide index maps straight into advList, because exactly one view was
						// added per entry, in order.
						final int brandId = (Integer) advList.get(index).get(
								"brandId");
						final String title = (String) advList.get(index).get(
								"brandName");

						Intent intent = new Intent();
						intent.setClass(OnSaleActivity.this,
								OnSaleRecommandActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("brandId", brandId);
						bundle.putString("brandName", title);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				// 开启轮播
				mAbSlidingPlayView.startPlay();
			}

			@Override
			public void onResponseFailure(HttpException error,
					String errorMessage) {

			}
		});
	}

	/**
	 * 初始化热荐列表
	 */
	private void initRecommandsList() {
		js.request(RequestFactory.HOT_COUPON, Map.class, new JsonService.OnResponseListener() {

			@Override
			public void onResponseSuccess(Object result) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) result;

				// The maps are passed unchanged to the adapter, which binds fields by the key
				// names below.
				couList = (List<Map<String, Object>>) map.get("hotCoupons");
				// 更新热荐列表
				refRecommandAdapter();
			}

			@Override
			public void onResponseFailure(HttpException error,
					String errorMessage) {

			}
		});
	}

	/**
	 * 更新热荐列表
	 */
	private void refRecommandAdapter() {
		if (adapter == null) {
			// Keys and view ids pair by position: officeName to the title, couponName to the name,
			// couponImageUrl to the icon, and startTime and endTime to the two date views.
			adapter = new MySimpleAdapter<Voucher>(this, couList,
					R.layout.lv_voucher_promotion_item, new String[] {
							"officeName", "couponName", "couponImageUrl",
							"startTime", "endTime" }, new int[] {
							R.id.tv_voucher_promotion_title,
							R.id.tv_voucher_promotion_name,
							R.id.iv_voucher_promotion_icon,
							R.id.tv_voucher_promotion_date_start,
							R.id.tv_voucher_promotion_date_end });
			mListView.setAdapter(adapter);
			// Resizes the list to fit its items before the page is scrolled back to the top.
			Utility.setListViewHeightBasedOnChildren(mListView);
			sView.smoothScrollTo(0, 0);// 用于防止ScrollView自动滑动到底部的方法
			// 设置每一个item的监听
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Voucher voucher = new Voucher();
					// Only the id, name and store name are carried; the detail screen puts the id
					// in its request as couponId and fetches the rest.
					voucher.setId("" + couList.get(position).get("couponId"));
					voucher.setName("" + couList.get(position).get("couponName"));
					voucher.setStoreName(""
							+ couList.get(position).get("officeName"));
					Intent intent = new Intent(OnSaleActivity.this,
							OnSaleDetailActivity.class);
					intent.putExtra("voucher", voucher);
					startActivity(intent);
				}
			});

		} else {
			// Later responses only refresh the existing adapter; the click listener is attached
			// just once.
			adapter.notifyDataSetChanged();
		}

	}

	@OnClick(R.id.actionbar_home_btn_back)
	public void btnActBackClick(View v) {
		finish();
	}

	@OnClick(R.id.btn_search)
	public void btnSearch(View v) {
		Intent intent = new Intent(this, SearchActivity.class);
		intent.putExtra("option", OPTION_ONSALE);
		startActivity(intent);
	}

	// 查看更多
	@OnClick(R.id.btn_check_more)
	public void btnBtnCheckMoreClick(View v) {
		Intent intent = new Intent(this, OnSaleListActivity.class);
		startActivity(intent);
	}

	private View getAdvView(String imgUrl, String title) {
		// Inflated without a parent; the three images are loaded asynchronously by BitmapUtils.
		View palyView = mInflater.inflate(R.layout.paly_more_view_item, null);
		ImageView mPlayImage1 = (ImageView) palyView
				.findViewById(R.id.mPlayImageOne);
		ImageView mPlayImage2 = (ImageView) palyView
				.findViewById(R.id.mPlayImageTwo);
		ImageView mPlayImage3 = (ImageView) palyView
				.findViewById(R.id.mPlayImageThree);
		mBitmapUtils.display(mPlayImage1, imgUrl);
		mBitmapUtils.display(mPlayImage2, imgUrl);
		mBitmapUtils.display(mPlayImage3, imgUrl);

		return palyView;
	}

}
