/*
 * Shows an order form for a voucher passed in the starting Intent, lets the user set a quantity
 * and a contact phone, and submits the order. The count field's watcher keeps the shown quantity,
 * the total price and the submit button in step. The phone watcher enables submit only when a
 * phone is entered. On submit, a unit price of exactly "0" sends a direct request and opens
 * CozyShowActivity on success, while any other price goes through sendSubmitOrder, which builds an
 * Order and opens PaymentConfirmActivity. Two broadcast receivers, registered in onCreate and
 * released in onDestroy, can close the screen.
 */
package com.cysalio.panjintong;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.Order;
import com.lorvitro.entity.ServiceType;
import com.lorvitro.entity.Voucher;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.receiver.FinishBroadcastReceiver;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lorvitro.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The layout named here, the ViewInject fields and the OnClick methods are all wired up by
 * ViewUtils.inject in onCreate.
 */
@ContentView(R.layout.activity_order_submit)
public class OrderSubmitActivity extends AbActivity {
	/**
	 * Request parameters for the order call; onClick replaces it with a fresh map before every
	 * submit, so keys from an earlier attempt do not carry over.
	 */
	private Map<String, Object> params;
	private JsonService js;
	private UserInfo loginUser;
	private FinishBroadcastReceiver receiver;

	@ViewInject(R.id.tv_company_id_tw)
	private TextView tvCompany;

	@ViewInject(R.id.act_back)
	private ImageView backBtn;

	@ViewInject(R.id.os_title)
	private TextView orderName;
	@ViewInject(R.id.os_unit_price)
	private TextView unitPrice;
	@ViewInject(R.id.os_total_num_tv)
	private TextView tvOrderNo;
	@ViewInject(R.id.os_total_price)
	private TextView totalPrice;
	@ViewInject(R.id.os_count_minus)
	private ImageView countMinusBtn;
	@ViewInject(R.id.os_type_count_edit)
	private EditText orderCount;
	@ViewInject(R.id.os_count_plus)
	private ImageView countPlusBtn;
	@ViewInject(R.id.os_customer_phone)
	private EditText customerPhone;
	@ViewInject(R.id.os_submit_btn)
	private Button submitBtn;

	private String voucherId;
	/**
	 * Taken from the starting Intent and only forwarded to the payment screen; the requests
	 * themselves send the logged-in user's id.
	 */
	private String userId = null;

	private List<Map<String, Object>> bankList = null;
	private String payWayFlag = "N";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// Must run before any injected view is touched, since every ViewInject field is null until
		// then.
		ViewUtils.inject(this);
		registeBroadcast();
		js = new JsonService(this);
		params = new HashMap<String, Object>();
		// Submit starts disabled; initView re-enables it if the phone field gets prefilled.
		submitBtn.setEnabled(false);
		initView();

		// The count is set to 1 before initListener attaches the count watcher, so this first
		// value does not recalculate the total, which keeps the voucher's own current price set in
		// initView.
		orderCount.setText(1 + "");
		tvOrderNo.setText(orderCount.getText());
		initListener();

		// A second receiver on a different action from myReceiver; onDestroy unregisters both.
		receiver = new FinishBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter("com.lorvitro.sopaylife.finish_broadcast");
		registerReceiver(receiver, intentFilter);
	}

	/**
	 * 当activity创建时，获取数据
	 */
	private void initView() {
		orderCount.setLongClickable(false);
		orderCount.setSelection(orderCount.length());

		Intent intent = this.getIntent();
		Voucher voucher = (Voucher) intent.getParcelableExtra("voucher");
		userId = intent.getStringExtra("userId");

		// May be null, in which case the phone field is left empty.
		loginUser = new UserInfoDao(this).getCurrentLoginUser();
		// The watcher is attached before the phone is prefilled below, so the prefill itself runs
		// oSubmitBtnState and can enable submit.
		customerPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				oSubmitBtnState();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				oSubmitBtnState();
			}
		});
		if (loginUser != null) {
			customerPhone.setText(loginUser.getUserName());
		}
		// Without a voucher extra, the name and prices stay as in the layout and voucherId stays
		// null.
		if (null != voucher) {
			orderName.setText(voucher.getName());
			unitPrice.setText(voucher.getCurPrice());
			totalPrice.setText(voucher.getCurPrice());
			voucherId = voucher.getId();
		}

	}

	/**
	 * 手机号不为null 提交节点可用
	 */
	private void oSubmitBtnState() {
		// Whitespace-only input counts as empty.
		if (!TextUtils.isEmpty(customerPhone.getText().toString().trim())) {
			submitBtn.setEnabled(true);
		} else {
			submitBtn.setEnabled(false);
		}
	}

	/**
	 * 监听订单数量输入，更新数量和总价
	 */
	@SuppressWarnings("deprecation")
	private void initListener() {
		// onTextChanged only toggles submit and zeroes the display for empty input;
		// afterTextChanged does the parsing and computes the total.
		orderCount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String orderCt = orderCount.getText().toString().trim();
				if (null != orderCt && orderCt != "" && !orderCt.equals("") && !TextUtils.isEmpty(orderCt)) {
					submitBtn.setEnabled(true);
				}else{
					Log.i("aaaaa", "--------a----b----c-----" + orderCt);
					submitBtn.setEnabled(false);
					totalPrice.setText("0");
					tvOrderNo.setText("0");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the cursor at the end after each edit, including edits made by the plus
				// and minus buttons.
				orderCount.setSelection(orderCount.length());
				String orderCt = orderCount.getText().toString().trim();
				if (null != orderCt && orderCt != "" && !orderCt.equals("") && !TextUtils.isEmpty(orderCt)) {
					Log.i("aaaaa", "--------a----b----c------null---------" + orderCt);
					submitBtn.setEnabled(true);
					// count stays 0 if the text is not a valid int, e.g. "12345678901" overflows,
					// so tvOrderNo is not updated and the total below shows "0".
					int count = 0;
					try {
						count = Integer.parseInt(orderCt);
						tvOrderNo.setText(count + "");
					} catch (NumberFormatException e) {
					}

					// The minus button's background changes at the 1 boundary, matching onClick,
					// where minus does nothing at 1 or less.
					if (count > 1) {
						countMinusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_nav_bg));
					} else {
						countMinusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_minus_bg));
					}
					if (count < 1) {
						totalPrice.setText("0");
						return;
					}

					// Example: unit price "￥12.50" and count 3 give 12.50 * 3 = 37.5, shown as
					// "37.50"; if the price text does not parse, total stays 0.00 and "0.00" is
					// shown.
					String price = unitPrice.getText().toString().trim().replaceAll("￥", "");
					double total = 0.00;
					try {
						total = Double.parseDouble(price) * Integer.parseInt(s.toString());
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					DecimalFormat df = new DecimalFormat("0.00");
					LogUtils.i("total=" + total);
					totalPrice.setText(df.format(total) + "");
				}else{
					Log.i("aaaaa", "--------a----b----c------null---------" + orderCt);
					submitBtn.setEnabled(false);
					tvOrderNo.setText("0");
					totalPrice.setText("0");
				}

			}

		});

	}

	/**
	 * Sends the order for non-zero prices. It fills the params map that onClick has just reset and
	 * adds a fixed businessId. On success it builds an Order from the screen's current total,
	 * count and name rather than from the response.
	 */
	private void sendSubmitOrder(String phontNum, String count) {
		params.put("userId", loginUser.getUserId());
		Log.i("aaaa", loginUser.getUserId() + "====================loginUser.getUserId()=======================");
		params.put("couponId", voucherId);
		params.put("count", count);
		params.put("phone", phontNum);
		params.put("businessId", "2");
		js.httpRequest_old(RequestFactory.TJDD, params, Map.class, new JsonService.OnResponseListener() {
			@SuppressLint("NewApi")
			@Override
			public void onResponseSuccess(Object object) {
				Map<?, ?> map = (Map<?, ?>) object;
				Log.i("aaaaa", "=========================================" + map);
				String errMessage = map.get("errMsg") + "";
				Order order = new Order();
				String orderId = map.get("orderId") == null ? "" : "" + map.get("orderId");
				// 获取总价格
				String price = totalPrice.getText().toString();
				Log.i("aaaaa", "price = " + price);
				// Only a leading sign is expected: substring(1) drops the first character, once
				// for each of the two sign forms found.
				if (price.contains("￥")) {
					price = price.substring(1);
				}
				if (price.contains("¥")) {
					price = price.substring(1);
				}
				// 获取数量
				String ordercount = orderCount.getText().toString().trim();
				// Defaults to 1 when the count field is empty.
				int count = 1;
				if (ordercount != null && !TextUtils.isEmpty(ordercount)) {
					count = Integer.parseInt(ordercount);
				}
				order.setOrderId(orderId);
				// If the price text does not parse, setPrice is skipped and the Order keeps its
				// prior price.
				try {
					order.setPrice(Double.parseDouble(price));
				} catch (Exception e) {
					e.printStackTrace();
				}
				order.setServiceType(ServiceType.Voucher);
				Log.i("aaaaa", "====ordersubmint====count============" + count + "==price==" + order.getPrice());
				order.setCount(count);
				order.setGoodsName(orderName.getText().toString());
				String[] str = { "3" };
				order.setPayType(str);
				// Without an orderId the error message is shown.
				if (!TextUtils.isEmpty(orderId)) {

					Intent mIntent = new Intent(OrderSubmitActivity.this, PaymentConfirmActivity.class);

					Log.i("aaaaa", voucherId + "=----=" + order + "=-----=" + userId);

					mIntent.putExtra("voucherId", voucherId);
					mIntent.putExtra("order", order);
					mIntent.putExtra("userId", userId);

					startActivity(mIntent);
				} else if (!TextUtils.isEmpty(errMessage)) {
					Toast.makeText(OrderSubmitActivity.this, errMessage, Toast.LENGTH_SHORT).show();

				}
			}

			@Override
			public void onResponseFailure(HttpException error, String bodyString) {
			}
		});

	}

	/**
	 * 点击事件
	 */

	@OnClick({ R.id.os_count_plus, R.id.os_type_count_edit, R.id.os_count_minus, R.id.os_submit_btn })
	public void onClick(View v) {
		String count = null;
		switch (v.getId()) {

		case R.id.os_count_plus:
			int tempCount = 0;
			// Empty or unparsable text counts as 0, so plus then sets the count to 1.
			if (null != orderCount.getText().toString() && !orderCount.getText().toString().equals("")) {
				try {
					tempCount = Integer.parseInt(orderCount.getText().toString());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else {
				tempCount = 0;
			}
			tempCount++;
			orderCount.setText(tempCount + "");
			tvOrderNo.setText(tempCount + "");
			break;
		case R.id.os_type_count_edit:
			orderCount.setCursorVisible(true);
			break;
		case R.id.os_count_minus:
			int tempCount_minus = 0;
			if (null != orderCount.getText().toString() && !orderCount.getText().toString().equals("")) {
				try {
					tempCount_minus = Integer.parseInt(orderCount.getText().toString());
				} catch (NumberFormatException e) {
				}
			} else {
				tempCount_minus = 0;
			}
			// Minus never takes the count below 1; at 1 or less it does nothing.
			if (tempCount_minus > 1) {
				tempCount_minus--;
				orderCount.setText(tempCount_minus + "");
				tvOrderNo.setText(tempCount_minus + "");
			}

			break;
		case R.id.os_submit_btn:
			// A fresh map for each submit, which both request paths fill.
			params = new HashMap<String, Object>();
			String phoneNum = customerPhone.getText().toString().trim();
			count = orderCount.getText().toString().trim();

			// An empty or non-numeric count lands in the catch below with the wrong-number
			// message.
			try {
				if (Integer.parseInt(count) > 0) {

					if (StringUtil.isMobileNO(phoneNum)) {
						// Only the exact text "0" takes this path; "0.00" or a price carrying a
						// currency sign goes to sendSubmitOrder.
						if (unitPrice.getText().toString().trim().equals("0")) {
							params.put("userId", loginUser.getUserId());
							params.put("couponId", voucherId);
							params.put("count", count);
							params.put("phone", phoneNum);
							js.httpRequest_old(0, "http://203.0.113.10:19003/supayservice/intf?param=100", params, Map.class,
									new JsonService.OnResponseListener() {
										@Override
										public void onResponseSuccess(Object object) {
											Map<?, ?> map = (Map<?, ?>) object;
											Log.i("aaaaa", "123123213123=================errMsg===" + map);
											String orderId = map.get("orderId") == null ? "" : "" + map.get("orderId");
											String errMsg = "" + map.get("errMsg");
											// Success is judged by a non-empty orderId, not by the
											// HTTP result; the null check above turns a missing
											// orderId into "".
											if (orderId.length() > 0) {
												Intent intenta = new Intent(OrderSubmitActivity.this,
														CozyShowActivity.class);
												intenta.putExtra("paySuccess", 1);
												intenta.putExtra("userId", loginUser.getUserId());
												startActivity(intenta);
											} else {
												Toast.makeText(OrderSubmitActivity.this, errMsg, Toast.LENGTH_SHORT).show();
											}

										}

										@Override
										public void onResponseFailure(HttpException error, String bodyString) {
										}
									});
						} else {
							sendSubmitOrder(phoneNum, count);
						}
					} else {
						showToast(getString(R.string.order_wrong_phone));
					}
				} else {
					showToast(getString(R.string.order_larger_than_zero));
				}
			} catch (NumberFormatException e) {
				showToast(getString(R.string.order_wrong_number));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 返回按钮的点击事件
	 */
	@OnClick(R.id.act_back)
	private void returnClick(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases both receivers registered in onCreate, matching its two registerReceiver calls.
		unregisterReceiver(receiver); // 取消注册
		unregisterReceiver(myReceiver);
	}

	/*
	 * 注册广播
	 */

	private void registeBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("finish");
		registerReceiver(myReceiver, filter);
	}

	/**
	 * 广播接受者
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int paySuccess = intent.getIntExtra("paySuccess", 0);
			// paySuccess 为 5 时关闭本页面
			if (paySuccess == 5) {
				finish();
			}
		}
	};

}
