/*
 * Collects bank card payment details for an order, requests an SMS verification code, then
 * confirms the payment. The launching Intent supplies orderId, price, bankcode, bankname,
 * voucherId and either an order or an order list. requestVerifyCode validates the inputs and calls
 * reqData; its reply stores bankrndId in cparams and starts a 60-second countdown on the code
 * button. sure repeats the checks, adds the code, and calls configPay. configPay sends cparams
 * and, on status 1, passes the orders on to PaymentSuccessActivity and finishes.
 */
package com.cysalio.panjintong;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.Order;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.receiver.FinishBroadcastReceiver;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lorvitro.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_bank_config)
public class BankConfigInfoActivity extends AbActivity {

	@ViewInject(R.id.tv_price)
	private TextView tvPrice;

	@ViewInject(R.id.act_title)
	private TextView acTitle;
	@ViewInject(R.id.et_phone)
	private EditText etPhone;
	@ViewInject(R.id.et_cardid)
	private EditText cardId;
	@ViewInject(R.id.et_qianming)
	private EditText etQianming;
	@ViewInject(R.id.et_time)
	private EditText etTime;

	@ViewInject(R.id.et_yanzhengma)
	private EditText etYanzhen;
	@ViewInject(R.id.btn_next)
	private Button button;
	@ViewInject(R.id.btn_get_msg_pw)
	private Button btnGetPw;
	private JsonService js;
	private UserInfo loginUser;
	private Map<String, Object> params;
	private Map<String, Object> cparams;
	private String voucherId;
	private Intent intent;
	private FinishBroadcastReceiver receiver;
	private Order order;
	private List<Order> orders;
	/**
	 * Seconds left on the verification-code countdown. It is reset to 60 before each countdown
	 * starts.
	 */
	int num = 60;
	Handler handler = new Handler();
	/**
	 * Each run shows the current num, then decrements it, disables the button and reschedules
	 * itself one second later. Starting from 60, the button shows 60 down to 1. The run that finds
	 * 0 blanks the text and re-enables the button, about 60 seconds after the start.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (num != 0) {
				btnGetPw.setText(num-- + "");
				btnGetPw.setEnabled(false);
				handler.postDelayed(runnable, 1000);
			} else {
				btnGetPw.setText("");
				btnGetPw.setEnabled(true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		params = new HashMap<String, Object>();
		cparams = new HashMap<String, Object>();
		loginUser = new UserInfoDao(this).getCurrentLoginUser();
		js = new JsonService(this);
		initView();

		// The receiver is registered here and unregistered in onDestroy, so the two calls must
		// stay paired for the activity's lifetime.
		receiver = new FinishBroadcastReceiver();
		registerReceiver(receiver, new IntentFilter(
				"com.lorvitro.sopaylife.finish_broadcast"));
	}

	private void initView() {
		intent = getIntent();
		voucherId = intent.getStringExtra("voucherId");
		// order and orders are cast without checks. toSuccess forwards orders when it is present
		// and otherwise order.
		order = (Order) getIntent().getSerializableExtra("order");
		orders = (List<Order>) getIntent().getSerializableExtra("orders");
		acTitle.setText(intent.getStringExtra("bankname"));
		tvPrice.setText("\ufffd\ufffd" + intent.getStringExtra("price"));
		
	}

	// 发送数据到服务器
	private void reqData() {
		// params is a field reused by every request, so a repeated code request overwrites the
		// same keys instead of adding new ones.
		params.put("userId", loginUser.getUserId());
		params.put("submit", 1);
		params.put("orderId", intent.getStringExtra("orderId"));
		params.put("totalPrice", intent.getStringExtra("price"));
		params.put("bankcode", intent.getStringExtra("bankcode"));
		// The phone, expiry, signature and card values are put as the EditText contents, not as
		// the trimmed strings the validation checked. What is sent therefore depends on how
		// JsonService turns them into text.
		params.put("phone", etPhone.getText());
		params.put("expireDate", etTime.getText());
		params.put("", etQianming.getText());
		params.put("accountID", cardId.getText());
		params.put("pay", 1);
		js.request(RequestFactory.DDJS, params, Map.class,
				new JsonService.OnResponseListener() {

					@Override
					public void onResponseSuccess(Object object) {
						String status = ""
								+ ((Map<String, Object>) object).get("status");
						String msg = ""
								+ ((Map<String, Object>) object).get("msg");
						String bankrndid = ""
								+ ((Map<String, Object>) object)
										.get("bankrndid");

						// bankrndId is saved from every reply, even a failing one, and links this
						// step to configPay, which sends cparams with it. If no code request has
						// completed, the key is absent.
						cparams.put("bankrndId", bankrndid);
						if (status.equals("1")) {
							showToast("");
							// This text is overwritten at once: num is reset to 60, and
							// runnable.run runs synchronously on the UI thread and shows 60. Later
							// ticks come through handler.postDelayed.
							btnGetPw.setText(num + "");
							num = 60;
							runnable.run();
						} else {
							showToast(msg);
						}

					}

					@Override
					public void onResponseFailure(HttpException error,
							String msg) {

					}
				});
	}

	// 确认支付接口
	private void configPay() {
		// cparams keeps the bankrndId stored by reqData, and these keys are added alongside it.
		cparams.put("Acctype", 1);
		cparams.put("userId", loginUser.getUserId());
		cparams.put("orderId", intent.getStringExtra("orderId"));
		cparams.put("code", etYanzhen.getText());
		js.request(RequestFactory.DXYZ, cparams, Map.class,
				new JsonService.OnResponseListener() {

					@Override
					public void onResponseSuccess(Object object) {
						String status = ""
								+ ((Map<String, Object>) object).get("status");
						String msg = ""
								+ ((Map<String, Object>) object).get("msg");
						String bankrndid = ""
								+ ((Map<String, Object>) object)
										.get("bankrndid");
						String eshopName = ""+((Map<String, Object>)object)
								.get("eshopName");
						String eShopUrl = ""+((Map<String, Object>)object)
								.get("eshopUrl");
						String third_Status = ""+((Map<String, Object>)object)
								.get("third_status");
						third_Status.substring(0, 1);					
						third_Status.substring(2, third_Status.length());
						cparams.put("bankrndid", bankrndid);
						// Only status 1 counts as success. Otherwise msg is shown, or a fixed text
						// when msg is empty. A missing msg becomes the text null and is shown as
						// is.
						if (status.equals("1")) {
							showToast("\ufffd\ufffd\ufffd\ufffd\u0279\ufffd!");
							// The shop name and URL from this reply are forwarded to the success
							// screen.
							toSuccess(eshopName,eShopUrl);
						} else {
							if(msg.equals("")){
								showToast("");
							}else{
								showToast(msg);
							}
						}
					}

					@Override
					public void onResponseFailure(HttpException error,
							String msg) {

					}
				});
	}

	@OnClick(R.id.btn_get_msg_pw)
	public void requestVerifyCode(View v) {
		// The checks run in this order and stop at the first failure, so only one message is
		// shown: empty phone, empty card, phone not a mobile number, empty expiry, then empty
		// etQianming.
		String phone = etPhone.getText().toString().trim();
		String card = cardId.getText().toString().trim();
		String time = etTime.getText().toString().trim();
		String qian = etQianming.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			showToast("");
		} else if (TextUtils.isEmpty(card)) {
			showToast("");
		} else if (!StringUtil.isMobileNO(phone)) {
			showToast("");
		} else if (TextUtils.isEmpty(time)) {
			showToast("");
		} else if (TextUtils.isEmpty(qian)) {
			showToast("");
		} else {
			reqData();
		}

	}

	/** 确认支付 */
	@OnClick(R.id.btn_next)
	public void sure(View v) {
		// Uses the same checks as requestVerifyCode plus a non-empty code. It does not check that
		// a code was requested first.
		String phone = etPhone.getText().toString().trim();
		String card = cardId.getText().toString().trim();
		String time = etTime.getText().toString().trim();
		String qian = etQianming.getText().toString().trim();
		String code = etYanzhen.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			showToast("");
		} else if (TextUtils.isEmpty(card)) {
			showToast("");
		} else if (!StringUtil.isMobileNO(phone)) {
			showToast("");
		} else if (TextUtils.isEmpty(time)) {
			showToast("");
		} else if (TextUtils.isEmpty(qian)) {
			showToast("");
		} else if (TextUtils.isEmpty(code)) {
			showToast("");
		} else {
			configPay();
		}

	}

	/**
	 * A list of orders takes precedence over a single order. The activity finishes, so going back
	 * skips the payment form.
	 */
	private void toSuccess(String eshopName,String eshopUrl) {
		Intent intent = new Intent();
		intent.setClass(this, PaymentSuccessActivity.class);
		if (orders != null) {
			intent.putExtra("orders", (Serializable) orders);
		} else {
			intent.putExtra("order", order);
		}
		intent.putExtra("voucherId", voucherId);
		intent.putExtra("eshopName", eshopName);
		intent.putExtra("eshopUrl",eshopUrl);
		startActivity(intent);
		finish();
	}

	@OnClick(R.id.rl_back)
	public void btnActBackClick(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

}
