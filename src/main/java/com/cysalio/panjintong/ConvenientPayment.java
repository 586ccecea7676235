/*
 * Menu for the convenience payment services. It receives userId and userPhone from its caller and
 * passes both on to the bill-payment or electricity-fee screen. It closes itself on the back key,
 * the return button, or a "finish" broadcast that carries paySuccess 5, so a payment screen can
 * close it after a successful payment.
 */
package com.cysalio.panjintong;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 便民支付缴费模块
 */
@ContentView(R.layout.convenience_of_payment)
public class ConvenientPayment extends Activity {

    @ViewInject(R.id.rl_cp_bill_id)//账单缴费
    private RelativeLayout rlBill;
    @ViewInject(R.id.rl_cp_gas_charge_id)//供气收费
    private RelativeLayout rlGasCharge;
    @ViewInject(R.id.rl_cp_heating_fee_id)//供暖收费
    private RelativeLayout rlHeatingFee;
    @ViewInject(R.id.rl_cp_electricity_fees_id)//电力收费
    private RelativeLayout rlElectricityFees;

    private String userId = "";//用户ID
    private String userPhone = "";//用户手机号



    /**
     * Reacts only to the "finish" action registered in registeBroadcast.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int isRegisterSuc = intent.getIntExtra("paySuccess", 0);
            // A missing extra reads as 0, so only an explicit 5 closes this menu.
            if (isRegisterSuc == 5) {
                ConvenientPayment.this.finish();
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        registeBroadcast();
        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        userPhone = intent.getStringExtra("userPhone");
    }

    @OnClick({R.id.rl_cp_bill_id,R.id.rl_cp_gas_charge_id,
            R.id.rl_cp_heating_fee_id,R.id.rl_cp_electricity_fees_id,R.id.ll_cp_return_id})
    private  void paymentClick(View v){
        // Only the bill and electricity entries open a screen here; each passes userId and
        // userPhone on.
        switch (v.getId()){
            //账单缴费
            case  R.id.rl_cp_bill_id:
                Intent intCpToRa = new Intent(ConvenientPayment.this,BillPayment.class);
                intCpToRa.putExtra("userPhone", userPhone);
                intCpToRa.putExtra("userId",userId );
                startActivity(intCpToRa);
                break;
            //电力收费
            case  R.id.rl_cp_electricity_fees_id:
                Intent intCpToEF = new Intent(ConvenientPayment.this,ElectrictityFeesActivity.class);
                intCpToEF.putExtra("userId",userId);
                intCpToEF.putExtra("userPhone", userPhone);
                startActivity(intCpToEF);
                break;
            case R.id.ll_cp_return_id:
                finish();
                break;
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Finishes only on the first key-down, so the key-up and repeated events do nothing,
            // and returning true stops the default back handling.
            if ((event.getAction() == KeyEvent.ACTION_DOWN)
                    && (event.getRepeatCount() == 0)) {
                finish();
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
    private void registeBroadcast() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("finish");
        registerReceiver(myReceiver, iFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(myReceiver);
    }

}
