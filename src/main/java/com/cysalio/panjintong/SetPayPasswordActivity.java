/*
 * Lets the user set a six-digit pay password and sends it to a server. A text watcher on both
 * fields makes the confirm button clickable only when both fields have text. On confirm, the
 * button checks the length and that the two entries match, then sends user_id, type "1" and the
 * password through JsonService. A result_code of "0000" opens CozyShowActivity with a success
 * extra chosen from the intent flags read at start. A receiver for the "finish" broadcast,
 * registered for the whole life of the activity, closes this screen when a success value of 5
 * arrives.
 */
package com.cysalio.panjintong;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvitro.entity.Order;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.PhoneStateMessageDialog;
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
 * 设置支付密码
 */
@ContentView(R.layout.set_up_use_password)
public class SetPayPasswordActivity extends Activity{

    @ViewInject(R.id.set_up_pay_password)
    private EditText etPw;
    @ViewInject(R.id.make_sure_set_up_pay_password)
    private EditText etSurePw;
    @ViewInject(R.id.sure_set_pw_btn)
    private Button btnNextStep;
    @ViewInject(R.id.set_password_title_tv_id)
    private TextView tvPwdPrompt;

    @ViewInject(R.id.rl_set_pwd_messsage_tishi)
    private RelativeLayout rlReminder;

    private JsonService js;
    private Map<String, Object> requestParams = null;
    private JSONObject jsonObject = null;
    private String userId = null;

    private List<Order> orders = null;
    private Order order = null;
    private String voucherId = null;

    /**
     * Read from the "pwdFalg" extra. Value 1 marks card binding and 2 marks a password change; any
     * other value sends no success extra on.
     */
    private int pwdFalg = 0;

    /**
     * Only matters when pwdFalg is 1. A value of 1 makes the success extra bangCardSuccess 2
     * instead of 1.
     */
    private int payQRCodeBangCard = 0; //扫一扫绑卡标识

    /**
     * A value of 1 shows the reminder layout in place of the title prompt. Any other value,
     * including the default 0, shows the title prompt.
     */
    private int prompt = 0;

    private PhoneStateMessageDialog dialog = null;

    /**
     * Either field's edit re-reads both trimmed values, so the button state always reflects the
     * pair and not only the field that changed.
     */
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String etPwd = etPw.getText().toString().trim();
            String etSurePwd = etSurePw.getText().toString().trim();
            if (TextUtils.isEmpty(etPwd) || TextUtils.isEmpty(etSurePwd)) {
                btnNextStep.setBackgroundResource(R.drawable.bg_login_a);
                btnNextStep.setClickable(false);
            } else {
                btnNextStep.setBackgroundResource(R.drawable.bg_login);
                btnNextStep.setClickable(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

        @Override
        public void afterTextChanged(Editable s) {}
    };

    /**
     * Both extras default to 0, so a "finish" broadcast without either extra set to 5 leaves the
     * screen open.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int value = intent.getIntExtra("bangCardSuccess", 0);
            if (value == 5 || intent.getIntExtra("pwdSuccess", 0) == 5){
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // The receiver is registered before the intent is read and is unregistered only in
        // onDestroy, so it also acts while the screen is paused.
        registeBroadcast();
        initEtListener();

    }

    private void initEtListener() {
        userId = getIntent().getStringExtra("userId");

        payQRCodeBangCard = getIntent().getIntExtra("payQRCodeBangCard", 0);
        pwdFalg = getIntent().getIntExtra("pwdFalg", 0);

        prompt = getIntent().getIntExtra("prompt", 0);

        getIntent().getStringExtra("prompt_message");

        if (prompt == 1) {
            tvPwdPrompt.setVisibility(View.GONE);
            rlReminder.setVisibility(View.VISIBLE);
        } else {
            tvPwdPrompt.setVisibility(View.VISIBLE);
            rlReminder.setVisibility(View.GONE);
        }
        Log.i("aaaaa", payQRCodeBangCard + "================" + pwdFalg + "-----");
        js = new JsonService(this);
        // One watcher serves both fields because enabling the button depends on both values.
        etPw.addTextChangedListener(watcher);
        etSurePw.addTextChangedListener(watcher);
    }

    @OnClick({R.id.sure_set_pw_btn,R.id.ll_login_return_id})
    private void nextStepListener(View v) {
        switch (v.getId()) {
            case R.id.ll_login_return_id:
                SetPayPasswordActivity.this.finish();
                break;
            case R.id.sure_set_pw_btn:
                String etPwd = etPw.getText().toString().trim();
                String etSurePwd = etSurePw.getText().toString().trim();
                // The length is checked after trimming and before the match, so "12345" shows the
                // length error even if both fields agree. The mismatch message appears only when
                // the first entry has six characters.
                if (etPwd.length() != 6) {
                    promptDialog(getString(R.string.pwd_show_error_message));
                    return;
                } else if (!etSurePwd.equals(etPwd)) {
                    promptDialog(getString(R.string.pwd_show_error_same_message));
                    return;
                }
                try {
                    requestParams = new HashMap<String, Object>();
                    jsonObject = new JSONObject();
                    jsonObject.put("user_id", userId);
                    jsonObject.put("type", "1");
                    jsonObject.put("card_pay_password", etPwd);
                    // "marked" names the server operation, and "jsonStr" carries the serialized
                    // JSON fields.
                    requestParams.put("marked", "card_pay_password");
                    requestParams.put("jsonStr", jsonObject.toString());

                    js.httpRequest_old(0, "http://203.0.113.10:19003/supayservice/YeePayBankCard", requestParams, Map.class,
                            new JsonService.OnResponseListener() {

                                @Override
                                public void onResponseSuccess(Object obj) {
                                    Map<String, String> map = (Map<String, String>) obj;
                                    // Concatenating "" turns a missing result_code into the string
                                    // "null", which matches none of the branches below, so nothing
                                    // happens.
                                    String resultCode = map.get("result_code") + "";
                                    if (resultCode.equals("0000")) {
                                        Intent intenta = new Intent(SetPayPasswordActivity.this,CozyShowActivity.class);
                                        intenta.putExtra("userId", userId);
                                        // Worked cases: pwdFalg 1 with scan flag 0 gives
                                        // bangCardSuccess 1; pwdFalg 2 gives pwdSuccess 1; pwdFalg
                                        // 1 with scan flag 1 gives bangCardSuccess 2. This screen
                                        // is not finished here; it stays open until the broadcast
                                        // arrives.
                                        if (pwdFalg == 1 && payQRCodeBangCard != 1) {
                                            intenta.putExtra("bangCardSuccess", 1);
                                        } else if (pwdFalg == 2) {
                                            intenta.putExtra("pwdSuccess", 1);
                                        } else if (pwdFalg == 1 && payQRCodeBangCard == 1) {
                                            intenta.putExtra("bangCardSuccess", 2);
                                        }
                                        startActivity(intenta);
                                    } else if (resultCode.equals("0001")) {
                                        Toast.makeText(SetPayPasswordActivity.this,
                                                "", Toast.LENGTH_SHORT).show();
                                    } else if (resultCode.equals("0002")) {
                                        Toast.makeText(SetPayPasswordActivity.this, "",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onResponseFailure(
                                        HttpException error, String msg) {
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void registeBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("finish");
        registerReceiver(myReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver from registeBroadcast is removed here, once per onCreate registration.
        unregisterReceiver(myReceiver);
    }

    /**
     * 弹出密码错误提示对话框
     */
    private void promptDialog(String string) {
        // Each call builds a new dialog and replaces the field. The negative button dismisses the
        // dialog stored in that field.
        dialog = new PhoneStateMessageDialog(this);
        dialog.setTitle("");
        dialog.setMessage(string);
        dialog.setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
