/*
 * Runs the phone top-up screen: the user picks an amount from a grid or types a custom one, enters
 * a mobile number, and confirms. The chosen amount ends up in tvPayAmount, the single value the
 * confirm handler reads. The grid click listener and the custom-amount watcher each reset the
 * other's highlight. Confirming needs a logged-in user and a valid mobile number; it then posts
 * the charge request and, when the server returns an order id, opens PaymentConfirmActivity with
 * an Order built from it. Without a login, the login screen is started for a result and the user
 * is reloaded when it returns.
 */
package com.cysalio.panjintong;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.lorvitro.adapter.MyTextAdapter;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.Order;
import com.lorvitro.entity.ServiceType;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lorvitro.utils.SharePrefereceHelper;
import com.lorvitro.utils.StringUtil;
import com.lorvitro.view.MyGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值中心
 * 
 */
@ContentView(R.layout.activity_charge_center)
public class RechargenterActivity extends AbActivity {
	@ViewInject(R.id.gv_amount)
	private MyGridView mGvAmount;
	@ViewInject(R.id.tv_pay_amount)
	private TextView tvPayAmount;
	@ViewInject(R.id.et_pay_amount)
	private EditText etPayAmount;
	@ViewInject(R.id.tv_mylocation)
	private TextView tvLocation;
	
	@ViewInject(R.id.et_phone_number)
	private EditText etNumber;
	
	/**
	 * Grid cell highlighted by the last click, so that the next click or a custom amount can reset
	 * its background.
	 */
	private View preSelView;
	private String userId ="";
	private String userPhone = "";
    private JsonService js;
    private UserInfo loginUser;
    
	private String city;
	private String province;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		js = new JsonService(this);
		loginUser = new UserInfoDao(this).getCurrentLoginUser();

		// userId and userPhone come from the launching intent and are null if those extras are
		// absent.
		Intent intent = getIntent();
		userId = intent.getStringExtra("userId");
		userPhone = intent.getStringExtra("userPhone");

		initView();
		initAmount();
		toEditPay();

	}

	private void initView() {
		province = SharePrefereceHelper.getInstance(this).getLocProvince();
	    city = SharePrefereceHelper.getInstance(this).getLocCity();
	    LogUtils.i("province="+province+"city="+city);
		tvLocation.setText(city);
		
		// A logged-in user's user name is filled in as the default top-up number.
		if(null != loginUser){
			etNumber.setText(loginUser.getUserName());
		}else{
			etNumber.setHint("充值手机号");
		}
		
	}

	@OnClick(R.id.btnBtnConfirm)
	public void btnBtnConfirmClick(View v){
		String phoneNum = etNumber.getText().toString().trim();
		if(null == loginUser){
			toNeedLogin();
		}else if(!StringUtil.isMobileNO(phoneNum)){
			showToast("请输入正确的手机号码");
		}else{
			// tvPayAmount may end with 元 because the custom-amount watcher appends it, so it is
			// stripped before sending; for example, "50元" becomes "50".
			String amount = tvPayAmount.getText().toString();
			if(amount.contains("元")){
				amount = amount.replace("元", "");
			}
			Log.i("aaaa", phoneNum + "=================phoneNum, amount===============" + amount);
			reqCharge(phoneNum,amount);
		}
	}
	
	@OnClick(2131361799)
	public void btnActBackClick(View v){
		finish();
	}
	
	private void reqCharge(String phoneNum, final String amount){
		Map<String,Object> params = new HashMap<String,Object> ();
		params.put("userId",loginUser.getUserId());
		params.put("mobile",phoneNum);
		params.put("amount",amount);
		js.request(RequestFactory.HFCZ, params, Map.class, new JsonService.OnResponseListener(){

			@Override
			public void onResponseSuccess(Object result) {
				Map<String,String> map = (Map<String,String>)result;
				// A missing orderId becomes an empty string, which leads to the server message
				// being shown instead of the payment screen.
				String orderId = map.get("orderId") == null ? "" : "" + map.get("orderId");
				Log.i("aaaa", "==============orderId=============" + orderId);
				if(!TextUtils.isEmpty(orderId)){
					Order order = new Order();
					order.setOrderId(orderId);
					// If the amount does not parse as a number, the error is only logged and the
					// order keeps its default price.
					try{
						order.setPrice(Double.parseDouble(amount));
					}catch(Exception e){
						Log.i("aaaa", e.getMessage() + "===================e.printStackTrace()===============");
					}
					order.setCount(1);
					order.setServiceType(ServiceType.Charge);
					order.setPayType(new String[]{"0","5"});
					toSuccess(order);
				}else{
					String msg = ""+map.get("msg");
					showToast(msg);
				}
			    
			}

			@Override
			public void onResponseFailure(HttpException error, String errMsg) {
				Toast.makeText(RechargenterActivity.this, errMsg,
						Toast.LENGTH_SHORT).show();

			}
			
		});
	}
	
	private void toSuccess(Order order){
		Intent mIntent = new Intent(this,PaymentConfirmActivity.class);
		mIntent.putExtra("order", order);
		startActivity(mIntent);
	}

	private void initAmount() {
		String[] numerArray = getResources().getStringArray(R.array.charge_number);
		final List<String> amounts = new ArrayList<String>();
		Collections.addAll(amounts, numerArray);

		MyTextAdapter adapter = new MyTextAdapter(this, R.layout.gv_amount_item, amounts);
		// The adapter draws position 3 as selected from the start, but preSelView does not track
		// it until it is clicked. That is why the click listener and the watcher reset cell 3
		// explicitly.
		adapter.setSelectedPosition(3,R.drawable.frame_normal,R.drawable.frame_checked);
		mGvAmount.setAdapter(adapter);
		mGvAmount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i("aaaa", "======position======"+position);
				final String amount = amounts.get(position);
				tvPayAmount.setText(amount);
				// Clearing the custom field fires onTextChanged with empty text, which the watcher
				// ignores, so the grid choice is not overwritten.
				etPayAmount.setText("");
				if (position != 3) {
					parent.getChildAt(3).setBackgroundResource(R.drawable.frame_normal);
				}
				view.setBackgroundResource(R.drawable.frame_checked);

				if (preSelView != null && preSelView != view) {
					preSelView.setBackgroundResource(R.drawable.frame_normal);
				}
				preSelView = view;

			}
		});
	}

	/**
	 * 自定义充值金额
	 */
	private void toEditPay() {
		etPayAmount.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {


				// Only non-empty input takes over the amount; clearing the field leaves the last
				// amount in tvPayAmount.
				if (!etPayAmount.getText().toString().equals("")) {
					mGvAmount.getChildAt(3).setBackgroundResource(
							R.drawable.frame_normal);
					tvPayAmount.setText(s + "元");

					if (null != preSelView) {
						preSelView.setBackgroundResource(R.drawable.frame_normal);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	private void toNeedLogin(){
		  showToast(R.string.toast_pleaselogin);
		  Intent intent = new Intent(this,LoginActivity.class);
		  startActivityForResult(intent,0);
	  }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches the login launch in toNeedLogin. The user is reloaded whatever
		// the result code, so a cancelled login leaves loginUser null.
		if(requestCode == 0){
      	  loginUser = new UserInfoDao(this).getCurrentLoginUser();
		}
	}
	
}
