/*
 * Confirmation page for a utility fee payment: it shows the account name, number and amount passed
 * in the intent and asks the card service whether the user has a bound card. On next step it
 * registers an order with the server. If that card query returned a non-empty list, it opens
 * PaymentConfirmActivity with an Order built from the reply and the displayed amount; otherwise it
 * offers to open PanjinAddBankCardTwo. A broadcast receiver registered in onCreate and removed in
 * onDestroy closes the page when payment completes or the flow ends.
 */
package com.cysalio.panjintong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lorvitro.entity.Order;
import com.lorvitro.entity.ServiceType;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/***
 * 缴费信息确认页面
 */
@ContentView(R.layout.pay_hydropower_coal_activity)
public class PayHydropowerCoalActivity extends Activity {

	/** 缴费户名 */
	@ViewInject(R.id.pay_sdm_user_no)
	private TextView tvUserName;

	/** 缴费金额 */
	@ViewInject(R.id.pay_sdm_money_num)
	private TextView tvPayMoney;

	/** 缴费户号 */
	@ViewInject(R.id.pay_sdm_no)
	private TextView tvUserNo;

	// 接收intent
	private Intent intent = null;
	// 接收缴费户名
	private String userName = null;
	// 接收缴费户号
	private String userNo = null;
	// 接收待缴费金额
	private String payMoney = null;
	// 接收用户id
	private String userId = null;
	// json解析类
	private JsonService js = null;
	/**
	 * Shared by getBankList and the next-step click; each request assigns a fresh map before
	 * filling it.
	 */
	private Map<String, Object> params = null;
	private JSONObject object = null;
	// 缴费方式
	private String payWayFlag = "N";
	// 缴费项目信息
	private String itemInfo = null;

	private List<Map<String, Object>> bankList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// 注册广播
		registeBroadcast();
		initView();
	}

	// 初始化控件和变量
	private void initView() {
		// 解析json数据使用
		js = new JsonService(this);

		// 获取上一页传过来的缴费户名，缴费户号，缴费金额
		intent = getIntent();
		// Extra keys differ from the field names: customername, feesNo and money fill the name,
		// number and amount, and a missing extra leaves null, which the TextViews show as empty.
		userName = intent.getStringExtra("customername");
		userNo = intent.getStringExtra("feesNo");
		payMoney = intent.getStringExtra("money");
		userId = intent.getStringExtra("userId");
		itemInfo = intent.getStringExtra("itemInfo");
		// 将数据赋值给控件
		tvUserName.setText(userName);
		tvUserNo.setText(userNo);
		tvPayMoney.setText(payMoney);
		// 获取银行列表,进行优先查询
		getBankList(userId);
	}

	// 单击事件统一处理
	@OnClick({ R.id.psdm_nextStep_fees_bt, R.id.ll_psdm_return_id })
	private void btnClick(View v) {
		switch (v.getId()) {
		// 下一步
		case R.id.psdm_nextStep_fees_bt:
			// 注册Order订单
			params = new HashMap<String, Object>();
			params.put("userId", userId);
			// The order request carries the user id, a fixed business id of 4 and the item
			// information received from the previous page.
			params.put("businessId", 4);
			params.put("itemInfo", itemInfo);
			Log.i("aaaaa", "=====================itemInfo===================" + itemInfo);
			js.httpRequest_old(RequestFactory.TJDD, params, Map.class, new JsonService.OnResponseListener() {

				@SuppressLint("NewApi")
				@Override
				public void onResponseSuccess(Object object) {
					Log.i("aaaaa", "=========================================" + object);
					Order order = new Order();
					// A missing orderId becomes an empty string, which later blocks the move to
					// PaymentConfirmActivity.
					String orderId = ((Map<String, Object>) object).get("orderId") == null ? "" : ((Map<String, Object>) object).get("orderId") + "";
					String price = tvPayMoney.getText().toString();
					// The amount is read back from the TextView, and a leading currency sign,
					// full-width or normal, is cut by dropping the first character: "¥12.50" gives
					// 12.5.
					if (price.contains("￥")) {
						price = price.substring(1);
					}
					if (price.contains("¥")) {
						price = price.substring(1);
					}
					order.setCount(1);
					order.setOrderId(orderId);
					try {
						// If the text still does not parse, the exception is swallowed and the
						// price stays at whatever Order holds by default.
						order.setPrice(Double.parseDouble(price));
					} catch (NumberFormatException e) {
					}
					order.setServiceType(ServiceType.Voucher);
					// payWayFlag becomes "Y" only when the card query succeeds with at least one
					// card; it is read when the order reply arrives, so an order reply that comes
					// before the card query's reply still sees "N".
					if (payWayFlag.equals("Y")) {
						order.setPayType(new String[] { "3" });
						if (!TextUtils.isEmpty(orderId)) {
							Intent mIntent = new Intent(PayHydropowerCoalActivity.this, PaymentConfirmActivity.class);
							mIntent.putExtra("order", order);
							mIntent.putExtra("userId", userId);
							startActivity(mIntent);
						} else {
							Log.i("aaaaa", "=============================" + ((Map<String, Object>) object).get("errMsg"));
						}

					} else {

						android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(PayHydropowerCoalActivity.this,
								android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
						// Not cancelable, so the user must answer yes or no; yes opens the
						// card-binding page with the user id.
						builder.setCancelable(false);
						builder.setMessage("您还没有绑卡、请绑卡后操作、是否绑卡？");
						builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(PayHydropowerCoalActivity.this, PanjinAddBankCardTwo.class);
								intent.putExtra("userId", userId);
								startActivity(intent);
							}
						});
						builder.show();
					}
				}

				@Override
				public void onResponseFailure(HttpException error, String msg) {

				}
			});

			break;
		// 返回
		case R.id.ll_psdm_return_id:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取银行列表
	 */
	private void getBankList(final String userId) {
		try {
			object = new JSONObject();
			params = new HashMap<String, Object>();
			object.put("user_id", userId);

			params.put("marked", "get_card_query");
			params.put("jsonStr", object.toString());
			// 这里的是易宝绑的银行卡连接类型
			js.httpRequest_old(0, "http://203.0.113.10:19003/supayservice/YeePayBankCard", params, Map.class,
					new JsonService.OnResponseListener() {

						@Override
						// 拿到服务器的数据，需要判断数据中的成功和失败
						public void onResponseSuccess(Object object) {
							String code = ((Map<String, Object>) object).get("return_code") + "";
							// 判断如果是0000，成功。其他全部失败
							if (code.equals("0000")) {
								// The list is read only for code "0000"; any other code or a
								// failed request leaves payWayFlag at "N".
								bankList = (List<Map<String, Object>>) ((Map<String, Object>) object).get("list");
								// 判断如果银行表中有已经绑定了的银行卡在线支付
								if (bankList != null && bankList.size() > 0) {
									payWayFlag = "Y";
								}
							}
						}

						@Override
						public void onResponseFailure(HttpException error, String msg) {

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注册广播接收者
	 */
	private void registeBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("finish");
		// 动态注册广播接收者
		registerReceiver(myReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myReceiver);
	}

	/**
	 * 广播接收者
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// "over".equals tolerates a missing flag extra; either that flag or an int paySuccess
			// of 5 closes the page.
			if ("over".equals(intent.getStringExtra("flag")) || intent.getIntExtra("paySuccess", 0) == 5) {
				finish();
			}
		}
	};
}
