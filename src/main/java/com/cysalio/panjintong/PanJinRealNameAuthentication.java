/*
 * Takes a card number from the user, checks its length, and asks the card-query service whether
 * this user already has the same number under the same owner name. If not, it passes the number on
 * to WriteBankMessageActivity. userId, uId and uName arrive as intent extras; uName is shown on
 * screen and used in the duplicate check. The next-step button's look and clickability follow
 * whether the input is empty, and a "finish" broadcast whose "flag" extra is "over" closes the
 * screen.
 */
package com.cysalio.panjintong;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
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
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@ContentView(R.layout.activity_associated_card_one)
public class PanJinRealNameAuthentication extends Activity {
    private JsonService js;
    @ViewInject(R.id.input_bank_num_et)
    private EditText inputBankNum;

    @ViewInject(R.id.associated_card_next_step)
    private Button nextStep;
    @ViewInject(R.id.tv_bank_card_userName)
    private TextView tvUserName;
    private String userId = "";
    private String uId = "";
    private String uName = "";
    /**
     * Registered for action "finish" in onCreate and removed in onDestroy. A broadcast with any
     * other "flag" value leaves the screen open.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("over".equals(intent.getStringExtra("flag"))) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registeBroadcast();
        // xUtils sets the layout and fills tvUserName, inputBankNum and nextStep here, so setText
        // below must come after this line.
        ViewUtils.inject(this);
        Intent intent = getIntent();
        uId = intent.getStringExtra("uId");
        uName = intent.getStringExtra("uName");
        Log.i("aaaaa", "======pa======uName===============" + uName);
        userId = intent.getStringExtra("userId");
        tvUserName.setText(uName);
        js = new JsonService(this);
        inputBankNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Runs on each edit. Trimmed empty input gives the button the bg_login_a
                // background and makes it unclickable; any other text restores bg_login and
                // clickability.
                if (inputBankNum.getText().toString().trim().equals("")) {
                    nextStep.setBackgroundResource(R.drawable.bg_login_a);
                    nextStep.setClickable(false);
                } else {
                    nextStep.setBackgroundResource(R.drawable.bg_login);
                    nextStep.setClickable(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // setOnClickListener makes the button clickable, so before the first edit it can be
        // pressed with empty input. The emptiness check in onClick covers that case.
        nextStep.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String bankNum = inputBankNum.getText().toString().trim();
                if (TextUtils.isEmpty(bankNum) || bankNum.equals("")
                        || bankNum == null) {
                    CharSequence txtPsd = Html
                            .fromHtml("<font color='red'>市民卡好不能为空</font>");
                    inputBankNum.setError(txtPsd);
                    return;
                }
                // Accepted lengths are 15 to 19 characters after trimming. For example, 14
                // characters get the too-short error, 20 get the too-long error, and 16 go on to
                // the duplicate check.
                if (bankNum.length() <= 14) {
                    CharSequence txtPsd = Html
                            .fromHtml("<font color='red'>市民卡帐号不能小于15位</font>");
                    inputBankNum.setError(txtPsd);
                } else if (bankNum.length() >= 20) {
                    CharSequence txtPsd = Html
                            .fromHtml("<font color='red'>市民卡帐号不能大于19位</font>");
                    inputBankNum.setError(txtPsd);
                } else {
                    try {
                        Map<String, Object> param = new HashMap<>();
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("user_id", userId);
                        param.put("marked", "get_card_query");
                        param.put("jsonStr", jsonObject.toString());
                        // This is the same "get_card_query" request the card list screen sends,
                        // keyed by userId; here it is used only to look for a duplicate.
                        js.httpRequest_old(0,
                                "http://203.0.113.10:19003/supayservice/YeePayBankCard", param,
                                Map.class,
                                new JsonService.OnResponseListener() {

                                    @Override
                                    public void onResponseSuccess(Object map) {
                                        try {
                                            String resultCode = ((Map) map).get("return_code") + "";
                                            // A return code other than "0000" skips the duplicate
                                            // check and goes straight on to the next screen.
                                            if (resultCode.equals("0000")) {
                                                List<Map<String, Object>> bankDataLists = (List<Map<String, Object>>) ((Map) map).get("list");
                                                // If the reply has no list, size() throws. The catch
                                                // below prints the error and no screen is opened.
                                                for (int i = 0; i < bankDataLists.size(); i++) {
                                                    String rUserName = bankDataLists.get(i).get("owner") + "";
                                                    String rCardNo = bankDataLists.get(i).get("card_no") + "";
                                                    // A card counts as a duplicate only when both owner
                                                    // equals uName and card_no equals the typed number.
                                                    // A match shows a toast and returns without
                                                    // navigating.
                                                    if (uName.equals(rUserName) && bankNum.equals(rCardNo)) {
                                                        Toast.makeText(PanJinRealNameAuthentication.this, "该市民卡已经绑定过了、请重新输入市民卡号", Toast.LENGTH_SHORT).show();
                                                        return;
                                                    }
                                                }
                                            }
                                            int flagIntent = 9;
                                            Intent intent = new Intent(PanJinRealNameAuthentication.this, WriteBankMessageActivity.class);
                                            intent.putExtra("flagIntent", flagIntent);
                                            intent.putExtra("userId", userId);
                                            Log.i("aaaaa", "=prn==uName====" + uName + "===uId===" + uId);
                                            intent.putExtra("uName", uName);
                                            intent.putExtra("bankNum", bankNum);
                                            intent.putExtra("uId", uId);
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onResponseFailure(HttpException error, String msg) {

                                    }
                                });
                    } catch (Exception e) {
                        Log.i("aaaaa", e.getMessage() + "================error=================");
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    @OnClick(R.id.associated_card_back)
    private void onClick(View v) {
        finish();
    }

    public void showToast(String msgTxt) {
        Toast.makeText(this, msgTxt, Toast.LENGTH_SHORT).show();
    }

    private void registeBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("finish");
        registerReceiver(myReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myReceiver);
    }
}
