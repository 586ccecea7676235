/*
 * Collects cardholder details for a bank card number that arrives in the launching Intent, then
 * registers the card with a server and moves on to the next screen. Text watchers keep the next
 * button enabled only while the required fields are non-empty. nextClick then checks their formats
 * and calls requestPost, which chains a second request when the first one succeeds. When
 * flagIntent is 9, the name and ID section is hidden, and the owner name and ID number come from
 * the Intent instead. A receiver registered in onCreate and unregistered in onDestroy closes the
 * screen when a matching broadcast arrives.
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
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvitro.utils.BangCardMessageDialog;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.JsonService.OnResponseListener;
import com.lorvitro.utils.PhoneStateMessageDialog;
import com.lorvitro.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The layout named here is set, and the ViewInject fields are bound, only when ViewUtils.inject
 * runs in onCreate, so no view field may be used before that call.
 */
@ContentView(R.layout.write_bank_message)
public class WriteBankMessageActivity extends Activity {

	// 银行协议
	@ViewInject(R.id.wm_cb_id)
	private CheckBox cbAgree;// 是否选中
	/**
	 * Mirrors the checkbox through its change listener; nextClick requires both this flag and
	 * cbAgree.isChecked() before sending anything.
	 */
	private Boolean flagChose = false;// 是否选中

	/**
	 * Dialogs are kept in fields so that their own dismiss listeners can reach them; each prompt
	 * tap replaces the previous instance.
	 */
	private BangCardMessageDialog dialog;
	private PhoneStateMessageDialog dialogPhone;
	private PhoneStateMessageDialog messageDialog;

	@ViewInject(R.id.wm_tv_card_type)
	private TextView tvBankType;

	// 用户输入框===========================
	@ViewInject(R.id.wm_et_userName)
	private EditText etUserName;
	@ViewInject(R.id.wm_et_uid_num)
	private EditText etUid;
	@ViewInject(R.id.wm_et_phone_num)
	private EditText etPhoneNum;
	@ViewInject(R.id.wm_et_validity_period)
	private EditText etValidityPeriod;
	@ViewInject(R.id.wm_et_validity_period_end_three_num)
	private EditText etEndThreeNo;

	@ViewInject(R.id.rl_validity_period)
	private LinearLayout rlValidityPeriod;
	// 下一步button
	@ViewInject(R.id.wm_next_step_btn_id)
	private Button btnNext;
	@ViewInject(R.id.line_iv_id)
	private ImageView ivLine;
	@ViewInject(R.id.iv_iv_phone_id)
	private ImageView ivPhoneUpLine;
	@ViewInject(R.id.prompt_write_user_message_tv_id)
	private LinearLayout llPrompt;

	@ViewInject(R.id.ll_input_user_message_id)
	private LinearLayout llUserMessage;

	@ViewInject(R.id.chose_bank_type)
	private LinearLayout layoutBankType;
	/**
	 * Sent as card_no; read from the "bankNum" extra when flagIntent is 9 and from "bankCardNum"
	 * otherwise.
	 */
	private String bankNum = "";// 银行卡号
	/**
	 * Four characters, month first and then year: "0826" splits into month 8 and year 26.
	 */
	private String validityPeriodTime;// 有效期的时间
	/**
	 * Starts at 0, so the year-below-15 check in nextClick rejects the expiry until a
	 * four-character value has been parsed.
	 */
	private int validityPeriodYear = 0;
	/**
	 * Parsed only in the flagIntent 9 branch of writeUserMessageNextBtnState, and only when the
	 * expiry is exactly four characters long.
	 */
	private int validityPeriodMonth;
	private String userId;
	private String cardEndThreeNo;// 信用卡安全码
	private JsonService js;// 封装请求网络方法
	/**
	 * Rebuilt for each request; it carries an operation name under "marked" and the JSON body
	 * under "jsonStr".
	 */
	private Map<String, Object> requsetParams = null;// 请求参数

	private String userName = "";// 用户名称

	private String uId;// 身份证号
	private String phoneNo;// 手机号码
	/**
	 * Tracks the toggle state of the agreement row on its own, apart from the checkbox's actual
	 * state.
	 */
	private boolean llFlag = false;
	private String uName = "";

	/**
	 * The ID number taken from the Intent's "uId" extra in mode 9; it is sent as cert_no in place
	 * of a typed ID.
	 */
	private String promptUId = "";
	/**
	 * Selects the mode; 9 hides the name and ID inputs, and any other value requires them.
	 */
	private int flagIntent = 0;

	private JSONObject object = null;

	/**
	 * When this is 1, a successful binding passes bangCardSuccess 2 to the next screen, and
	 * otherwise 1; it is also forwarded to SetPayPasswordActivity.
	 */
	private int payQRCodeBangCard = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the views are injected; onDestroy unregisters it, so the two calls
		// stay paired.
		registeBroadcast();
		ViewUtils.inject(this);
		// Stays disabled until the shared watcher sees every required field filled.
		btnNext.setEnabled(false);

		// These watchers insert display spaces; getUid and getPhoneNo strip them again before any
		// validation or sending.
		fillUidNumSpeace(etUid);
		fillTelSpeace(etPhoneNum);
		js = new JsonService(WriteBankMessageActivity.this);

		cbAgree.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						flagChose = isChecked;
					}
				});

		Intent intent = this.getIntent();
		userId = intent.getStringExtra("userId");

		payQRCodeBangCard = intent.getIntExtra("payQRCodeBangCard", 0);
		flagIntent = intent.getIntExtra("flagIntent", 0);

		if (flagIntent == 9) {

			llUserMessage.setVisibility(View.GONE);
			llPrompt.setVisibility(View.GONE);
			ivLine.setVisibility(View.GONE);
			ivPhoneUpLine.setVisibility(View.GONE);

			// In mode 9 the card number arrives under a different extra key than in the other
			// mode.
			bankNum = intent.getStringExtra("bankNum");
			promptUId = intent.getStringExtra("uId");
			Log.i("aaaaa", "====promptUId===" + promptUId);
		} else {
			bankNum = intent.getStringExtra("bankCardNum");
		}

		// Read in both modes, but only the mode 9 request uses it as the owner name.
		uName = intent.getStringExtra("uName");

		// 监听，信用卡输入内容，判断下一步按钮状态
		if (rlValidityPeriod.getVisibility() == View.VISIBLE) {
			etVerificat(etUserName, etUid, etPhoneNum, etEndThreeNo,
					etValidityPeriod);
		} else {
			etVerificat(etUserName, etUid, etPhoneNum, null, null);
		}

	}

	@OnClick(R.id.use_agree_message_ll)
	private void llClick(View v) {
		// Toggles by llFlag rather than by the checkbox state; setChecked fires the checkbox
		// listener, which updates flagChose.
		if (!llFlag) {
			cbAgree.setChecked(true);
			llFlag = true;
		} else {
			cbAgree.setChecked(false);
			llFlag = false;
		}
	}

	// 切换卡类型：信用卡填有效期和安全码，借记卡不填
	@OnClick(R.id.chose_bank_type)
	private void choseBankType(View v) {
		// credit is true when the row is currently hidden, so a tap on a hidden row shows it and
		// sets the label to 信用卡; the button state is then re-evaluated because the set of required
		// fields has changed.
		boolean credit = rlValidityPeriod.getVisibility() != View.VISIBLE;
		rlValidityPeriod.setVisibility(credit ? View.VISIBLE : View.GONE);
		tvBankType.setText(credit ? "信用卡" : "借记卡");
		writeUserMessageNextBtnState();
	}

	/**
	 * The phone field is watched in both modes; name and ID are watched only outside mode 9, where
	 * those inputs are visible. The null arguments are reached only inside visibility checks that
	 * are false for that call.
	 */
	private void etVerificat(final EditText etUserName, EditText etUid,
			final EditText etPhoneNum, final EditText etEndThreeNo,
			final EditText etValidityPeriod) {

		etPhoneNum.addTextChangedListener(watcher);
		if (flagIntent == 9) {
			if (rlValidityPeriod.getVisibility() == View.VISIBLE) {
				etEndThreeNo.addTextChangedListener(watcher);
				etValidityPeriod.addTextChangedListener(watcher);
			}
		} else {
			etUserName.addTextChangedListener(watcher);
			etUid.addTextChangedListener(watcher);
			if (rlValidityPeriod.getVisibility() == View.VISIBLE) {
				etEndThreeNo.addTextChangedListener(watcher);
				etValidityPeriod.addTextChangedListener(watcher);
			}

		}

	}

	// 监听,判断下一步按钮状态
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			writeUserMessageNextBtnState();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			writeUserMessageNextBtnState();
		}
	};

	// 判断下按钮状态
	private void writeUserMessageNextBtnState() {

		// getPhoneNo returns null for blank input, and TextUtils.isEmpty treats that null as
		// empty, which keeps the button disabled.
		phoneNo = getPhoneNo(etPhoneNum.getText().toString().trim());
		if (flagIntent == 9) {
			if (rlValidityPeriod.getVisibility() == View.VISIBLE) {// 不是借记卡
				validityPeriodTime = etValidityPeriod.getText().toString()
						.trim();
				// Month and year are parsed only at exactly four characters: "1227" gives month 12
				// and year 27. Other lengths leave the previous values in place.
				if (validityPeriodTime.length() == 4) {
					validityPeriodMonth = Integer
							.parseInt(getValidityPeriodTime(validityPeriodTime)[0]);
					validityPeriodYear = Integer
							.parseInt(getValidityPeriodTime(validityPeriodTime)[1]);
				}
				cardEndThreeNo = etEndThreeNo.getText().toString().trim();

				// Only emptiness is checked here; length and range checks are left to nextClick.
				if (!TextUtils.isEmpty(phoneNo)
						&& !TextUtils.isEmpty(validityPeriodTime)
						&& !TextUtils.isEmpty(cardEndThreeNo)) {
					btnNext.setEnabled(true);

				} else {
					btnNext.setEnabled(false);

				}
			} else {// 是借记卡
				if (TextUtils.isEmpty(phoneNo)) {
					btnNext.setEnabled(false);
				} else {
					btnNext.setEnabled(true);
				}

			}
		} else {
			// The name is taken untrimmed, while the ID has its spaces stripped.
			userName = etUserName.getText().toString();
			uId = getUid(etUid.getText().toString().trim());
			// 判断用户信息是否已填写完毕
			Log.i("aaaaa", rlValidityPeriod.getVisibility()
					+ "========watcher==2=========rlValidityPeriod==============="
					+ "");
			if (rlValidityPeriod.getVisibility() == View.VISIBLE) {// 不是储蓄卡
				validityPeriodTime = etValidityPeriod.getText().toString()
						.trim();
				cardEndThreeNo = etEndThreeNo.getText().toString().trim();

				if (!TextUtils.isEmpty(uId) && !TextUtils.isEmpty(phoneNo)
						&& !TextUtils.isEmpty(userName)
						&& !TextUtils.isEmpty(validityPeriodTime)
						&& !TextUtils.isEmpty(cardEndThreeNo)) {
					btnNext.setEnabled(true);

				} else {
					btnNext.setEnabled(false);

				}
			} else {// 是储蓄卡
				if (!TextUtils.isEmpty(uId) && !TextUtils.isEmpty(phoneNo)
						&& !TextUtils.isEmpty(userName)) {
					btnNext.setEnabled(true);

				} else {
					btnNext.setEnabled(false);

				}

			}

		}

	}

	@OnClick({ R.id.wm_image_user_name_prompt,
			R.id.wm_image_validity_period_prompt,
			R.id.wm_image_validity_period_prompt_end_three_num,
			R.id.wm_next_step_btn_id, R.id.wm_image_phone_num_prompt,
			R.id.use_agree_message, R.id.wm_image_phone_brand_prompt })
	@SuppressLint("NewApi")
	private void click(View v) {
		switch (v.getId()) {

		case R.id.wm_image_validity_period_prompt_end_three_num:
			// Each tap builds a fresh dialog; the negative button dismisses whichever instance the
			// field holds at that moment.
			dialog = new BangCardMessageDialog(this);
			dialog.setTitle("安全码说明");

			dialog.setMessage(this
					.getString(R.string.bang_card_message_show_a_q_msg));
			dialog.setCancelable(true);
			dialog.setNegativeButton(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;

		case R.id.wm_image_user_name_prompt:
			dialog = new BangCardMessageDialog(this);
			dialog.setTitle("持卡人说明");

			dialog.setMessage(this
					.getString(R.string.bang_card_message_show_u_n__msg));
			dialog.setCancelable(true);
			dialog.setNegativeButton(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;

		case R.id.wm_image_validity_period_prompt:
			dialog = new BangCardMessageDialog(this);
			dialog.setTitle("信用卡有效期说明");

			dialog.setMessage(this
					.getString(R.string.bang_card_message_show_x_y_time_msg));
			dialog.setCancelable(true);
			dialog.setNegativeButton(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;
		case R.id.wm_image_phone_num_prompt:
			dialogPhone = new PhoneStateMessageDialog(this);
			dialogPhone.setTitle("手机号说明");

			dialogPhone.setMessage(this
					.getString(R.string.bang_card_message_show_phone_msg));
			dialogPhone.setCancelable(true);
			dialogPhone.setNegativeButton(new OnClickListener() {

				@Override
				public void onClick(View v) {

					dialogPhone.dismiss();
				}
			});
			break;
		case R.id.use_agree_message:
			// Opens the user agreement page in NewsDisplayActivity, passing the page address and
			// title as extras.
			Intent intentd = new Intent(this, NewsDisplayActivity.class);
			intentd.putExtra("newsUrl",
					"http://203.0.113.10:19003/supayservice/xieyi.html");
			intentd.putExtra("title", "用户协议");
			this.startActivity(intentd);
			break;

		case R.id.wm_next_step_btn_id:
			Log.i("aaaaa", "=============aaaaaaaaa=============");
			nextClick();
			break;

		default:
			break;
		}

	}

	@SuppressLint("NewApi")
	private void nextClick() {
		// Fresh values are read at tap time; expiry and security code are refreshed only while the
		// credit-card row is visible.
		phoneNo = getPhoneNo(etPhoneNum.getText().toString().trim());
		if (rlValidityPeriod.getVisibility() == View.VISIBLE) {// 不是储蓄卡
			validityPeriodTime = etValidityPeriod.getText().toString().trim();
			cardEndThreeNo = etEndThreeNo.getText().toString().trim();
		}

		// Mode 9 checks run in order: phone format, a 3-character security code, then a
		// 4-character expiry with month at most 12 and year at least 15. Only the first failing
		// field gets an error; "1314" fails because its month, 13, exceeds 12.
		if (flagIntent == 9) {

			if (!StringUtil.isMobileNO(phoneNo)) {

				CharSequence ss = Html
						.fromHtml("<font color='red'>电话号码输入有误</font>");
				etPhoneNum.setError(ss);
			} else if (rlValidityPeriod.getVisibility() == View.VISIBLE
					&& etEndThreeNo.getText().toString().trim().length() != 3) {

				CharSequence ss = Html
						.fromHtml("<font color='red'>卡验证码位数错误</font>");
				etEndThreeNo.setError(ss);

			} else if (rlValidityPeriod.getVisibility() == View.VISIBLE
					&& (etValidityPeriod.getText().toString().trim().length() != 4
					|| validityPeriodMonth > 12 || validityPeriodYear < 15)) {
				CharSequence ss = Html
						.fromHtml("<font color='red'>卡有效期填写错误</font>");
				etValidityPeriod.setError(ss);
			} else {
				// 信用卡（借记卡）补录
				if (flagChose && cbAgree.isChecked()) {
					if (rlValidityPeriod.getVisibility() == View.VISIBLE) {// 不是储蓄卡
						// In mode 9 the owner name and ID number come from the Intent, not from
						// the hidden inputs.
						requestPost(userId, bankNum, uName, promptUId, phoneNo,
								validityPeriodTime, cardEndThreeNo);
					} else {// 是储蓄卡
						requestPost(userId, bankNum, uName, promptUId, phoneNo,
								null, null);
					}

				} else {
					// The agreement warning here cannot be cancelled, and its OK button does
					// nothing except close it.
					AlertDialog.Builder builder = new AlertDialog.Builder(this,
							AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
					builder.setCancelable(false);
					builder.setTitle("提示");
					builder.setMessage("银行协议必须勾选");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					builder.show();
				}
			}

		} else {
			userName = etUserName.getText().toString();
			uId = getUid(etUid.getText().toString().trim());

			// Outside mode 9 the checks run in order: ID, phone, Chinese name. Each failure shows
			// a prompt dialog instead of a field error.
			if (!personIdValidation(uId)) {// 身份证是否合法

				promptDialog(getString(R.string.uid_show_error_message));
			} else if (!StringUtil.isMobileNO(phoneNo)) {

				promptDialog(getString(R.string.phone_show_error_message));
			} else if (!personNameValidation(userName)) {

				promptDialog(getString(R.string.chinese_show_error_message));
			}
			else {
				// 信用卡（借记卡）补录
				if (flagChose && cbAgree.isChecked()) {
					if (rlValidityPeriod.getVisibility() == View.VISIBLE) {// 不是储蓄卡
						requestPost(userId, bankNum, userName, uId, phoneNo,
								validityPeriodTime, cardEndThreeNo);
					} else {// 是储蓄卡
						Log.i("aaaaa", "-userid-" + userId);
						requestPost(userId, bankNum, userName, uId, phoneNo,
								null, null);
					}

				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);

					builder.setTitle("提示");
					builder.setMessage("银行协议必须勾选");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								// Confirming this warning also ticks the agreement box for the
								// user.
								public void onClick(DialogInterface dialog,
										int which) {
									cbAgree.setChecked(true);
								}
							});
					builder.show();
				}

			}
		}

	}

	// 信用卡（借记卡）补录
	private void requestPost(final String userId, final String bankNum,
			String userName, final String uId, final String phoneNo,
			String validityPeriodTime, String cardEndThreeNo) {
		// Builds one JSON body; cert_type is fixed at "01", and the expiry and cvv2 keys are added
		// only while the credit-card row is visible, whatever arguments were passed.
		try {
			requsetParams = new HashMap<String, Object>();

			object = new JSONObject();

			object.put("user_id", userId);
			object.put("card_no", bankNum);
			object.put("cert_type", "01");
			object.put("owner", userName);
			object.put("cert_no", uId);
			object.put("phone", phoneNo);
			if (rlValidityPeriod.getVisibility() == View.VISIBLE) {// 不是储蓄卡
				object.put("expiredate", validityPeriodTime);
				object.put("cvv2", cardEndThreeNo);
			}

			// The same endpoint serves both requests, and the "marked" value selects the
			// operation.
			requsetParams.put("marked", "paymentRequestCysalio");
			requsetParams.put("jsonStr", object.toString());// json
			Log.i("aaaaa", (rlValidityPeriod.getVisibility() == View.VISIBLE) + "===============");
			Log.i("aaaaa", "==========1=========wb=====1=================");

			js.httpRequest_old(
					0,
					"http://203.0.113.10:19003/supayservice/YeePayBankCard",
					requsetParams, Map.class, new OnResponseListener() {

						@SuppressWarnings("unchecked")
						@Override
						public void onResponseSuccess(Object t) {
							try {
								// Concatenating with "" turns a missing key into the string
								// "null", so the equals checks below never run on a null.
								String code = "" + ((Map<String, Object>) t).get("result_code");
								Log.i("aaaaa", code + "=====wb====code======");
								String orderNo = ""
										+ ((Map<String, Object>) t).get("order_no");
								String resultMag = ""
										+ ((Map<String, Object>) t).get("result_msg");

								// On "0000", a second request is sent with type "4" under
								// card_pay_password for the same user; its reply decides the next
								// screen.
								if (code.equals("0000")) {

									requsetParams = new HashMap<String, Object>();
									object = new JSONObject();
									Log.i("aaaaa", userId + "\\\\\\userId\\\\\\");
									object.put("user_id", userId);
									object.put("type", "4");
									requsetParams.put("marked", "card_pay_password");
									requsetParams.put("jsonStr", object.toString());// json

									js.httpRequest_old(
											0,
											"http://203.0.113.10:19003/supayservice/YeePayBankCard",
											requsetParams, Map.class,
											new OnResponseListener() {

												@SuppressWarnings("unchecked")
												@Override
												public void onResponseSuccess(
														Object t) {
													String code = ""
															+ ((Map<String, Object>) t).get("result_code");
													// "0000" opens CozyShowActivity, and "0004" opens
													// SetPayPasswordActivity with pwdFalg 1; any other
													// code and both failure callbacks leave the screen
													// unchanged.
													if (code.equals("0000")) {

														Intent intent = new Intent(
																WriteBankMessageActivity.this,
																CozyShowActivity.class);
														intent.putExtra(
																"userId", userId);
														if (payQRCodeBangCard == 1) {
															intent.putExtra(
																	"bangCardSuccess",
																	2);
														} else {
															intent.putExtra(
																	"bangCardSuccess",
																	1);
														}
														WriteBankMessageActivity.this
																.startActivity(intent);

													} else if (code
															.equals("0004")) { // 跳转至设置支付密码
														Intent intent = new Intent(
																WriteBankMessageActivity.this,
																SetPayPasswordActivity.class);
														intent.putExtra(
																"userId", userId);
														intent.putExtra(
																"pwdFalg", 1);
														intent.putExtra(
																"payQRCodeBangCard",
																payQRCodeBangCard);
														WriteBankMessageActivity.this
																.startActivity(intent);
													}

												}

												@Override
												public void onResponseFailure(
														HttpException error,
														String msg) {

												}
											});

								} else if (code.equals("0001")) {
									Toast.makeText(
											WriteBankMessageActivity.this,
											resultMag, Toast.LENGTH_SHORT)
											.show();
									btnNext.setClickable(true);
									btnNext.setBackgroundResource(R.drawable.bg_login);
								} else if (code.equals("0002")
										|| code.equals("0003")) {
									Toast.makeText(
											WriteBankMessageActivity.this,
											resultMag, Toast.LENGTH_SHORT)
											.show();
									btnNext.setClickable(true);
									btnNext.setBackgroundResource(R.drawable.bg_login);
								} else if (code.equals("0008")) {
									Toast.makeText(
											WriteBankMessageActivity.this,
											resultMag, Toast.LENGTH_SHORT)
											.show();
								}

							} catch (Exception e) {
								// A failed cast or JSON put inside the response handler is only
								// printed, and no message reaches the user.
								e.printStackTrace();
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

	/**
	 * Splits at index 2 into month and year strings; the only caller passes exactly four
	 * characters.
	 */
	private String[] getValidityPeriodTime(String str) {
		String str1 = str.substring(0, 2);
		String str2 = str.substring(2);

		String[] strs = { str1, str2 };
		return strs;

	}

	// 身份证号输入框自动插入空格分隔
	private void fillUidNumSpeace(EditText mAddUIdNumEdt) {
		// beforeTextChanged clears the buffer and counts existing spaces; onTextChanged copies the
		// new text and arms isChanged when the length changed and exceeds 3; afterTextChanged
		// rebuilds the spaced text and restores the cursor.
		mAddUIdNumEdt.addTextChangedListener(new TextWatcher() {

			int beforeTextLength = 0;
			int onTextLength = 0;
			boolean isChanged = false;

			int location = 0;// 记录光标的位置
			private char[] tempChar;

			private StringBuffer buffer = new StringBuffer();
			int konggeNumberB = 0;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				onTextLength = s.length();
				buffer.append(s.toString());
				// The setText in afterTextChanged re-enters this watcher while isChanged is still
				// true, so this branch resets the flag and returns. That stops the nested pass
				// from reformatting again.
				if (onTextLength == beforeTextLength || onTextLength <= 3
						|| isChanged) {
					isChanged = false;
					return;
				}
				isChanged = true;
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				beforeTextLength = s.length();
				if (buffer.length() > 0) {
					buffer.delete(0, buffer.length());
				}
				konggeNumberB = 0;
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ') {
						konggeNumberB++;
					}
				}
			}

			public void afterTextChanged(Editable s) {

				if (isChanged) {
					location = mAddUIdNumEdt.getSelectionEnd();
					int index = 0;
					// All spaces are removed first so that they can be reinserted at fixed
					// positions.
					while (index < buffer.length()) {
						if (buffer.charAt(index) == ' ') {
							buffer.deleteCharAt(index);
						} else {
							index++;
						}
					}

					index = 0;
					int konggeNumberC = 0;
					while (index < buffer.length()) {
						// Spaces go in at 6 and 15 of the growing buffer, so "123456789012345678"
						// becomes "123456 78901234 5678".
						if (index == 6 || index == 15) {
							buffer.insert(index, ' ');
							konggeNumberC++;
						}
						index++;
					}

					// The cursor moves right by the number of spaces added, so a space inserted
					// before it does not push the cursor behind the typed character.
					if (konggeNumberC > konggeNumberB) {
						location += (konggeNumberC - konggeNumberB);
					}

					tempChar = new char[buffer.length()];
					buffer.getChars(0, buffer.length(), tempChar, 0);
					String str = buffer.toString();
					// Clamps the cursor into the new text so that setSelection gets a valid index.
					if (location > str.length()) {
						location = str.length();
					} else if (location < 0) {
						location = 0;
					}

					mAddUIdNumEdt.setText(str);
					Editable etable = mAddUIdNumEdt.getText();
					Selection.setSelection(etable, location);
					isChanged = false;
				}

			}
		});
	}

	// 手机号输入框自动插入空格分隔
	private void fillTelSpeace(EditText mAddPhoneNumEdt) {
		mAddPhoneNumEdt.addTextChangedListener(new TextWatcher() {

			int beforeTextLength = 0;
			int onTextLength = 0;
			boolean isChanged = false;

			int location = 0;// 记录光标的位置
			private char[] tempChar;

			private StringBuffer buffer = new StringBuffer();
			int konggeNumberB = 0;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				onTextLength = s.length();
				buffer.append(s.toString());
				if (onTextLength == beforeTextLength || onTextLength <= 3
						|| isChanged) {
					isChanged = false;
					return;
				}
				isChanged = true;
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				beforeTextLength = s.length();
				if (buffer.length() > 0) {
					buffer.delete(0, buffer.length());
				}
				konggeNumberB = 0;
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ') {
						konggeNumberB++;
					}
				}
			}

			public void afterTextChanged(Editable s) {

				if (isChanged) {
					location = mAddPhoneNumEdt.getSelectionEnd();
					int index = 0;
					while (index < buffer.length()) {
						if (buffer.charAt(index) == ' ') {
							buffer.deleteCharAt(index);
						} else {
							index++;
						}
					}

					index = 0;
					int konggeNumberC = 0;
					while (index < buffer.length()) {
						// Spaces at 3 and 8 give groups of 3-4-4: "12345678901" becomes "123 4567
						// 8901". Typing the fourth digit turns "123" into "123 4" and moves the
						// cursor from 4 to 5.
						if (index == 3 || index == 8) {
							buffer.insert(index, ' ');
							konggeNumberC++;
						}
						index++;
					}

					if (konggeNumberC > konggeNumberB) {
						location += (konggeNumberC - konggeNumberB);
					}

					tempChar = new char[buffer.length()];
					buffer.getChars(0, buffer.length(), tempChar, 0);
					String str = buffer.toString();
					if (location > str.length()) {
						location = str.length();
					} else if (location < 0) {
						location = 0;
					}

					mAddPhoneNumEdt.setText(str);
					Editable etable = mAddPhoneNumEdt.getText();
					Selection.setSelection(etable, location);
					isChanged = false;
				}

			}
		});
	}

	// 获取输入的身份证号加工
	private String getUid(String strUid) {

		// Returns null for blank input and otherwise the input with every space removed; splitting
		// on single spaces leaves empty pieces for doubled spaces, and those add nothing.
		String strUidNum = null;
		if (strUid.trim() != null && strUid.trim().length() > 0) {
			if (strUid.trim().contains(" ")) {
				String[] stbUid = strUid.split(" ");
				StringBuffer sbf = new StringBuffer();
				for (int i = 0; i < stbUid.length; i++) {
					sbf.append(stbUid[i]);
				}
				strUidNum = sbf.toString();
				sbf.setLength(0);
				return strUidNum;
			} else {
				strUidNum = strUid;
			}
		}
		return strUidNum;
	}

	// 获取输入的phoneno加工
	private String getPhoneNo(String strPno) {

		// Works the same way as getUid: null for blank input, and otherwise the digits with all
		// spaces removed.
		String strPnoNum = null;
		if (strPno.trim() != null && strPno.trim().length() > 0) {
			if (strPno.trim().contains(" ")) {
				String[] stbPno = strPno.split(" ");
				StringBuffer sbf = new StringBuffer();
				for (int i = 0; i < stbPno.length; i++) {
					sbf.append(stbPno[i]);
				}
				strPnoNum = sbf.toString();
				sbf.setLength(0);
				return strPnoNum;
			} else {
				strPnoNum = strPno;
			}
		}
		return strPnoNum;
	}

	/**
	 * 验证身份证合法
	 */
	public boolean personIdValidation(String text) {
		// matches requires the whole string: 15 digits, 18 digits, or 17 digits followed by x or
		// X.
		String regx = "[0-9]{17}[xX]";
		String reg1 = "[0-9]{15}";
		String regex = "[0-9]{18}";
		return text.matches(regx) || text.matches(reg1) || text.matches(regex);
	}

	/**
	 * 验证姓名合法
	 */
	public boolean personNameValidation(String text) {
		// Accepts one or more characters only from the ranges U+4E00 to U+9FA5 and U+F900 to
		// U+FA2D, so Latin letters, digits or spaces fail.
		String chinese = "^[\\u4E00-\\u9FA5\\uF900-\\uFA2D]+$";
		return text.matches(chinese);
	}

	@OnClick({ R.id.return_btn_id })
	private void returnClick(View v) {
		WriteBankMessageActivity.this.finish();
	}

	// 注册广播
	private void registeBroadcast() {
		IntentFilter filter = new IntentFilter();
		// Listens for the "finish" action; other screens of the binding flow can close this one by
		// broadcasting it.
		filter.addAction("finish");
		registerReceiver(myReceiver, filter);

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myReceiver);
	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a bangCardSuccess extra of 5 closes the screen; a missing extra reads as 0 and
			// is ignored.
			if (intent.getIntExtra("bangCardSuccess", 0) == 5) {
				finish();
			}

		}
	};

	private void promptDialog(String msg) {
		// A new dialog is built on every call and closed by its negative button; unlike the prompt
		// dialogs, setCancelable is not called on it.
		messageDialog = new PhoneStateMessageDialog(this);
		messageDialog.setTitle("温馨提示");
		messageDialog.setMessage(msg);
		messageDialog.setNegativeButton(new OnClickListener() {

			@Override
			public void onClick(View v) {
				messageDialog.dismiss();

			}
		});
	}

}
