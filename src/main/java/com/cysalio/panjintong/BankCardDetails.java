/*
 * Shows a bound bank card's leading and trailing number parts and phone number, all passed in by
 * the launching Intent, and lets the user unbind the card. Tapping the release button opens a
 * confirm dialog. Confirming posts a remove_card_for_user request for the userId, and a 0000 reply
 * opens CozyShowActivity with unbinding flags and closes this screen. A receiver registered in
 * onCreate and removed in onDestroy also closes the screen when a finish broadcast carries
 * bangCardSuccess equal to 5.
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
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvitro.utils.JsonService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@ContentView(R.layout.bank_card_details_show)
public class BankCardDetails extends Activity {

	@ViewInject(R.id.tv_bank_card_no_id＿head)
	private TextView tvBankNoHead; 
	@ViewInject(R.id.tv_bank_card_no_id_end)
	private TextView tvBankNoEnd; 
	@ViewInject(R.id.tv_user_phone_no_id)
	private TextView tvPhoneNo;
	
	private JsonService js = null;
	private Map<String,Object> requestParams = null;
	private String userId="";
	private String cardId="";
	private String userPhone="";
	private String cardNoHead="";
	private String cardNoEnd="";
	private String name="";
	private int bangFlag=0;
	private Context context;
	
	/**
	 * Closes the screen only when the broadcast carries bangCardSuccess equal to 5. A missing
	 * extra reads as 0 and is ignored, so other senders of the same finish action do not close it.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra("bangCardSuccess", 0) == 5) {
				BankCardDetails.this.finish();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration happens before view injection and is undone in onDestroy. Each
		// registerReceiver needs exactly one matching unregisterReceiver, or the unregister call
		// throws.
		registeBroadcast();
		ViewUtils.inject(this);

		js = new JsonService(this);
		Intent intent = getIntent();
		bangFlag = intent.getIntExtra("bangFlag", 0);
		// These extras are only displayed or sent. A missing string extra comes back as null.
		userId=intent.getStringExtra("userId");
		cardId=intent.getStringExtra("cardId");
		userPhone=intent.getStringExtra("userPhone");
		cardNoHead=intent.getStringExtra("cardNoH");
		cardNoEnd=intent.getStringExtra("cardNoE");
		
		context=BankCardDetails.this;
		
		tvBankNoHead.setText(cardNoHead);
		tvBankNoEnd.setText(cardNoEnd);
		tvPhoneNo.setText(userPhone);
	}

	/** 返回上一级 */
	@OnClick(R.id.RL_bank_show)
	private void returnBtn(View v) {
		finish();
	}
	
	@OnClick(R.id.btn_to_release_bangding_id)
	@SuppressLint("NewApi")
	private void release(View v) {
		AlertDialog.Builder builder=new AlertDialog.Builder(BankCardDetails.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		// Back and outside touches do not close the dialog, so the user must pick one of the two
		// buttons.
		builder.setCancelable(false);
		builder.setMessage("");
		builder.setNegativeButton("",new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("",new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				// Any exception while building the JSON or starting the request is only printed,
				// and the user sees nothing.
				try {
					requestParams = new HashMap<String,Object>();
					JSONObject param = new JSONObject();
					param.put("user_id", userId);
					Log.i("aaaaa", userId+"");
					// marked names the operation, and jsonStr carries the user id as JSON text,
					// for example {"user_id":"42"}.
					requestParams.put("marked", "remove_card_for_user");
					requestParams.put("jsonStr", param.toString());
					js.httpRequest_old(0, "http://203.0.113.10:19003/supayservice/YeePayBankCard", requestParams, Map.class, new JsonService.OnResponseListener() {
						
						@Override
						public void onResponseSuccess(Object object) {
							// Prefixing with an empty string turns a missing return_code into the
							// text null. That matches no branch, so such a reply, and any code
							// other than 0000, 1001 or 1002, does nothing.
							String returnCode = ""+((Map<String,Object>)object).get("return_code");
							String desc = ""+((Map<String,Object>)object).get("result_msg");
							if (returnCode.equals("0000")) {
								// The extras tell CozyShowActivity that the card was unbound for
								// this user. This screen then finishes, so going back does not
								// return to the removed card.
								Intent pIntent = new Intent(BankCardDetails.this, CozyShowActivity.class);
								pIntent.putExtra("bangCardSuccess", 1);
								pIntent.putExtra("unbundling", 1);
								pIntent.putExtra("userId", userId);
								BankCardDetails.this.startActivity(pIntent);
								BankCardDetails.this.finish();
								dialog.dismiss();
							} else if (returnCode.equals("1001")) {
								Toast.makeText(context, desc, Toast.LENGTH_SHORT).show();
							} else if (returnCode.equals("1002")) {
								Toast.makeText(context, desc, Toast.LENGTH_SHORT).show();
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
		});
		builder.show();
	}
	
	/** 注册广播 接收绑卡成功后关闭页面 */
	private void registeBroadcast(){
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
