/*
 * Runs a phone top-up screen: the user picks one of six fixed amounts and a target number, and
 * submitting posts a charge order. The returned order id goes into an Order that is either sent to
 * PaymentConfirmActivity or answered with a prompt to add a bank card. onCreate injects views,
 * registers the finish receiver, preselects 20, fills the number field from intent extras and
 * starts getBanks. The reply to getBanks sets payWayFlag, which reqCharge reads later, so the
 * outcome of a submit depends on the card query having returned first. A missing login user is
 * sent to LoginActivity with request code 0, and onActivityResult reloads the user for that code.
 */
package com.cysalio.panjintong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.Order;
import com.lorvitro.entity.ServiceType;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lorvitro.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 账单充值
 */
@ContentView(R.layout.bill_payment)
public class BillPayment extends Activity {
	/**
	 * Shared by reqCharge and getBanks; each builds a new map here before filling it rather than
	 * reusing the previous one.
	 */
	private Map<String, Object> requestParams;
	/**
	 * Number from the field, rewritten by watcher2, by the submit handler and by the contact
	 * lookup in onActivityResult.
	 */
	private String phoneNo = "";
	/**
	 * Selected amount as a string, one of "20", "30", "50", "100", "200" or "500"; sent as the
	 * amount parameter and parsed into the order price.
	 */
	private String moneyNo = "";
	private String showMoneyNo = null;
	/**
	 * Starts as the intent's userId, which getBanks sends; the submit handler replaces it with the
	 * logged-in user's id before reqCharge reads it.
	 */
	private String userId = null;
	private UserInfo loginUser;
	private String userPhone = null;
	/**
	 * Created in onCreate before getBanks runs, since getBanks and reqCharge both send their
	 * requests through it.
	 */
	private JsonService js = null;
	/**
	 * 订单ID
	 */
	private String orderId = null;
	// 充值手机号、金额选择的界面
	@ViewInject(R.id.ll_twenty_yuan)
	private RelativeLayout rlDefaultChose;
	/**
	 * Checkmark icons, one per amount; the click handlers keep at most one visible so it marks the
	 * current moneyNo.
	 */
	@ViewInject(R.id.iv_twenty)
	private ImageView ivTwenty;
	@ViewInject(R.id.iv_thirty)
	private ImageView ivThirty;
	@ViewInject(R.id.iv_fifty)
	private ImageView ivFifty;
	@ViewInject(R.id.iv_hundred)
	private ImageView ivHundred;
	@ViewInject(R.id.iv_two_hundred)
	private ImageView ivTwoHundred;
	@ViewInject(R.id.iv_five_hundred)
	private ImageView ivFiveHundred;
	// 账单充值手机号输入框
	@ViewInject(R.id.input_bill_no_et_id)
	private EditText etBillPhone;
	@ViewInject(R.id.show_bill_money_no)
	private TextView tvShowMoney;
	/**
	 * Submit button; its background, and in watcher2 its clickability, follow whether the number
	 * field is empty.
	 */
	@ViewInject(R.id.ll_bp_now_bill_id)
	private LinearLayout llNowBill;
	/**
	 * Card list from the last successful card query; only its size is used, to set payWayFlag.
	 */
	private List<Map<String, Object>> bankList = null;
	/**
	 * 是否已绑定银行卡(Y/N)
	 */
	private String payWayFlag = "N";

	/**
	 * Number passed in the "phoneChose" extra; when present it wins over userPhone when prefilling
	 * the field.
	 */
	private String userPhoneChose=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be injected before defaultChose and the field setup below touch them.
		ViewUtils.inject(this);
		// Paired with unregisterReceiver in onDestroy.
		registeBroadcast();
		// 首先执行,默认点击
		defaultChose();
		js = new JsonService(this);
		// May be null when nobody is logged in; checked below and again on submit.
		loginUser = new UserInfoDao(this).getCurrentLoginUser();
		// 获取用户手机号
		Intent intent = getIntent();
		userId = intent.getStringExtra("userId");
		userPhone = intent.getStringExtra("userPhone");
		userPhoneChose = intent.getStringExtra("phoneChose");
		Log.i("aaaaa", userPhoneChose + "----------userPhoneChose--------");
		// 判断是否从通讯录过来,如果通讯录有值,则提示使用,如果没有值,使用登录时的手机号
		if (userPhone == null && userPhoneChose==null) {
			// Neither extra present: the field stays empty with a hint; otherwise phoneChose takes
			// priority over userPhone.
			etBillPhone.setHint("请输入充值手机号");
		} else {
			if (userPhoneChose != null) {
				etBillPhone.setText(userPhoneChose);
			} else {
				if (userPhone != null) {
					etBillPhone.setText(userPhone);
				}
			}
		}
		
		// 取手机号
		getPhone(etBillPhone.getText().toString().trim());
		// 给文本注册Watcher
		etBillPhone.addTextChangedListener(watcher2);
		// Without a user, LoginActivity is started for request code 0 and onActivityResult reloads
		// loginUser when it returns.
		if (loginUser == null) {
			toNeedLogin();
		}
		//获取绑定信息
		getBanks();
	}

	/**
	 * Sets the submit button's first look from the prefilled text; onCreate needs it because
	 * setText runs before watcher2 is registered, so the watcher never sees that first text. The
	 * button is left clickable in both branches; only the background differs.
	 */
	private void getPhone(String str) {
		if (!TextUtils.isEmpty(str)) {
			llNowBill.setBackgroundResource(R.drawable.bg_login);
			llNowBill.setClickable(true);
		} else {
			llNowBill.setBackgroundResource(R.drawable.bg_login_a);
			llNowBill.setClickable(true);
		}
	}

	// 默认选中20元
	private void defaultChose() {
		// 点击20.默认设置提交的金额为20
		ivTwenty.setVisibility(View.VISIBLE);
		// Matches the state a tap on the 20 tile produces, so submitting without touching the grid
		// sends 20.
		tvShowMoney.setText("20");
		moneyNo = "20";
	}

	/**
	 * One handler for the six amount tiles, the phone book entry, submit and back. Each amount
	 * case first hides the previously marked checkmark, then shows its own and updates moneyNo and
	 * the label; for example, tapping 50 while 20 is marked hides ivTwenty, shows ivFifty and sets
	 * moneyNo to "50".
	 */
	@OnClick({ R.id.ll_twenty_yuan, R.id.ll_thirty_yuan, R.id.ll_fifty_yuan,
			R.id.ll_hundred_yuan, R.id.ll_two_hundred_yuan,
			R.id.ll_five_hundred_yuan, R.id.rl_user_phone_no_book,R.id.ll_bp_now_bill_id,R.id.ll_bp_return_id })
	@SuppressLint("NewApi")
	private void allClick(View view) {
		switch (view.getId()) {
		case R.id.ll_twenty_yuan:
			twentyClick();
			ivTwenty.setVisibility(View.VISIBLE);
			moneyNo = "20";
			tvShowMoney.setText(moneyNo);
			break;
		case R.id.ll_thirty_yuan:
			thirtyClick();
			ivThirty.setVisibility(View.VISIBLE);
			moneyNo = "30";
			tvShowMoney.setText(moneyNo);
			break;
		case R.id.ll_fifty_yuan:
			fiftyClick();
			ivFifty.setVisibility(View.VISIBLE);
			moneyNo = "50";
			tvShowMoney.setText(moneyNo);
			break;
		case R.id.ll_hundred_yuan:
			hundredClick();
			ivHundred.setVisibility(View.VISIBLE);
			moneyNo = "100";
			tvShowMoney.setText(moneyNo);
			break;
		case R.id.ll_two_hundred_yuan:
			twoHundrodClick();
			ivTwoHundred.setVisibility(View.VISIBLE);
			moneyNo = "200";
			tvShowMoney.setText(moneyNo);
			break;
		case R.id.ll_five_hundred_yuan:
			fiveHundrodClick();
			ivFiveHundred.setVisibility(View.VISIBLE);
			moneyNo = "500";
			tvShowMoney.setText(moneyNo);
			break;
		case R.id.ll_bp_now_bill_id:
			Log.i("aaaaa",etBillPhone.getText().toString()+"====etBillPhone====");
			// Read straight from the field so the submit uses the current text.
			phoneNo = etBillPhone.getText().toString().trim();
			if (loginUser == null) {
				toNeedLogin();
			} else {
				// The logged-in user's id replaces the intent value, so the order is placed for
				// the current account.
				userId = loginUser.getUserId();
				// Numbers that StringUtil.isMobileNO rejects stop here with a toast and never
				// reach reqCharge.
				if (!StringUtil.isMobileNO(phoneNo)) {
					Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				} else {
				Log.i("aaaaa", phoneNo+"=="+"m"+"=="+moneyNo);
					reqCharge(phoneNo, moneyNo);
				}
			}
			break;
		case R.id.ll_bp_return_id:
			finish();
			break;
		case R.id.rl_user_phone_no_book:
			// Passes the ids on to the phone book screen and finishes this one, so the chosen
			// amount is not kept.
			Intent intent=new Intent(BillPayment.this,UserPhoneBookShowActivity.class);
			intent.putExtra("userId", userId);
			intent.putExtra("userPhone", userPhone);
			startActivity(intent);
			this.finish();
			break;
		default:
			break;
		}
	}

	// 充值请求
	private void reqCharge(final String phoneNum,final String amount) {
		// 请求充值下单
		requestParams = new HashMap<String, Object>();
		// Posts userId, mobile and amount to the RequestFactory.HFCZ endpoint; userId was set by
		// the submit handler just before.
		requestParams.put("userId", userId);
		requestParams.put("mobile", phoneNum);
		requestParams.put("amount", amount);
		js.httpRequest_old(RequestFactory.HFCZ, requestParams, Map.class,
				new JsonService.OnResponseListener() {

					@SuppressLint("NewApi")
					@Override
					public void onResponseSuccess(Object responseInfo) {
						// A missing orderId becomes "", which takes the else branch and shows the
						// server's msg as a toast; any non-null value is turned into a string.
						orderId = ((Map<String, Object>) responseInfo).get("orderId") == null ? "" : "" + ((Map<String, Object>) responseInfo).get("orderId");
						Log.i("aaaaa","==============orderId============="+orderId);
						if (!TextUtils.isEmpty(orderId)) {
							Order order = new Order();
							order.setOrderId(orderId);
							try {
								// A price that fails to parse is only logged; the order still goes
								// ahead without setPrice having been called.
								order.setPrice(Double.parseDouble(amount));
							} catch (Exception e) {
								Log.i("aaaaa",e.getMessage() + "===================e.printStackTrace()===============");
							}
							order.setCount(1);
							order.setServiceType(ServiceType.Charge);
							Log.i("aaaaa",payWayFlag+"====payWayFlag=2===");
							// "Y" is set only after getBanks saw a non-empty card list; then pay
							// type "3" is attached and the order goes to the confirmation screen.
							// With "N" the user is asked whether to add a card instead, and
							// neither button carries the order onward.
							if (payWayFlag.equals("Y")) {
								order.setPayType(new String[] { "3" });
								toSuccess(order,userId);
							}else{
							AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
									BillPayment.this, 5);
							// Not cancelable, so the user must pick one of the two buttons.
							alertBuilder.setCancelable(false);
							alertBuilder.setMessage(getString(R.string.no_bang_card));
							alertBuilder.setNegativeButton("否",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							alertBuilder.setPositiveButton("是",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The positive button opens the card-binding screen
											// with userId while this screen stays open underneath.
											Intent intent = new Intent(BillPayment.this,PanjinAddBankCardTwo.class);
											intent.putExtra("userId", userId);
											startActivity(intent);
										}
									});
							alertBuilder.show();
								
							}
						} else {
							Toast.makeText(BillPayment.this, ""
									+ ((Map<String, Object>) responseInfo).get("msg"),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onResponseFailure(HttpException error, String msg) {
					}
				});
	}

	/**
	 * Hands the order and user id to PaymentConfirmActivity without finishing this screen;
	 * myReceiver can still close it.
	 */
	private void toSuccess(Order order,String userId) {
		Intent mIntent = new Intent(this, PaymentConfirmActivity.class);
		mIntent.putExtra("order", order);
		mIntent.putExtra("userId", userId);
		this.startActivity(mIntent);
	}

	/**
	 * Hides whichever other checkmark is visible; the else-if chain stops at the first match,
	 * which is enough because the handlers keep at most one mark visible. The five sibling methods
	 * below do the same, each skipping its own mark.
	 */
	private void twentyClick() {
		if (ivThirty.getVisibility() == View.VISIBLE) {
			ivThirty.setVisibility(View.GONE);
		} else if (ivFifty.getVisibility() == View.VISIBLE) {
			ivFifty.setVisibility(View.GONE);
		} else if (ivHundred.getVisibility() == View.VISIBLE) {
			ivHundred.setVisibility(View.GONE);
		} else if (ivTwoHundred.getVisibility() == View.VISIBLE) {
			ivTwoHundred.setVisibility(View.GONE);
		}else if (ivFiveHundred.getVisibility() == View.VISIBLE) {
			ivFiveHundred.setVisibility(View.GONE);
		}
	}

	private void thirtyClick() {
		if (ivTwenty.getVisibility() == View.VISIBLE) {
			ivTwenty.setVisibility(View.GONE);
		} else if (ivFifty.getVisibility() == View.VISIBLE) {
			ivFifty.setVisibility(View.GONE);
		} else if (ivHundred.getVisibility() == View.VISIBLE) {
			ivHundred.setVisibility(View.GONE);
		} else if (ivTwoHundred.getVisibility() == View.VISIBLE) {
			ivTwoHundred.setVisibility(View.GONE);
		}else if (ivFiveHundred.getVisibility() == View.VISIBLE) {
			ivFiveHundred.setVisibility(View.GONE);
		}
	}

	private void fiftyClick() {
		if (ivTwenty.getVisibility() == View.VISIBLE) {
			ivTwenty.setVisibility(View.GONE);
		} else if (ivThirty.getVisibility() == View.VISIBLE) {
			ivThirty.setVisibility(View.GONE);
		} else if (ivHundred.getVisibility() == View.VISIBLE) {
			ivHundred.setVisibility(View.GONE);
		} else if (ivTwoHundred.getVisibility() == View.VISIBLE) {
			ivTwoHundred.setVisibility(View.GONE);
		}else if (ivFiveHundred.getVisibility() == View.VISIBLE) {
			ivFiveHundred.setVisibility(View.GONE);
		}
	}

	private void hundredClick() {
		if (ivTwenty.getVisibility() == View.VISIBLE) {
			ivTwenty.setVisibility(View.GONE);
		} else if (ivThirty.getVisibility() == View.VISIBLE) {
			ivThirty.setVisibility(View.GONE);
		} else if (ivFifty.getVisibility() == View.VISIBLE) {
			ivFifty.setVisibility(View.GONE);
		} else if (ivTwoHundred.getVisibility() == View.VISIBLE) {
			ivTwoHundred.setVisibility(View.GONE);
		}else if (ivFiveHundred.getVisibility() == View.VISIBLE) {
			ivFiveHundred.setVisibility(View.GONE);
		}
	}

	private void twoHundrodClick() {
		if (ivTwenty.getVisibility() == View.VISIBLE) {
			ivTwenty.setVisibility(View.GONE);
		} else if (ivThirty.getVisibility() == View.VISIBLE) {
			ivThirty.setVisibility(View.GONE);
		} else if (ivFifty.getVisibility() == View.VISIBLE) {
			ivFifty.setVisibility(View.GONE);
		} else if (ivHundred.getVisibility() == View.VISIBLE) {
			ivHundred.setVisibility(View.GONE);
		}else if (ivFiveHundred.getVisibility() == View.VISIBLE) {
			ivFiveHundred.setVisibility(View.GONE);
		}
	}
	
	private void fiveHundrodClick() {
		if (ivTwenty.getVisibility() == View.VISIBLE) {
			ivTwenty.setVisibility(View.GONE);
		} else if (ivThirty.getVisibility() == View.VISIBLE) {
			ivThirty.setVisibility(View.GONE);
		} else if (ivFifty.getVisibility() == View.VISIBLE) {
			ivFifty.setVisibility(View.GONE);
		} else if (ivHundred.getVisibility() == View.VISIBLE) {
			ivHundred.setVisibility(View.GONE);
		}else if (ivTwoHundred.getVisibility() == View.VISIBLE) {
			ivTwoHundred.setVisibility(View.GONE);
		}
	}

	/**
	 * Request code 0 comes from toNeedLogin; any other code is treated as a contact pick.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			loginUser = new UserInfoDao(this).getCurrentLoginUser();
		} else {
			//获取返回结果手机号
			if (resultCode == Activity.RESULT_OK) {
				// With RESULT_OK, the data URI points at a contact whose _id is used to query that
				// contact's phone rows.
				ContentResolver reContentResolverol = getContentResolver();
				Uri contactData = data.getData();
				@SuppressWarnings("deprecation")
				Cursor cursor = managedQuery(contactData, null, null, null, null);
				cursor.moveToFirst();
				String num = cursor.getString(cursor.getColumnIndex("_id"));
				Cursor phone = reContentResolverol.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + num, null, null);
				// Each number overwrites the field in turn, so a contact with two numbers leaves
				// the second one; each setText also runs watcher2.
				while (phone.moveToNext()) {
					phoneNo = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					etBillPhone.setText(phoneNo);
				}
			}
		}
	}

	
	/**
	 * Shows a login prompt and starts LoginActivity with request code 0, the code onActivityResult
	 * checks to reload loginUser.
	 */
	private void toNeedLogin() {
		Toast.makeText(this, getString(R.string.toast_pleaselogin),
				Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(this, LoginActivity.class);
		startActivityForResult(intent, 0);
	}
	
	/**
	 * Queries bound bank cards with marked "get_card_query" and the intent's user id wrapped in a
	 * JSON string.
	 */
	private void getBanks() {
		try {
			requestParams = new HashMap<String, Object>();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("user_id", userId);
			requestParams.put("marked", "get_card_query");
			requestParams.put("jsonStr", jsonObject.toString());
			
			js.httpRequest_old(0, "http://203.0.113.10:19003/supayservice/YeePayBankCard",
					requestParams, Map.class,
					new JsonService.OnResponseListener() {

						@Override
						public void onResponseSuccess(Object responseInfo) {
							String return_code = "" + ((Map<String, Object>)responseInfo).get("return_code");
							// Only return code "0000" is acted on; other codes, an empty list or a
							// failure leave payWayFlag unchanged.
							if (return_code.equals("0000")) {
								bankList = (List<Map<String, Object>>) ((Map<String, Object>)responseInfo).get("list");
								if(bankList!=null&&bankList.size()>0){
									payWayFlag = "Y";
								}
								Log.i("aaaaa",payWayFlag+"====payWayFlag====");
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
	
	// 账单充值输入框文本Watcher
	private TextWatcher watcher2 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Every edit updates phoneNo and disables the submit button when the trimmed text is
			// empty, e.g. a field holding only spaces.
			phoneNo = etBillPhone.getText().toString().trim();
			if (TextUtils.isEmpty(phoneNo)) {
				llNowBill.setBackgroundResource(R.drawable.bg_login_a);
				llNowBill.setClickable(false);
			} else {
				llNowBill.setBackgroundResource(R.drawable.bg_login);
				llNowBill.setClickable(true);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	};
	/**
	 * 注册广播
	 */
	private void registeBroadcast() {
		// Listens for the "finish" action; myReceiver decides which of those broadcasts close the
		// screen.
		IntentFilter mfIntentFilter = new IntentFilter();
		mfIntentFilter.addAction("finish");
		this.registerReceiver(myReceiver, mfIntentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Must match the registration in onCreate, since unregistering a receiver that was never
		// registered throws.
		this.unregisterReceiver(myReceiver);
	}

	/**
	 * 广播
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes only when the broadcast carries paySuccess equal to 5; a missing extra reads
			// as 0 and is ignored.
			if (intent.getIntExtra("paySuccess", 0) == 5) {
				finish();
			}
		}
	};
}
