/*
 * Collects an electricity customer number, checks it with a remote service, and on success opens
 * PayHydropowerCoalActivity with the returned bill details. The next button stays disabled until
 * the trimmed input is non-empty, and feesNo is refreshed on every edit, so the request always
 * uses the latest text. A receiver for the "finish" action is registered in onCreate and removed
 * in onDestroy. It closes this screen when a broadcast carries paySuccess 5, as CozyShowActivity
 * sends after a payment.
 */
package com.cysalio.panjintong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvitro.utils.BangCardMessageDialog;
import com.lorvitro.utils.JsonService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

/**
 * 电费缴费
 * @ClassName: ElectrictityFeesActivity
 */
@ContentView(R.layout.electricity_fees_activity)
public class ElectrictityFeesActivity extends Activity {

	@ViewInject(R.id.input_electrity_fees_no_et)
	private EditText etFeesNo;
	
	@ViewInject(R.id.cp_nextStep_fees_bt)
	private Button btNextStep;
	
	private BangCardMessageDialog dialog;
	
	private String feesNo = null;
	
	private JsonService js = null;
	
	private Intent intent = null;
	
	private String userId = null;
	
	private String userPhone = null;
	
	private Map<String, Object> params = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		registeBroadcast();
		// The text watcher fires only on edits, so the button has to start disabled to match the
		// empty field.
		btNextStep.setEnabled(false);
		initView();
	}
	
	private void initView(){
		js = new JsonService(this);
		intent = getIntent();
		userId = intent.getStringExtra("userId");
		userPhone = intent.getStringExtra("userPhone");
		
		etFeesNo.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				eFnextBtnState();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				eFnextBtnState();			
			}
		});
	}
	
	/**
	 * The text is trimmed before the check, so input made only of spaces keeps the button
	 * disabled.
	 */
	private void eFnextBtnState(){
		feesNo = etFeesNo.getText().toString().trim();
		if (TextUtils.isEmpty(feesNo)) {
			btNextStep.setEnabled(false);
		} else {
			btNextStep.setEnabled(true);
		}
	}
	
	
	@OnClick({R.id.ll_cp_return_id, R.id.cp_nextStep_fees_bt, R.id.electrity_fees_prompt_message_iv})
	@SuppressLint("NewApi")
	private void btnClick(View v){
		switch (v.getId()) {
		case R.id.ll_cp_return_id:
			finish();
			break;
			
		case R.id.cp_nextStep_fees_bt:
			// A new map is built on each tap. Because the button is enabled only for non-empty
			// text, account is never empty here.
			params = new HashMap<String, Object>();
			params.put("userId", userId);
			params.put("account", feesNo);
			js.httpRequest_old(0, "http://203.0.113.10:19003/supayservice/wpgaccount", params, Map.class, new JsonService.OnResponseListener() {
				
				@Override
				public void onResponseSuccess(Object result) {
					// A missing status becomes the text "null", which parseInt rejects with
					// NumberFormatException. Only 1 counts as success.
					String status = "" + ((Map<String, Object>)result).get("status");
					if (Integer.parseInt(status) == 1) {
						String money = "" + ((Map<String, Object>)result).get("money");
						// Missing fields turn into the text "null", which is not empty, so the
						// unknown-name fallback applies only when the service returns an empty
						// string.
						String customername = "" + ((Map<String, Object>)result).get("customername");
						String itemInfo = "" + ((Map<String, Object>)result).get("itemInfo");
						if(TextUtils.isEmpty(customername)){
							customername = "(用户名未知)";
						}
						Intent intent = new Intent(ElectrictityFeesActivity.this, PayHydropowerCoalActivity.class);
						intent.putExtra("feesNo", feesNo);
						intent.putExtra("customername", customername);
						intent.putExtra("money", money);
						intent.putExtra("userId", userId);
						intent.putExtra("itemInfo", itemInfo);
						startActivity(intent);
					}else {
						Toast.makeText(ElectrictityFeesActivity.this, "账号输入错误或用户信息查询失败", Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onResponseFailure(HttpException error, String msg) {
					// Any network or HTTP failure shows the shared login_failed string, not a
					// specific reason.
					Toast.makeText(ElectrictityFeesActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
				}
			});
			break;
			
			
		case R.id.electrity_fees_prompt_message_iv:
			// Builds a cancelable help dialog that explains the customer number, with a negative
			// button that dismisses it.
			dialog = new BangCardMessageDialog(this);
			dialog.setTitle("客户编号说明");
			dialog.setMessage(getString(R.string.dianfei_message_show_k_h_msg));
			dialog.setCancelable(true);
			dialog.setNegativeButton(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
				}
			});
			break;
		}
	}
	
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that carry 5 under other keys, such as the password or card flows, leave
			// this screen open.
			int paySu = intent.getIntExtra("paySuccess", 0);
			if(paySu==5){
				finish();
			}
			
		}
	};
	
	private void registeBroadcast(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("finish");
		registerReceiver(myReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreate, so the receiver does not outlive the
		// activity.
		unregisterReceiver(myReceiver);
	}
}
