/*
 * Verifies the user's phone by SMS before they can set a payment password. The send request (type
 * "2") asks the server to text a code, then starts a 60-second lock on the send button. The lock
 * is a Runnable that reposts itself through the Handler once a second. Each edit in the code field
 * is copied into etGetVerificationNum, which enables the next-step button and is the value the
 * check request (type "3") sends. A "0000" check result opens SetPayPasswordActivity, and a
 * broadcast with action "finish" and pwdSuccess 5 closes this screen; its receiver is registered
 * in onCreate and unregistered in onDestroy.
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
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * 手机验证
 * 
 */
@ContentView(R.layout.mobile_verification)
public class PhoneVerification extends Activity {


    // 异步请求
    private JsonService js = null;

    @ViewInject(R.id.m_v_next_step_btn)
    private Button btnNextPage;

    @ViewInject(R.id.input_verification_no_et)
    private EditText etVerificationNum;
    
    @ViewInject(R.id.m_v_tv_phoneNo)
    private TextView tvPhoneNum;

    @ViewInject(R.id.send_verification_code)
    // 发送验证码
    private Button getMessage;

    /**
     * Comes from the "phoneNo" extra and is null if that extra is absent; it is shown in
     * tvPhoneNum and sent as phoneNum in the send request.
     */
    private String phoneNo = "";
    
    private String orderNo = "";

    /**
     * Comes from the "userId" extra; it is sent as user_id in both requests and passed on to
     * SetPayPasswordActivity.
     */
    private String userId = "";
    /**
     * A new map is built for each request; it holds the JSON body as one string under "jsonStr",
     * plus "marked".
     */
    private Map<String, Object> requestParames = null;

    // 重新获取验证码
    private String reOrderNo = "";


    // 接收输入的验证码
    private String etGetVerificationNum = "";

    /**
     * Its text is set only when the screen is opened with update == 1.
     */
    @ViewInject(R.id.page_message_tv)
    private TextView tvPageMessage;

    // 获取验证码按钮 六十秒后重新获取
    private int num = 60;



    private Handler handler;

    {
        // Created in an instance initializer, so the Handler is tied to the thread that constructs
        // the activity (the main thread); the countdown's view updates therefore run on the UI
        // thread.
        handler = new Handler();
    }

    /**
     * Each run with num > 0 shows num, decrements it and reposts itself after 1000 ms; the run
     * that finds num == 0 restores the background, clears the text and re-enables the button.
     * Starting from 60 it shows 60, 59, … 1 over about a minute, then unlocks on the next tick.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if(num == 0){
                getMessage.setBackgroundResource(R.drawable.button_yanzhengma_a);
                getMessage.setText("");
                getMessage.setEnabled(true);
                getMessage.setClickable(true);
            }else{
                getMessage.setBackgroundResource(R.color.yanzhengmabtn);
                // Post-decrement: the current value is displayed and then lowered, so 1 is the
                // last number shown before the 0 branch.
                getMessage.setText(String.valueOf(num--) + "秒后重新获取");
                getMessage.setEnabled(false);
                getMessage.setClickable(false);
                // Reposting is what keeps the countdown going; without it the button would stay
                // disabled after the first tick.
                handler.postDelayed(runnable, 1000);
            }
        }
    };


    // 用户Id
    private String uId = "";
    // 用户登录的名称
    private String userName = "";

    // 支付密码标志
    private int payFlag = 0;
    
    //判断是否修改手机
    private int update = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Registered first so a "finish" broadcast can close this screen at any point; it must
        // stay paired with the unregister call in onDestroy.
        registeBroadcast();
        // Sets the layout from @ContentView, fills the @ViewInject fields and wires the @OnClick
        // methods; the view fields are null until this runs, so it must come before any of them is
        // used.
        ViewUtils.inject(this);
        // Kept disabled until something is typed; phoneVerificationBtnState turns it on.
        btnNextPage.setEnabled(false);
        Intent intent = this.getIntent();
        js = new JsonService(this);
        // Defaults to 0 when the extra is missing; only 1 sends a code automatically.
        update = intent.getIntExtra("update", 0);
        Log.i("aaaaa", "---------------update----------" + update);
        phoneNo = intent.getStringExtra("phoneNo");
        userId = intent.getStringExtra("userId");
        if(update == 1){
        	tvPageMessage.setText(getString(R.string.phone_verification_page_message));
        	getMessage.setBackgroundResource(R.color.yanzhengmabtn);
        	// Sends the code at once, so the countdown starts without a tap.
        	getMessageButn();
        } 
        Log.i("aaaaa", "=p=" + phoneNo);
        tvPhoneNum.setText(phoneNo);
        initEt();
    }

    /**
     * 初始化EditText
     */
    private void initEt() {
        // Both onTextChanged and afterTextChanged re-check the button, so the state follows every
        // edit, including a full delete.
        etVerificationNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // 通过方法控制按钮的状态
                phoneVerificationBtnState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 当内容改变之后操作
                phoneVerificationBtnState();
            }
        });
    }

    /**
     * 用户输入验证码
     */
    private void phoneVerificationBtnState() {

        // This copy is what nextPage sends, so it must be refreshed on each change.
        etGetVerificationNum = etVerificationNum.getText().toString();

        // TextUtils.isEmpty is true only for null or length 0, so a single space still enables the
        // button.
        if (TextUtils.isEmpty(etGetVerificationNum) ) {
            btnNextPage.setEnabled(false);
        } else {
            btnNextPage.setEnabled(true);
        }
    }


    /**
     * 点击获取验证码按钮
     */
    private void getMessageButn() {
      
        // JSONObject.put declares JSONException; any exception while building or sending is caught
        // below and only printed.
        try {
            JSONObject object = new JSONObject();
                object.put("user_id", userId);
                object.put("type", "2");
                object.put("phoneNum", phoneNo);
            requestParames = new HashMap<String, Object>();
            // The JSON goes as one string under "jsonStr", with "marked" set to card_pay_password.
            requestParames.put("jsonStr", object.toString());
            requestParames.put("marked", "card_pay_password");
            String url = "http://203.0.113.10:19003/supayservice/YeePayBankCard";
            js.httpRequest_old(
                    0,
                    url,
                    requestParames,  Map.class,
                    new JsonService.OnResponseListener() {
                        @Override
                        public void onResponseSuccess(Object data) {
                            // Appending "" turns a missing key into the text "null", so the equals
                            // checks below cannot throw and fall through to the last branch.
                            String result_code = ((Map) data).get("result_code")+"";
                            String result_msg = ((Map) data).get("result_msg")+"";
                            // Only "0000" stores order_no. Every branch shows a toast, resets num
                            // to 60 and starts the countdown, so the button locks whatever code
                            // comes back.
                            if(result_code.equals("0000")){
                                Toast.makeText(PhoneVerification.this, "获取短信验证码成功，已发送手机请注意查收", Toast.LENGTH_SHORT).show();
                                reOrderNo = ((Map) data).get("order_no")+"";
                                getMessage.setText(num+"");
                                num = 60;
                                // The first run at once replaces the text set above with
                                // "60秒后重新获取" and lowers num to 59.
                                PhoneVerification.this.runnable.run();
                            }else if (result_code.equals("0001")) {
                                Toast.makeText(PhoneVerification.this, result_msg, Toast.LENGTH_SHORT).show();
                                getMessage.setText(num+"");
                                num = 60;
                                PhoneVerification.this.runnable.run();
                            }else if(result_code.equals("0002")) {
                                Toast.makeText(PhoneVerification.this, result_msg, Toast.LENGTH_SHORT).show();
                                getMessage.setText(num+"");
                                num = 60;
                                PhoneVerification.this.runnable.run();
                            }else if(result_code.equals("0003")) {
                                Toast.makeText(PhoneVerification.this, result_msg, Toast.LENGTH_SHORT).show();
                                getMessage.setText(num+"");
                                num = 60;
                                PhoneVerification.this.runnable.run();
                            }else{
                                Toast.makeText(PhoneVerification.this, result_msg, Toast.LENGTH_SHORT).show();
                                getMessage.setText(num+"");
                                num = 60;
                                PhoneVerification.this.runnable.run();
                            }
                           
                        }

                        @Override
                        public void onResponseFailure(HttpException e,
                                String errorMsg) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 获取验证码
     * 
     * @param v
     */
    @OnClick(R.id.send_verification_code)
    private void getMessageBtn(View v) {
        // Uses the same path as the automatic send in onCreate; the button can only be tapped
        // while no countdown is running.
        getMessageButn();
    }

    /**
     * 进行验证码核对
     * 
     * @param v
     */
    @OnClick(R.id.m_v_next_step_btn)
    private void nextPage(View v) {
        try {
        // A new map for this request, with the same two keys the send request used.
        requestParames = new HashMap<String, Object>();
        JSONObject object = new JSONObject();
        object.put("user_id", userId);
        object.put("type", "3");
        // Sends the text captured by the watcher, so it matches what was last typed.
        object.put("phone_password", etGetVerificationNum);
        
        requestParames.put("marked", "card_pay_password");
        requestParames.put("jsonStr", object.toString());
        String url = "http://203.0.113.10:19003/supayservice/YeePayBankCard";
        js.httpRequest_old(
                0,
                url,
                requestParames,   Map.class,
                new JsonService.OnResponseListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onResponseSuccess(Object data) {
                       String result_code = ((Map) data).get("result_code") + "";
                              // "0000" is the only result that moves on; this screen stays open
                              // underneath and is closed by the "finish" broadcast.
                              if(result_code.equals("0000")) {
                              //设置支付密码
                                Log.i("aaaaa", "=========next======1=========");
                                Intent i = new Intent(PhoneVerification.this, SetPayPasswordActivity.class);
                                i.putExtra("userId", userId);
                                i.putExtra("pwdFalg", 2);
                                PhoneVerification.this.startActivity(i);
                              }else if (result_code.equals("0002")) {
                                  Toast.makeText(PhoneVerification.this, "请求支付失败", Toast.LENGTH_SHORT).show();
                              }else if (result_code.equals("0001")) {
                                  Toast.makeText(PhoneVerification.this, "请求参数格式错误", Toast.LENGTH_SHORT).show();
                              }else if (result_code.equals("0003")) {
                                  // "0003" shows a dialog that cannot be cancelled, so the user
                                  // must tap 确定; codes other than 0000 to 0003 give no feedback at
                                  // all.
                                  AlertDialog.Builder alterDiaglog = new AlertDialog.Builder(PhoneVerification.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                                  alterDiaglog.setCancelable(false);
                                  alterDiaglog.setMessage(
                                          "          "
                                                  + "验证码填写错误");
                                  alterDiaglog
                                          .setPositiveButton(
                                                  "确定",
                                                  new android.content.DialogInterface.OnClickListener() {

                                                      @Override
                                                      public void onClick(
                                                              DialogInterface dialog,
                                                              int which) {
                                                          dialog.dismiss();
                                                      }
                                                  });
                                  alterDiaglog.show();
                              }
                    }

                    @Override
                    public void onResponseFailure(HttpException e,
                            String errorMsg) {
                    }
                });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回上一页
     */
    @OnClick(R.id.title_layout_back_btn_layout)
    private void returnClick(View v) {

        finish();
    }
    
    /**
     * Closes the screen only when pwdSuccess is 5; broadcasts without that extra read as 0 and are
     * ignored.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int pwdSuccess = intent.getIntExtra("pwdSuccess", 0);
            if (pwdSuccess == 5) {
                PhoneVerification.this.finish();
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
        // Undoes the registration made in onCreate.
        unregisterReceiver(myReceiver);
    }

}
