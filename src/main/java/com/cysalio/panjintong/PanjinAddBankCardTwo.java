/*
 * Second step of adding a bank card: the user types a card number, and a text watcher regroups it
 * into blocks of four characters separated by spaces while keeping the cursor in place. A second
 * watcher enables the next button only while the field holds non-blank text. On click the spaces
 * are stripped. A number of 15 to 19 digits goes to WriteBankMessageActivity, together with the
 * user id and the QR-payment flag from the launching intent; other lengths get a prompt dialog. A
 * receiver registered in onCreate and removed in onDestroy closes the page when a later step
 * broadcasts a finished binding.
 */
package com.cysalio.panjintong;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.PhoneStateMessageDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 添加银行卡：输入银行卡卡号
 */
@ContentView(R.layout.panjin_bangcard_two)
public class PanjinAddBankCardTwo extends Activity {

	@ViewInject(R.id.but_bangcard_two_id)
	private Button buttonNextPage;// 跳转银行卡验证页面

	@ViewInject(R.id.bang_card_input_cardnum_et)
	private EditText etCardNum;

	private String bankCardNum; // 输入银行卡的卡号
	private Map<String, Object> requestParams = null;
	private JSONObject jsonObject = null;
	private JsonService js;
	private String userId = "";// 接收用户唯一标示
	private int payQRCodeBangCard = 0;// 是否完成支付二维码之后绑定银行卡

	private Boolean bankNOSame = false; // 判断银行名字是否重复, 默认没有重复.

	private int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection fills the annotated views, so it must come before any use of etCardNum or
		// buttonNextPage below.
		ViewUtils.inject(this);
		// 注册广播
		registeBroadcast();
		js = new JsonService(PanjinAddBankCardTwo.this);

		// 默认设置每4位数自动加1个空格.
		fillBankNumSpeace(etCardNum);

		// 接受登陆用户的唯一标识
		Intent intent = getIntent();
		userId = intent.getStringExtra("userId");

		buttonNextPage.setEnabled(false);

		// 接收支付二维码绑定银行卡标识
		payQRCodeBangCard = intent.getIntExtra("payQRCodeBangCard", 0);

		initView();

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// 卡号输入框的内容改变事件
		etCardNum.addTextChangedListener(new TextWatcher() {
			// 文本输入中的内容改变事件
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 调用下一步按钮状态改变的方法
				bangCardNextBtnState();
			}

			// 文本输入前的内容改变事件
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// 文本输入后的内容改变事件
			@Override
			public void afterTextChanged(Editable s) {
				// 调用下一步按钮状态改变的方法
				bangCardNextBtnState();
			}
		});

	}

	/**
	 * 下一步按钮状态改变
	 */
	private void bangCardNextBtnState() {
		String etStr = etCardNum.getText().toString().trim();

		// Trimming means a field of spaces alone counts as empty; this runs from both
		// onTextChanged and afterTextChanged, so the state is set twice per edit.
		if (!TextUtils.isEmpty(etStr)) {
			buttonNextPage.setEnabled(true);
		} else {
			buttonNextPage.setEnabled(false);
		}
	}

	/**
	 * 
	 * 方法功能：验证用户输入信息的完整性
	 */
	@OnClick(R.id.but_bangcard_two_id)
	private void nextStepClick(View v) {
		bankCardNum = getBankNum(etCardNum.getText().toString().trim());

		// Lengths count characters after spaces are removed: 14 or fewer is too short, 20 or more
		// too long, so only 15 to 19 pass; "6222 0202 0011 2233" becomes 16 characters and opens
		// the next page.
		if (bankCardNum.length() <= 14)
			promptDialog(getString(R.string.bank_code_show_length_message_short));
		else if (bankCardNum.length() > 19)
			promptDialog(getString(R.string.bank_code_show_length_message_long));
		else {
			Intent intent = new Intent(this,
					WriteBankMessageActivity.class);
			intent.putExtra("userId", userId);
			intent.putExtra("bankCardNum", bankCardNum);
			intent.putExtra("payQRCodeBangCard", payQRCodeBangCard);
			startActivity(intent);
			
		}
	}

	/**
	 * 按#拆分后台返回的字符串
	 * 
	 * @param amount
	 * @return
	 */
	private String[] getReturnBankNO(String amount) {
		// String.split drops trailing empty strings, so "a#b#" gives two elements, and a string
		// with no '#' yields a one-element array.
		String[] bankReturn = amount.split("#");
		return bankReturn;
	}

	/**
	 * 取出卡号的前4位和后4位.
	 * 
	 * @param amount
	 *            卡号字符串
	 * 
	 * @return 前4位和后4位组成的数组
	 */
	private String[] getBankNO(String amount) {
		// Needs at least four characters or substring throws; "6222020200112233" gives {"6222",
		// "2233"}, and below eight characters the two parts overlap.
		String beforBank = amount.substring(0, 4);
		int length = amount.length();
		String afterBank = amount.substring(length - 4);

		String[] banks = { beforBank, afterBank };
		return banks;
	}

	/****
	 * 
	 * 方法功能：限制银行卡输入
	 * 
	 * @param mAddCardNumEdt
	 */
	public static void fillBankNumSpeace(final EditText mAddCardNumEdt) {
		/**
		 * 功能：输入银行卡号时，在EditText中每4位数字后显示一个空格
		 * */

		mAddCardNumEdt.addTextChangedListener(new TextWatcher() {

			int beforeTextLength = 0;
			int onTextLength = 0;

			// Set when an edit needs regrouping; it is still true while afterTextChanged calls
			// setText, so the nested callbacks for that setText see it, reset it and return
			// without regrouping again.
			boolean isChanged = false;

			int location = 0;// 记录光标的位置
			private char[] tempChar;
			private StringBuffer buffer = new StringBuffer();
			int spaceCountBefore = 0;// 变化前的空格数目

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				onTextLength = s.length();

				buffer.append(s.toString());

				// Skips edits that leave the length unchanged, texts of three characters or fewer,
				// which need no space, and the nested call caused by setText.
				if (onTextLength == beforeTextLength || onTextLength <= 3
						|| isChanged) {
					isChanged = false;
					return;
				}
				isChanged = true;

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				beforeTextLength = s.length();
				if (buffer.length() > 0) {
					buffer.delete(0, buffer.length());
				}
				spaceCountBefore = 0;
				// Spaces before the edit are counted so the cursor can later be shifted by the
				// number of spaces the regrouping adds.
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ') {
						spaceCountBefore++;

					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

				if (isChanged) {
					location = mAddCardNumEdt.getSelectionEnd();
					int index = 0;
					// All spaces are removed first; the next loop then inserts a space at every
					// index where index % 5 == 4, giving groups of four plus a separator.
					while (index < buffer.length()) {
						if (buffer.charAt(index) == ' ') {
							buffer.deleteCharAt(index);
						} else {
							index++;
						}
					}

					index = 0;
					int spaceCountAfter = 0;
					while (index < buffer.length()) {
						// Typing a fifth digit after "1234": the buffer "12345" gets a space at
						// index 4, giving "1234 5"; spaceCountAfter is 1 against 0 before, so the
						// cursor moves from 5 to 6.
						if ((index % 5) == 4) {
							buffer.insert(index, ' ');
							spaceCountAfter++;
						}

						index++;
					}

					// Only a rise in spaces moves the cursor; when spaces drop, as on deletion, it
					// stays where the edit left it.
					if (spaceCountAfter > spaceCountBefore) {
						location += (spaceCountAfter - spaceCountBefore);
					}

					tempChar = new char[buffer.length()];
					buffer.getChars(0, buffer.length(), tempChar, 0);
					String str = buffer.toString();

					// Clamping keeps the cursor index within the bounds of the new text.
					if (location > str.length()) {
						location = str.length();
					} else if (location < 0) {
						location = 0;
					}
					mAddCardNumEdt.setText(str);
					Editable etable = mAddCardNumEdt.getText();
					Selection.setSelection(etable, location);
					isChanged = false;
				}
			}
		});

	}

	/**
	 * 获取用户的银行卡卡号
	 * 
	 * @param s
	 * @return
	 */
	private String getBankNum(String s) {
		String bankNum = null;
		String temp;
		// Blank input returns null; otherwise the text is trimmed, split on single spaces and
		// rejoined, which removes every space, since runs of spaces only yield empty pieces that
		// append nothing.
		if (s.trim() == null || s.trim().length() <= 0) {
			return null;
		}
		temp = s.trim();
		if (temp.contains(" ")) {
			String tempBank[] = temp.split(" ");// 使用空格作为分隔符，把银行卡切割开得到数组
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < tempBank.length; i++) {
				buffer.append(tempBank[i]);
			}
			bankNum = buffer.toString();
			buffer.setLength(0);// 清空StringBuffer的内容。
		} else {
			bankNum = s;
		}

		return bankNum;
	}

	/**
	 * 
	 * 方法功能：页面关闭
	 */
	@OnClick(R.id.ll_pbt_return_id)
	private void returnClick(View v) {
		finish();
	}

	/**
	 * 注册广播接收者
	 */
	private void registeBroadcast() {
		IntentFilter filter = new IntentFilter();
		// The receiver reacts only to broadcasts with this action; registration here is paired
		// with the unregisterReceiver call in onDestroy.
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
			// Only an int extra bangCardSuccess equal to 5 closes the page; a missing extra reads
			// as 0 and is ignored.
			if (intent.getIntExtra("bangCardSuccess", 0) == 5) {
				finish();
			}
		}
	};

	/**
	 * 获取银行列表
	 */
	private void getBankList(final String userId, final String cardNo) {
		try {

			requestParams = new HashMap<String, Object>();

			jsonObject = new JSONObject();

			jsonObject.put("user_id", userId);
			jsonObject.put("card_no", cardNo);

			// The user id and card number travel as one JSON string under jsonStr, beside a fixed
			// marked value.
			requestParams.put("marked", "paymentRequestCysalio");
			requestParams.put("jsonStr", jsonObject.toString());

			js.httpRequest_old(0,
					"http://203.0.113.10:19003/supayservice/YeePayBankCard",
					this.requestParams, Map.class,
					new JsonService.OnResponseListener() {

						@SuppressWarnings("unchecked")
						@Override
						public void onResponseSuccess(Object object) {

							// Concatenating with "" turns a missing key into the text "null", so
							// code.equals never throws.
							String code = ""
									+ ((Map<String, Object>) object)
											.get("result_code");
							String message = ""
									+ ((Map<String, Object>) object)
											.get("result_msg");

							// Only result code "0008" keeps the user here with the server's
							// message shown; any other code opens WriteBankMessageActivity,
							// sending the bankCardNum field rather than the cardNo argument.
							if (code.equals("0008")) {
								Toast.makeText(PanjinAddBankCardTwo.this,
										message, Toast.LENGTH_SHORT).show();
							} else {
								Intent intent = new Intent(
										PanjinAddBankCardTwo.this,
										WriteBankMessageActivity.class);
								intent.putExtra("userId", userId);
								intent.putExtra("bankCardNum", bankCardNum);
								intent.putExtra("payQRCodeBangCard",
										payQRCodeBangCard);
								startActivity(intent);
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

	// 温馨提示对话框dialog
	private PhoneStateMessageDialog dialog = null;

	/**
	 * 自定义一个方法当其被调用的时使用对话框dialog对象
	 * 
	 * @param message
	 ***/
	private void promptDialog(String message) {
		// Each call builds a new dialog and replaces the field, which the negative button's
		// listener reads when it dismisses.
		dialog = new PhoneStateMessageDialog(PanjinAddBankCardTwo.this);
		dialog.setTitle("温馨提示");
		dialog.setMessage(message);

		dialog.setNegativeButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();

			}
		});

	}
}
