/*
 * Shows the payment confirmation screen for one order or a list of orders and pays with the user's
 * first bound bank card after asking for a payment password. onCreate fetches the card list; its
 * success callback fills bankLists and calls refAdapter, which selects the first card, sets
 * payTypeId to "3" and enables submit. Submit opens a password dialog, and confirming calls pay,
 * which chains two requests: an order settlement post, then a card payment request carrying the
 * returned order number and the password. The enabled state of btnSubmit guards against repeated
 * submission and is restored on most failure paths.
 */
package com.cysalio.panjintong;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.lorvitro.adapter.MySimpleAdapter;
import com.lorvitro.adapter.QuickPaymentAdapter;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.Order;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.receiver.FinishBroadcastReceiver;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.PasswordDialog;
import com.lorvitro.utils.RequestFactory;
import com.lorvitro.view.MyInputDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The TargetApi level matches the AlertDialog constructor that takes a theme, which pay uses for
 * the 0007 result.
 */
@ContentView(R.layout.activity_payment_confirm)
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PaymentConfirmActivity extends AbActivity  {
	public static final String TAG = "PaymentConfirmActivity";

	@ViewInject(R.id.tv_pc_name)
	private TextView unitTitle;
	@ViewInject(R.id.tv_unit_price)
	private TextView unitPrice;
	@ViewInject(R.id.tv_unit_price_tips)
	private TextView unitPriceTips;
	@ViewInject(R.id.tv_count)
	private TextView unitCount;
	@ViewInject(R.id.tv_total_price)
	private TextView totalPrice;

	@ViewInject(R.id.quick_payment)
	private ListView lvbank;
	@ViewInject(R.id.pc_payment_lv)
	private ListView paymentLv;

	/**
	 * Rows shown in paymentLv, rebuilt by refAdapter with a single card entry; pay reads the card
	 * id from index 0.
	 */
	private List<Map<String, Object>> mapWays;

	private Map<String, Object> params;
	private int[] payIcons = new int[] {
			R.drawable.zhifubao_h,R.drawable.icon_zfbzf, R.drawable.icon_wxzf, R.drawable.card_12345,
			R.drawable.huafei_h,R.drawable.jifen_h
			};
	/**
	 * Stays null until refAdapter copies the row's "id" (3) into it as "3"; pay does nothing else
	 * unless it equals "3".
	 */
	private String payTypeId;
	private MySimpleAdapter<Map<String, Object>> adapter;

	@ViewInject(R.id.ll_banklist_zero)
	private LinearLayout llBankMessage;
	@ViewInject(R.id.tv_banklist_zero)
	private TextView tvBankMessage;

	@ViewInject(R.id.submit)
	private Button btnSubmit;
	private UserInfo loginUser;
	private QuickPaymentAdapter qpAdapter;
	private MyInputDialog dialog;
	private Order order;
	private List<Order> orders;

	/**
	 * Taken from the "userId" extra, else from the logged-in user; sent in the card query and the
	 * payment request.
	 */
	private String userId = null;
	
	private JsonService js;
	private String voucherId;
	private List<Map<String, Object>> bankList = null;
	/**
	 * Each successful card query appends to this list and nothing clears it.
	 */
	private List<Map<String, Object>> bankLists = new ArrayList<Map<String, Object>>();
	private boolean choseFlag = false;
	private String chosePayBank = "N";
	private String[] names = null; 
	/**
	 * Never reassigned in this class, so refAdapter always copies the first card.
	 */
	private int bIndex = 0;
	private LayoutInflater inflater = null;
	
	private String passWord = null;
	private PasswordDialog pwdDialog = null;
	
	private FinishBroadcastReceiver receiver;
	private String pay = "N";
	private RequestParams rparams;
	
	private String mUniScore;
	
	private String mPhoneFare;
	
	private String mSumoney;
	
	private int touch = 0;
	
	
	/*** 
	 *****************  微信支付相关 *****************
	 * ***/
	private Map<String, String> resultunifiedorder;
	private StringBuffer sb;
	private IWXAPI api;
	private PayReq req;    
    
    
	/**
	 * ViewUtils.inject must run before btnSubmit is touched. registeBroadcast can register
	 * myReceiver here because field initializers have already run at construction.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		registeBroadcast();
		names = this.getResources().getStringArray(R.array.name_pays);  
		inflater = LayoutInflater.from(this);
		regToWx();
		js = new JsonService(PaymentConfirmActivity.this);
		params = new HashMap<String, Object>();
		cmParams = new HashMap<String, Object>();
		mapWays = new ArrayList<Map<String, Object>>();
		loginUser = new UserInfoDao(this).getCurrentLoginUser();
		// 防止未选择金额就点空处提交，控制确定按钮是否为灰色
		btnSubmit.setEnabled(false);
		Intent intent = this.getIntent();
		//获取登录进来的账户id
		
		userId = intent.getStringExtra("userId");
		if (userId == null && loginUser != null) {
			userId = loginUser.getUserId();
		}
		// The userId must be resolved above before this call, since it goes into the card query.
		getBankList(userId);
		initView(intent);
		receiver = new FinishBroadcastReceiver();
		// Registered with a custom action and unregistered together with myReceiver in onDestroy.
		registerReceiver(receiver, new IntentFilter("com.lorvitro.sopaylife.finish_broadcast"));
	}

    /**
     * Builds the reusable PayReq and registers the app id with the WeChat SDK; sendPayReq fills
     * and sends that same request object.
     */
    private void regToWx() {
    	req = new PayReq();
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
    }
    
	/**
	 * Fills the PayReq with the fixed app and partner ids, the caller's prepay id, nonce,
	 * timestamp and signature, and the fixed package value, then sends it through api.
	 */
	private void sendPayReq(String prepayId,String nonceStr,String timeStamp,String sign) {
        req.appId = "YOUR_WX_APP_ID";
        req.partnerId = "YOUR_WX_PARTNER_ID";
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;
        api.sendReq(req);  
    }
    
	@SuppressWarnings("unchecked")
	private void initView(Intent intent) {
		// Expects either an "order" extra or an "orders" list. A single order shows its price
		// unchanged; a list shows getTotalPirce, which multiplies each price by its count.
		loginUser = new UserInfoDao(this).getCurrentLoginUser();
		order = (Order) intent.getSerializableExtra("order");
		orders = (List<Order>) intent.getSerializableExtra("orders");
		// Example: a single order priced 12.5 gives the text "12.5 元".
		totalPrice.setText(new StringBuilder().append(order != null ? order.getPrice() : getTotalPirce(orders)).append(" 元").toString());
		if(order != null && order.getPayType() != null && order.getPayType().length == 3){
			inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.activity_payment_confirm_item, null);
			LinearLayout ll = (LinearLayout)view.findViewById(R.id.ll_show_pay_ways);
			ll.setVisibility(View.VISIBLE);
		}
		voucherId = intent.getStringExtra("voucherId");
	}
	@OnClick(R.id.btn_act_back)
	public void btnActBackClick(View v){
		finish();
	}
	/**
	 * Submit disables itself at once so a second tap cannot open another dialog. Cancel enables it
	 * again. Confirming with an empty password keeps the dialog open with an error.
	 */
	@OnClick(R.id.submit)
	public void btnSubmitClick(View v){
		Log.i("aaaaa", "=================btnSubmitClick=============");
		btnSubmit.setEnabled(false);
		pwdDialog = new PasswordDialog(this);
		pwdDialog.setCancelable(false);
		pwdDialog.setTitle("支 付 密 码");
		pwdDialog.setNegativeButton(new View.OnClickListener() {//取消
			@Override
			public void onClick(View arg0) {
				pwdDialog.dismiss();
				btnSubmit.setEnabled(true);
			}
		});
		pwdDialog.setPositiveButton(new View.OnClickListener() {//确定
			@Override
			public void onClick(View arg0) {
				String pwd = pwdDialog.getEditText();
				if(TextUtils.isEmpty(pwd)){
					pwdDialog.setEditextErrorMessage("请输入密码");
				}else{
					btnSubmit.setEnabled(false);
					pay(pwd,pwdDialog);
					// The dialog is dismissed as soon as the request starts; the same dialog is
					// passed to pay so that the 0007 branch can dismiss it too.
					pwdDialog.dismiss();
				}
			}
		});						
		// Opens phone verification in update mode with the logged-in user's id and user name as
		// the phone number.
		pwdDialog.setForgetpwdButton(new View.OnClickListener() {//忘记密码
			@Override
			public void onClick(View arg0) {
				String phone = loginUser.getUserName();
				String userId = loginUser.getUserId();
				Intent intent = new Intent(PaymentConfirmActivity.this, PhoneVerification.class);
				intent.putExtra("update", 1);
				intent.putExtra("userId", userId);
				intent.putExtra("phoneNo", phone);
				startActivity(intent);
			}
		});
		// 密码框中文本框的监听
		pwdDialog.setTextChangedListener(new TextWatcher() {//密码监听
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String pwd = pwdDialog.getEditText();
				if(pwd.length() != 6){
					pwdDialog.setEditextErrorMessage("密码长度错误");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				String pwd = pwdDialog.getEditText();
				if(pwd.length() != 6){
					pwdDialog.setEditextErrorMessage("密码长度错误");
				}
			}
		});
	}
	/**
	 * Only payTypeId "3" is handled; any other non-empty value does nothing and leaves submit
	 * disabled. An "orders" list takes precedence over a single order. Example: orders with ids A
	 * and B give orderId "A,B", and the total comes from getTotalPirce.
	 */
	private void pay(final String pwdPay, final PasswordDialog passwordDialog) {
		if(payTypeId != null && !TextUtils.isEmpty(payTypeId)){
			if(payTypeId.equals("3")){//第三方支付
				rparams = new RequestParams();
				if(orders != null){
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < orders.size(); i++) {
						sb.append(orders.get(i).getOrderId());
						if (i != orders.size() - 1) {
							sb.append(",");
						}
					}
					rparams.addBodyParameter("orderId", sb.toString());
					rparams.addBodyParameter("totalPrice", getTotalPirce(orders) + "");
				}else if(order != null){
					Log.i("aaaaa", "order = "+order.toString());
					Log.i("aaaaa", "orderId = "+order.getOrderId());
					rparams.addBodyParameter("orderId", order.getOrderId());
					rparams.addBodyParameter("totalPrice", order.getPrice() + "");
				}
				// The pay value is "3" followed by the card id, e.g. card id 17 gives "317".
				rparams.addBodyParameter("pay", "3" + mapWays.get(0).get("cardId"));
				rparams.addBodyParameter("ostype", "2");
				rparams.addBodyParameter("submit", "1");
				// This uses the logged-in user's id, while the second request uses the userId
				// field, which may come from the intent extra.
				rparams.addBodyParameter("userId", loginUser.getUserId());
				js.requestPost(RequestFactory.DDJS, rparams, new JsonService.OnResponseListener() {
					@Override
					public void onResponseSuccess(Object o) {
						Log.i("aaaaa", "成功===============================");
						// Prefixing "" turns a missing key into the text "null", so the equals
						// checks below never see a null.
						String status = "" + ((Map<String, Object>)o).get("status");
						String msg = "" + ((Map<String, Object>)o).get("msg");
						String url = "" + ((Map<String, Object>)o).get("url");
						// The key is read as "orderi_id", exactly as spelled here; a missing key
						// yields the order number "null".
						String orderNo = "" + ((Map<String, Object>)o).get("orderi_id");
						Log.i("aaaaa", "成功========status===================="+status);
						// Status "1" means the orders were accepted and the card payment may be
						// requested; any other status shows the server message and re-enables
						// submit.
						if(status.equals("1")){
							try {
								
								// This replaces the shared params map; getBankList also reassigns
								// it before each of its requests.
								params = new HashMap<String, Object>();
							    JSONObject json = new JSONObject();
							    json.put("user_id", userId);
							    json.put("order_id", orderNo);
							    json.put("card_pay_password", pwdPay);
							    Log.i("aaaaa", "成功========orderNo================="+orderNo);
							    params.put("marked", "paymentRequestCysalio");
							    params.put("jsonStr", json.toString());
								// Sends the user id, the server's order number and the entered
								// password as a JSON string under "jsonStr".
								js.httpRequest_old(0,"http://203.0.113.10:19003/supayservice/YeePayBankCard", params, Map.class,
								new JsonService.OnResponseListener() {
									@Override
									public void onResponseSuccess(Object o) {
										String resultCode = "" + ((Map<String, Object>)o).get("result_code");
										String message = "" + ((Map<String, Object>)o).get("result_msg");
										Log.i("aaaaa", o+"成功====map====resultCode================="+resultCode);
										// 0000 opens CozyShowActivity with paySuccess 1. Codes
										// 0001 to 0004 and 0006 toast the message and re-enable
										// submit. 0005 additionally opens SetPayPasswordActivity.
										// 0007 keeps submit disabled and offers password recovery.
										// Any other code changes nothing, so submit stays
										// disabled.
										if(resultCode.equals("0000")){
											Intent intent = new Intent(PaymentConfirmActivity.this, CozyShowActivity.class);
											intent.putExtra("userId", userId);
											intent.putExtra("paySuccess", 1);
											startActivity(intent);
										}else if(resultCode.equals("0001")){
											Log.i("aaaaa", "==1=======PaymentConfirmActivity========="+message);
											Toast.makeText(PaymentConfirmActivity.this, message, Toast.LENGTH_SHORT).show();
											btnSubmit.setEnabled(true);
										}else if(resultCode.equals("0002")){
											Log.i("aaaaa", "==2=======PaymentConfirmActivity========="+message);
											Toast.makeText(PaymentConfirmActivity.this, message, Toast.LENGTH_SHORT).show();
											btnSubmit.setEnabled(true);
										}else if(resultCode.equals("0003")){
											Toast.makeText(PaymentConfirmActivity.this, message, Toast.LENGTH_SHORT).show();
											btnSubmit.setEnabled(true);
										}else if(resultCode.equals("0004")){
											Toast.makeText(PaymentConfirmActivity.this, message, Toast.LENGTH_SHORT).show();
											btnSubmit.setEnabled(true);
										}else if(resultCode.equals("0005")){
											Toast.makeText(PaymentConfirmActivity.this, message, Toast.LENGTH_SHORT).show();
											btnSubmit.setEnabled(true);
											Intent intent = new Intent(PaymentConfirmActivity.this, SetPayPasswordActivity.class);
											intent.putExtra("update", 1);
											intent.putExtra("userId", userId);
											intent.putExtra("prompt", 1);
											intent.putExtra("pwdFalg", 1);
											startActivity(intent);
										}else if(resultCode.equals("0006")){
											Toast.makeText(PaymentConfirmActivity.this, message, Toast.LENGTH_SHORT).show();
											btnSubmit.setEnabled(true);
										}
										else if(resultCode.equals("0007")){
											Toast.makeText(PaymentConfirmActivity.this, message, Toast.LENGTH_SHORT).show();
											passwordDialog.dismiss();
											btnSubmit.setEnabled(false);
											AlertDialog.Builder dialog = new AlertDialog.Builder(PaymentConfirmActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
											dialog.setCancelable(false);
											dialog.setMessage(message);
											dialog.setPositiveButton("立即找回", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													String phone = loginUser.getUserName();
													String userId = loginUser.getUserId();
													Intent intent = new Intent(PaymentConfirmActivity.this, PhoneVerification.class);
													intent.putExtra("update", 1);
													intent.putExtra("userId", userId);
													intent.putExtra("phoneNo", phone);
													startActivity(intent);
												}
											});
											dialog.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											});
											dialog.show();
										}
									}

									@Override
									public void onResponseFailure(HttpException error, String msg) {
										showToast(R.string.login_failed);
										btnSubmit.setEnabled(true);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							showToast(msg);
							btnSubmit.setEnabled(true);
						}
					}
					@Override
					public void onResponseFailure(HttpException error, String msg) {
						Log.e(TAG, "失败");
						showToast(R.string.login_failed);
						btnSubmit.setEnabled(true);
					}

				});
			}
		}else{
			showToast("请选择支付方式");
		}
	}
	
	// 汇总的是当前的订单列表字段，而非传入的参数
	private double getTotalPirce(List<Order> orders) {
		// Accumulates through BigDecimal so each price times count is added in decimal. Example:
		// 19.9 × 3 gives 59.7, then adding 0.1 × 1 gives 59.8 rather than a binary rounding
		// remainder.
		double sumPrice = 0;
		for (Order order : this.orders) {
			sumPrice = BigDecimal.valueOf(sumPrice).add(BigDecimal.valueOf(order.getPrice())
					.multiply(BigDecimal.valueOf(order.getCount()))).doubleValue();
		}
		return sumPrice;
	}

	/**
	 * Sums the item counts, e.g. counts 2 and 3 give 5.
	 */
	private int getTotalSize(List<Order> orders) {
		int totalSize = 0;
		for(int i = 0; i < orders.size(); i++){
			totalSize = totalSize + orders.get(i).getCount();
		}
		return totalSize;
	}
	/**
	 * With an empty bankLists nothing changes, so payTypeId stays null and submit stays disabled.
	 * Otherwise it marks the first card as chosen, builds one row from card bIndex with id 3, and
	 * sets payTypeId to "3". The adapter is created on the first call only.
	 */
	private void refAdapter() {
		mapWays = new ArrayList<Map<String, Object>>();
		Log.i("aaaaa", "-----1---3---5----7----9----------"+bankLists);
		Log.i("aaaaa", "bankLists.size() = "+bankLists.size());
		//----------一个银行卡的时候---------------
		if(bankLists.size() >= 1){
			payTypeId = "";
			bankLists.get(0).put("chose", true);
			btnSubmit.setEnabled(true);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cardId", bankLists.get(bIndex).get("cardId"));
			map.put("name", bankLists.get(bIndex).get("name"));
			// getBankImageId returns an index into the same ordering that initBankImages builds
			// here; an unknown bank code gives index 0.
			map.put("image", initBankImages()[getBankImageId(bankLists.get(bIndex).get("bankCode")+"")]);
			map.put("detail", bankLists.get(bIndex).get("detail"));
			map.put("ischecked", "true");
			map.put("id", 3);
			map.put("cardType", bankLists.get(bIndex).get("cardType"));
			map.put("phoneNo", bankLists.get(bIndex).get("phoneNo"));
			mapWays.add(map);
			mapWays.get(0).put("ischecked", "true");
			payTypeId = mapWays.get(0).get("id") + "";
			if(adapter == null){
				adapter = new MySimpleAdapter<Map<String, Object>>(PaymentConfirmActivity.this, mapWays, R.layout.activity_payment_confirm_item, new String[] { "image", "name", "detail",
						"ischecked" }, new int[] { R.id.pc_item_img, R.id.pc_item_title, R.id.pc_item_subtitle,
						R.id.pc_item_selected });
				paymentLv.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Queries the cards bound to userId. A return_code of "0000" converts each "list" entry into a
	 * row map with the keys refAdapter reads; any other code toasts result_msg.
	 */
	private void getBankList(String userId) {
		try {
			params = new HashMap<String, Object>();
		    JSONObject json = new JSONObject();
		    json.put("user_id", userId);
		    params.put("marked", "get_card_query");
		    params.put("jsonStr", json.toString());
			js.httpRequest_old(0,"http://203.0.113.10:19003/supayservice/YeePayBankCard", params, Map.class,
			new JsonService.OnResponseListener() {
				@Override
				public void onResponseSuccess(Object o) {
					String returnCode = "" + ((Map<String, Object>)o).get("return_code");
					String message = "" + ((Map<String, Object>)o).get("result_msg");
					if(returnCode.equals("0000")){
						bankList = (List<Map<String, Object>>) ((Map<String, Object>)o).get("list");
						for (int i = 0; i < bankList.size(); i++) {
							String bankName = "" + bankList.get(i).get("bank_name");
							String cardId = "" + bankList.get(i).get("card_id");
							// The displayed detail is the part of card_no after the first '#'.
							String endNo = getStr("" + bankList.get(i).get("card_no"));
							String cardType = "" + bankList.get(i).get("card_type");
							Log.i("aaaaa", "aaaaaaaa============" + cardType);
							String phoneNo = "" + bankList.get(i).get("phone");
							String bankCode = "" + bankList.get(i).get("bank_code");
							Map<String, Object> bankMap = new HashMap<String, Object>();
							// This placeholder image is not used for display; refAdapter picks the
							// image from bankCode.
							bankMap.put("image", R.drawable.img_gonghang);
							bankMap.put("name", bankName);
							bankMap.put("detail", endNo);
							bankMap.put("ischecked", "false");
							bankMap.put("cardId", cardId);
							bankMap.put("cardType", cardType);
							bankMap.put("phoneNo", phoneNo);
							bankMap.put("bankCode", bankCode);
							bankLists.add(bankMap);
						}
						Log.i("aaaaa", "==============bankLists===========asdadadada======="+bankLists.size());
						refAdapter();
					}else{
						Toast.makeText(PaymentConfirmActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onResponseFailure(HttpException error, String msg) {
					showToast("银行卡列表获取失败，请稍后重试");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private Map<String, Object> cmParams;


	/**
	 * Unregisters both receivers registered in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		unregisterReceiver(myReceiver);
	}


	/**
	 * Hashes the UTF-8 bytes with MD5 and returns 32 lowercase hex characters. Any exception makes
	 * it return null.
	 */
	public static String getMD5ofStr(String origString) {
		String origMD5 = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.reset();
			md5.update(origString.getBytes("UTF-8"));
			byte[] result = md5.digest();
			origMD5 = byteArray2HexStr(result);
			origMD5 = origMD5.toLowerCase();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return origMD5;
	}
	/**
	 * Masking with 0xFF turns a signed byte into 0–255 so it prints as two hex digits. Example: -1
	 * gives "ff" and 10 gives "a", padded to "0a".
	 */
	private static String byteArray2HexStr(byte[] bs) {
		StringBuilder md5StrBuff = new StringBuilder();
		for (int i = 0; i < bs.length; i++) {
			if (Integer.toHexString(0xFF & bs[i]).length() == 1)
				md5StrBuff.append("0").append(Integer.toHexString(0xFF & bs[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & bs[i]));
		}
		return md5StrBuff.toString();
	}
	
	/**
	 * Opens the add-card screen with the user id and code 11, then finishes this screen instead of
	 * refreshing its card list.
	 */
	@OnClick(R.id.tv_tianjiaka)
	private void tvClick(View v){
		Intent intent = new Intent(PaymentConfirmActivity.this, PanjinAddBankCardTwo.class);
		intent.putExtra("pcato", 11);
		intent.putExtra("userId", userId);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Expects at least one '#' in the input and returns the segment after the first one. Example:
	 * "x#1234#y" gives "1234".
	 */
	private String getStr(String str){
		String strd = "";
		strd = str.split("#")[1];
		return strd;
	}

    /**
     * Listens for the plain action "finish"; myReceiver then decides from the extra whether to
     * close.
     */
    private void registeBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("finish");
        registerReceiver(myReceiver, filter);
    }
    /**
     * Only a paySuccess extra of 5 finishes this screen; a missing extra reads as 0 and is
     * ignored.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	switch (intent.getIntExtra("paySuccess", 0)) {
        	case 5:
        		PaymentConfirmActivity.this.finish();
        		break;		
        	default:
        		break;
        	}
        }
    };
    /**
     * A new array is built on each call. Its order must stay in step with getBankImageId, whose
     * returned index refAdapter uses to pick from a fresh copy.
     */
    private int[] initBankImages() {
        return new int[]{R.drawable.bank_abc, R.drawable.bank_bcom,
                R.drawable.bank_bea, R.drawable.bank_bjrcb, R.drawable.bank_bccb,
                R.drawable.bank_boc, R.drawable.bank_cbhb, R.drawable.bank_ccb,
                R.drawable.bank_ceb, R.drawable.bank_cib, R.drawable.bank_citic,
                R.drawable.bank_cmb, R.drawable.bank_cmbc, R.drawable.bank_czb,
                R.drawable.bank_gdb, R.drawable.bank_gzcb,
                R.drawable.bank_gzrcc, R.drawable.bank_hsb,
                R.drawable.bank_hxb, R.drawable.bank_hzb, R.drawable.bank_icbc,
                R.drawable.bank_nbcb, R.drawable.bank_njcb, R.drawable.bank_pab,
                R.drawable.bank_post, R.drawable.bank_sdb, R.drawable.bank_shb,
                R.drawable.bank_shrcc, R.drawable.bank_spdb,};
    }

    /**
     * A resource name ends in "drawable/bank_icbc", so splitting on '_' gives "icbc" at index 1,
     * which is compared to the bank code ignoring case. Example: bank code "ICBC" returns 20; no
     * match returns 0. The View exists only to reach the resources.
     */
    private int getBankImageId(String bankId) {
        final int[] bankImgs = initBankImages();
        View view = new View(this);
        for (int i = 0; i < bankImgs.length; ++i) {
            int id = bankImgs[i];
            if (bankId.equalsIgnoreCase(view.getResources().getResourceName(id).split("[_]")[1])) { return i; }
        }
        return 0;
    }
}
