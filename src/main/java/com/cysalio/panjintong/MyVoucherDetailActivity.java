/*
 * Shows one purchased voucher order: its image, name, quantity, expiry date, activation codes,
 * payment details and the shops it can be used in. onCreate registers a close-page receiver, reads
 * the logged-in user and intent extras, and calls initParams to build the request from the order
 * id, user id and saved location. getOrderDetail then fills the views from the response. mVoucher
 * gathers the order id and voucher id from the intent and the first shop id and price from the
 * response, so the header click can forward it to VoucherDetailActivity. The receiver is
 * unregistered in onDestroy.
 */
package com.cysalio.panjintong;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.lorvitro.adapter.ActivationCodeAdapter;
import com.lorvitro.adapter.MySimpleAdapter;
import com.lorvitro.adapter.ShopInfoAdapter;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.ActivationCode;
import com.lorvitro.entity.Store;
import com.lorvitro.entity.Voucher;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.utils.BitmapHelp;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lorvitro.utils.SharePrefereceHelper;
import com.lorvitro.view.MyListView;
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
 * @ClassName: MyVoucherDetailActivity
 * @Description: 我的优惠券详情界面
 */
@ContentView(R.layout.activity_my_voucher_detail)
public class MyVoucherDetailActivity extends AbActivity {
	@ViewInject(R.id.top_title_tv)
	private TextView mTitle;
	@ViewInject(R.id.lv_activation_code_id)
	private MyListView acLv;
	@ViewInject(R.id.tv_shop_name_title)
	private TextView shopName;
	@ViewInject(R.id.pay_money_tv_oder)
	private TextView payMoney;
	@ViewInject(R.id.tv_o_numer)
	private TextView  tvOrderNumber;
	@ViewInject(R.id.tv_buy_order_phone_no)
	private TextView buyPhoneNo;
	@ViewInject(R.id.v_use_rule)
	private TextView tvUseRule;
	@ViewInject(R.id.v_time_use)
	private TextView tvTimeUse;
	@ViewInject(R.id.v_order_info)
	private TextView tvOrderInfo;
	@ViewInject(R.id.v_detail_rule)
	private TextView vDetailRule;
	@ViewInject(R.id.v_detail_rule_info)
	private TextView vDetailRuleInfo;
	@ViewInject(R.id.tv_voucher_num_id)
	private TextView orderNum;
	@ViewInject(R.id.tv_order_price)
	private TextView tvOrderprice;
	@ViewInject(R.id.order_tv_year)
	private TextView orderYear;
	@ViewInject(R.id.v_detail_rule_info_content)
	private TextView vDetailRuleInfoContent;
	@ViewInject(R.id.lv_qrcode)
	private MyListView lvQrcode;
	@ViewInject(R.id.lv_relate_shop)
	private MyListView lvShop;
	@ViewInject(R.id.image_icon_ig)
	private ImageView ivOrderIcon;
	@ViewInject(R.id.creat_time_tv)
	private TextView OrderCreatTime;
	@ViewInject(R.id.toast)
	private TextView userToast;
	@ViewInject(R.id.layout_module)
	private LinearLayout llmodule;
	
	private JsonService js;
	private BitmapUtils mBitmapUtils;
	private Map<String, Object> params;
	private ActivationCodeAdapter acAdapter;
	private MySimpleAdapter<Map<String, Object>> mCodesAdapter;
	private ShopInfoAdapter mShopAdapter;
	private Voucher mVoucher;
	private List<Store> relStores;
	private UserInfo mLoginUser;
	//是否过期
	private boolean expired;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Registered at the start of onCreate so that the unregisterReceiver call in onDestroy
		// always has a matching registration.
		registeBroadcast();
		js = new JsonService(this);
		mLoginUser = new UserInfoDao(this).getCurrentLoginUser();
		mBitmapUtils = BitmapHelp.getBitmapUtils(MyVoucherDetailActivity.this);
		mTitle.setText(getString(R.string.order_detail));
		// Defaults to false when the extra is absent; the value is also forwarded when the header
		// is clicked.
		expired = getIntent().getBooleanExtra("expired", false);
		if(expired){
			// The module block is hidden for expired coupons.
			llmodule.setVisibility(View.GONE);
		}
		initMethod();
	}
	@Override
	protected void onDestroy() {
		// Pairs with registeBroadcast in onCreate; unregistering a receiver that was never
		// registered would throw.
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}
	private void initMethod() {
		initParams();
		getOrderDetail();
	}
	/**
	 * @Title: btnActBackClick
	 * @Description: 返回
	 */
	@OnClick(R.id.btnActBack)
	public void btnActBackClick(View v) {
		finish();
	}
	/**
	 * 使用规则
	 * @Title: btnBtnOrderDownClick 
	 */
	@OnClick(R.id.btn_btn_order_down)
	public void btnBtnOrderDownClick(View v) {
		
	}
	@OnClick(R.id.layout_order_title)
	public void btnLayoutOrderTitleClick(View v) {
		// mVoucher is only partly filled until the detail response arrives: before that it holds
		// just the order id and voucher id, without price or store id.
		Intent intent=new Intent(this, VoucherDetailActivity.class);
		intent.putExtra("voucher", mVoucher);
		intent.putExtra("expired", expired);
		startActivity(intent);
	}
	private void initParams() {
		params = new HashMap<String, Object>();
		relStores = new ArrayList<Store>();
		mVoucher = new Voucher();
		String OrderId = getIntent().getStringExtra("orderId");
		String voucherId = getIntent().getStringExtra("voucherId");
		String creatTime = getIntent().getStringExtra("creatTime");
		OrderCreatTime.setText(creatTime);
		mVoucher.setOrderId(OrderId);
		mVoucher.setId(voucherId);
		// The saved location is a "lat,lng" string. When it splits into fewer than two parts,
		// latitude and longitude are left out of the request.
		String[] latLngs = SharePrefereceHelper.getInstance(this).getLatLng()
				.split(",");
		if (latLngs != null && latLngs.length > 1) {
			Log.i("aaaaa", latLngs[0] + "-------------------" + latLngs[1]);
			// 纬度
			params.put("latitude", latLngs[0]);
			// 经度
			params.put("longtitude", latLngs[1]);
		}
		params.put("orderId", OrderId);
		// Requires a logged-in user, since getUserId is called on mLoginUser with no null check.
		params.put("userId", mLoginUser.getUserId());
	}
	/**
	 * @Title: getOrderDetail
	 * @Description: 获取优惠券详情
	 */
	private void getOrderDetail() {
		// Replaces the list made in initParams. The shop adapter, created on the first successful
		// response, wraps this new list.
		relStores = new ArrayList<Store>();
		js.request(RequestFactory.YHQDDXQ, this.params, Map.class,
				new JsonService.OnResponseListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onResponseSuccess(Object obj) {
						Map<String, Object> mapdet = (Map<String, Object>) obj;
						Log.i("aaaaa", "======"+mapdet);
						if (mapdet != null && mapdet.size() > 0) {
							// Concatenating with "" means a missing image URL is passed to display
							// as the text "null".
							mBitmapUtils.display(ivOrderIcon, mapdet
									.get("orderImage") + "");
							// 激活码集合
							List<String> strList = (List<String>) mapdet
									.get("serilNumber");
							// 适用商户
							List<Map<String, Object>> shopInfo = (List<Map<String, Object>>) mapdet
									.get("shopInfo");
							// 商品名称
							shopName.setText(mapdet
									.get("couponName") + "");
							// 购买数量
							orderNum.setText("数量 : " + strList.size() + " 张");
							// 截止日期
							orderYear.setText("有效期至:"
									+ getStr(mapdet.get("endTime") + "")[0]
									+ "年"
									+ getStr(mapdet.get("endTime") + "")[1]
									+ "月"
									+ getStr(mapdet.get("endTime") + "")[2]
									+ "日");
							// Each serial number is split by getStr into an id and a code; for
							// example, "7#ABC" gives id "7" and code "ABC". An entry with neither
							// "-" nor "#" makes getStr return null, and the indexing then throws.
							List<ActivationCode> acList = new ArrayList<ActivationCode>();
							for (int i = 0; i < strList.size(); i++) {
								ActivationCode ac = new ActivationCode();
								ac.setAcId(getStr(strList.get(i))[0]);
								ac.setaCode(getStr(strList.get(i))[1]);
								acList.add(ac);
							}
							Log.i("aaaaa", acList.size() + "-----");
							// acList is handed to the adapter only when the adapter is first
							// created.
							initAdapter(acList);
							// 订单号
							tvOrderNumber.setText(mapdet
									.get("orderId") + "");
							// 支付金额
							payMoney.setText(mapdet.get("totalPrice") + " 元");
							// 购买手机号
							buyPhoneNo.setText(mapdet.get("payPhoneNum") + "");
							// When shopInfo is missing or empty, the store list and its adapter
							// are left untouched and mVoucher gets no store id.
							if (shopInfo != null && shopInfo.size() > 0) {
								for (int i = 0; i < shopInfo.size(); i++) {
									Store store = new Store();
									String storeId = shopInfo.get(i)
											.get("id")
											+ "";
									// The first shop's id becomes mVoucher's store id, which the
									// header click passes on.
									if (i == 0) {
										mVoucher.setStoreId(storeId);
									}
									store.setId(storeId);
									// 距离
									store.setDistance(shopInfo.get(i).get(
											"distance")
											+ "");
									// 电话
									store.setPhone(shopInfo.get(i)
											.get("phone") + "");
									// 地址
									store.setAddress(shopInfo.get(i).get(
											"address")
											+ "");
									// 商户名
									store.setStoreName(shopInfo.get(i).get(
											"shopName")+ "");
									relStores.add(store);
								}
								initStoreAdapter();
							}
							//价格
							mVoucher.setCurPrice(mapdet.get("totalPrice")+"");
							// 使用规则
							Map<String, Object> couponDetail = (Map<String, Object>) mapdet.get("couponDetail");
							 // A missing couponDetail or detail returns early; the price has
							 // already been stored in mVoucher by this point.
							 if(couponDetail==null||couponDetail.size()<=0){
								return;
							 }
							 Map<String, Object> detail = (Map<String, Object>) couponDetail.get("detail");
							if(detail==null||detail.size()<=0){
								return;
							}
							Map<String, Object> info = (Map<String, Object>) detail.get("info");
						} else {
							// Reached when the response map is null or empty.
							Toast.makeText(MyVoucherDetailActivity.this, "请求事物不存在",Toast.LENGTH_SHORT).show();
						}
					}
					
					@Override
					public void onResponseFailure(HttpException arg0, String arg1) {
						Toast.makeText(MyVoucherDetailActivity.this, "请求失败,请稍后重试", Toast.LENGTH_SHORT).show();

					}
				});
	}

	/**
	 * @Title: getStr
	 * @Description: 按"-"或"#"分隔字符串，两者都不含时返回null
	 */
	private String[] getStr(String text) {
		// "-" is checked before "#", so "a-b#c" splits on "-" into "a" and "b#c". Text containing
		// neither separator returns null.
		String[] parts = null;
		if (text.contains("-")) {
			parts = text.split("-");
		} else if (text.contains("#")) {
			parts = text.split("#");
		}
		return parts;
	}

	
	/**
	 * @Title: initStoreAdapter
	 * @Description: 适用商户
	 */
	private void initStoreAdapter() {
		// The adapter is created lazily on the first call and bound to relStores; later calls only
		// notify it.
		if (mShopAdapter == null) {
			mShopAdapter = new ShopInfoAdapter(relStores, this);
			lvShop.setAdapter(mShopAdapter);
		} else {
			mShopAdapter.notifyDataSetChanged();
		}
	}

	
	/**
	 * 初始化激活码
	 * @param acList 激活码列表
	 */
	private void initAdapter(List<ActivationCode> acList) {
		if (acAdapter == null) {
			acAdapter = new ActivationCodeAdapter(this, acList);
			acLv.setAdapter(acAdapter);
		} else {
			acAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * 注册广播,关闭该页面
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra defaults to 0, and only the value 5 closes the page.
			int paySuccess = intent.getIntExtra("paySuccess", 0);
			if (paySuccess == 5) {
				MyVoucherDetailActivity.this.finish();
			}
		}
	};
	private void registeBroadcast() {
		IntentFilter filter = new IntentFilter();
		// Any broadcast with the "finish" action reaches the receiver, but it closes the page only
		// when the extra matches.
		filter.addAction("finish");
		registerReceiver(myReceiver, filter);
	}
}
