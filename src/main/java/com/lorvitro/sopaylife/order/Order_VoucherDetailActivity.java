/*
 * Shows one order passed in the "order" extra and lets the user cancel or pay it. onCreate
 * registers a receiver that closes the screen after payment, then fills the views from the order
 * and starts an asynchronous bank-card query that sets payWayFlag. btnClick uses that flag to
 * choose between PaymentConfirmActivity and a dialog that leads to PanjinAddBankCardTwo.
 * Cancelling goes through MyOrderDao and, on success, opens Order_VoucherActivity. The receiver
 * registered in onCreate is unregistered in onDestroy.
 */
package com.lorvitro.sopaylife.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.lorvitro.adapter.MyOrderAdapter;
import com.lorvitro.dao.MyOrderDao;
import com.lorvitro.entity.MyOrder;
import com.lorvitro.entity.Order;
import com.lorvitro.entity.Voucher;
import com.lorvitro.utils.BitmapHelp;
import com.lorvitro.utils.JsonService;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cysalio.panjintong.PanjinAddBankCardTwo;
import com.cysalio.panjintong.PaymentConfirmActivity;
import com.cysalio.panjintong.R;
import com.cysalio.panjintong.VoucherDetailActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@ContentView(R.layout.activity_order_voucher_detail)
public class Order_VoucherDetailActivity extends AbActivity {
	@ViewInject(R.id.img_icon)
	private ImageView ivIcon;
	@ViewInject(R.id.tv_shop_name_id_tv)
	private TextView tvName;

	@ViewInject(R.id.tv_status)
	private TextView tvStatus;
	@ViewInject(R.id.tv_orderNum)
	private TextView tvOrderNum;

	@ViewInject(R.id.tv_count)
	private TextView tvCount;
	@ViewInject(R.id.tv_time)
	private TextView tvTime;
	@ViewInject(R.id.tv_amount)
	private TextView tvPayAmount;
	@ViewInject(R.id.tv_use_num_dianfei)
	private TextView tvUseNo;
	@ViewInject(R.id.tv_use_name_dianfei)
	private TextView tvUseName;
	@ViewInject(R.id.chongzhi_pay_phone_num)
	private TextView tvPhone;

	@ViewInject(R.id.give_up_order_rlayout)
	private RelativeLayout rlBtnGiveUp;
	@ViewInject(R.id.pay_money_rlayout)
	private RelativeLayout rlBtnPay;
	@ViewInject(R.id.ll_login_return_id)
	private LinearLayout backBtn;
	@ViewInject(R.id.top_title_tv)
	private TextView myVoucherTitle;

	@ViewInject(R.id.voucher_detail_title)
	private RelativeLayout rlDetailTitle;

	@ViewInject(R.id.button_linlout)
	private LinearLayout llBtn;
	@ViewInject(R.id.dianfei_pay_li)
	private LinearLayout llDianFei;
	@ViewInject(R.id.huafei_pay_li)
	private LinearLayout llHuaFei;

	/**
	 * 网络请求服务
	 */
	private JsonService js;
	/**
	 * Used only by the cancel button, which sends the order id to deleteOrder.
	 */
	private MyOrderDao mOrderDao;

	private MyOrder order;
	private List<MyOrder> orders;
	private Voucher voucher;
	private MyOrderAdapter adapter;
	/**
	 * Rebuilt on every getBanks call, so no keys carry over from an earlier query.
	 */
	private Map<String, Object> params = null;
	private BitmapUtils mBitmapUtils;
	/**
	 * Stays "N" until the card query returns at least one card. The query is asynchronous, so a
	 * pay tap before the reply arrives still sees "N" and shows the bind-card dialog.
	 */
	private String payWayFlag = "N";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Registered right after injection and unregistered in onDestroy. The two calls must stay
		// paired, or unregisterReceiver fails on a receiver that was never registered.
		registeBroadcast();
		js = new JsonService(this);
		mBitmapUtils = BitmapHelp.getBitmapUtils(this);
		mOrderDao = new MyOrderDao(this);
		initTitle();
		initData();
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		myVoucherTitle.setText(getString(R.string.order_detail));
	}

	private void initData() {
		Intent intent = getIntent();
		voucher = new Voucher();
		order = (MyOrder) intent.getSerializableExtra("order");
		// The card query starts before the views are filled, so its reply can set payWayFlag while
		// the user is reading the page.
		getBanks(order.getUserId());
		orders = (List<MyOrder>) intent.getSerializableExtra("orders");
		// This adapter is only refreshed after a successful cancellation, once the order has been
		// removed from orders.
		adapter = new MyOrderAdapter(orders, this);
		if (null != order) {
			// A bussId of "4" shows llDianFei with the account number and name, and "5" shows
			// llHuaFei with the phone number. Any other value hides both blocks.
			if (order.getBussId().equals("4")) {
				llDianFei.setVisibility(View.VISIBLE);
				tvUseNo.setText(order.getUserAccountDian());
				tvUseName.setText(order.getUserAccountName());
			} else if (order.getBussId().equals("5")) {
				llHuaFei.setVisibility(View.VISIBLE);
				tvPhone.setText(order.getPhoneNum());
			} else {
				llDianFei.setVisibility(View.GONE);
				llHuaFei.setVisibility(View.GONE);
			}
			// The voucher carries only an id and a name. It is what a tap on the title row passes
			// to VoucherDetailActivity.
			voucher.setId(order.getVoucherId());
			voucher.setName(order.getOrderTitle());
			mBitmapUtils.display(ivIcon, order.getIcon());
			tvName.setText(order.getOrderTitle());
			tvOrderNum.setText(order.getOrderId());
			// Appending "" turns the count into a String before it reaches setText.
			tvCount.setText(order.getCount() + "");
			tvTime.setText(order.getCreateTime());
			tvPayAmount.setText(order.getPrice());
			String paystatus = order.getStatus();
			// Status "1" shows the unpaid text and reveals llBtn, which holds the cancel and pay
			// buttons. "2" and "3" only set their text, and any other value leaves tvStatus as the
			// layout has it.
			if (paystatus.equals("1")) {
				tvStatus.setText(getString(R.string.order_nopay));
				llBtn.setVisibility(View.VISIBLE);
			} else if (paystatus.equals("2")) {
				tvStatus.setText(getString(R.string.order_pay_success));
			} else if (paystatus.equals("3")) {
				tvStatus.setText(getString(R.string.order_pay_failed));
			}
		}

	}

	/**
	 * Posts marked=get_card_query with jsonStr set to a JSON object holding user_id, and expects a
	 * Map back. The failure callback does nothing, so payWayFlag keeps "N" on network errors.
	 */
	private void getBanks(String userId) {
		try {
			params = new HashMap<String, Object>();
			JSONObject jsonObject = new JSONObject();
			Log.i("aaaaa", userId + "=========osa===userid========");
			jsonObject.put("user_id", userId);

			params.put("marked", "get_card_query");
			params.put("jsonStr", jsonObject.toString());
			js.httpRequest_old(0,
					"http://203.0.113.10:19003/supayservice/YeePayBankCard", params, Map.class,
					new JsonService.OnResponseListener() {

						@SuppressWarnings("unchecked")
						@Override
						public void onResponseSuccess(Object result) {
							// The "" prefix turns a missing return_code into the text "null". The
							// equals check then fails instead of throwing.
							String return_code = "" + ((Map<String, Object>) result)
									.get("return_code");
							if (return_code.equals("0000")) {
								List<Map<String, Object>> list = (List<Map<String, Object>>) ((Map<String, Object>) result)
										.get("list");
								// The flag only ever moves from "N" to "Y". An absent or empty
								// list leaves it as it was.
								if (null != list && list.size() > 0) {
									payWayFlag = "Y";
								}
								Log.i("aaaaa", payWayFlag + "====payWayFlag====");
							}
						}

						@Override
						public void onResponseFailure(HttpException error,
								String msg) {
						}

					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@OnClick({ R.id.ll_login_return_id, R.id.voucher_detail_title,
			R.id.give_up_order_rlayout, R.id.pay_money_rlayout })
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void btnClick(View v) {
		switch (v.getId()) {
		case R.id.ll_login_return_id:
			finish();
			break;
		case R.id.voucher_detail_title:
			Intent intent = new Intent(Order_VoucherDetailActivity.this,
					VoucherDetailActivity.class);
			intent.putExtra("voucher", voucher);
			startActivity(intent);
			break;
		case R.id.give_up_order_rlayout:

			// A status of 1 means the cancel succeeded: the order is removed from orders, the
			// adapter is refreshed, and Order_VoucherActivity is opened on top. Any other status,
			// or an HTTP failure, only shows the failure toast.
			mOrderDao.deleteOrder(order.getOrderId(),
					new JsonService.OnResponseListener() {
						@Override
						public void onResponseSuccess(Object result) {
							if ((Integer) ((Map<String, Object>) result)
									.get("status") == 1) {
								Toast.makeText(
										Order_VoucherDetailActivity.this, "取消订单成功",
										Toast.LENGTH_SHORT).show();
								// 如果取消订单成功，那么该订单就不存在了，重新刷新订单
								orders.remove(order); // 更新订单列表
								adapter.notifyDataSetChanged();

								Intent intentOv = new Intent(
										Order_VoucherDetailActivity.this,
										Order_VoucherActivity.class);
								startActivity(intentOv);
							} else {
								Toast.makeText(
										Order_VoucherDetailActivity.this, "取消订单失败",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onResponseFailure(HttpException error,
								String msg) {
							Toast.makeText(
									Order_VoucherDetailActivity.this, "取消订单失败",
									Toast.LENGTH_SHORT).show();
						}
					});

			break;

		case R.id.pay_money_rlayout:
			// Copies just the fields PaymentConfirmActivity needs from the MyOrder into a new
			// Order.
			Order tempOrder = new Order();
			tempOrder.setServiceType(order.getServiceType());
			tempOrder.setGoodsName(order.getOrderTitle());
			tempOrder.setCount(order.getCount());
			tempOrder.setOrderId(order.getOrderId());

			if (payWayFlag.equals("Y")) {
				tempOrder.setPayType(new String[] { "3" });
				// The price is recomputed as unit price times count rather than taken from
				// getPrice. For example, a unit price of 25 and a count of 2 gives 50.
				tempOrder.setPrice(order.getUnitPrice() * order.getCount());
				Log.i("aaaa",
						"===========myOrderAdapter=======order.getUnitPrice()======================="
								+ order.getUnitPrice());
				Intent intenta;
				intenta = new Intent(Order_VoucherDetailActivity.this,
						PaymentConfirmActivity.class);
				// The confirm screen receives voucherId, the built order and userId as three
				// separate extras.
				intenta.putExtra("voucherId", order.getVoucherId());
				intenta.putExtra("order", tempOrder);
				intenta.putExtra("userId", order.getUserId());
				startActivity(intenta);
			} else {
				// 判断是否有绑定银行卡，没有产生弹框进行绑定
				AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
				// The dialog can only be closed with one of its two buttons. "是" opens
				// PanjinAddBankCardTwo with the user id, and "否" just dismisses it.
				builder.setCancelable(false);
				builder.setMessage("您还没有绑卡、请绑卡后操作、是否绑卡？");
				builder.setNegativeButton("否",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										Order_VoucherDetailActivity.this,
										PanjinAddBankCardTwo.class);
								intent.putExtra("userId", order.getUserId());
								startActivity(intent);
							}
						});
				builder.show();
			}

		// The pay case has no break of its own. It runs into default, which only breaks.
		default:
			break;
		}
	}

	/**
	 * 接收支付成功后关闭订单详情页面的广播
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a paySuccess of 5 closes the screen. A missing extra reads as 0 and is ignored,
			// as is any other value sent with the "finish" action.
			int success = intent.getIntExtra("paySuccess", 0);
			if (success == 5) {
				Order_VoucherDetailActivity.this.finish();
			}
		}
	};

	/**
	 * 用来注册广播
	 */
	private void registeBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("finish");
		registerReceiver(myReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myReceiver);
	}
}
