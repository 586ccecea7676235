/*
 * Lets the logged-in user pick a fixed top-up amount, place a recharge order and confirm it with a
 * code typed into a dialog. onCreate loads the current user and builds the amount grid, then
 * fetches the display rate. Tapping a grid cell stores "paySum" in params. The recharge button
 * sends an order to EXCHARGE, keeping its orderId, Acctype and amount. checkMsgcode then sends the
 * code to DXYZ and, on success, adds the order amount to the locally stored balance. The shared
 * fields params, cmparams, orderAmount and codeDialog carry data between these steps, so they only
 * work in that order.
 */
package com.cysalio.panjintong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.lorvitro.adapter.MySimpleAdapter;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lorvitro.view.MyGridView;
import com.lorvitro.view.MyInputDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值消费币
 */
@ContentView(R.layout.activity_supay_currency)
public class SupayCurrencyActivity extends AbActivity {

    @ViewInject(R.id.act_title)
    private TextView tvTitle;

    @ViewInject(R.id.tv_mobile)
    private TextView tvMobile;

    @ViewInject(R.id.tv_amount)
    private TextView tvMyMoney;

    @ViewInject(R.id.tv_rec_rate)
    private TextView tvRate;

    @ViewInject(R.id.tv_rec_amount)
    private TextView tvAmount;

    @ViewInject(R.id.gv_amount)
    private MyGridView gvAmount;

    /**
     * Null while nobody is logged in; initView rereads it from the DAO, which is how a login that
     * returns to this screen takes effect.
     */
    private UserInfo loginUser;
    private UserInfoDao mDao;
    /**
     * Grid rows; each map holds one key, "value", with the label text shown in the cell.
     */
    private List<Map<String, String>> amounts;
    private MySimpleAdapter<Map<String, Object>> adapter;
    /**
     * Request body for EXCHARGE; "paySum" appears only after a grid cell is tapped, and
     * requestRechargeSfb refuses to send without it.
     */
    private Map<String, Object> params;
    private JsonService js;
    /**
     * Kept as text straight from the server response and only ever displayed.
     */
    private String rate;
    /**
     * Set from the latest EXCHARGE response and added to the balance after a successful code
     * check; it keeps its old value if the response has no orderAmount.
     */
    private int  orderAmount;//充值消费币

    /**
     * Request body for DXYZ: the orderId and Acctype of the latest order plus the entered code,
     * overwritten by each new order.
     */
    private Map<String, Object> cmparams;

    /**
     * The code dialog currently shown for the latest order, closed once code check 39 succeeds.
     */
    private MyInputDialog codeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the @ContentView layout, fills the @ViewInject fields and binds the @OnClick
        // methods, so it must run before initView touches any view.
        ViewUtils.inject(this);
        js = new JsonService(this);
        mDao = new UserInfoDao(this);
        params = new HashMap<String, Object>();
        cmparams = new HashMap<String, Object>();
        initView();
        initAmountGv();
        getChargeRate();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Reread on every call, so calling initView again after login picks up the new user.
        loginUser = mDao.getCurrentLoginUser();
        tvTitle.setText(getString(R.string.recharge_supay));
        if(loginUser != null){
            tvMobile.setText(getString(R.string.recharge_mobile_numble) + loginUser.getUserName());
            tvMyMoney.setText(loginUser.getSoMoney() + "");
        }else{
            // With no user, only the mobile label gets a fixed suffix; the balance text stays as
            // the layout sets it.
            tvMobile.setText(getString(R.string.recharge_mobile_numble) + "\u03b4\ufffd\ufffd\u00bc");
        }

    }

    @OnClick(R.id.btn_act_back)
    public void btnActBackClick(View view) {
        finish();
    }

    @OnClick(R.id.tv_rec_recorder)
    public void btnTvRecRecorderClick(View view) {
        Intent intent = new Intent(this, ChargeRecordActivity.class);
        startActivity(intent);
    }

    /**
     *    获取充值费率
     */
    private void getChargeRate(){
        // Asynchronous; rate and its label change only on success, and a failure leaves the label
        // untouched.
        js.request(RequestFactory.SFBSL, Map.class,
                new JsonService.OnResponseListener() {
                    @Override
                    public void onResponseSuccess(Object result) {
                        @SuppressWarnings("unchecked")
						Map<String,Object> map = ((Map<String,Object>) result);
                         // The "" + concatenation turns a missing key into the text "null" instead
                         // of throwing.
                         rate = ""+map.get("\u04bb\u052a\ufffd\u04bb\ufffd");
                         tvRate.setText("\ufffd\u04bb\ufffd\ufffd\ufffd\ufffd\ufffd1\u052a  = "+rate+"\ufffd\ufffd\ufffd\u033d\ufffd\u0368\ufffd\ufffd");
                    }

                    @Override
                    public void onResponseFailure(HttpException exception,
                                                  String msg) {

                    }
                });
    }

    private void requestRechargeSfb() {
        // Checked before any network call, so no order is sent until an amount is chosen.
        if(!params.containsKey("paySum")){
            showToast("\ufffd\ufffd\u0461\ufffd\ufffd\ufffd\u05b5\ufffd\ufffd\ufffd");
            return;
        }
        // Relies on loginUser being set; the only caller, btnRechargeClick, checks this first.
        params.put("userId", loginUser.getUserId());
        params.put("userName", loginUser.getUserName());
        params.put("type", 4);
        js.request(RequestFactory.EXCHARGE, params, Map.class,
                new JsonService.OnResponseListener() {
                    @Override
                    public void onResponseSuccess(Object result) {
                    	 @SuppressWarnings("unchecked")
						Map<String,Object> map = ((Map<String,Object>) result);
                    	 // Missing keys become "null" through concatenation, so a malformed reply
                    	 // fails the status check and shows the failure toast.
                    	 String payType = ""+map.get("Acctype");
                         String status = ""+map.get("status");
                         String orderId = ""+map.get("orderId");
                         // For example "50" gives 50, while "50.0" throws NumberFormatException
                         // and gives 0.
                         if(map.get("orderAmount")!=null){
                        	 try {
                        		 orderAmount = Integer.parseInt(""+map.get("orderAmount"));
							} catch (NumberFormatException e) {
								orderAmount = 0;
							}
                         }
                         // Stored before the status check, so cmparams always describes the latest
                         // reply, even a failed one.
                         cmparams.put("orderId", orderId);
                         cmparams.put("Acctype", payType);
                         // Only status "1" opens the code dialog. The positive button sends the
                         // code, the negative button dismisses it, and a successful check closes it.
                         if(status.equals("1")){
                        	 // The final local lets both button listeners reach this dialog; the
                        	 // field copy lets checkMsgcode's asynchronous callback close it, and
                        	 // a newer order replaces that field.
                        	 final MyInputDialog dialog = new MyInputDialog(SupayCurrencyActivity.this);
                        	 codeDialog = dialog;
                        	 dialog.getDiaPos().setOnClickListener(new OnClickListener() {
                        		@Override
                        		public void onClick(View v) {
                        			// The dialog stays open while the check runs, so a failed
                        			// check leaves it on screen for another try.
                        			checkMsgcode(dialog.getInputText());
                        		}
                        	});
                        	 dialog.getDiaNeg().setOnClickListener(new OnClickListener() {
                        		@Override
                        		public void onClick(View v) {
                        			dialog.dismiss();
                        		}
                        	});
                        	 dialog.show();
                         }else{
                        	 showToast(R.string.recharge_failed);
                         }
                    }

                    @Override
                    public void onResponseFailure(HttpException exception,
                                                  String msg) {

                    }
                });
    }

    private void checkMsgcode(String code){
    	// Only the code is replaced; orderId and Acctype still come from the last EXCHARGE reply.
    	cmparams.put("code", code);
    	js.request(RequestFactory.DXYZ, cmparams, Map.class,
                new JsonService.OnResponseListener() {
            @Override
            public void onResponseSuccess(Object result) {
            	@SuppressWarnings("unchecked")
				Map<String,Object> map = ((Map<String,Object>) result);
            	 String status = ""+map.get("status");
            	 if(status.equals("1")){
            		 if(codeDialog != null){
            			 codeDialog.dismiss();
            			 codeDialog = null;
            		 }
            		 // The balance changes locally only, e.g. 20 plus an orderAmount of 50 gives
            		 // 70; saving through the DAO makes later reads of the current user see it.
            		 loginUser.setSoMoney(loginUser.getSoMoney()+orderAmount);
                     mDao.saveOrUpdateUserInfo(loginUser);
                     tvMyMoney.setText(loginUser.getSoMoney() + "");
                     showToast(R.string.recharge_success);
            	 }else{
            		 showToast(R.string.recharge_failed);
            	 }
            }

            // A failed request shows nothing and leaves the dialog open.
            @Override
            public void onResponseFailure(HttpException exception,
                                          String msg) {

            }
        });
    }

    @OnClick(R.id.btn_recharge)
    public void btnRechargeClick(View view) {
        // Without a user the login screen opens for a result; onActivityResult then reloads the
        // user.
        if (loginUser == null) {
            toNeedLogin();
        } else {
            requestRechargeSfb();
        }
    }

    /**
     * The last highlighted cell, reset when another cell is chosen so that only one cell shows the
     * checked frame.
     */
    private View preSelView;

    private void initAmountGv() {
        amounts = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();
        map.put("value", "10\u052a");
        amounts.add(map);
        Map<String, String> map1 = new HashMap<String, String>();
        map1.put("value", "30\u052a");
        amounts.add(map1);
        Map<String, String> map2 = new HashMap<String, String>();
        map2.put("value", "50\u052a");
        amounts.add(map2);
        Map<String, String> map3 = new HashMap<String, String>();
        map3.put("value", "100\u052a");
        amounts.add(map3);
        Map<String, String> map4 = new HashMap<String, String>();
        map4.put("value", "200\u052a");
        amounts.add(map4);
        Map<String, String> map5 = new HashMap<String, String>();
        map5.put("value", "500\u052a");
        amounts.add(map5);
        // Binds each row's "value" text to tv_amount_value in gv_amount_item.
        adapter = new MySimpleAdapter<Map<String, Object>>(
                this,
                amounts,
                R.layout.gv_amount_item,
                new String[]{"value"},
                new int[]{R.id.tv_amount_value});
        gvAmount.setAdapter(adapter);
        gvAmount.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String amount = amounts.get(position).get("value");
                tvAmount.setText(getString(R.string.recharge_amount) + amount);
                // The label's trailing unit character is stripped so paySum holds only the digits;
                // the first cell, for example, gives "10".
                if(amount != null && amount.contains("\u052a")){
                    params.put("paySum", amount.replace("\u052a", ""));
                }
                view.setBackgroundDrawable(getResources().getDrawable(R.drawable.frame_checked));
                // Skips the reset when the same view is tapped again, which would otherwise undo
                // the highlight just set.
                if (preSelView != null && preSelView != view) {
                    preSelView.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.frame_normal));
                }
                preSelView = view;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 matches toNeedLogin; result code 1 is taken as a completed login, so the
        // user and labels are reloaded.
        if(requestCode == 0 && resultCode == 1){
            initView();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void toNeedLogin() {
        showToast(R.string.toast_pleaselogin);
        Intent intent = new Intent(this, LoginActivity.class);
        // Request code 0 is what onActivityResult checks for.
        startActivityForResult(intent, 0);
    }
}
